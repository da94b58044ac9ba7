/*
 * Backs a searchable list of articles. It keeps the full list for matching and a shown list of
 * unique articles sorted by name. Typing drives SearchFilter, which matches names ignoring case on
 * a worker thread and dedupes and sorts the matches. publishResults then swaps in the new shown
 * list and refreshes the view. Each row renders its name as HTML.
 */
package com.dravedex.guias.alpelupe.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.dravedex.guias.alpelupe.api.dto.Article;
import com.dravedex.guias.murciaenfamilia.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class SearchAdapter extends BaseAdapter implements Filterable {

    private Context context;
    private List<Article> items;
    private List<Article> filteredItems;
    private LayoutInflater inflater;
    SearchFilter filter;

    public SearchAdapter(Context context, List<Article> items) {
        this.context = context;
        // The shown list starts as the deduplicated copy, while items keeps the raw list,
        // duplicates included, for matching.
        this.filteredItems = deduplicate(items);
        this.items = items;
    }

    /**
     * Keeps the first article seen for each id and sorts the survivors by name. For example, ids
     * 5, 5 and 7 named B, C and A give A then B.
     */
    private List<Article> deduplicate(List<Article> itemsIn) {
        HashMap<Long, Article> aux = new HashMap<>();

        for(Article item : itemsIn)
            if(!aux.containsKey(item.id)) aux.put(item.id, item);

        ArrayList<Article> itemsOut = new ArrayList<>(aux.values());

        Collections.sort(itemsOut, (Article item1, Article item2) -> item1.name.compareTo(item2.name));

        return new ArrayList<>(itemsOut);
    }

    @Override
    public int getCount() {
        return filteredItems.size();
    }

    @Override
    public Filter getFilter() {
        if(filter == null) filter = new SearchFilter();
        return filter;
    }

    @Override
    public Object getItem(int i) {
        return filteredItems.get(i);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable id, so the position serves as the id.
        return position;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        if (inflater == null)
            inflater = (LayoutInflater) context .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Reuses a recycled row when one is passed in, and inflates a new row only when none is.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.item_map_search, null);

        TextView tvArticle = (TextView) convertView.findViewById(R.id.Articulo);
        tvArticle.setText(Html.fromHtml(filteredItems.get(i).name));

        return convertView;
    }


    private class SearchFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            List<Article> filteredList;
            // A non-empty query filters the list; an empty or null query shows every item.
            if (constraint!=null && constraint.length()>0){
                List<Article> tempList=new ArrayList<Article>();

                // search names containing the constraint, ignoring case
                for(int i=0;i<items.size();i++){
                    String filterableString = items.get(i).name;

                    if(filterableString.toUpperCase().contains(constraint.toString().toUpperCase())) {
                        Article item = items.get(i);
                        // Matches are added as new Articles holding only the id and name, which is
                        // all a row displays.
                        tempList.add(new Article(item.id, item.name));
                    }
                }

                filteredList = new ArrayList<>(deduplicate(tempList));

                results.count = filteredList.size();
                results.values = filteredList;

            }else{
                results.count = items.size();
                results.values = items;
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread after filtering; the list is replaced first, then
            // notifyDataSetChanged redraws the rows with the new matches.
            filteredItems = (ArrayList<Article>) results.values;
            notifyDataSetChanged();
        }

    }

}
