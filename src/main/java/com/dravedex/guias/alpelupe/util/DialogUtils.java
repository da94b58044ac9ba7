/*
 * Builds and shows alert dialogs, progress dialogs and toasts from string resource ids. The three
 * public alert methods all go through one builder, where an id of 0 or less means that part is
 * left out. Two static fields are shared by all callers: the last toast, so that a new toast
 * replaces the old one, and a spinner color that setProgressColor must set before
 * createProgressDialog uses it.
 */
package com.dravedex.guias.alpelupe.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dravedex.guias.murciaenfamilia.R;

@SuppressLint("NewApi")
public class DialogUtils
{
	private static Toast toast;
	
	public static AlertDialog showDialog(Context context, int title, int message, int negativeButtonText, boolean isCancellable)
	{
		return buildDialog(context, title, message, null, isCancellable, negativeButtonText).show();
	}
	
	public static AlertDialog showDialogWithMessage(Context context, int title, CharSequence message, int negativeButtonText, boolean isCancellable)
	{
		// A message id of 0 makes the builder use the text message instead.
		return buildDialog(context, title, 0, message, isCancellable, negativeButtonText).show();
	}
	
	public static AlertDialog.Builder createDialogBuilder(Context context, int title, int message, boolean isCancellable)
	{
		// Adds no negative button (0); the caller adds its own buttons and calls show.
		return buildDialog(context, title, message, null, isCancellable, 0);
	}
	
	private static AlertDialog.Builder buildDialog(Context context, int title, int message, CharSequence messageString, boolean isCancellable, int negativeButtonText)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		
		if(title > 0)
		{
			dialog.setTitle(title);
		}
		if(message > 0)
		{
			dialog.setMessage(message);
		}
		// Set after the id message, so when both are given the text replaces it.
		if(messageString != null)
		{
			dialog.setMessage(messageString);
		}
		if(negativeButtonText > 0)
		{
			// A null listener means the button only dismisses the dialog.
			dialog.setNegativeButton(negativeButtonText, null);
		}
		
		dialog.setCancelable(isCancellable);
		
		return dialog;
	}
	
	/**
	 * Holds a resolved color value, not a resource id; stays 0 until setProgressColor is called.
	 */
	@SuppressWarnings("deprecation")
	private static int progressColor = 0;
	@SuppressWarnings("deprecation")
	public static void setProgressColor(Context context, int color)
	{
		// Converts the color resource id to a color int once, and every later spinner uses it.
		progressColor = context.getResources().getColor(color);
	}
	
	public static ProgressDialog createProgressDialog(Context context, int message)
	{
		ProgressDialog dialog;
		
		// With a message, a light device-default dialog shows the text; with 0, a transparent
		// theme and a custom layout show only a spinner.
		if(message > 0)
		{
			dialog = new ProgressDialog(context, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
		}
		else
		{
			dialog = new ProgressDialog(context, R.style.AppTheme_DialogTransparent);
		}
		
		dialog.setCancelable(false);
		
		if(message > 0)
		{
			String messageString = context.getString(message);
			dialog.setMessage(messageString);
		}
		
		// show runs the dialog's onCreate, which installs its default layout; the custom layout
		// set below replaces it, which would not hold if it were set before show.
		dialog.show();
		
		if(message == 0)
		{
			dialog.setContentView(R.layout.progress_dialog);
			
			ProgressBar pb = (ProgressBar) dialog.getWindow().findViewById(R.id.progressDialogBar);
			
			// SRC_IN tints the spinner with progressColor; with the default 0, which is fully
			// transparent, the spinner is not visible.
			pb.getIndeterminateDrawable().setColorFilter(progressColor, PorterDuff.Mode.SRC_IN);
		}
		
		return dialog;
	}
	
	public static void showToast(Context context, int stringId, boolean longLength)
	{
		// Cancelling the previous toast keeps repeated calls from queuing toasts one after
		// another.
		if(toast != null)
		{
			toast.cancel();
		}
		
		toast = Toast.makeText(context, stringId, longLength ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		
		toast.show();
	}
}
