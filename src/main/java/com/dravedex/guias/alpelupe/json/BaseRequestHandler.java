package com.dravedex.guias.alpelupe.json;

import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import com.dravedex.guias.alpelupe.api.dto.ApiRequest;
import com.dravedex.guias.alpelupe.api.dto.ApiResponse;
import com.dravedex.guias.alpelupe.util.DialogUtils;
import com.dravedex.guias.murciaenfamilia.R;

import java.util.Map;

/**
 * De esta clase extienden todas las clases que se utilizan para obtener datos del servicio web en
 * formato JSON. Se utiliza para gestionar fácilmente las llamadas y obtener su respuestas con el
 * JSON en formato objeto Java
 *
 */
@SuppressWarnings("CanBeFinal")
public abstract class BaseRequestHandler {

    protected Context context;
    private boolean showProgress;
    private boolean showErrorDialog;
    private ProgressDialog progressDialog;
    protected ApiRequest requestParams;
    protected GsonRequest request;
    public boolean success;
    private int errorMessageRes;
    private CharSequence errorMessage;

    /**
     * Constructor de la clase padre de la que se extienden todas las peticiones
     * @param ctx Contexto
     * @param showProgress Mostrar o no la barra de progreso mientras se carga la respuesta
     * @param errorDialog Mostrar o no el dialogo de error si hay errores
     * @param params Objeto ApiRequest con la información de la petición
     * @param headers Cabeceras que se crean al hacer la petición
     * @param tag Tag de la petición
     */
    @SuppressWarnings("SameParameterValue")
    public BaseRequestHandler(Context ctx, boolean showProgress, boolean errorDialog,
                              ApiRequest params, final Map<String, String> headers,
                              String tag) {
        this.progressDialog = null;
        this.success = false;
        this.errorMessage = null;
        // Default message, kept for any error that is not mapped to a more specific one.
        this.errorMessageRes = R.string.connection_error;
        this.context = ctx;
        this.showProgress = showProgress;
        this.showErrorDialog = errorDialog;
        this.requestParams = params;

        if (showProgress) {
            progressDialog = DialogUtils.createProgressDialog(ctx, 0);
            progressDialog.show();
        }

        // params must be non-null and give a method, URL and response class.
        request = new GsonRequest<>(params.getHttpMethod(), params.getUrl(),
                params.getResponseClass(), headers, params.getBody(),
                listener, errorListener, tag);
        RequestQueueManager.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Listener que recibe la respuesta correcta del servicio web y la pasa a onSuccess
     */
    protected Response.Listener<ApiResponse> listener = new Response.Listener<ApiResponse>() {
        @Override
        public void onResponse(ApiResponse r) {
            onSuccess(r);
        }
    };

    /**
     * Listener que recibe los errores de la petición al servicio web y los pasa a onError
     */
    protected Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError e) {
            onError(e);
        }
    };

    /**
     * Muestra un mensaje de error cuando se produce un error en el servicio web
     * @param error Objeto volley con el posible error
     */
    private void onError(VolleyError error) {
        // Only these three error kinds switch to the no-server message. All others keep the
        // default connection_error.
        if (error instanceof TimeoutError) {
            errorMessageRes = R.string.connection_no_server;
        } else if (error instanceof NoConnectionError) {
            errorMessageRes = R.string.connection_no_server;
        } else if (error instanceof NetworkError) {
            errorMessageRes = R.string.connection_no_server;
        } else if (error instanceof AuthFailureError) {
        } else if (error instanceof ServerError) {
        } else if (error instanceof ParseError) {
        }
        // No response exists here, so null is passed and success stays false.
        onRequestFinished(null);
    }

    /**
     * A message from the server takes precedence over the resource id. An id of 0 shows no dialog
     * at all.
     */
    private void showError() {
        if (showErrorDialog) {
            if (errorMessage != null) {
                DialogUtils.showDialogWithMessage(context, R.string.dlg_error_title, errorMessage,
                        R.string.dlg_accept, true);
            } else if (errorMessageRes > 0) {
                DialogUtils.showDialog(context, R.string.dlg_error_title, errorMessageRes,
                        R.string.dlg_accept, true);
            }
        }
    }

    protected void onRequestFinished(ApiResponse r) {
        hideProgress();
        showError();
    }

    public void hideProgress() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    protected void onSuccess(ApiResponse r) {
        // Clearing the id means a successful call shows no dialog. A failed one shows a dialog
        // only if the server sent a non-null message.
        errorMessageRes = 0;
        success = ApiResponse.isSuccess(r);
        if (!success) {
            errorMessage = ApiResponse.getErrorMessage(r);
        }
        onRequestFinished(r);
    }
}
