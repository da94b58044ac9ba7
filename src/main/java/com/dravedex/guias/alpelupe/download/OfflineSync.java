/*
 * Downloads a place's guide data from the backend, stores it locally, then records whether images
 * still need fetching. start picks the place, either a new id or the stored one, queues at most
 * one SyncTask and sets totalTasks. Each task's completion handler saves the response and calls
 * onTaskFinished, which fires SyncCallback.onAllTasksDone once finishedTasks reaches totalTasks. A
 * non-null progressDialog blocks a new start until dismissDialog clears it. collectUrls is static
 * and also supplies ResourceDownloader's image list.
 */
package com.dravedex.guias.alpelupe.download;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

import com.dravedex.guias.alpelupe.api.dto.AccommodationType;
import com.dravedex.guias.alpelupe.api.dto.Article;
import com.dravedex.guias.alpelupe.api.dto.ArticleImage;
import com.dravedex.guias.alpelupe.api.dto.ApiRequest;
import com.dravedex.guias.alpelupe.api.dto.ApiResponse;
import com.dravedex.guias.alpelupe.api.dto.Category;
import com.dravedex.guias.alpelupe.api.dto.DetailResponse;
import com.dravedex.guias.alpelupe.api.dto.GpxPoint;
import com.dravedex.guias.alpelupe.api.dto.GuideInfo;
import com.dravedex.guias.alpelupe.api.dto.QrRequest;
import com.dravedex.guias.alpelupe.api.dto.Tag;
import com.dravedex.guias.alpelupe.json.BaseRequestHandler;
import com.dravedex.guias.alpelupe.model.MyApplication;
import com.dravedex.guias.alpelupe.util.PermissionUtils;
import com.dravedex.guias.alpelupe.util.PreferenceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.util.ArrayList;

public class OfflineSync {

    private static final String TAG = "c";

    private SyncCallback callback;
    private long placeId;
    private Context context;
    /**
     * Request URL for the current run. It is saved encrypted as lugar.qr only after a successful
     * run for a new place.
     */
    String qrUrl;

    public int finishedTasks;
    public ArrayList<BaseRequestHandler> tasks;
    public int totalTasks;
    public ProgressDialog progressDialog;

    public OfflineSync() {
        this.placeId = 0;
        this.tasks = null;
        this.progressDialog = null;
        this.totalTasks = 0;
        this.finishedTasks = 0;
        this.qrUrl = "";
    }

