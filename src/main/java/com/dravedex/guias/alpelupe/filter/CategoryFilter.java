/*
 * Supplies the category filter: it lists accommodation types that are linked to an article as
 * selectable items, and it turns the chosen type ids into an SQL condition on article ids.
 * getItems feeds the selection dialog, buildClause is called by FilterSelection when the combined
 * WHERE clause is built, and getTitle is the key under which selections are stored.
 */
package com.dravedex.guias.alpelupe.filter;

import com.dravedex.guias.alpelupe.api.dto.AccommodationType;
import com.dravedex.guias.alpelupe.filter.model.Filter;
import com.dravedex.guias.alpelupe.filter.model.FilterItem;
import com.dravedex.guias.alpelupe.util.AppUtils;
import com.dravedex.guias.alpelupe.util.DefaultValueUtil;
import com.dravedex.guias.murciaenfamilia.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CategoryFilter implements Filter {

    @Override
    public List<FilterItem> getItems() {

        List<FilterItem> filterItems = new ArrayList<FilterItem>();
        String where = "id_articulo > 0";
        List<AccommodationType> types = AccommodationType.distinct(AccommodationType.query(where));

        for (AccommodationType type : types) {
            FilterItem item = new FilterItem();
            item.setId(type.accommodationTypeId);
            item.setTitle(type.name);
            item.setChecked(false);
            filterItems.add(item);
        }

        return filterItems;
    }

    @Override
    public String buildClause(List<Integer> selectedIds) {

        // 0 keeps the IN list non-empty when a selection matches no article
        List<Integer> articlesIds;
        if (selectedIds.size() > 0) {
            articlesIds = new ArrayList<Integer>(Arrays.asList(0));
        } else {
            articlesIds = new ArrayList<Integer>();
        }

        // Example: selectedIds [3, 5] gives tipo_alojamiento_id IN (3,5); if the matching rows
        // carry article ids 12, 12 and 40, the list becomes [0, 12, 12, 40] and the clause is
        // a.articulo IN (0,12,12,40), with duplicates kept.
        String where = "tipo_alojamiento_id IN (" + DefaultValueUtil.joinWithSeparator(",", selectedIds) + ")";
        for (AccommodationType type : AccommodationType.query(where)) {

            // Rows not tied to an article (id 0 or less) add nothing; the long id is narrowed to
            // int.
            if (type.articleId > 0) {
                articlesIds.add((int) type.articleId);
            }
        }

        String clause = "";
        if (articlesIds.size() > 0) {
            clause = "a.articulo IN (" + DefaultValueUtil.joinWithSeparator(",", articlesIds) + ")";
        }

        return clause;
    }

    @Override
    public String getTitle() {

        // This title is also the selection key in FilterSelection and FilterMenu, so it must
        // differ from every other filter's title.
        return AppUtils.getAppContext().getString(R.string.category_filter);
    }
}
