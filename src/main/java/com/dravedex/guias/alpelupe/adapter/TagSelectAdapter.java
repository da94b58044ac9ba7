/*
 * Lists tags in a RecyclerView and reports taps as Tag objects. A tap on a row or its check icon
 * goes from TagHolder.onClick to the adapter's onItemClick with the holder's current adapter
 * position. The adapter looks up that Tag and passes the view, tag and position to the
 * ItemClickListener. The selection map is held by reference and handed to each Tag's bindView, so
 * the check state shown comes from whatever the map holds when a row is bound.
 */
package com.dravedex.guias.alpelupe.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravedex.guias.alpelupe.api.dto.Tag;
import com.dravedex.guias.alpelupe.model.ItemClickListener;
import com.dravedex.guias.alpelupe.model.RowClickListener;
import com.dravedex.guias.alpelupe.util.FontUtils;
import com.dravedex.guias.murciaenfamilia.R;

import java.util.ArrayList;
import java.util.HashMap;

public class TagSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RowClickListener {
    private Activity activity;
    private ArrayList<Tag> items;
    /**
     * Shared with the caller, not owned here, and nothing in this adapter writes to it. After
     * changing it, the caller must refresh the adapter for bound rows to show the new state.
     */
    private final HashMap<Tag, Boolean> selected;
    private LayoutInflater inflater;
    private ItemClickListener listener;


    public TagSelectAdapter(Activity activity, ArrayList<Tag> items, HashMap<Tag, Boolean> selected, ItemClickListener listener) {
        this.activity = activity;
        this.items = items;
        this.selected = selected;
        this.inflater = LayoutInflater.from(activity);
        this.listener=listener;
    }


    @Override
    public void onItemClick(View v, int position) {
        // With no listener set, taps are dropped.
        if (listener != null) {
            listener.onItemClick(v, getItem(position), position);
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding is delegated to the Tag itself with the selection map and activity; the holder
        // must be a TagHolder, which onCreateViewHolder always creates.
        getItem(position).bindView((TagHolder) holder, selected, activity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(R.layout.item_tag_sel, parent, false);
        return new TagHolder(view, this);
    }

    public  Tag getItem(int position) {
        return items.get(position);
    }

    /**
     * The check icon and the whole row both send clicks here, so either one reports the same
     * position. The position is read at click time, so it follows later changes to the list.
     */
    public static class TagHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView checkIcon;
        public ImageView icon;
        public TextView subtitle;
        private RowClickListener listener;

        public TagHolder(View convertView, RowClickListener listener) {
            super(convertView);
            this.checkIcon = (ImageView) convertView.findViewById(R.id.ivCheck);
            this.icon = (ImageView) convertView.findViewById(R.id.iv);
            this.subtitle = FontUtils.setFontOnTextView(convertView, R.id.tvSubtitle, "Anivers.otf");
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
