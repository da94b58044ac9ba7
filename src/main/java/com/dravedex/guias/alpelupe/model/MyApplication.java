package com.dravedex.guias.alpelupe.model;

import android.app.Application;
import android.content.Context;

import com.dravedex.guias.alpelupe.util.AppUtils;
import com.dravedex.guias.alpelupe.util.Crypto;
import com.dravedex.guias.alpelupe.util.DialogUtils;
import com.dravedex.guias.murciaenfamilia.R;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

/**
 * Clase que inicializa algunas operaciones muy muy básicas de la app en su primer inicio, es decir,
 * cuando se arranca desde cero
 */
public class MyApplication extends Application {

    public static Context context;
    public static final String TAG = MyApplication.class.getName();

    @Override
    public void onCreate() {
        super.onCreate();

        // Stored statically for code that has no Context. It must be set before
        // DatabaseHelper.initDatabase, which reads it.
        context = this;

        AppUtils.setAppContext(getApplicationContext());

        // A failure here is only printed, and startup continues without a key.
        try {
            Crypto.initKey("CRYPTO_KEY_PLACEHOLDER");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        }

        DialogUtils.setAccentColor(this, R.color.accent);
        DatabaseHelper.initDatabase();
        initImageLoader();
    }

    /**
     * Llamada al servicio de gestión de imágenes y su auto gestión en cuanto a tratamiento de la
     * imagen
     */
    private void initImageLoader() {
        c.c.a.b.c_2 defaultOptions = new c.c.a.b.c_2.b_2()
                .y(R.drawable.im_load_void)
                .z(R.drawable.im_load_fail)
                .u(true)
                .v(true)
                .t();

        // Only the first directory of the returned array is used.
        File cacheDir = b.g.d.a_2.e(context)[0];

        c.c.a.b.e_2 config = new c.c.a.b.e_2.b_2(context)
                .v(new c.c.a.a.a.b.b_2(cacheDir))
                .w(new c.c.a.b.m.a_2(context, 15000, 30000))
                .u(defaultOptions)
                .t();

        c.c.a.b.d_2.i().j(config);
    }
}
