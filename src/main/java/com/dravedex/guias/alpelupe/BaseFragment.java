/*
 * Common base for the app's screens. Subclasses set layoutResId before calling onCreateView; the
 * base inflates that layout once and hands control to initContent to fill it.
 */
package com.dravedex.guias.alpelupe;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {
    protected ActivityMain mainActivity;
    protected AppCompatActivity activity;
    protected View rootView = null;
    protected int layoutResId;
    protected abstract void initContent();

    protected boolean isToolbarEnabled() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = (AppCompatActivity) getActivity();

        // Keep a typed reference when hosted by ActivityMain
        if(getActivity() instanceof ActivityMain) {
            // Stays null under any other host, so subclass code that calls mainActivity needs an
            // ActivityMain host.
            mainActivity = (ActivityMain)getActivity();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate this fragment's UI, if it was created before, return the existing one
        if(rootView == null) {
            // The view is cached, so initContent runs only on the first inflation and later calls
            // return the same view with its state.
            rootView = inflater.inflate(layoutResId, container, false);
            initContent();
        }

        return rootView;
    }
}
