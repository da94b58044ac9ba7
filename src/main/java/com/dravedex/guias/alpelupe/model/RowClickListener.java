package com.dravedex.guias.alpelupe.model;

import android.view.View;

/**
 * A list row's click, as its view holder reports it: the row's view and its adapter position. The
 * adapters turn it into an ItemClickListener call with the item.
 */
public interface RowClickListener {
    /**
     * The position must index the adapter's current list, since the adapter looks the item up by
     * it.
     */
    void onItemClick(View view, int position);
}
