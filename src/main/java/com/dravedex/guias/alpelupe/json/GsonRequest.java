/*
 * A Volley request that sends an optional JSON body and turns the response text into an instance
 * of the given class using one shared Gson. Parsing runs in parseNetworkResponse, where charset
 * and syntax failures become a ParseError for the error listener. deliverResponse then hands the
 * parsed object to the success listener. Numbers that arrive as strings, and dates in a fixed text
 * format, are handled by the registered adapters.
 */
package com.dravedex.guias.alpelupe.json;

import android.annotation.SuppressLint;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;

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

public class GsonRequest<T> extends JsonRequest<T> {
    /**
     * Kept so deliverResponse() can pass the parsed object to the caller's listener.
     */
    private final Response.Listener<T> listener;
    /**
     * Null means the request falls back to Volley's default headers in getHeaders.
     */
    private final Map<String, String> headers;
    private final Class<T> clazz;

    private static final String TAG = GsonRequest.class.getSimpleName();
    /**
     * Static and shared by every request. int and Integer fields go through IntegerTypeAdapter, so
     * a value sent as "42" becomes 42 and an empty string becomes null. Date fields use
     * DateDeserializer.
     */
    private static final Gson GSON = new GsonBuilder().registerTypeAdapter(int.class, new IntegerTypeAdapter())
            .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
            .registerTypeAdapter(Date.class, new DateDeserializer())
            .create();

    public GsonRequest(int method, String url, Class<T> clazz, Map<String, String> headers,
                       JSONObject jsonRequest,
                       Response.Listener<T> listener,
                       Response.ErrorListener errorListener, String tag) {
        // The JSON object is serialized to its string form for the body; a null object sends no
        // body.
        super(method, url, jsonRequest == null ? null : jsonRequest.toString(),
                listener, errorListener);
        // Twelve-second timeout with zero retries, so the backoff multiplier of 1 has no effect
        // and a slow server fails on the first attempt.
        setRetryPolicy(new DefaultRetryPolicy(12000, 0, 1.0f));

        this.clazz = clazz;
        this.headers = headers;
        this.listener = listener;

        // Tagging lets pending requests be cancelled as a group through the queue.
        setTag(tag);
    }


    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Bytes are decoded with the charset named in the response headers, falling back to
            // Volley's default when none is given.
            String json = new String(
                    response.data,
                    HttpHeaderParser.parseCharset(response.headers));

            Log.d(TAG, json);

            return Response.success(
                    GSON.fromJson(json, clazz),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException ex) {
            return Response.error(new ParseError(ex));
        }
    }


    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers != null ? headers : super.getHeaders();
    }

    /**
     * Deserialize a date from a string in the format "yyyy-MM-dd HH:mm:ss".
     */
    @SuppressLint("SimpleDateFormat")
    public static class DateDeserializer implements JsonDeserializer<Date> {
        private static final SimpleDateFormat FORMAT = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");

        @Override
        public Date deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
            String date = null;
            try {
                date = element.getAsString();
                // SimpleDateFormat is not thread-safe and responses are parsed on several threads
                synchronized (FORMAT) {
                    return FORMAT.parse(date);
                }
            } catch (Exception e) {
                // Any failure, such as text that does not match the pattern, leaves that field
                // null instead of failing the whole response.
                return null;
            }
        }
    }
}
