/*
 * Shows a selectable list of the categories matching "padre=1" and returns the ids the user leaves
 * checked. The caller builds the launch intent with createIntent. onCreate reads the previous
 * selection and the select-all flag before calling super.onCreate, loadData turns them into
 * checkedCatsMap, and bindAdapter hands that same map to the adapter. Item clicks flip entries in
 * the map. OK turns the true entries back into an id list sent with RESULT_OK, while Cancel
 * finishes without setting a result.
 */
package com.dravedex.guias.alpelupe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravedex.guias.alpelupe.adapter.SelectableCategoryAdapter;
import com.dravedex.guias.alpelupe.api.dto.Category;
import com.dravedex.guias.alpelupe.model.ItemClickListener;
import com.dravedex.guias.alpelupe.util.FontUtils;
import com.dravedex.guias.murciaenfamilia.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ActivityDialogCategoriaSel extends RecyclerActivity
        implements View.OnClickListener, ItemClickListener {

    private ArrayList<Category> categories;
    private ArrayList<Integer> checkedCategories;
    private SelectableCategoryAdapter adapter;
    /**
     * bindAdapter passes whatever map instance is current, and loadData replaces it, so
     * bindAdapter has to run after loadData for the adapter to see the filled map.
     */
    private HashMap<Category, Boolean> checkedCatsMap = new HashMap<>();
    /**
     * When true, loadData marks every category checked whatever ids were passed in.
     */
    private boolean allSelected = false;


    /**
     * The extra keys written here must match the ones read in onCreate, and the same
     * categoriasFiltro key carries the reply back in returnResult.
     */
    public static Intent createIntent(Context context,
                                      ArrayList<Integer> checkedCategories,
                                      boolean allCats) {
        Intent intent = new Intent(context, ActivityDialogCategoriaSel.class);
        intent.putIntegerArrayListExtra("categoriasFiltro", checkedCategories);
        intent.putExtra("allDefaultSelected", allCats);
        return intent;
    }


    private void returnResult() {

        ArrayList<Integer> checkedIds = new ArrayList<>();
        // HashMap iteration order is unspecified, so the returned ids need not follow the
        // on-screen order of the categories.
        Iterator<Map.Entry<Category, Boolean>> it = checkedCatsMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Category, Boolean> pair = it.next();
            if (pair.getValue()) {
                // The cast narrows id so it fits an Integer list extra.
                checkedIds.add((int) pair.getKey().id);
            }
        }

        Intent returnIntent = new Intent();
        returnIntent.putIntegerArrayListExtra("categoriasFiltro", checkedIds);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    @Override
    protected void setUpViews() {
        setContentView(R.layout.activity_dialog_categoria_sel);
        super.setUpViews();

        View v = getWindow().getDecorView();

        TextView tv = FontUtils.setFontOnTextView(v, R.id.tvCancel, "Anivers.otf");
        tv.setOnClickListener(this);

        tv = FontUtils.setFontOnTextView(v, R.id.tvOK, "Anivers.otf");
        tv.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        categories = Category.findAll("padre=1");

        checkedCatsMap = new HashMap<>();
        for (Category cat : categories) {
            // With allSelected true, the || short-circuits and the id list is never consulted.
            // Otherwise a category is checked only if its id is in checkedCategories, which must
            // be non-null here. Example: ids [3, 7] mark categories 3 and 7 true and all others
            // false.
            checkedCatsMap.put(cat, allSelected || checkedCategories.contains((int) cat.id));
        }
    }

    @Override
    protected void bindAdapter() {
        adapter = new SelectableCategoryAdapter(this, categories, checkedCatsMap, this);
        recyclerView.setAdapter(adapter);
    }


    @Override
    public void onItemClick(View view, Object item, int position) {
        if (item instanceof Category) {
            if (view.getId() == R.id.ivCheck) {
                // The map is keyed by category id, so the item must be one that loadData put in.
                boolean current = checkedCatsMap.get(item);
                // Stores the opposite of the current state and shows the image for the new state,
                // so an entry stored true becomes false and gets the unchecked image.
                checkedCatsMap.put((Category) item, !current);
                ((ImageView) view).setImageResource(current ? R.drawable.cb_categoria_sel_no : R.drawable.cb_categoria_sel_si);
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCancel:
                finish();
                break;

            case R.id.tvOK:
                returnResult();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        enableSetup = false;
        // The extras are read before super.onCreate so these fields are already set for any setup
        // the base class runs from inside it.
        checkedCategories = getIntent().getIntegerArrayListExtra("categoriasFiltro");
        allSelected = getIntent().getBooleanExtra("allDefaultSelected", false);
        super.onCreate(savedInstanceState);
    }
}
