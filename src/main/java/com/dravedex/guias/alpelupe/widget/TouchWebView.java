package com.dravedex.guias.alpelupe.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The WebView of the in-app web page (layout fragment_webview, WebFragment).
 */
public class TouchWebView extends WebView {

    /**
     * The only constructor is the two-argument one that layout inflation calls.
     */
    public TouchWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
