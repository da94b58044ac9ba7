/*
 * Binds a filter's items to RecyclerView rows, each with a check icon, an icon, a title and an
 * optional subtitle. Checked state comes from the checkedItems map passed in, not from the items.
 * A tap on a row or on its check icon goes from FilterViewHolder through RowClickListener to
 * onItemClick, which resolves the item and passes it to the ItemClickListener. Items are fetched
 * from the filter on every count and lookup.
 */
package com.dravedex.guias.alpelupe.filter.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravedex.guias.alpelupe.api.dto.ArticleImage;
import com.dravedex.guias.alpelupe.filter.model.Filter;
import com.dravedex.guias.alpelupe.filter.model.FilterItem;
import com.dravedex.guias.alpelupe.model.ItemClickListener;
import com.dravedex.guias.alpelupe.model.RowClickListener;
import com.dravedex.guias.alpelupe.util.DefaultValueUtil;
import com.dravedex.guias.alpelupe.util.FontUtils;
import com.dravedex.guias.murciaenfamilia.R;

import java.util.HashMap;

public class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RowClickListener {

	private Activity activity;
	private LayoutInflater inflater;

	private Filter filter;
	private ItemClickListener listener;
	/**
	 * Keyed by FilterItem value; equals and hashCode cover every field, so a freshly built item
	 * with the same field values finds the same entry.
	 */
	private final HashMap<FilterItem, Boolean> checkedItems;
	
	public FilterAdapter(Activity activity, Filter filter, HashMap<FilterItem, Boolean> checkedItems, ItemClickListener listener) {

		this.activity = activity;
		this.filter = filter;
		// A null map is replaced by an empty one, so every row then starts unchecked.
		this.checkedItems = DefaultValueUtil.firstNonNull(checkedItems, new HashMap<FilterItem, Boolean>());
		this.inflater = LayoutInflater.from(this.activity);
		this.listener = listener;

	}

	@Override
	public void onItemClick(View itemView, int pos) {

		// Without a listener, taps have no effect.
		if (this.listener != null) {
			this.listener.onItemClick(itemView, getItem(pos), pos);
		}
	}

	@Override
	public int getItemCount() {
		
		// A missing filter or item list yields an empty list rather than an error.
		if (this.filter == null || filter.getItems() == null) {
			return 0;
		}
		
		// Each call asks the filter for its items again; for the filters shown here that means a
		// new database query.
		return filter.getItems().size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		// The cast holds because onCreateViewHolder only ever creates FilterViewHolder.
		bindView(getItem(position), (FilterViewHolder) holder);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View view = this.inflater.inflate(R.layout.item_filter, parent, false);

		return new FilterViewHolder(view, this);
	}

	private void bindView(FilterItem item, FilterViewHolder vh) {

		// An item absent from the map counts as unchecked.
		Boolean isChecked = DefaultValueUtil.firstNonNull(this.checkedItems.get(item), false);
		vh.checkIcon.setImageResource(isChecked ? R.drawable.cb_categoria_sel_si : R.drawable.cb_categoria_sel_no);

		// The icon is always handed to ArticleImage.showTagIcon, whether or not the item has an
		// image.
		ArticleImage.showTagIcon(vh.icon, item);

        if (item.getImage() != null) {
            // Items with an image (experience tags) show only the icon; items without one
            // (categories) show the title.
            vh.titleView.setVisibility(View.GONE);

        } else {
            vh.titleView.setVisibility(View.VISIBLE);
            // Titles are parsed as HTML, so markup in the stored name is rendered rather than
            // shown as text.
            vh.titleView.setText(Html.fromHtml(item.getTitle()));
        }

		String subtitle = DefaultValueUtil.firstNonNull(item.getSubtitle(), "");
		// A null or empty subtitle hides the subtitle view, so category rows have no blank line.
		if (!subtitle.isEmpty()) {
            vh.subtitleView.setVisibility(View.VISIBLE);
            vh.subtitleView.setText(Html.fromHtml(item.getSubtitle()));
        } else {
            vh.subtitleView.setVisibility(View.GONE);
        }
	}

	public static class FilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		public ImageView checkIcon;
		public ImageView icon;
		public TextView titleView;
		public TextView subtitleView;

		private RowClickListener listener;

		public FilterViewHolder(View view, RowClickListener itemClickListener) {

			super(view);
			this.checkIcon = (ImageView) view.findViewById(R.id.ivCheck);
			this.icon = (ImageView) view.findViewById(R.id.iv);
			this.titleView = FontUtils.setFontOnTextView(view, R.id.tvTitle, "Anivers.otf");
			this.subtitleView = FontUtils.setFontOnTextView(view, R.id.tvSubtitle, "Anivers.otf");
			listener = itemClickListener;
			// The check icon and the whole row share one handler, so either tap reports the same
			// position.
			checkIcon.setOnClickListener(this);
			view.setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			// getAdapterPosition can be NO_POSITION while the layout is updating; getItem would
			// then fail, so such a tap is ignored.
			if (this.listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
				this.listener.onItemClick(view, getAdapterPosition());
			}
		}
	}

	public FilterItem getItem(int pos) {

		// Relies on the filter returning its items in the same order on every call, because
		// positions index a new list each time.
		return this.filter.getItems().get(pos);
	}
}
