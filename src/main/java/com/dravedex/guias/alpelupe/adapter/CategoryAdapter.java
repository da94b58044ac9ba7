package com.dravedex.guias.alpelupe.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravedex.guias.alpelupe.api.dto.Category;
import com.dravedex.guias.alpelupe.model.ItemClickListener;
import com.dravedex.guias.alpelupe.model.RowClickListener;
import com.dravedex.guias.alpelupe.util.FontUtils;
import com.dravedex.guias.murciaenfamilia.R;

import java.util.ArrayList;

/**
 * Lists categories and sends clicks, with the clicked category and its position, to the listener.
 */
public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RowClickListener {
    // Store a reference to the LayoutInflator
    private Activity activity;
    private LayoutInflater inflater;
    private ItemClickListener listener;
    private ArrayList<Category> categories;

    // Pass in a reference to the constructor
    public CategoryAdapter(Activity activity, ArrayList<Category> categories, ItemClickListener listener) {
        this.activity = activity;
        this.categories = categories;
        this.inflater = LayoutInflater.from(activity);
        this.listener = listener;
    }

    @Override
    public void onItemClick(View view, int pos) {
        // Turns the row position from the holder into the category before calling the listener.
        if(listener != null) listener.onItemClick(view, getCategory(pos), pos);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return categories == null? 0 : categories.size();
    }

    // Usually involves inflating a layout from XML and returning the holder
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflate the custom layout
        View itemView = inflater.inflate(R.layout.item_categoria, viewGroup, false);

        // Return a new holder instance
        return new CategoryViewHolder(itemView, this);
    }

    // Involves populating data into the item through holder
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Category category= getCategory(position);
        // Binding is left to Category; the activity is passed for whatever context it needs.
        category.bindListItem((CategoryViewHolder)holder, activity);
    }

    // Returns the category at the given position
    public Category getCategory(int position) {
        return categories.get(position);
    }

    /**
     * Dentro del Adapter tenemos anidado un ViewHolder en el que definimos como va a ser el diseño del elemento individualmente
     */
    public static class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView image;
        public TextView title;
        public TextView subtitle;
        private RowClickListener clickListener;

        public CategoryViewHolder(View itemView, RowClickListener clickListener) {
            super(itemView);

            image = (ImageView) itemView.findViewById(R.id.iv);
            title = FontUtils.setFontOnTextView(itemView, R.id.tvTitle, "Anivers.otf");
            subtitle = FontUtils.setFontOnTextView(itemView, R.id.tvSubtitle, "Anivers.otf");
            this.clickListener = clickListener;

            // Al ViewHolder asignaremos un listener para el evento de click que será el que pasará al adaptador
            // el cual delegará en la presentación, ya que desde esta clase no tenemos acceso tan fácil
            itemView.setOnClickListener(this);
        }

        @Override public void onClick(View v) {
            // Passes the holder's adapter position so the adapter can find the category.
            if(clickListener != null) clickListener.onItemClick(v, getAdapterPosition());
        }

    }
}
