/*
 * Supplies layout, string, visibility and naming lookups for the QR code entry screen from one
 * lazily created shared instance. It also provides a TextWatcher that switches between the go
 * button and the no-code views as text is typed. getVisibility's starting state, with the go
 * button hidden and the rest shown, matches what the watcher sets for empty text.
 */
package com.dravedex.guias.alpelupe;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dravedex.guias.murciaenfamilia.R;

public class QrLayoutHelper {
    public static QrLayoutHelper instance;

    private QrLayoutHelper() {
    }

    public static QrLayoutHelper getInstance() {
        if (instance == null) {
            instance = new QrLayoutHelper();
        }
        return instance;
    }

    /**
     * With any text entered only the go button shows; with empty text the general-app entry and
     * no-code hint show instead.
     */
    public TextWatcher createTextWatcher(final Button goButton, final View appGeneralView, final TextView noCodeText) {
        return new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checked on every change, so typing the first character hides the alternatives
                // and deleting the last one brings them back.
                if (s.length() > 0) {
                    goButton.setVisibility(View.VISIBLE);
                    appGeneralView.setVisibility(View.GONE);
                    noCodeText.setVisibility(View.GONE);
                } else {
                    goButton.setVisibility(View.GONE);
                    appGeneralView.setVisibility(View.VISIBLE);
                    noCodeText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }

    /**
     * View ids with no matching case come back unchanged, so the caller then gets a view id rather
     * than a string resource.
     */
    public int getStringResource(int id) {
        switch (id) {
            case R.id.tvEscanea:
                id = R.string.qr_escanea_line1;
                break;
            case R.id.tvEscanea2:
                id = R.string.qr_escanea_line2;
                break;
            case R.id.tvNoCode:
                id = R.string.qr_nocode;
                break;
            case R.id.titleZona:
                id = R.string.title_zona;
                break;
            default:
                break;
        }
        return id;
    }

    public int getVisibility(int viewId) {
        int result = View.VISIBLE;
        switch (viewId) {
            case R.id.goButton:
                result = View.GONE;
                break;
            default:
                result = View.VISIBLE;
        }
        return result;
    }

    public int getLayoutResource() {
        return R.layout.activity_qr_compact;
    }

    public String getIdName(int viewId) {
        String idName = "";
        // Ids other than these three return an empty string.
        switch (viewId) {
            case R.id.bAppGeneral:
                idName = "appGeneral";
                break;
            case R.id.goButton:
                idName = "goButton";
                break;
            case R.id.infoButton:
                idName = "infoButton";
        }
        return idName;
    }

}
