/*
 * Backs a place search list. The constructor collapses places that share an id, getView renders
 * each place's text from HTML, and SearchFilter narrows the rows by a case-insensitive substring
 * match on that text. allItems keeps the full deduplicated list while displayedItems is what the
 * list shows. publishResults swaps in the filtered list and notifies the view, and an empty or
 * null query restores allItems itself.
 */
package com.dravedex.guias.alpelupe.map.search;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.dravedex.guias.alpelupe.map.item.MapPlaceItem;
import com.dravedex.guias.murciaenfamilia.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// Custom Adapter
public class MapSearchAdapter extends BaseAdapter implements Filterable {

    private Context context;
    private List<MapPlaceItem> displayedItems;
    List<MapPlaceItem> allItems;
    private LayoutInflater inflater;


    public MapSearchAdapter(Context context, List<MapPlaceItem> displayedItems) {
        this.context = context;
        // Both lists have duplicates removed, so an empty filter shows each place once.
        this.displayedItems = removeDuplicates(displayedItems);
        this.allItems = this.displayedItems;
    }


    /**
     * Keeps the first item seen for each id and returns a new ArrayList in HashMap order, not
     * input order. Example: ids 5, 3, 5 give two items, and the 5 kept is the first one.
     */
    private List<MapPlaceItem> removeDuplicates(List<MapPlaceItem> list) {
        HashMap<Long, MapPlaceItem> elements = new HashMap<>();

        for (MapPlaceItem item : list) {
            if (!elements.containsKey(item.getId())) {
                elements.put(item.getId(), item);
            }
        }
        return new ArrayList<>(elements.values());
    }


    @Override
    public int getCount() {
        return displayedItems.size();
    }


    @Override
    public Object getItem(int position) {
        return displayedItems.get(position);
    }


    @Override
    public long getItemId(int position) {
        // These are positions, not place ids, so an id points at a different place whenever the
        // filter changes the list.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (inflater == null)
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Recycled rows are reused as they are, with only the text replaced.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.item_map_search, null);

        TextView tvArticle = (TextView) convertView.findViewById(R.id.Articulo);
        tvArticle.setText(Html.fromHtml(displayedItems.get(position).getText()));

        return convertView;
    }


    SearchFilter filter;


    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new SearchFilter();
        }

        return filter;
    }


    private class SearchFilter extends Filter {

        @SuppressWarnings("unchecked")
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            if (constraint != null && constraint.length() > 0) {
                ArrayList<MapPlaceItem> tempList = new ArrayList<>();

                for (int i = 0; i < allItems.size(); i++) {
                    // Both sides are upper-cased, so the query "mur" matches "Murcia".
                    if (allItems.get(i).getText().toUpperCase()
                            .contains(constraint.toString().toUpperCase())) {
                        MapPlaceItem item = allItems.get(i);
                        // Matches are light copies holding only id and text, so a click handler
                        // gets an item whose other fields are unset and which equals the full
                        // place only by id.
                        tempList.add(new MapPlaceItem(item.getId(), item.getText()));
                    }
                }

                // Passing through removeDuplicates again returns the matches in HashMap order
                // rather than in allItems order.
                tempList = new ArrayList<>(removeDuplicates(tempList));
                results.count = tempList.size();
                results.values = tempList;


            } else {
                results.count = allItems.size();
                results.values = allItems;
            }
            return results;
        }


        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // values is always an ArrayList here: either the filtered copy or allItems, which came
            // from removeDuplicates.
            displayedItems = (ArrayList<MapPlaceItem>) results.values;
            notifyDataSetChanged();
        }
    }
}
