// Stand-in for html-textview's HtmlTextView (org.sufficientlysecure), which is not available here: a
// TextView that shows HTML with clickable links.
package org.sufficientlysecure.htmltextview;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView for HTML text.
 */
public class HtmlTextView extends TextView {
    private boolean removeFromHtmlSpace;

    public HtmlTextView(Context context) {
        super(context);
    }

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtmlTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * When true, setHtml drops the blank lines Html.fromHtml leaves after the last block.
     */
    public void setRemoveFromHtmlSpace(boolean removeFromHtmlSpace) {
        this.removeFromHtmlSpace = removeFromHtmlSpace;
    }

    /**
     * Shows the HTML, its images from the given getter (which may be null), and makes its links
     * clickable.
     */
    @SuppressWarnings("deprecation")
    public void setHtml(String html, Html.ImageGetter imageGetter) {
        // With a null tag handler, tags that Html.fromHtml does not know are ignored, whereas the
        // library handles some itself.
        CharSequence text = Html.fromHtml(html, imageGetter, null);
        if (removeFromHtmlSpace) {
            int end = text.length();
            while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) {
                end--;
            }
            text = text.subSequence(0, end);
        }
        setText(text);
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
