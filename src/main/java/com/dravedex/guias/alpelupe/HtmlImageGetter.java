package com.dravedex.guias.alpelupe;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Image getter for the HTML of an HtmlTextView: each image starts empty and is shown once the
 * image loader has it, when the text is set again so that it takes the image's place.
 */
public class HtmlImageGetter implements Html.ImageGetter {
    private final TextView textView;

    public HtmlImageGetter(TextView textView) {
        this.textView = textView;
    }

    @Override
    public Drawable getDrawable(String source) {
        final LevelListDrawable drawable = new LevelListDrawable();
        // Zero bounds keep the placeholder from taking any space until the image arrives.
        drawable.setBounds(0, 0, 0, 0);
        ImageLoader.getInstance().loadImage(source, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                drawable.addLevel(1, 1, new BitmapDrawable(textView.getResources(), bitmap));
                // The image keeps its own pixel size; it is not fitted to the view's width.
                drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                drawable.setLevel(1);
                // Setting the same text again lays it out anew, so the image's new bounds take
                // effect.
                textView.setText(textView.getText());
            }
        });
        return drawable;
    }
}
