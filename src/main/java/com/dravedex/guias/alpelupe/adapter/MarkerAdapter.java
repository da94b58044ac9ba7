package com.dravedex.guias.alpelupe.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravedex.guias.alpelupe.api.dto.Article;
import com.dravedex.guias.alpelupe.model.ItemClickListener;
import com.dravedex.guias.alpelupe.model.RowClickListener;
import com.dravedex.guias.alpelupe.util.FontUtils;
import com.dravedex.guias.murciaenfamilia.R;

import java.util.ArrayList;

/**
 * Lists articles as map markers and sends clicks, with the clicked article, to the listener.
 */
public class MarkerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RowClickListener {
    // Store a reference to the LayoutInflator
    private Activity context;
    private LayoutInflater inflater;
    private ItemClickListener listener;
    private ArrayList<Article> items;

    // Pass in a reference to the constructor
    public MarkerAdapter(Activity context, ArrayList<Article> items, ItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @Override
    public void onItemClick(View view, int pos) {
        // Turns the row position into the article before calling the listener.
        if(listener != null) listener.onItemClick(view, getMarker(pos), pos);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return items == null? 0 : items.size();
    }

    // Usually involves inflating a layout from XML and returning the holder
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflate the custom layout
        View itemView = inflater.inflate(R.layout.item_marker, viewGroup, false);

        // Return a new holder instance
        return new MarkerViewHolder(itemView, this);
    }

    // Involves populating data into the item through holder
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Article item= getMarker(position);
        // Uses the article's category-style binding for this marker row.
        item.bindCategoryItem((MarkerViewHolder)holder);
    }

    // Returns the article at the given position
    public Article getMarker(int position) {
        return items.get(position);
    }

    /**
     * Dentro del Adapter tenemos anidado un ViewHolder en el que definimos como va a ser el diseño del elemento individualmente
     */
    public static class MarkerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView title;
        public ImageView image;
        private RowClickListener clickListener;

        public MarkerViewHolder(View itemView, RowClickListener clickListener) {
            super(itemView);

            title = FontUtils.setFontOnTextView(itemView, R.id.tvTitle, "Anivers.otf");
            image = (ImageView)itemView.findViewById(R.id.ivImage);
            this.clickListener = clickListener;

            // Al ViewHolder asignaremos un listener para el evento de click que será el que pasará al adaptador
            // el cual delegará en la presentación, ya que desde esta clase no tenemos acceso tan fácil
            itemView.setOnClickListener(this);
        }

        @Override public void onClick(View v) {
            // Passes the holder's adapter position so the adapter can find the marker.
            if(clickListener != null) clickListener.onItemClick(v, getAdapterPosition());
        }

    }
}
