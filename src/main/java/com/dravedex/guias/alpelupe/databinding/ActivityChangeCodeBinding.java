/*
 * View binding for the activity_change_code layout. inflate builds the view tree and hands it to
 * bind, which finds the controls container and the progress bar by id and wraps them together with
 * the root FrameLayout. Callers then reach those views through the public fields and getRoot
 * instead of calling findViewById themselves.
 */
package com.dravedex.guias.alpelupe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dravedex.guias.murciaenfamilia.R;

public final class ActivityChangeCodeBinding {
  private final FrameLayout rootView;

  public final LinearLayout fullscreenContentControls;

  public final ProgressBar progressBar;

  private ActivityChangeCodeBinding(FrameLayout rootView,
      LinearLayout fullscreenContentControls, ProgressBar progressBar) {
    this.rootView = rootView;
    this.fullscreenContentControls = fullscreenContentControls;
    this.progressBar = progressBar;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static ActivityChangeCodeBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null. The view is inflated unattached so the
   * parent's layout params still apply, and is then added to the parent explicitly.
   */
  public static ActivityChangeCodeBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_change_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityChangeCodeBinding bind(View rootView) {
    // Any missing view breaks out with its id, which is reported in the exception
    int id;
    missingId: {
      id = R.id.fullscreen_content_controls;
      LinearLayout fullscreenContentControls = (LinearLayout) rootView.findViewById(id);
      if (fullscreenContentControls == null) {
        break missingId;
      }

      id = R.id.mProgressBar;
      ProgressBar progressBar = (ProgressBar) rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      // The root is cast to FrameLayout, so a layout whose top view is another type fails here
      // with a ClassCastException.
      return new ActivityChangeCodeBinding((FrameLayout) rootView, fullscreenContentControls,
          progressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
