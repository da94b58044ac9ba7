/*
 * Keeps the process-wide filter state: for each filter title, the ids the user chose, plus the
 * filter object that was registered under that title. buildWhereClause joins the clauses of every
 * filter that has ids into one condition with AND.
 */
package com.dravedex.guias.alpelupe.filter;

import com.dravedex.guias.alpelupe.filter.model.Filter;
import com.dravedex.guias.alpelupe.util.DefaultValueUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Selections from filter menu.
 * <P>
 */
public class FilterSelection {

    private static FilterSelection instance;

    /**
     * Filters are added on their first select and are never removed; clear() empties only the ids.
     */
    private Map<String, Filter> filtersByTitle;
    private Map<String, List<Integer>> selectedIds;

    private FilterSelection() {

        filtersByTitle = new LinkedHashMap<String, Filter>();
        selectedIds = new LinkedHashMap<String, List<Integer>>();
    }

    public static FilterSelection getInstance(){

        if(instance == null ){
            instance = new FilterSelection();
        }
        return instance;
    }

    public void clear(){

        this.selectedIds = new LinkedHashMap<String, List<Integer>>();
    }

    public String buildWhereClause() {

        List<String> subClauses = new ArrayList<String>();
        // Follows the order in which filters were first selected; filters whose id list is missing
        // or empty contribute nothing.
        for (Map.Entry<String, Filter> entry : filtersByTitle.entrySet()) {

            if (selectedIds.containsKey(entry.getKey()) && !selectedIds.get(entry.getKey()).isEmpty()) {
                subClauses.add(entry.getValue().buildClause(selectedIds.get(entry.getKey())));
            }
        }

        // Example: category ids [3] and experience ids [] give only the category clause; with both
        // set, the result reads as the two clauses joined by " AND ".
        return DefaultValueUtil.joinWithSeparator(" AND ", subClauses);
    }

    public Map<String, List<Integer>> getSelectedIds() {
        return DefaultValueUtil.firstNonNull(selectedIds, new LinkedHashMap<String, List<Integer>>());
    }

    public void select(Filter filter, List<Integer> ids){

        if (!filtersByTitle.containsKey(filter.getTitle())) {
            filtersByTitle.put(filter.getTitle(), filter);
        }
        // Replaces any earlier ids for this title instead of merging them.
        this.selectedIds.put(filter.getTitle(), ids);
    }
}
