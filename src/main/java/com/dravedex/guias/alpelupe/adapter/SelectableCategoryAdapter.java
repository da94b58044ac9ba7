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
import java.util.HashMap;

/**
 * Category list with a check state per row; the selection map is shared with the caller and read
 * on each bind.
 */
public class SelectableCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RowClickListener {
    // Store a reference to the LayoutInflator
    private final HashMap<Category, Boolean> selectionMap;
    private Activity activity;
    private LayoutInflater inflater;
    private ItemClickListener listener;
    private ArrayList<Category> categories;

    // Pass in a reference to the constructor
    public SelectableCategoryAdapter(Activity activity, ArrayList<Category> categories, HashMap<Category, Boolean> selectionMap, ItemClickListener listener) {
        this.activity = activity;
        this.categories = categories;
        this.selectionMap = selectionMap;
        this.inflater = LayoutInflater.from(activity);
        this.listener = listener;

    }

    @Override
    public void onItemClick(View view, int pos) {
        // Clicks on the check icon and the row both reach the listener; it can tell them apart
        // with view.getId().
        if(listener != null) listener.onItemClick(view, getSelectableCategory(pos), pos);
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
        View itemView = inflater.inflate(R.layout.item_categoria_sel, viewGroup, false);

        // Return a new holder instance
        return new SelectableCategoryViewHolder(itemView, this);
    }

    // Involves populating data into the item through holder
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Category category= getSelectableCategory(position);
        // Binding reads the shared selectionMap, so after a change to it the rows show the new
        // state only once rebound.
        category.bindSelectItem((SelectableCategoryViewHolder)holder, selectionMap, activity);
    }

    // Returns the category at the given position
    public Category getSelectableCategory(int position) {
        return categories.get(position);
    }

    /**
     * Dentro del Adapter tenemos anidado un ViewHolder en el que definimos como va a ser el diseño del elemento individualmente
     */
    public static class SelectableCategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView image;
        public TextView title;
        public ImageView checkIcon;
        private RowClickListener clickListener;

        public SelectableCategoryViewHolder(View itemView, RowClickListener clickListener) {
            super(itemView);

            this.checkIcon = (ImageView)itemView.findViewById(R.id.ivCheck);
            this.image = (ImageView) itemView.findViewById(R.id.iv);
            this.title = FontUtils.setFontOnTextView(itemView, R.id.tvTitle, "Anivers.otf");
            this.clickListener = clickListener;

            // Al ViewHolder asignaremos un listener para el evento de click que será el que pasará al adaptador
            // el cual delegará en la presentación, ya que desde esta clase no tenemos acceso tan fácil
            this.checkIcon.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override public void onClick(View v) {
            if(clickListener != null) clickListener.onItemClick(v, getAdapterPosition());
        }

    }
}
