package com.dravedex.guias.alpelupe.json;

import android.content.Context;

import c.a.a.n;
import c.a.a.o;
import c.a.a.w.h;

/**
 * Manejador de las peticiones especialmente diseñado para la librería Volley. Se define como
 * Singleton (se puede instanciar una únicia vez desde cualquier punto de la aplicación)
 *
 */
public class RequestQueueManager {
    private o requestQueue;
    private static RequestQueueManager instance;
    private static Context appContext;

    /**
     * Constructor de la clase
     * @param context Contexto
     */
    private RequestQueueManager(Context context) {
        // The context from the first caller is kept in a static field. Contexts passed by later
        // callers are ignored.
        appContext = context;
        requestQueue = getRequestQueue();
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized RequestQueueManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestQueueManager(context);
        }
        return instance;
    }

    private static o createRequestQueue(Context context) {
        // Built on the app cache directory with a limit of 1024 * 1024 = 1,048,576.
        c.a.a.w.d_2 cache = new c.a.a.w.d_2(context.getCacheDir(), 1024 * 1024);
        c.a.a.w.b_2 network = new c.a.a.w.b_2(new h());
        o nQueue = new o(cache, network, 16);
        nQueue.d();
        return nQueue;
    }

    public <T> void addToRequestQueue(n<T> request) {
        getRequestQueue().a(request);
    }

    public o getRequestQueue() {
        // Lazy creation. The constructor already triggers it, so this branch matters only if the
        // field is null.
        if (requestQueue == null) {
            requestQueue = createRequestQueue(appContext);
        }
        return requestQueue;
    }
}
