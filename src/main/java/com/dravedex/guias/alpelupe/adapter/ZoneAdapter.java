/*
 * Lists map zones for selection in a RecyclerView, showing each zone's name with its HTML markup
 * rendered as styled text. Taps on a row or its check icon go from ZoneHolder.onClick to the
 * adapter's onItemClick. That method resolves the current position to its MapZone and passes the
 * view, zone and position to the ItemClickListener. The zone list is held by reference, so a
 * caller that changes it must notify the adapter itself.
 */
package com.dravedex.guias.alpelupe.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravedex.guias.alpelupe.model.ItemClickListener;
import com.dravedex.guias.alpelupe.model.RowClickListener;
import com.dravedex.guias.alpelupe.model.MapZone;
import com.dravedex.guias.alpelupe.util.FontUtils;
import com.dravedex.guias.murciaenfamilia.R;

import java.util.ArrayList;

public class ZoneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RowClickListener {
    private ArrayList<MapZone> zones;
    private LayoutInflater inflater;
    private ItemClickListener listener;

    /**
     * The activity is used only to get the inflater, and unlike TagSelectAdapter no reference to
     * it is kept.
     */
    public ZoneAdapter(Activity activity, ArrayList<MapZone> zones, ItemClickListener listener) {
        this.zones = zones;
        this.inflater = LayoutInflater.from(activity);
        this.listener = listener;
    }

    @Override
    public void onItemClick(View v, int position) {
        if (listener != null) {
            listener.onItemClick(v, getItem(position), position);
        }
    }

    @Override
    public int getItemCount() {
        return zones == null ? 0 : zones.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only the title is set on bind, and the check icon is never changed here.
        MapZone zone = zones.get(position);
        ((ZoneHolder) holder).title.setText(Html.fromHtml(zone.getName()));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(R.layout.item_zona_sel, parent, false);
        return new ZoneHolder(view, this);
    }

    public MapZone getItem(int position) {
        return zones.get(position);
    }

    public static class ZoneHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView checkIcon;
        public TextView title;
        private RowClickListener listener;

        /**
         * The title uses the Anivers.otf font through FontUtils, and both the check icon and the
         * row use this holder as their click listener.
         */
        public ZoneHolder(View convertView, RowClickListener listener) {
            super(convertView);
            this.checkIcon = (ImageView) convertView.findViewById(R.id.ivCheck);
            this.title = FontUtils.setFontOnTextView(convertView, R.id.tvTitle, "Anivers.otf");
            this.listener = listener;
            checkIcon.setOnClickListener(this);
            convertView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
