// Stand-in for AndroidPdfViewer's PDFView (com.github.barteksc), which is not available here: a plain
// view, as the app only hides it.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A PDF viewer that shows nothing.
 */
public class PDFView extends View {
    /**
     * Loads and draws nothing, unlike the library's PDFView.
     */
    public PDFView(Context context, AttributeSet set) {
        super(context, set);
    }
}
