/*
 * Shows Android alert, date, time, progress and toast popups on behalf of Unity code, reporting
 * user actions back to a named Unity object with UnityPlayer.UnitySendMessage. Every public method
 * posts its work to the UI thread of UnityPlayer.currentActivity. The three alert overloads share
 * the static bDismiss flag: it is cleared before posting, set by any button, and read by the
 * dismiss listener. The progress methods keep a single stored dialog plus a pending-open counter,
 * so a close that arrives before its open has run still dismisses it.
 */
package net.garlania.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.concurrent.atomic.AtomicInteger;

import com.unity3d.player.UnityPlayer;

public class AndroidNativePopups 
{ 
	/**
	 * The one progress dialog on screen, or null; it is assigned and cleared only inside runnables
	 * posted to the UI thread.
	 */
	static private ProgressDialog progressDialog;
	/** Opens posted to the UI thread that have not run yet, so a close called before them is not lost. */
	static private final AtomicInteger pendingProgressDialogs = new AtomicInteger();
	/**
	 * True once a button handler has run for the current alert. AlertDialog buttons also dismiss
	 * the dialog, so the dismiss listener then fires; this flag stops it from sending OnDismiss as
	 * well.
	 */
	static private Boolean bDismiss;
	
	public static void openAlertDialog(final String title, final String message, final String ok, final String unityDialogName)
	{
		// Cleared before posting so a true value left by an earlier alert cannot hide this alert's
		// OnDismiss.
		bDismiss = false;
		// The builder below uses this captured activity, not whatever currentActivity holds when
		// the runnable runs.
		Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread( new Runnable()
			{
				@Override
				public void run()
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);

					builder.setTitle(title)
					.setMessage(message)
					.setPositiveButton(ok, new DialogInterface.OnClickListener()
					{
							@Override
							public void onClick(DialogInterface dialog, int id)
							{
								// Set before sending, so the dismiss that follows this click finds
								// true and sends nothing more.
								bDismiss = true;
								UnityPlayer.UnitySendMessage(unityDialogName, "OnOk", "");
							}
						})
					.setOnDismissListener(new DialogInterface.OnDismissListener()
					{
							@Override
							public void onDismiss(DialogInterface dialog)
							{
								// Reached with false only when the dialog closes without a button,
								// for example by the back key, because dialogs are cancelable by
								// default.
								if( bDismiss == false )
								{
									UnityPlayer.UnitySendMessage(unityDialogName, "OnDismiss", "");
								}
							}
						});

					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				}
			});
	}
	
	/**
	 * Same flow as the one-button alert, with an added cancel button that sends OnCancel.
	 */
	public static void openAlertDialog(final String title, final String message, final String ok, final String cancel,
			final String unityDialogName)
	{
		bDismiss = false;
		Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread( new Runnable()
			{
				@Override
				public void run()
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity);

					builder.setTitle(title)
					.setMessage(message)
					.setPositiveButton(ok, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							Log.e("Unity","openAlertDialog B OnOk");
							bDismiss = true;
							UnityPlayer.UnitySendMessage(unityDialogName, "OnOk", "");
						}
					})
					.setNegativeButton(cancel, new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int id) 
						{
							Log.e("Unity","openAlertDialog B OnCancel");
							bDismiss = true;
							UnityPlayer.UnitySendMessage(unityDialogName, "OnCancel", "");
						}
					})
					.setOnDismissListener(new DialogInterface.OnDismissListener()
					{
						@Override
						public void onDismiss(DialogInterface dialog) 
						{
							if( bDismiss == false )
							{
								Log.e("Unity","openAlertDialog B OnDismiss");
								UnityPlayer.UnitySendMessage(unityDialogName, "OnDismiss", "");
							}
						}
					});
				
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				}
			});
	}

	/**
	 * Three-button variant; each button sets bDismiss and sends its own method name: OnOk,
	 * OnNeutral or OnCancel.
	 */
	public static void openAlertDialog(final String title, final String message, final String ok, final String neutral, final String cancel,
			final String unityDialogName)
	{
		bDismiss = false;
		Activity activity = UnityPlayer.currentActivity;

		activity.runOnUiThread( new Runnable()
			{
				@Override
				public void run()
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity);

					builder.setTitle(title)
					.setMessage(message)
					.setPositiveButton(ok, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							bDismiss = true;
							UnityPlayer.UnitySendMessage(unityDialogName, "OnOk", "");
						}
					})
					.setNeutralButton(neutral, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							bDismiss = true;
							UnityPlayer.UnitySendMessage(unityDialogName, "OnNeutral", "");
						}
					})
					.setNegativeButton(cancel, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							bDismiss = true;
							UnityPlayer.UnitySendMessage(unityDialogName, "OnCancel", "");
						}
					})
					.setOnDismissListener(new DialogInterface.OnDismissListener() 
					{
						@Override
						public void onDismiss(DialogInterface dialog) 
						{
							if( bDismiss == false )
							{
								UnityPlayer.UnitySendMessage(unityDialogName, "OnDismiss", "");
							}
						}
					});
				
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				}
			});
	}

	/**
	 * The month is passed through unchanged, and DatePickerDialog counts months from 0. Nothing is
	 * sent if the picker closes without a date being set.
	 */
	public static void openDatePickerDialog(final int year, final int month, final int day, final String unityDialogName)
	{
		Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread( new Runnable()
			{
			  @Override
			  public void run()
			  {
				  DatePickerDialog datePicker = new DatePickerDialog( UnityPlayer.currentActivity, 
						  new DatePickerDialog.OnDateSetListener()
						  {
							  @Override
							  public void onDateSet(DatePicker datePicker, int year, int month, int day)
							  {
								  // The month arrives zero-based and unpadded, so day 5 of the
								  // third month of year Y is sent as "Y/2/5".
								  UnityPlayer.UnitySendMessage(unityDialogName, "OnDateSet", year + "/" + month + "/" + day);
							  }
						  }, 
					  year, month, day);
				
				datePicker.show();
			  }
			});
	}

	public static void openTimePickerDialog(final int hour, final int minute, final boolean is24Hour, final String unityDialogName)
	{
		Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread( new Runnable()	
			{
				  @Override
			      public void run() 
					{
						final TimePickerDialog timePicker = new TimePickerDialog(UnityPlayer.currentActivity, 
								new TimePickerDialog.OnTimeSetListener()
						      {
								  @Override
						          public void onTimeSet(TimePicker timePicker, int hour, int minute)
						          {
									  // Hour is 0–23 even when is24Hour is false, and neither
									  // field is padded, so 9:05 in the morning is sent as "9:5".
									  UnityPlayer.UnitySendMessage(unityDialogName, "OnTimeSet", hour + ":" + minute);
						          }
						  }, 
						  hour, minute, is24Hour ); 
						  
						timePicker.show();					
					}
				});
	}

	public static void openProgressDialog(final String title, final String message)
	{
		// Counted on the calling thread before posting. A close called straight afterwards then
		// sees a count above zero and posts its own dismiss, which runs after this open.
		pendingProgressDialogs.incrementAndGet();
		Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread( new Runnable()	
			{
				  @Override
			      public void run() 
					{
						// Already on the UI thread, so the close takes effect at once and any
						// earlier dialog is dismissed before its reference is replaced.
						closeProgressDialog();
						
						progressDialog = ProgressDialog.show(UnityPlayer.currentActivity, title, 
								message, true); 
						   
						// The back key cannot close it; only closeProgressDialog can.
						progressDialog.setCancelable(false);
						// Decremented only after the dialog is stored, so a close checking in
						// between still finds either the count or the dialog.
						pendingProgressDialogs.decrementAndGet();
					}
			});
	}

	public static void closeProgressDialog()
	{
		// Checked first on the calling thread so nothing is posted when no dialog is open or posted.
		if(pendingProgressDialogs.get() > 0 || progressDialog != null)
		{
			Activity activity = UnityPlayer.currentActivity;
			activity.runOnUiThread( new Runnable()	
				{
					  @Override
				      public void run() 
						{
							// an earlier queued close may already have dismissed it
							if(progressDialog != null)
							{
								progressDialog.dismiss();
								// Cleared so that later checks, including queued closes, skip the
								// dismiss.
								progressDialog = null;
							}
						}
				});
		}
	}

	/**
	 * The duration goes to Toast.makeText unchanged, so callers pass Toast.LENGTH_SHORT or
	 * Toast.LENGTH_LONG.
	 */
	public static void openToast(final String text, final int duration)
	{
		Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread( new Runnable()	
			{
				  @Override
			      public void run() 
					{
						Toast.makeText(UnityPlayer.currentActivity, text, duration).show();
					}
			});
	}
}
