/*
 * Checks whether Google Play services can be used on this device and, when the user can fix the
 * problem, shows the platform's error dialog on the given activity. The outcome is reduced to
 * three ints so callers can branch without knowing ConnectionResult codes.
 */
package com.dravedex.guias.alpelupe.util;

import android.app.Activity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class ConnectivityUtils
{
	    // Returns 1 if Google Play services is available, 0 if an error dialog was shown to resolve it, -1 otherwise
	    public static int checkPlayServices(Activity activity)
	    {
	        int RESULT_SUCCESS = 1;
	    	int RESULT_ERROR = 0;
	    	int RESULT_UNRESOLVABLE = -1;
	    	int result;
	    	
	    	GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
	    	int connectionFailureResult = apiAvailability.isGooglePlayServicesAvailable(activity);
	    	
	    	if (connectionFailureResult == ConnectionResult.SUCCESS)
	        {
	            result = RESULT_SUCCESS;
	        }
	        else
	        {
	        	// Passed with the dialog so that a result from the resolution flow comes back to
	        	// the activity under this code.
	        	int requestCode = 4;
	            if (apiAvailability.isUserResolvableError(connectionFailureResult))
	            {
	            	// Only user-resolvable errors get a dialog; every other error returns -1
	            	// without showing any UI.
	            	apiAvailability.showErrorDialogFragment(activity, connectionFailureResult, requestCode);
	            	result = RESULT_ERROR;
	            }
	            else
	            {
	            	result = RESULT_UNRESOLVABLE;
	            }
	        }
	    	
	    	return result;
	    }
}
