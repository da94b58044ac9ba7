/*
 * Runs the map search panel. Typing in the field filters the place list given to setResults. Once
 * the query is longer than three characters, the header and top image animate to half height and
 * the title hides; both reverse when the query gets shorter. Tapping the panel toggles its
 * visibility, and showing it re-runs the search for the current text. setResults must be called
 * before any text change or showPanel, because updateSearch uses the adapter it creates.
 */
package com.dravedex.guias.alpelupe.map.search;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravedex.guias.alpelupe.AppConfig;
import com.dravedex.guias.alpelupe.map.item.MapPlaceItem;
import com.dravedex.guias.alpelupe.util.AnimationUtils;
import com.dravedex.guias.murciaenfamilia.R;

import java.util.List;

public class SearchPanel {
    private Context context;
    private EditText searchInput;
    private View header;
    private View topView;
    private ListView resultsList;
    private RelativeLayout panel;

    private MapSearchAdapter resultsAdapter;

    private AppConfig settings;
    private int headerHeight = 0;
    private int headerHalfHeight = 0;

    private int topHeight = 0;
    private int topHalfHeight = 0;
    private View titleView;

    /**
     * Holds whether the header is shrunk, so each height animation runs only when that state
     * changes.
     */
    final boolean[] expanded = {false};


    public SearchPanel(View view, AdapterView.OnItemClickListener itemClickListener) {
        context = view.getContext();
        settings = AppConfig.getInstance();

        searchInput = (EditText) view.findViewById(R.id.etMapSearch);
        header = view.findViewById(R.id.llSearchHeader);
        titleView = view.findViewById(R.id.titleSearchList);
        ((TextView) titleView).setText(settings.getSearchTitle());
        topView = view.findViewById(R.id.ivTop);
        resultsList = (ListView) view.findViewById(R.id.lvMapResults);
        resultsList.setOnItemClickListener(itemClickListener);
        panel = (RelativeLayout) view.findViewById(R.id.rlMapSearch);
        panel.setOnClickListener((View v) -> this.onPanelClick(v));


        // measure(0, 0) uses UNSPECIFIED specs, so the header reports its wanted height even
        // before layout. The halves are truncated, so 121 px gives 60.
        header.measure(0, 0);
        headerHeight = header.getMeasuredHeight();
        headerHalfHeight = new Double(header.getMeasuredHeight() * 0.5).intValue();

        topHeight = topView.getMeasuredHeight();
        topHalfHeight = new Double(topView.getMeasuredHeight() * 0.5).intValue();

        // Listen to search actions
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSearch(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    private void updateSearch(CharSequence s) {
        // The test is for more than three characters, so a four-character query like "murc" is the
        // first to filter and shrink the header.
        if (s.length() > 3) {
            if (!expanded[0]) {
                AnimationUtils.animateHeight(header, headerHeight, headerHalfHeight);
                AnimationUtils.animateHeight(topView, topHeight, topHalfHeight);
                titleView.setVisibility(View.GONE);
                expanded[0] = true;
            }

            resultsAdapter.getFilter().filter(s);

        } else {
            if (expanded[0]) {
                AnimationUtils.animateHeight(header, headerHalfHeight, headerHeight);
                AnimationUtils.animateHeight(topView, topHalfHeight, topHeight);
                titleView.setVisibility(View.VISIBLE);
                expanded[0] = false;
            }
            resultsAdapter.getFilter().filter(""); // Repopulate to avoid showing removed elements
        }

        // Filtering runs asynchronously, so this notify fires before the new rows arrive;
        // publishResults notifies again when they do.
        resultsAdapter.notifyDataSetChanged();

    }


    private void onPanelClick(View v) {
        togglePanel();
    }


    public void hidePanel() {
        panel.setVisibility(View.GONE);

    }


    public void setResults(List<MapPlaceItem> items) {
        resultsAdapter = new MapSearchAdapter(context, items);
        resultsList.setAdapter(resultsAdapter);
    }


    public void showPanel() {
        panel.setVisibility(View.VISIBLE);
        // Re-applies the current text, so the header state and the list match it after the panel
        // is shown.
        updateSearch(searchInput.getText().toString()); // to show result list

    }


    public void togglePanel() {
        if (panel.getVisibility() == View.VISIBLE) {
            hidePanel();
        } else {
            showPanel();
        }
    }

}
