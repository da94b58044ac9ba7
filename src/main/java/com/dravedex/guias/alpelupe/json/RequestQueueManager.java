package com.dravedex.guias.alpelupe.json;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

/**
 * Manejador de las peticiones especialmente diseñado para la librería Volley. Se define como
 * Singleton (se puede instanciar una únicia vez desde cualquier punto de la aplicación)
 *
 */
public class RequestQueueManager {
    private RequestQueue requestQueue;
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

    private static RequestQueue createRequestQueue(Context context) {
        // Built on the app cache directory with a limit of 1024 * 1024 = 1,048,576.
        DiskBasedCache cache = new DiskBasedCache(context.getCacheDir(), 1024 * 1024);
        BasicNetwork network = new BasicNetwork(new HurlStack());
        RequestQueue queue = new RequestQueue(cache, network, 16);
        queue.start();
        return queue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }

    public RequestQueue getRequestQueue() {
        // Lazy creation. The constructor already triggers it, so this branch matters only if the
        // field is null.
        if (requestQueue == null) {
            requestQueue = createRequestQueue(appContext);
        }
        return requestQueue;
    }
}
