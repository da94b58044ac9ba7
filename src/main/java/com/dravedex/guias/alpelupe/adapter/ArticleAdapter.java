package com.dravedex.guias.alpelupe.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravedex.guias.alpelupe.api.dto.Article;
import com.dravedex.guias.alpelupe.model.ItemClickListener;
import com.dravedex.guias.alpelupe.model.RowClickListener;
import com.dravedex.guias.alpelupe.util.FontUtils;
import com.dravedex.guias.murciaenfamilia.R;

import java.util.ArrayList;
import java.util.Collections;

public class ArticleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RowClickListener {
    // Store a reference to the LayoutInflator
    private final Activity context;
    private final LayoutInflater inflater;
    private ArrayList<Article> items;
    private ItemClickListener listener;
    private final long sectionId;

    // Pass in a reference to the constructor
    public ArticleAdapter(Activity context, ArrayList<Article> items, ItemClickListener listener, long sectionId) {
        this.context = context;
        this.items = items;
        // For sections 273 and 524 the caller's list is shuffled in place, so the caller sees the
        // new order too.
        if(273L == sectionId || 524L == sectionId) Collections.shuffle(items);
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.sectionId = sectionId;
    }

    /**
     * Recibe sólo el evento de click que le envía el ViewHolder, para poder determinar en qué elemento
     * se ha pinchado y por tanto enviar la información a la actividad.
     */
    @Override
    public void onItemClick(View view, int pos) {
        Article article = getArticle(pos);
        switch(view.getId()) {
            case R.id.ibFavorito:
                article.toggleFavorite(null, (ImageView)view, null);
                // In section 0 an article is taken off the list when its favorite state is
                // toggled, and only that row is removed from the view.
                if(sectionId == 0L) {
                    items.remove(pos);
                    notifyItemRemoved(pos);
                }
                break;
            default:
                // Any click outside the favorite button counts as opening the article and goes to
                // the listener.
                if(listener != null) listener.onItemClick(view, article, pos);
                break;
        }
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
        View itemView = inflater.inflate(R.layout.item_articulo, viewGroup, false);

        // Return a new holder instance
        return new ArticleViewHolder(itemView, this);
    }

    // Involves populating data into the item through holder
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Article item = getArticle(position);
        item.bindListItem((ArticleViewHolder)holder);
    }

    // Returns the article at the given position
    public Article getArticle(int position) {
        return items.get(position);
    }

    /**
     * Dentro del Adapter tenemos anidado un ViewHolder en el que definimos como va a ser el diseño del elemento individualmente
     */
    public static class ArticleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView image;
        public TextView distance;
        public TextView title;
        public ImageView categoryImage;
        public TextView categoryName;
        public TextView discountLabel;
        public ImageButton favoriteButton;
        private RowClickListener clickListener;

        public ArticleViewHolder(View itemView, RowClickListener clickListener) {
            super(itemView);

            image = (ImageView) itemView.findViewById(R.id.iv);
            distance = FontUtils.setFontOnTextView(itemView, R.id.distance, "Anivers.otf");
            title = FontUtils.setFontOnTextView(itemView, R.id.tvTitle, "Anivers.otf");
            categoryImage = (ImageView) itemView.findViewById(R.id.ivCategoria);
            categoryName = FontUtils.setFontOnTextView(itemView, R.id.tvCategoria, "Anivers.otf");
            discountLabel = FontUtils.setFontOnTextView(itemView, R.id.tvDiscount, "Anivers.otf");
            favoriteButton = (ImageButton)itemView.findViewById(R.id.ibFavorito);

            this.clickListener = clickListener;

            // Al ViewHolder asignaremos un listener para el evento de click que será el que pasará al adaptador
            // el cual delegará en la presentación, ya que desde esta clase no tenemos acceso tan fácil
            itemView.setOnClickListener(this);
            // The item and its favorite button share one handler; onItemClick tells them apart by
            // view id.
            favoriteButton.setOnClickListener(this);
        }

        @Override public void onClick(View v) {
            // Passes the holder's adapter position so the adapter can find the article; a row
            // whose removal is pending has none.
            if(clickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) clickListener.onItemClick(v, getAdapterPosition());
        }

    }
}
