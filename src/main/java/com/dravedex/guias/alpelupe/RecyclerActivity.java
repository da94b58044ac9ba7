/*
 * Base for list screens. setUpViews sets up a grid recycler, then calls loadData and bindAdapter
 * in that order, so subclasses fill their data before the adapter is built. The layout holding the
 * recycler view must already be set when setUpViews runs.
 */
package com.dravedex.guias.alpelupe;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravedex.guias.murciaenfamilia.R;

public abstract class RecyclerActivity extends BaseActivity {
    private int columnCount = 0;
    private int extraColumns = 0;

    private RecyclerView.LayoutManager layoutManager = null;
    protected RecyclerView recyclerView;

    /**
     * The column count is the grid_columns resource plus extraColumns. It is computed only while
     * the count is below 1, so the first value sticks.
     */
    private void updateColumnCount() {
        columnCount = getResources().getInteger(R.integer.grid_columns);
        columnCount += extraColumns;
    }

    private void setUpRecycler() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        if (columnCount < 1) {
            updateColumnCount();
        }

        if (layoutManager == null) {
            layoutManager = new GridLayoutManager(this, columnCount);
        }

        // Each setup scrolls the reused layout manager back to the top.
        layoutManager.scrollToPosition(0);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    protected void setUpViews() {
        setUpRecycler();
        loadData();
        bindAdapter();
    }

    /**
     * Carga en memoria los datos necesarios.
     */
    protected abstract void loadData();

    /**
     * Enlaza los datos con el adaptador para mostrar los datos correctamente.
     */
    protected abstract void bindAdapter();
}
