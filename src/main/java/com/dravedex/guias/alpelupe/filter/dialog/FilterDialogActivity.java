/*
 * Shows a filter's items as a checkable list and returns the checked item ids to the caller. The
 * Filter arrives as the serializable "filter" extra and the preselected ids arrive as
 * "filterDefault". onCreate reads both and fills a map of item to checked state, then hands that
 * same map to FilterAdapter, so taps toggled in onItemClick are what returnSelections reads later.
 * OK sends back the filter plus "filterResults" with RESULT_OK, while Cancel just finishes.
 */
package com.dravedex.guias.alpelupe.filter.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravedex.guias.alpelupe.RecyclerActivity;
import com.dravedex.guias.alpelupe.model.ItemClickListener;
import com.dravedex.guias.alpelupe.filter.FilterSelection;
import com.dravedex.guias.alpelupe.filter.adapter.FilterAdapter;
import com.dravedex.guias.alpelupe.filter.model.Filter;
import com.dravedex.guias.alpelupe.filter.model.FilterItem;
import com.dravedex.guias.alpelupe.util.DefaultValueUtil;
import com.dravedex.guias.alpelupe.util.FontUtils;
import com.dravedex.guias.murciaenfamilia.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FilterDialogActivity extends RecyclerActivity implements
        ItemClickListener, View.OnClickListener {
    private FilterSelection filterSource;
    private Filter criteria;
    /**
     * Maps each item to its checked state. An item absent from the map counts as unchecked, and
     * unchecking stores false rather than removing the entry.
     */
    private HashMap<FilterItem, Boolean> selections;


    public static Intent createIntent(Context context) {
        return new Intent(context, FilterDialogActivity.class);
    }


    private void returnSelections() {
        ArrayList<Integer> ids = new ArrayList<>();

        // Only entries whose value is true are returned, since unchecked items stay in the map
        // with false. Example: {A (id 4): true, B (id 9): false} gives [4]; the order follows
        // HashMap iteration, not the list order.
        for (Map.Entry<FilterItem, Boolean> entry : selections.entrySet()) {
            if (entry.getValue()) {
                ids.add((int) entry.getKey().getId());
            }
        }
        Intent data = new Intent();
        data.putExtra("filter", criteria);
        data.putIntegerArrayListExtra("filterResults", ids);
        setResult(RESULT_OK, data);

        finish();
    }


    private void loadSelections() {
        selections = new HashMap<>();
        ArrayList<Integer> defaultFilters = getIntent().getIntegerArrayListExtra("filterDefault");
        if (defaultFilters != null) {
            // Only matching items are stored, each as true. Ids in filterDefault that match no
            // item are ignored, and a missing extra leaves every item unchecked.
            for (FilterItem filterItem : criteria.getItems()) {
                for (Integer idFilter : defaultFilters) {
                    if ((int) filterItem.getId() == idFilter) {
                        selections.put(filterItem, true);
                    }
                }
            }
        }


    }


    private void readCriteria() {
        criteria = (Filter) getIntent().getSerializableExtra("filter");
    }


    @Override
    protected void setUpViews() {
        setContentView(R.layout.activity_dialog_filter);

        super.setUpViews();

        View view = getWindow().getDecorView();
        FontUtils.setFontOnTextView(view, R.id.tvCancel,
                "Anivers.otf").setOnClickListener(this);

        FontUtils.setFontOnTextView(view, R.id.tvOK,
                "Anivers.otf").setOnClickListener(this);

    }


    @Override
    protected void loadData() {
        selections = new HashMap<>();
    }


    private RecyclerView.Adapter adapter;


    @Override
    protected void bindAdapter() {
        if (criteria != null) {
            adapter = new FilterAdapter(this, criteria,
                    selections, this);
            recyclerView.setAdapter(adapter);
        }
    }


    @Override
    public void onItemClick(View view, Object item, int position) {

        if (item instanceof FilterItem) {
            switch (view.getId()) {
                case R.id.ivCheck:
                    // Absent entries read as false, so the first tap on an item checks it; the
                    // icon then shows the new state.
                    Boolean wasChecked = DefaultValueUtil.firstNonNull(selections.get(item), false);
                    selections.put((FilterItem)item, !wasChecked);
                    ImageView iv = (ImageView) view;
                    iv.setImageResource(wasChecked ? R.drawable.cb_categoria_sel_no : R.drawable.cb_categoria_sel_si);
                    break;
            }
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvCancel:
                // Finishing without setResult returns RESULT_CANCELED to the caller.
                finish();
                break;

            case R.id.tvOK:
                returnSelections();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        enableSetup = false;
        super.onCreate(savedInstanceState);

        // Read selected criteria
        readCriteria();

        // Load selections from param
        loadSelections();

        filterSource = FilterSelection.getInstance();
        // Runs after readCriteria and loadSelections because the adapter is given the criteria and
        // the selections map; with no filter extra, no adapter is set.
        bindAdapter();
    }

}
