/*
 * Supplies the experience filter: tags linked to an article become selectable items with a title,
 * subtitle and icon, and the chosen tag ids are turned into an SQL condition on article ids. It
 * has the same shape as the category filter, but it queries tags by tag_id instead of
 * accommodation types.
 */
package com.dravedex.guias.alpelupe.filter;

import com.dravedex.guias.alpelupe.api.dto.Tag;
import com.dravedex.guias.alpelupe.filter.model.Filter;
import com.dravedex.guias.alpelupe.filter.model.FilterItem;
import com.dravedex.guias.alpelupe.util.AppUtils;
import com.dravedex.guias.alpelupe.util.DefaultValueUtil;
import com.dravedex.guias.murciaenfamilia.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ExperienceFilter implements Filter {

    @Override
    public List<FilterItem> getItems() {

        List<FilterItem> filterItems = new ArrayList<FilterItem>();
        String where = "id_articulo > 0";
        List<Tag> tags = Tag.distinct(Tag.query(where));

        for (Tag tag : tags) {
            FilterItem item = new FilterItem();
            item.setId(tag.tagId);
            item.setTitle(tag.name);
            // The subtitle and image are set only here; FilterAdapter hides the title row whenever
            // an image is present.
            item.setSubtitle(tag.description);
            item.setImage(tag.icon);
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

        // Example: tags [7] whose rows point to articles 4 and 9 yield a.articulo IN (0,4,9).
        String where = "tag_id IN (" + DefaultValueUtil.joinWithSeparator(",", selectedIds) + ")";
        for (Tag tag : Tag.query(where)) {
            if (tag.articleId > 0) {
                articlesIds.add((int) tag.articleId);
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

        // This is the key under which FilterSelection stores this filter's ids.
        return AppUtils.getAppContext().getString(R.string.experience_filter);
    }
}
