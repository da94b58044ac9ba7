package com.dravedex.guias.alpelupe.json;

import android.annotation.SuppressLint;
import android.util.Log;

import c.a.a.e_2;
import c.a.a.k;
import c.a.a.m;
import c.a.a.p;
import c.a.a.w.i;
import c.b.b.f;
import c.b.b.g;
import c.b.b.j;
import c.b.b.l;
import c.b.b.t;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

/**
 * Clase para obtener respuestas JSON de HttpRequest y su transformación a objetos con la librería
 * GSON parseados en base a una clase definida
 */

public class GsonRequest<T> extends i<T> {
    /**
     * Kept so e() can pass the parsed object to the caller's listener.
     */
    private final p.b_2<T> listener;
    private final Map<String, String> headers;
    private final Class<T> clazz;

    private static final String TAG = GsonRequest.class.getSimpleName();
    /**
     * One parser shared by every request. Both primitive and boxed int get the adapter, so numeric
     * fields sent as strings parse either way. Dates are expected as "yyyy-MM-dd HH:mm:ss" text.
     */
    private static final f GSON = new g().c(int.class, new IntegerTypeAdapter())
            .c(Integer.class, new IntegerTypeAdapter())
            .c(Date.class, new DateDeserializer())
            .b();

    public GsonRequest(int method, String url, Class<T> clazz, Map<String, String> headers,
                       JSONObject jsonRequest,
                       p.b_2<T> listener,
                       p.a_2 errorListener, String tag) {
        // A null body is passed as null, not as the text "null".
        super(method, url, jsonRequest == null ? null : jsonRequest.toString(),
                listener, errorListener);
        I(new e_2(12000, 0, 1.0f));

        this.clazz = clazz;
        this.headers = headers;
        this.listener = listener;

        K(tag);
    }


    @Override
    protected p<T> E(k response) {
        try {
            // The body bytes are decoded with the charset taken from the response headers. An
            // unknown charset ends in the UnsupportedEncodingException branch.
            String json = new String(
                    response.b,
                    c.a.a.w.e_2.d(response.c));

            // The whole body is logged on every response, large ones included.
            Log.d(TAG, json);

            return p.c(
                    GSON.i(json, clazz),
                    c.a.a.w.e_2.c(response));
        } catch (UnsupportedEncodingException e) {
            // Failures are returned as an error result rather than thrown, so they reach the error
            // listener.
            return p.a(new m(e));
        } catch (t ex) {
            return p.a(new m(ex));
        }
    }


    @Override
    protected void e(T response) {
        listener.a(response);
    }

    @Override
    public Map<String, String> m()  {
        // Null headers fall back to the parent's headers.
        return headers != null ? headers : super.m();
    }

    /**
     * Deserialize a date from a string in the format "yyyy-MM-dd HH:mm:ss".
     */
    @SuppressLint("SimpleDateFormat")
    public static class DateDeserializer implements c.b.b.k<Date> {
        private static final SimpleDateFormat FORMAT = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");

        @Override
        public Date a(l element, Type type, j context) {
            String date = null;
            try {
                date = element.d();
                // SimpleDateFormat is not thread-safe and responses are parsed on several threads
                synchronized (FORMAT) {
                    return FORMAT.parse(date);
                }
            } catch (Exception e) {
                return null;
            }
        }
    }
}
