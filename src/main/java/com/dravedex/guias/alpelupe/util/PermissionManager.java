/*
 * Tracks a list of runtime permission requests for one activity and decides which are granted,
 * handled or still need prompting. create loads the list from AppUtils and opens package-named
 * shared preferences into a static field shared by all instances, so create must run before
 * isFirstRun or markFirstRun. Each PermissionRequest carries a handled flag that the settings
 * dialog sets, and the checks combine that flag with the live grant state from ContextCompat. A
 * per-permission "firstrun_" key in the preferences records that a permission has already been
 * asked.
 */
package com.dravedex.guias.alpelupe.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.dravedex.guias.alpelupe.ActivityDialogSalir;
import com.dravedex.guias.murciaenfamilia.R;

import java.util.List;

public class PermissionManager
{
	/**
	 * Read and written only through the synchronized accessors; cleared by create and when the
	 * settings dialog is confirmed.
	 */
	private boolean dialogShowing;
	private List<PermissionRequest> permissions;
	private Activity activity;
	/**
	 * Static, so the most recent create call decides which preferences every instance uses.
	 */
	private static SharedPreferences prefs;
	
	public PermissionManager(Activity activity, List<PermissionRequest> permissions) 
	{
		this.activity = activity;
		this.permissions = permissions;
	}
	
	public static PermissionManager create(Activity activity)
	{
		prefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
    	List<PermissionRequest> permissions = AppUtils.getPermissions();
		PermissionManager mgr = new PermissionManager(activity, permissions);
    	mgr.setDialogShowing(false);
    	
    	return mgr;
	}



	/**
	 * Asks the user to open this app's system settings page for a permission; either button marks
	 * the request handled, so the resolution check stops counting it as pending.
	 */
	public void showSettingsDialog(final PermissionRequest permission)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(this.activity);
		
		dialog.setMessage(permission.getSettingsMessageRes());
    	
		// Not dismissable from outside, one of the buttons has to be used
		dialog.setCancelable(false);
    	
		dialog.setPositiveButton(R.string.permission_button_setting_ok, new DialogInterface.OnClickListener() 
    	{
    	    @Override
    	    public void onClick(DialogInterface dialog, int which) 
    	    {	
    	    	setDialogShowing(false);
				// Confirmed means it has been shown & handled
				permission.setHandled(true);
    	    	
    	    	dialog.dismiss();
    	    	
    	    	// Pop up settings window
    	    	Intent intent = new Intent();
    	    	intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

    	    	// The package URI makes the settings screen open directly on this app's details
    	    	// page.
    	    	Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
    	    	intent.setData(uri);

    	    	activity.startActivity(intent);
    	    }
    	});
    	

		// Cancelling also marks the request handled, and for requests flagged as critical it leads
		// on to the exit prompt.
		dialog.setNegativeButton(R.string.permission_button_setting_cancel, (dialog1, which) -> onSettingsDialogCancelled(permission, dialog1, which));
		
