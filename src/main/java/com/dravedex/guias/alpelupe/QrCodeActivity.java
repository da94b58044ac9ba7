/*
 * Loads a place's content from a code passed as the APP_CODE extra. The code becomes the id of a
 * request URL, and a request handler fetches the detail response. On success every part is stored
 * locally, then the main screen starts and this screen closes. loadTask and lastOpenedUrl are the
 * shared state that gates new attempts: a running task blocks another, and a URL the server
 * rejected with reason -3 is not requested again. On any other failure the task is dropped so a
 * later call can retry.
 */
package com.dravedex.guias.alpelupe;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.dravedex.guias.alpelupe.download.AppUrls;
import com.dravedex.guias.alpelupe.api.dto.AccommodationType;
import com.dravedex.guias.alpelupe.api.dto.ApiError;
import com.dravedex.guias.alpelupe.api.dto.ApiRequest;
import com.dravedex.guias.alpelupe.api.dto.ApiResponse;
import com.dravedex.guias.alpelupe.api.dto.Article;
import com.dravedex.guias.alpelupe.api.dto.ArticleImage;
import com.dravedex.guias.alpelupe.api.dto.Category;
import com.dravedex.guias.alpelupe.api.dto.DetailResponse;
import com.dravedex.guias.alpelupe.api.dto.GpxPoint;
import com.dravedex.guias.alpelupe.api.dto.QrRequest;
import com.dravedex.guias.alpelupe.api.dto.Tag;
import com.dravedex.guias.alpelupe.json.BaseRequestHandler;
import com.dravedex.guias.alpelupe.databinding.ActivityChangeCodeBinding;
import com.dravedex.guias.alpelupe.util.StorageUtils;
import com.dravedex.guias.alpelupe.util.DialogUtils;
import com.dravedex.guias.alpelupe.util.IdParser;
import com.dravedex.guias.alpelupe.util.PreferenceUtils;
import com.dravedex.guias.murciaenfamilia.R;

import java.io.File;

/**
 * Permite cargar el contenido de los destinos.
 */
public class QrCodeActivity extends AppCompatActivity {
    private static final String TAG = QrCodeActivity.class.getSimpleName();
    private ActivityChangeCodeBinding binding;
    private String scannedUrl;
    private long placeId;
    /**
     * Holds the last URL the server rejected with reason -3; openFromCode returns early for that
     * same URL.
     */
    private String lastOpenedUrl = "";
    private QrRequest urlRequest = null;
    private QrLoadTask loadTask;
    private boolean loading = false;

    /**
     * Example: code 42 yields the base URL plus ?id=42. Id 42 passes the check as long as the base
     * URL also has a host and a path.
     */
    public void openFromCode(final String qrCode,
                             final Intent launchIntent
    ) {
        // A task still in flight blocks a second attempt; the task is cleared only on failure.
        if (loadTask != null) return;

        scannedUrl = AppUrls.getBaseUrl() + "?id=" + qrCode;

        if (scannedUrl == null) return;
        if (scannedUrl.equals(lastOpenedUrl)) return;

        final Uri uri = Uri.parse(scannedUrl);
        final String scheme = uri.getHost();
        final String path = uri.getPath();
        this.placeId = IdParser.parseLongOrZero(uri.getQueryParameter("id"));

        // Only a URL with a host, a path and an id of at least 1 gets a request. Otherwise the
        // user sees the no-URL toast and no task is created.
        if (TextUtils.isEmpty(scheme) || TextUtils.isEmpty(path) || this.placeId < 1L) {
            DialogUtils.showToast(
                    this,
                    R.string.qr_error_nourl,
                    false
            );
        } else {
            urlRequest = new QrRequest(scannedUrl);
            loadTask = new QrLoadTask(this, urlRequest, launchIntent);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityChangeCodeBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        openFromCode(
                getIntent().getStringExtra("APP_CODE"),
                null
        );
    }

    /**
     * Descarga los datos del destino y los guarda en local.
     */
    public class QrLoadTask extends BaseRequestHandler {
        /**
         * Null when started from onCreate, which makes startMainActivity build the default
         * main-screen intent.
         */
        private Intent launchIntent;

        QrLoadTask(final
                   Context context,
                   final ApiRequest request,
                   final Intent launchIntent
        ) {
            super(
                    context,
                    false,
                    true,
                    request,
                    null,
                    TAG
            );

            this.launchIntent = launchIntent;
        }

        @Override
        protected void onRequestFinished(final ApiResponse response) {
            super.onRequestFinished(response);

            // success is inherited from BaseRequestHandler and read after its onRequestFinished
            // has run.
            if (success) {
                // Removes the config file from the album directory on external storage, but only
                // when storage is mounted and the directory exists.
                if (StorageUtils.isExternalStorageMounted()) {
                    File sd = StorageUtils.getAlbumDir(
                            "Exploravia"
                    );

                    if (sd != null) {
                        StorageUtils.deleteFile(sd,
                                "config.txt");
                    }
                }

                // Later screens read back the place id and the encrypted code;
                // BackNavigationActivity looks the place up by lugar.id.
                PreferenceUtils.putLong("lugar.id", placeId);
                PreferenceUtils.putEncrypted("lugar.qr", urlRequest.qrCode);

                // A successful response is cast to DetailResponse, and each of its sections is
                // then written locally in turn.
                DetailResponse detailResponse = (DetailResponse)response;
                Article.saveAll(
                        null,
                        detailResponse.articles
                );

                GpxPoint.saveAll(
                        null,
                        detailResponse.articles
                );

                Tag.insertAll(
                        null,
                        detailResponse.tags
                );

                AccommodationType.insertAll(
                        null,
                        detailResponse.accommodationTypes
                );

                ArticleImage.saveImages(
                        null,
                        detailResponse.articleImages
                );

                Category.replaceAll(
                        null,
                        detailResponse.categories
                );

                detailResponse.info.save(
                        null
                );

                ArticleImage.saveImages(
                        null,
                        detailResponse.infoImages
                );

                detailResponse.aboutUs.save(
                        null
                );

                final ImageLoader imageLoader =
                        ImageLoader.getInstance();

                // Both image caches are emptied so cached pictures of an earlier place are
                // dropped, and download.images is set to true.
                imageLoader.clearMemoryCache();
                imageLoader.clearDiskCache();

                PreferenceUtils
                        .putBoolean("download.images", true);

                startMainActivity();
            } else {
                if (response != null && response.errors != null) {
                    for (final ApiError error : response.errors) {
                        // Only a url error with reason -3 records the URL as rejected; any other
                        // error leaves it open to retry.
                        if (error.error.equals("url")) {
                            if (error.reason.equals("-3")) {
                                lastOpenedUrl = scannedUrl;
                            }
                        }
                    }
                }
                // Clearing the task lets openFromCode run again. On success the task is never
                // cleared, since the screen finishes.
                loadTask = null;
                loading = false;
            }
        }

        public void startMainActivity() {
            Intent mainIntent;

            // A caller-supplied intent is used as is. Otherwise the main screen is started through
            // its launcher with clear-top, so activities above an existing main screen are
            // removed.
            if (launchIntent != null) {
                mainIntent = launchIntent;
            } else {
                mainIntent =
                        ActivityMain.launcher
                                .createIntent(QrCodeActivity.this
                                        , false);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }

            QrCodeActivity.this.startActivity(mainIntent);
            QrCodeActivity.this.finish();
        }
    }

}
