/*
 * Shows a URL in an embedded web view inside the main activity. The URL and optional title arrive
 * as arguments. onCreate reads them and rewrites .pdf links to a Google Docs viewer address.
 * initContent runs later, configures the TouchWebView and loads that URL while keeping the PDF
 * view hidden. refresh puts the title in the title bar, and onDetach restores the activity title
 * captured in onCreate.
 */
package com.dravedex.guias.alpelupe;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.github.barteksc.pdfviewer.PDFView;
import com.dravedex.guias.alpelupe.model.Refreshable;
import com.dravedex.guias.alpelupe.widget.TouchWebView;
import com.dravedex.guias.murciaenfamilia.R;

public class WebFragment extends BaseFragment implements Refreshable {
    /**
     * The {@link android.webkit.WebView} that will display the web content.
     */
    private TouchWebView webView;
    private PDFView pdfView;
    private String url = null;
    private String title = null;

    private CharSequence appTitle = null;

    public static Fragment newInstance(String url) {
        Fragment fragment = new WebFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    public static Fragment newInstanceWithTitle(String url, String title) {
        Fragment fragment = new WebFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initContent() {
        pdfView = (PDFView) rootView.findViewById(R.id.pdfView);

        webView = (TouchWebView) rootView.findViewById(R.id.webView);
        webView.setVisibility(View.VISIBLE);
        pdfView.setVisibility(View.GONE);
        WebViewClient webViewClient = new WebViewClient();
        // Clearing the cache, including disk files, and the history means each load starts fresh
        // and this view keeps no earlier pages to go back to.
        webView.clearCache(true);
        webView.setWebViewClient(webViewClient);
        webView.clearHistory();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        //noinspection ConstantConditions
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webView.loadUrl(url);
    }

    @Override
    public void refresh() {
        mainActivity.setTitleBar(R.drawable.ic_menu_back_nosotros, title, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // A missing or null url becomes an empty string. newInstance stores no title, so title
        // becomes empty and refresh shows a blank title.
        url = args.getString("url", "");
        title = args.getString("title", "");

        //noinspection ConstantConditions
        appTitle = getActivity().getTitle();
        // The check lowercases first, so a url ending in .PDF is rewritten too.
        if (url.toLowerCase().endsWith(".pdf")) {
            // PDFs are shown through the Google Docs viewer
            url = "https://docs.google.com/gview?embedded=true&url=" + url;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutResId = R.layout.fragment_webview;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // appTitle was taken in onCreate, so the title bar goes back to what the activity showed
        // before this fragment.
        if (mainActivity != null) mainActivity.setTitleBar(R.drawable.ic_menu_back_nosotros, appTitle.toString(), true);
    }
}
