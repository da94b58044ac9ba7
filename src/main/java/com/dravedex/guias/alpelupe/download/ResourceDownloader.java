package com.dravedex.guias.alpelupe.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import com.dravedex.guias.alpelupe.api.dto.GuideInfo;
import com.dravedex.guias.alpelupe.util.DialogUtils;
import com.dravedex.guias.alpelupe.util.PermissionUtils;
import com.dravedex.guias.alpelupe.util.PreferenceUtils;
import com.dravedex.guias.murciaenfamilia.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * Checks every guide image URL once, counts how many are available, and finishes, retries or asks
 * the user depending on that count.
 */
public class ResourceDownloader implements ImageLoadingListener, View.OnClickListener {
    private Activity activity;
    private ArrayList<String> imageUrls = new ArrayList();
    /**
     * Counters are floats so the availability ratios in checkProgress compare without integer
     * truncation.
     */
    private float completedCount = 0f;

    private float availableCount = 0f;

    private float totalCount;

    public ResourceDownloader(Activity activity) {
        setActivity(activity);

        // Total is fixed at construction; retries reuse the same URL list and total. A URL that
        // several images share is loaded once: UIL cancels a second load of a URL in flight.
        OfflineSync.collectUrls(imageUrls);
        imageUrls = new ArrayList<>(new LinkedHashSet<>(imageUrls));
        totalCount = imageUrls.size();
        loadAll();
    }


    private void finishDownload() {
        GuideInfo.getInstance();
        // Clearing this flag marks the image download as no longer pending.
        PreferenceUtils.putBoolean("download.images", false);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    private void setActivity(Activity activity) {
        this.activity = activity;
    }

    private void loadImage(String url) {
        // Without the permission nothing is loaded and the URL counts as processed but not
        // available.
        if (PermissionUtils.hasPermission(activity, 0)) {
            if (!TextUtils.isEmpty(url) && isNotCached(url)) {

                // Starts an asynchronous load; progress is then counted in the listener callbacks,
                // so this path returns without calling checkProgress.
                ImageLoader.getInstance().loadImage(url, this);
                return;
            } else {
                incrementAvailable();
            }
        }
        checkProgress();
    }

    private void loadAll() {
        // Counters reset on every retry so a new pass starts from zero.
        completedCount = 0f;
        availableCount = 0f;
        for (String url : imageUrls) {
            // An empty URL is not loaded; it counts as processed but not available.
            if (!TextUtils.isEmpty(url)) {
                loadImage(url);
            } else {
                checkProgress();
            }
        }
        // With no URLs at all, one check finishes the download at once.
        if (imageUrls.isEmpty()) {
            checkProgress();
        }
    }

    /**
     * Synchronized because loader callbacks may arrive from other threads.
     */
    private synchronized void incrementAvailable() {
        availableCount++;
    }

    private boolean isNotCached(String url) {
        return DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache()) == null;
    }

    private synchronized void checkProgress() {
        // Runs once per processed URL; the decision is made only when the count reaches the total.
        if (++completedCount >= totalCount) {
            // Finish when most images are available; otherwise retry, or ask the user when too many are missing.

            if ((availableCount * 1.15) < totalCount) {
                // Example with 100 images: below 66.7 available the user is asked to retry or
                // quit; from 66.7 up to 87 it retries silently after five seconds; 87 or more
                // finishes.
                if ((availableCount * 1.5) < totalCount) {
                    AlertDialog.Builder builder = DialogUtils.createDialogBuilder(activity, R.string.dlg_error_title, R.string.download_resources_missing, false);

                    builder.setPositiveButton(R.string.dlg_retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            loadAll();
                        }
                    });
                    builder.setNegativeButton(R.string.dlg_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling ends the whole process rather than continuing with
                            // missing images.
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    });
                    builder.show();
                } else {
                    new Handler(Looper.getMainLooper()).postDelayed(this::loadAll, 5000);
                }
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finishDownload();
                    }
                });
            }
        }
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // A failed load still counts as processed but not available.
        checkProgress();
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        incrementAvailable();
        checkProgress();
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        // A cancelled load counts as processed but not available.
        checkProgress();
    }

    @Override
    public void onClick(View v) {
    }
}
