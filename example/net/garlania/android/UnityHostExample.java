/*
 * Plays Unity's part, which is not rebuilt here: starts an activity and hands it to the plug-in as
 * Unity does for its player, calls the plug-in as a game script would, presses a dialog button where
 * a player would, and prints each message that reached UnitySendMessage, and the toast's text.
 * It asserts nothing and is not a test. Run it with: mvn -B test -Dtest=UnityHostExample
 */
package net.garlania.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UnityHostExample
{
	@Test
	public void run()
	{
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();

		AndroidNativePopups.openAlertDialog("Quit", "Leave the game?", "OK", "Cancel", "QuitMenu");
		press(DialogInterface.BUTTON_NEGATIVE);
		AndroidNativePopups.openDatePickerDialog(2026, 0, 7, "Calendar");
		press(DialogInterface.BUTTON_POSITIVE);
		AndroidNativePopups.openTimePickerDialog(9, 5, true, "Clock");
		press(DialogInterface.BUTTON_POSITIVE);

		AndroidNativePopups.openProgressDialog("Loading", "Please wait");
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Progress dialog showing: " + ShadowDialog.getLatestDialog().isShowing());
		AndroidNativePopups.closeProgressDialog();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Progress dialog showing: " + ShadowDialog.getLatestDialog().isShowing());

		AndroidNativePopups.openToast("Game saved", Toast.LENGTH_SHORT);
		shadowOf(Looper.getMainLooper()).idle();

		for( ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnitySendMessage") )
		{
			System.out.println(item.msg);
		}
		System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
	}

	private static void press(int which)
	{
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
