/*
 * Supplies the contents of a marker's info window from the place mapped to that marker. One view
 * is inflated with its fonts in the constructor and refilled on every getInfoContents call, so
 * each field is set again for every marker. The place map is the live map MapFragment passes in,
 * and tags are drawn as rows of icons below the text.
 */
package com.dravedex.guias.alpelupe.map.places;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.dravedex.guias.alpelupe.api.dto.ArticleImage;
import com.dravedex.guias.alpelupe.api.dto.Tag;
import com.dravedex.guias.alpelupe.map.item.MapPlaceItem;
import com.dravedex.guias.alpelupe.util.DefaultValueUtil;
import com.dravedex.guias.alpelupe.util.FontUtils;
import com.dravedex.guias.murciaenfamilia.R;

import java.util.ArrayList;
import java.util.Map;

public class PlaceInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    /**
     * Shared by all markers; fillInfoWindow overwrites its contents each time.
     */
    private final View infoView;
    private Map<Marker, MapPlaceItem> markers;

    public PlaceInfoWindowAdapter(Activity activity, Map<Marker, MapPlaceItem> data) {
        this.markers = data;
        // Inflated without a parent, since the map takes the returned view itself.
        infoView = activity.getLayoutInflater().inflate(R.layout.marker_custom_info_contents, null);

        FontUtils.setFontOnTextView(infoView, R.id.tvTitle, "HelveticaNeueLTStdBd.otf");
        FontUtils.setFontOnTextView(infoView, R.id.tvCategoria, "HelveticaNeueLTStdMd.otf");
        FontUtils.setFontOnTextView(infoView, R.id.tvDescripcion, "HelveticaNeueLTStdRoman.otf");
    }

    private void fillInfoWindow(Marker marker, View v) {
        // When the marker has no place, nothing is filled in.
        MapPlaceItem data = markers.get(marker);
        if (data != null) {
            TextView tvTitle = v.findViewById(R.id.tvTitle);
            // The title is parsed as HTML only when non-empty; a null title becomes empty text.
            tvTitle.setText(!TextUtils.isEmpty(DefaultValueUtil.firstNonNull(data.getTitle(), "")) ? Html.fromHtml(data.getTitle()) : "");

            TextView tvCategoria = v.findViewById(R.id.tvCategoria);
            tvCategoria.setText(data.getCategory());

            TextView tvDescripcion = v.findViewById(R.id.tvDescripcion);
            tvDescripcion.setText(data.getDescription());

            // Fijamos el tamaño del tooltip + bocadillo
            LinearLayout llMapTooltip = v.findViewById(R.id.llMapTooltip);
            llMapTooltip.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

            // Cargamos los tags
            LinearLayout llTags = v.findViewById(R.id.llTags);

            // The view is reused, so tag rows from the previous marker are removed first.
            llTags.removeAllViews();
            int i = 0;
            for(Tag tag : DefaultValueUtil.firstNonNull(data.getTags(), new ArrayList<Tag>())) {
                // A new horizontal row starts for the first tag and whenever the current one holds
                // five icons; i counts icons in the current row. For 12 tags this gives rows of 5,
                // 5 and 2.
                if (llTags.getChildCount() == 0 || i >= 5) {
                    LinearLayout linearLayout = new LinearLayout(v.getContext());
                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, 5, 0, 0);
                    linearLayout.setLayoutParams(layoutParams);
                    llTags.addView(linearLayout);
                    i = 0;
                }
                // Icons go into the last row, which is the one just added or still filling.
                View childView = llTags.getChildAt(llTags.getChildCount()-1);
                if (childView != null && childView instanceof LinearLayout) {
                    ImageView imageView = new ImageView(v.getContext());
                    // Each tag icon is 130 by 110 pixels.
                    imageView.setLayoutParams(new ViewGroup.LayoutParams(2*65, 110));
                    ArticleImage.showTagIcon(imageView, tag);
                    ((LinearLayout)childView).addView(imageView, i);
                    childView.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    childView.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
                    i++;
                }

            }
            // The tag area fills the window when there are tags and is hidden otherwise.
            if (DefaultValueUtil.firstNonNull(data.getTags(), new ArrayList<Tag>()).size() > 0) {
                llTags.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
                llTags.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                llTags.setVisibility(View.VISIBLE);
            }
            else {
                llTags.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null keeps the default window frame; getInfoContents then fills in its contents.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        fillInfoWindow(marker, infoView);
        return infoView;
    }

}
