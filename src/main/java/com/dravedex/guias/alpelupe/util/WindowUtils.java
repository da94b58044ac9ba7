/*
 * Keyboard and window helpers for activities. setupHideKeyboardOnTouch walks a view tree
 * recursively and gives views a touch listener that hides the soft keyboard, using
 * getOnClickListener to find text fields that also act as buttons. That lookup reads View's
 * private click-listener field by reflection, through the ListenerInfo holder from API 14 or
 * directly on the view before that; any reflection failure is logged and yields null. applyInsets
 * is separate and only shifts a view's top padding.
 */
package com.dravedex.guias.alpelupe.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.lang.reflect.Field;

public class WindowUtils
{
    public static View.OnClickListener getOnClickListener(View v)
    {
        // From API 14 the view keeps its listeners in a nested ListenerInfo object rather than in
        // a field on the view itself.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            return getOnClickListenerFromInfo(v);
        }
        else
        {
            return getOnClickListenerLegacy(v);
        }
    }

    private static OnClickListener getOnClickListenerLegacy(View view)
    {
        OnClickListener retrievedListener = null;
        String viewStr = "android.view.View";
        Field field;

        try
        {
            // Reads the listener stored directly on the view; a failed lookup leaves the result
            // null.
            field = Class.forName(viewStr).getDeclaredField("mOnClickListener");
            retrievedListener = (OnClickListener) field.get(view);
        }
        catch (NoSuchFieldException ex)
        {
            Log.e("Reflection", "No Such Field.");
        }
        catch (IllegalAccessException ex)
        {
            Log.e("Reflection", "Illegal Access.");
        }
        catch (ClassNotFoundException ex)
        {
            Log.e("Reflection", "Class Not Found.");
        }

        return retrievedListener;
    }

    private static View.OnClickListener getOnClickListenerFromInfo(View v)
    {
        OnClickListener retrievedListener = null;
        String viewStr = "android.view.View";
        String lInfoStr = "android.view.View$ListenerInfo";

        try
        {
            // Two-step lookup: first the view's ListenerInfo object, then that object's
            // mOnClickListener field.
            Field listenerField = Class.forName(viewStr).getDeclaredField("mListenerInfo");
            Object listenerInfo = null;

            if (listenerField != null)
            {
                listenerField.setAccessible(true);
                listenerInfo = listenerField.get(v);
            }

            Field clickListenerField = Class.forName(lInfoStr).getDeclaredField("mOnClickListener");

            // listenerInfo is null when the view has no listener holder, and then null is
            // returned.
            if (clickListenerField != null && listenerInfo != null)
            {
                retrievedListener = (OnClickListener) clickListenerField.get(listenerInfo);
            }
        }
        catch (NoSuchFieldException ex)
        {
            Log.e("Reflection", "No Such Field.");
        }
        catch (IllegalAccessException ex)
        {
            Log.e("Reflection", "Illegal Access.");
        }
        catch (ClassNotFoundException ex)
        {
            Log.e("Reflection", "Class Not Found.");
        }

        return retrievedListener;
    }

    public static void hideKeyboard(Activity activity)
    {
        // Hide the keyboard in case it was displayed
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Check if no view has focus
        View currentFocusedView = activity.getCurrentFocus();
        // With no focused view there is no window token to pass, so nothing is hidden.
        if (currentFocusedView != null)
        {
            inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
        }
    }

    /**
     * For a window drawn under a translucent status bar: adds the status bar's height to the view's
     * top padding, so its content starts below the bar.
     */
    public static void applyInsets(Activity activity, View view)
    {
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // A resource id of 0 means the dimension was not found, and the padding then stays as it
        // was.
        int statusBarHeight = resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0;
        // Each call adds the height again, so calling this twice on the same view doubles the
        // offset.
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusBarHeight, view.getPaddingRight(), view.getPaddingBottom());
    }

    /**
     * Covers only the views present when it is called, so it should run after the layout is
     * inflated; children added later get no listener.
     */
    public static void setupHideKeyboardOnTouch(final Activity activity, View view)
    {
        //Set up touch listener for non-text box views (or text boxes with a click listener) to hide keyboard.
        if(!(view instanceof EditText) || WindowUtils.getOnClickListener(view) != null)
        {
            // Replaces any touch listener already set on the view.
            view.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    WindowUtils.hideKeyboard(activity);
                    // Returning false leaves the event unconsumed, so clicks, scrolling and focus
                    // changes still happen as usual.
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {

            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                // Depth-first: each child gets the same treatment before the next sibling.
                WindowUtils.setupHideKeyboardOnTouch(activity, innerView);
            }
        }
    }
}
