package com.dravedex.guias.alpelupe;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dravedex.guias.murciaenfamilia.R;

/**
 * Shared helpers for the QR entry screen's layout, strings and visibility.
 */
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
     * With any text entered only the go button shows; with empty text the info button and scan
     * hint show instead.
     */
    public TextWatcher createTextWatcher(final Button goButton, final View infoButton, final TextView tvEscanea) {
        TextWatcher tw = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    goButton.setVisibility(View.VISIBLE);
                    infoButton.setVisibility(View.GONE);
                    tvEscanea.setVisibility(View.GONE);
                } else {
                    goButton.setVisibility(View.GONE);
                    infoButton.setVisibility(View.VISIBLE);
                    tvEscanea.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        return tw;
    }

    /**
     * Maps a view id to its string resource; unknown ids are returned unchanged.
     */
    public int getStringResource(int i) {
        switch (i) {
            case R.id.tvEscanea:
                i = R.string.qr_escanea_line1;
                break;
            case R.id.tvEscanea2:
                i = R.string.qr_escanea_line2;
                break;
            case R.id.tvNoCode:
                i = R.string.qr_nocode;
                break;
            case R.id.titleZona:
                i = R.string.title_zona;
                break;
            default:
                break;
        }
        return i;
    }

    /**
     * goButton starts hidden; every other view starts visible.
     */
    public int getVisibility(int i) {
        int result = View.VISIBLE;
        switch (i) {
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

    /**
     * Returns "" for ids that are not listed.
     */
    public String getIdName(int i) {
        String idName = "";
        switch (i) {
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
