/*
 * Lets the user check tags from the distinct list built from all tags, and returns the checked tag
 * ids. onCreate reads the previous selection before super.onCreate, loadData builds checkedTagsMap
 * from it, and bindAdapter gives the adapter that map. Item clicks flip entries in the map. OK
 * sends the true entries back under tagsFiltro with RESULT_OK, and Cancel finishes without a
 * result.
 */
package com.dravedex.guias.alpelupe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravedex.guias.alpelupe.adapter.TagSelectAdapter;
import com.dravedex.guias.alpelupe.api.dto.Tag;
import com.dravedex.guias.alpelupe.model.ItemClickListener;
import com.dravedex.guias.alpelupe.util.FontUtils;
import com.dravedex.guias.murciaenfamilia.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ActivityDialogTags extends RecyclerActivity
        implements View.OnClickListener, ItemClickListener {

    private ArrayList<Tag> tags;
    private ArrayList<Integer> checkedTags;
    private TagSelectAdapter adapter;
    /**
     * bindAdapter passes the current map instance, so loadData must have replaced it first for the
     * adapter to see the loaded tags.
     */
    private HashMap<Tag, Boolean> checkedTagsMap = new HashMap<>();


    /**
     * The key written here is the one onCreate reads and returnResult reuses for the reply.
     */
    public static Intent createIntent(Context context,
                                      ArrayList<Integer> checkedTags) {
        Intent intent = new Intent(context, ActivityDialogTags.class);
        intent.putIntegerArrayListExtra("tagsFiltro", checkedTags);
        return intent;
    }


    private void returnResult() {

        ArrayList<Integer> checkedIds = new ArrayList<>();
        // This iterates a HashMap, so the returned ids do not follow list order.
        Iterator<Map.Entry<Tag, Boolean>> it = checkedTagsMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Tag, Boolean> pair = it.next();
            if (pair.getValue()) {
                // The cast narrows tagId so it fits an Integer list extra.
                checkedIds.add((int) pair.getKey().tagId);
            }
        }

        Intent returnIntent = new Intent();
        returnIntent.putIntegerArrayListExtra("tagsFiltro", checkedIds);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    @Override
    protected void setUpViews() {
        setContentView(R.layout.activity_dialog_tags_sel);
        super.setUpViews();

        View v = getWindow().getDecorView();

        TextView tv = FontUtils.setFontOnTextView(v, R.id.tvCancel, "Anivers.otf");
        tv.setOnClickListener(this);

        tv = FontUtils.setFontOnTextView(v, R.id.tvOK, "Anivers.otf");
        tv.setOnClickListener(this);

        TextView txtTags = (TextView)v.findViewById(R.id.titleTags);
        if (txtTags != null) {
            // The tags title is optional in the layout.
            txtTags.setVisibility(AppConfig.getInstance().getTagsTitleVisibility());
        }
    }

    @Override
    protected void loadData() {

        // Both the adapter's list and the map keys come from this reduced list.
        tags = Tag.distinct(Tag.getAll());

        checkedTagsMap = new HashMap<>();
        for (Tag tag : tags) {
            // A tag starts checked only if its id is in checkedTags, which must be non-null here.
            // Example: [2] checks tag 2 and leaves every other tag false.
            checkedTagsMap.put(tag, checkedTags.contains((int) tag.tagId));
        }
    }

    @Override
    protected void bindAdapter() {
        adapter = new TagSelectAdapter(this, tags, checkedTagsMap, this);
        recyclerView.setAdapter(adapter);
    }


    @Override
    public void onItemClick(View view, Object item, int position) {
        if (item instanceof Tag) {
            if (view.getId() == R.id.ivCheck) {
                // The lookup needs a tag whose id loadData stored, or unboxing a missing value
                // throws.
                boolean current = checkedTagsMap.get(item);
                // Stores the opposite of the current state and picks the image for the new one, so
                // an entry stored true becomes false with the unchecked image.
                checkedTagsMap.put((Tag) item, !current);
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
        // The extra is read before super.onCreate so the list exists for any setup the base class
        // runs from inside it.
        checkedTags = getIntent().getIntegerArrayListExtra("tagsFiltro");
        super.onCreate(savedInstanceState);
    }
}
