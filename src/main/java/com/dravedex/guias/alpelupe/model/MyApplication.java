/*
 * Runs once per process at startup to prepare shared state before any screen. It publishes the
 * application context statically, then sets up encryption, dialog styling, the local database and
 * the image loader. The order matters, because the database setup reads the static context that is
 * assigned first.
 */
package com.dravedex.guias.alpelupe.model;

import android.app.Application;
import android.content.Context;

import com.dravedex.guias.alpelupe.util.AppUtils;
import com.dravedex.guias.alpelupe.util.Crypto;
import com.dravedex.guias.alpelupe.util.DialogUtils;
import com.dravedex.guias.murciaenfamilia.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

/**
 * Clase que inicializa algunas operaciones muy muy básicas de la app en su primer inicio, es decir,
 * cuando se arranca desde cero
 */
public class MyApplication extends Application {

    /**
     * Assigned in onCreate and read by DatabaseHelper.initDatabase and initImageLoader, so it is
     * null before onCreate runs.
     */
    public static Context context;
    public static final String TAG = MyApplication.class.getName();

    @Override
    public void onCreate() {
        super.onCreate();

        context = this;

        AppUtils.setAppContext(getApplicationContext());

        // Key setup errors are only printed, so startup continues either way.
        try {
            Crypto.initKey("CRYPTO_KEY_PLACEHOLDER");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        }

        DialogUtils.setProgressColor(this, R.color.accent);
        DatabaseHelper.initDatabase();
        initImageLoader();
    }

    /**
     * Llamada al servicio de gestión de imágenes y su auto gestión en cuanto a tratamiento de la
     * imagen
     */
    private void initImageLoader() {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.im_load_void)
                .showImageOnFail(R.drawable.im_load_fail)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        // Uses the first external cache directory returned, which is the primary one.
        File cacheDir = ContextCompat.getExternalCacheDirs(context)[0];

        // Downloads use a 15-second connect timeout and a 30-second read timeout, and the disk
        // cache grows without a size limit.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .imageDownloader(new BaseImageDownloader(context, 15000, 30000))
                .defaultDisplayImageOptions(defaultOptions)
                .build();

        // Configures the library's single shared loader, which callers then use through
        // ImageLoader.getInstance().
        ImageLoader.getInstance().init(config);
    }
}
