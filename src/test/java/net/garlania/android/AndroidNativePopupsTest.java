/*
 * Drives AndroidNativePopups under Robolectric against a fresh activity set as
 * UnityPlayer.currentActivity before each test. Each test opens a popup, runs the main looper so
 * posted UI work happens, then presses a button or the back key. It then compares, in order, the
 * lines logged under the UnitySendMessage tag in "object.method(argument)" form. Checks only hold
 * after idle() has run following each open and each press, and tearDown closes any progress dialog
 * left open.
 */
package net.garlania.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AndroidNativePopupsTest
{
	@Before
	public void setUp()
	{
		// A new activity per test means each test's dialogs attach to their own host rather than
		// to one left from an earlier test.
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown()
	{
		// Called even when no progress dialog is open, which
		// closeProgressDialogWithNoneOpenDoesNothing shows has no effect; the idle lets a posted
		// close run before the next test.
		AndroidNativePopups.closeProgressDialog();
		idle();
	}

	private static void idle()
	{
		// Runs every task queued on the main looper, including tasks posted from other threads, so
		// any open or close posted by the plug-in has finished on return.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog shown()
	{
		idle();
		// DatePickerDialog and ProgressDialog extend AlertDialog, so this cast serves every popup
		// here; the toast is never read through it.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private static void press(AlertDialog dialog, int which)
	{
		// The click is followed by idle so that any dismiss or listener work the click posted has
		// run before messages() is read.
		dialog.getButton(which).performClick();
		idle();
	}

	private static void back(Dialog dialog)
	{
		// Takes the back-key path, which closes the dialog without any button click, so only
		// dismiss handling can send a message.
		dialog.onBackPressed();
		idle();
	}

	/** Makes the calls as Unity does, from a thread that is not the UI thread, so they are posted. */
	private static void fromUnityThread(Runnable calls) throws InterruptedException
	{
		Thread thread = new Thread(calls);
		thread.start();
		// Join waits only until both calls are posted from the other thread; the posted work runs
		// later, at the caller's idle().
		thread.join();
	}

	private static List<String> messages()
	{
		List<String> messages = new ArrayList<String>();
		// Log items come back in the order they were written, so the lists asserted below also
		// check the order of events.
		for( ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnitySendMessage") )
		{
			messages.add(item.msg);
		}
		return messages;
	}

	@Test
	public void oneButtonAlertPressedSendsOk()
	{
		AndroidNativePopups.openAlertDialog("Saved", "Your game is saved.", "Fine", "SaveMenu");
		AlertDialog dialog = shown();
		assertEquals("Saved", shadowOf(dialog).getTitle().toString());
		assertEquals("Fine", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

		press(dialog, DialogInterface.BUTTON_POSITIVE);

		assertFalse(dialog.isShowing());
		// A button press sends an empty argument, giving "SaveMenu.OnOk()".
		assertEquals(Arrays.asList("SaveMenu.OnOk()"), messages());
	}

	@Test
	public void twoButtonAlertCancelPressedSendsCancel()
	{
		AndroidNativePopups.openAlertDialog("Quit", "Leave the game?", "OK", "Cancel", "QuitMenu");
		AlertDialog dialog = shown();
		assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

		press(dialog, DialogInterface.BUTTON_NEGATIVE);

		assertEquals(Arrays.asList("QuitMenu.OnCancel()"), messages());
	}

	@Test
	public void threeButtonAlertNeutralPressedSendsNeutral()
	{
		AndroidNativePopups.openAlertDialog("Save", "Save before leaving?", "Yes", "Later", "No", "SaveMenu");
		AlertDialog dialog = shown();
		assertEquals("Later", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());

		press(dialog, DialogInterface.BUTTON_NEUTRAL);

		assertEquals(Arrays.asList("SaveMenu.OnNeutral()"), messages());
	}

	@Test
	public void otherButtonsOfTwoAndThreeButtonAlertsSendTheirOwnEvent()
	{
		AndroidNativePopups.openAlertDialog("Quit", "Leave?", "OK", "Cancel", "Two");
		press(shown(), DialogInterface.BUTTON_POSITIVE);
		AndroidNativePopups.openAlertDialog("Save", "Save?", "Yes", "Later", "No", "Three");
		press(shown(), DialogInterface.BUTTON_POSITIVE);
		AndroidNativePopups.openAlertDialog("Save", "Save?", "Yes", "Later", "No", "Three");
		press(shown(), DialogInterface.BUTTON_NEGATIVE);

		// Positive maps to OnOk and negative to OnCancel whether the alert has two or three
		// buttons.
		assertEquals(Arrays.asList("Two.OnOk()", "Three.OnOk()", "Three.OnCancel()"), messages());
	}

	@Test
	public void alertsClosedByBackKeySendOnlyDismissEvenAfterAnEarlierPress()
	{
		AndroidNativePopups.openAlertDialog("Saved", "Done.", "Fine", "Pressed");
		press(shown(), DialogInterface.BUTTON_POSITIVE);
		AndroidNativePopups.openAlertDialog("Saved", "Done.", "Fine", "One");
		back(shown());
		AndroidNativePopups.openAlertDialog("Saved", "Done.", "Fine", "Pressed");
		press(shown(), DialogInterface.BUTTON_POSITIVE);
		AndroidNativePopups.openAlertDialog("Quit", "Leave?", "OK", "Cancel", "Two");
		back(shown());
		AndroidNativePopups.openAlertDialog("Saved", "Done.", "Fine", "Pressed");
		press(shown(), DialogInterface.BUTTON_POSITIVE);
		AndroidNativePopups.openAlertDialog("Save", "Save?", "Yes", "Later", "No", "Three");
		AlertDialog last = shown();
		back(last);

		assertFalse(last.isShowing());
		// Each press yields OnOk alone and each back key OnDismiss alone; interleaving pressed
		// alerts checks that an earlier press neither blocks a later OnDismiss nor adds a second
		// message.
		assertEquals(Arrays.asList("Pressed.OnOk()", "One.OnDismiss()", "Pressed.OnOk()", "Two.OnDismiss()",
				"Pressed.OnOk()", "Three.OnDismiss()"), messages());
	}

	@Test
	public void datePickerOpensOnTheDateAndSendsItWithZeroBasedMonth()
	{
		AndroidNativePopups.openDatePickerDialog(2026, 0, 7, "Calendar");
		DatePickerDialog dialog = (DatePickerDialog) shown();
		DatePicker picker = dialog.getDatePicker();
		assertEquals(2026, picker.getYear());
		assertEquals(0, picker.getMonth());
		assertEquals(7, picker.getDayOfMonth());

		press(dialog, DialogInterface.BUTTON_POSITIVE);

		// The month stays zero-based end to end: opened with 0 and sent back as "2026/0/7".
		assertEquals(Arrays.asList("Calendar.OnDateSet(2026/0/7)"), messages());
	}

	@Test
	public void timePickerSendsTwentyFourHourTimeUnpaddedIn12HourMode()
	{
		AndroidNativePopups.openTimePickerDialog(21, 5, false, "Clock");

		press(shown(), DialogInterface.BUTTON_POSITIVE);

		// Opened at 21:05 with 12-hour display, the message is still "21:5": the hour is not
		// converted and the minute is not padded.
		assertEquals(Arrays.asList("Clock.OnTimeSet(21:5)"), messages());
	}

	@Test
	public void progressDialogOpensIndeterminateAndCloses() throws InterruptedException
	{
		AndroidNativePopups.openProgressDialog("Loading", "Please wait");
		ProgressDialog dialog = (ProgressDialog) shown();
		assertTrue(dialog.isIndeterminate());
		assertEquals("Loading", shadowOf(dialog).getTitle().toString());

		AndroidNativePopups.closeProgressDialog();
		idle();

		assertFalse(dialog.isShowing());

		// A close that Unity calls before the posted open has run still closes it.
		fromUnityThread(new Runnable()
		{
			@Override
			public void run()
			{
				AndroidNativePopups.openProgressDialog("Saving", "Please wait");
				AndroidNativePopups.closeProgressDialog();
			}
		});
		// The open and the close are posted in that order, so after idle the open has run and the
		// close has then dismissed it.
		idle();

		assertNotSame(dialog, ShadowDialog.getLatestDialog());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void progressDialogIgnoresBackKeyAndASecondOpenClosesTheFirst()
	{
		AndroidNativePopups.openProgressDialog("Loading", "Please wait");
		Dialog first = shown();
		back(first);
		// The back key leaves a progress dialog showing.
		assertTrue(first.isShowing());

		AndroidNativePopups.openProgressDialog("Saving", "Please wait");
		Dialog second = shown();

		// Opening a second progress dialog dismisses the first.
		assertFalse(first.isShowing());
		assertNotSame(first, second);
	}

	@Test
	public void closeProgressDialogWithNoneOpenDoesNothing()
	{
		AndroidNativePopups.closeProgressDialog();
		idle();

		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
	}

	@Test
	public void toastShowsTheTextForTheDuration()
	{
		AndroidNativePopups.openToast("Game saved", Toast.LENGTH_LONG);
		idle();

		assertEquals("Game saved", ShadowToast.getTextOfLatestToast());
		// The duration is passed through unchanged, here LENGTH_LONG.
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
	}
}