    private boolean isCachedOrEmpty(String url) {
        return (TextUtils.isEmpty(url)) || DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache()) != null;
    }

    private boolean allCached(ArrayList<String> urls) {
        for (String url : urls) {
            if ((!TextUtils.isEmpty(url)) && !isCachedOrEmpty(url)) return false;
        }
        return true;
    }

    /**
     * Appends, in order, the main screen and map icon, up to three images per category, images
     * whose articulo column is 0, article images and tag icons. Nulls are skipped and duplicates
     * kept. The return value is the list's full size, so it also counts entries that were in the
     * list before the call.
     */
    public static int collectUrls(ArrayList<String> imageUrls) {
        GuideInfo info = GuideInfo.getInstance();

        // Info files
        String infoUrl;
        // The main screen image is added only when its client URL names an image file, while the
        // map icon only has to be non-null.
        if (ArticleImage.isImageFile(infoUrl = ArticleImage.getClientUrl(info.mainScreen)))
            imageUrls.add(infoUrl);
        if ((infoUrl = ArticleImage.getClientUrl(info.mapIcon)) != null)
            imageUrls.add(infoUrl);

        // Category files
        for (Category c : Category.findAll(null)) {
            for (String categoryUrl : new String[]{ArticleImage.getCategoryUrl(c.image), ArticleImage.getCategoryUrl(c.image2), ArticleImage.getCategoryUrl(c.image3)}) {
                if (categoryUrl != null)
                    imageUrls.add(categoryUrl);
            }
        }

        // Images not tied to an article
        for (ArticleImage img : ArticleImage.queryImages("i.articulo=0")) {
            String url = img.getImageUrl();
            if (url != null) imageUrls.add(url);
        }

        // Article images
        for (ArticleImage img : ArticleImage.queryImages("i.articulo>0")) {
            String url = img.getArticleUrl();
            if (url != null) imageUrls.add(url);
        }

        // Tag icons
        for (Tag tag : Tag.getAll()) {
            for (String iconUrl : new String[]{ArticleImage.getTagUrl(tag.icon)}) {
                if (iconUrl != null)
                    imageUrls.add(iconUrl);
            }
        }
        return imageUrls.size();
    }

    public void dismissDialog() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    /**
     * Synchronized so that completions from different threads each count once. The callback fires
     * only when the count equals the total exactly: with one task, the first finish gives 1 == 1
     * and notifies.
     */
    public synchronized boolean onTaskFinished() {
        this.finishedTasks++;
        if (this.finishedTasks == this.totalTasks) {
            this.callback.onAllTasksDone();
            return true;
        }
        return false;
    }

    /**
     * Context, callback and place id are stored before the busy check, so a refused call still
     * replaces them. With newPlaceId 42 the request URL is the base URL plus ?id=42. With 0 the
     * code falls back to the stored lugar.id and the decrypted lugar.qr, and a stored id of 0
     * queues nothing. The method returns true only when a task was queued.
     */
    public boolean start(Context context, SyncCallback callback, long newPlaceId) {
        this.context = context;
        this.callback = callback;
        this.placeId = newPlaceId;
        if (this.progressDialog != null) {
            return false;
        }
        this.finishedTasks = 0;
        this.tasks = new ArrayList();
        if (PermissionUtils.hasPermission(MyApplication.context, 0)) {
            long id = newPlaceId > 0 ? newPlaceId : PreferenceUtils.getLong("lugar.id", 0);
            this.qrUrl = newPlaceId > 0 ? AppUrls.getBaseUrl() + "?id=" + String.valueOf(newPlaceId) : PreferenceUtils.getDecryptedString("lugar.qr", "");
            if (id > 0) {
                this.tasks.add(new SyncTask(context, new QrRequest(this.qrUrl)));
            }
        }
        this.totalTasks = this.tasks.size();
        return (this.totalTasks > 0);
    }

    public interface SyncCallback {
        void onAllTasksDone();
    }

    public class SyncTask extends BaseRequestHandler {
        SyncTask(Context context, ApiRequest request) {
            super(context, false, false, request, null, OfflineSync.TAG);
        }

        @Override
        protected void onRequestFinished(ApiResponse response) {
            super.onRequestFinished(response);
            if (this.success) {
                // The new place is stored only on success, so a failed switch leaves the previous
                // place in preferences.
                if (OfflineSync.this.placeId > 0) {
                    PreferenceUtils.putLong("lugar.id", OfflineSync.this.placeId);
                    PreferenceUtils.putEncrypted("lugar.qr", OfflineSync.this.qrUrl);
                }
                DetailResponse detailResponse = (DetailResponse) response;
                Article.saveAll(null, detailResponse.articles);
                GpxPoint.saveAll(null, detailResponse.articles);
                Tag.insertAll(null, detailResponse.tags);
                AccommodationType.insertAll(null, detailResponse.accommodationTypes);
                ArticleImage.saveImages(null, detailResponse.articleImages);
                Category.replaceAll(null, detailResponse.categories);
                detailResponse.info.save(null);
                ArticleImage.saveImages(null, detailResponse.infoImages);
                detailResponse.aboutUs.save(null);
                // Switching place clears both image caches, so images from the old place are not
                // counted as cached below.
                if (OfflineSync.this.placeId > 0) {
                    ImageLoader.getInstance().clearMemoryCache();
                    ImageLoader.getInstance().clearDiskCache();
                }
                ArrayList<String> imageUrls = new ArrayList();
                OfflineSync.collectUrls(imageUrls);
                // The flag is true when any non-empty URL is missing from the disk cache.
                // ResourceDownloader sets it back to false when it finishes.
                PreferenceUtils.putBoolean("download.images", !OfflineSync.this.allCached(imageUrls));
            } else if (!(response == null || response.errors == null || response.errors.size() != 1)) {
                // Reason -4 or -3 clears the stored place id and QR value, so a later start with
                // no new id queues no task.
                if (response.errors.get(0).reason.equals("-4") || response.errors.get(0).reason.equals("-3")) {
                    PreferenceUtils.putLong("lugar.id", 0);
                    PreferenceUtils.putEncryptedSeeded("lugar.qr", "");
                }
            }
            // Reached on both success and failure, so the finished count always advances and the
            // callback can fire.
            OfflineSync.this.onTaskFinished();
        }
    }


}