		dialog.show();
	}

	private void onSettingsDialogCancelled(PermissionRequest request, DialogInterface dialog, int which)
	{
			request.setHandled(true);
			
			dialog.dismiss();
			
			if(request.getExitPromptNeeded())
			{
				// Request code 5 identifies the exit prompt's result when it returns to the
				// activity.
				activity.startActivityForResult(ActivityDialogSalir.createIntentWithMessage(activity, R.string.exit_prompt_permissions), 5);
			}
	
	}
	
	/**
	 * Linear search that stops at the first match and returns null when no request has this code;
	 * the do-while reads index 0 before checking the size, so the list must not be empty.
	 */
	public PermissionRequest findPermissionByRequestCode(int requestCode)
	{
		PermissionRequest request = null;
		
		int total = getPermissions().size();
		int i = 0;
		
		do
		{
			PermissionRequest current = getPermissions().get(i);
			
			if(current.getRequestCode() == requestCode)
			{
				request = getPermissions().get(i);
			}
			
			i++;
		}
		while(request == null && i < total);
		
		return request;
	}
	
	public List<PermissionRequest> getPermissions()
	{
		return this.permissions;
	}
	
	/**
	 * Stops at the first request that is neither granted nor handled; like the search above, it
	 * needs a non-empty list.
	 */
	public synchronized boolean areAllPermissionsResolved()
	{
		int total = getPermissions().size();
		int i = 0;
		boolean result = true;
		do
		{
			PermissionRequest current = getPermissions().get(i);
			
			// Resolved if it was either granted or its prompt has been handled
			if(!isPermissionGranted(current) && current.getHandled() == false)
			{
				// Hasn't been granted, so this is false as it needs prompting
				result = false;
			}
			
			i++;
		}while(result && i < total);
		
		return result;
	}
	
	/**
	 * True only if every request is granted right now; handled but refused requests still make
	 * this false.
	 */
	public synchronized boolean areAllPermissionsGranted()
	{
		int total = getPermissions().size();
		int i = 0;
		boolean result = true;
		do
		{
			PermissionRequest current = getPermissions().get(i);
			
			if(!isPermissionGranted(current))
			{
				// Hasn't been granted, so this is false as it needs prompting
				result = false;
			}
			
			i++;
		}while(result && i < total);
		
		return result;
	}
	
	/**
	 * True once markFirstRun has stored the key for this permission, false before that.
	 */
	public boolean isFirstRun(PermissionRequest permission)
	{
		return prefs.getBoolean("firstrun_" + permission.getPermission(), false);
	}
	
	public synchronized boolean getDialogShowing()
	{
		return dialogShowing;
	}
	
	public boolean isPermissionGranted(PermissionRequest current)
	{
		return ContextCompat.checkSelfPermission(this.activity, current.getPermission()) == PackageManager.PERMISSION_GRANTED;
	}

	// True if all permissions are granted or none of them is still pending
	public synchronized boolean shouldShowPermissionDialog()
	{
		int total = getPermissions().size();
		int i = 0;
		
		// dialogShown stays false, so the result is false exactly when at least one request is
		// pending and not every request is granted.
		boolean dialogShown = false;
		boolean noPromptPending = true;
		do
		{
			PermissionRequest current = getPermissions().get(i);
			
			// Pending if it is a critical exit permission that was not granted,
			// or if it was not handled yet and canAskPermission fails
			boolean shouldShow = (current.getExitPromptNeeded() && !isPermissionGranted(current))
					|| ((current.getHandled() == false) && !canAskPermission(current));
			
			if(shouldShow)
			{
				noPromptPending = false;
			}

			// Unlike the other loops, this one visits every request.
			i++;
		}while(i < total);

		// For example, with one granted request and one critical request that is refused,
		// noPromptPending is false and not all are granted, so the result is false.
		return areAllPermissionsGranted() || noPromptPending ? true : dialogShown;
	}

	/**
	 * True below Android 6.0, where permissions are granted at install; otherwise true only when
	 * no rationale should be shown and the permission was marked as asked before.
	 */
	public boolean canAskPermission(PermissionRequest current)
	{
		// If Android is below Marshmallow (6.0), auto granted
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
		{
			return true;
		}
		
		// shouldShowRequestPermissionRationale is false both before the first request and after
		// the user asked not to be asked again; the stored firstrun flag tells those cases apart.
		boolean showRationale = this.activity.shouldShowRequestPermissionRationale(current.getPermission());
		
		return !showRationale &&
				// No rationale although it has been asked before
				isFirstRun(current);
	}
	
	public void markFirstRun(PermissionRequest current)
	{
		SharedPreferences.Editor edit = prefs.edit();

		// commit writes synchronously, so the flag is stored before this method returns.
		edit.putBoolean("firstrun_" + current.getPermission(), true).commit();
	}
	
	public synchronized void setDialogShowing(boolean value)
	{
		this.dialogShowing = value;
	}
}
