/*
 * Base for list screens laid out as a grid. initContent finds the RecyclerView and gives it a grid
 * layout manager, then has the subclass load its data and build the adapter, in that order.
 */
package com.dravedex.guias.alpelupe;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravedex.guias.murciaenfamilia.R;

public abstract class GridFragment extends BaseFragment {
    protected RecyclerView recyclerView;
    private int columns=0;
    private int extraColumns = 0;
    private RecyclerView.LayoutManager layoutManager = null;

    protected abstract void setupAdapter();
    protected abstract void loadData();

    private void updateColumns() {
        // The column count is the resource value plus extraColumns; for example, a resource value
        // of 2 with no extra columns gives 2.
        columns = getResources().getInteger(R.integer.grid_columns) + extraColumns;
    }

    private void setupRecycler() {
        recyclerView = (RecyclerView)rootView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        // GridLayoutManager
        if(columns < 1) updateColumns();
        // Built once and reused, so the column count is fixed at first setup.
        if(layoutManager == null) layoutManager = new GridLayoutManager(activity, columns);
        layoutManager.scrollToPosition(0);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    protected void initContent() {
        setupRecycler();
        // The data is loaded before setupAdapter so the adapter is built from it.
        loadData();
        setupAdapter();
    }
}
