/*
 * Shows a popup menu with one entry per filter from FilterProvider and opens FilterDialogActivity
 * for the entry the user taps. The menu is rebuilt each time it is shown, so every entry label
 * carries the current number of selected ids read from the shared FilterSelection. Entry labels
 * map back to filters through filtersByTitle, while the stored selection itself is keyed by the
 * plain filter title.
 */
package com.dravedex.guias.alpelupe.filter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.appcompat.view.ContextThemeWrapper;

import com.dravedex.guias.alpelupe.filter.dialog.FilterDialogActivity;
import com.dravedex.guias.alpelupe.filter.model.Filter;
import com.dravedex.guias.murciaenfamilia.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Popup menu with filters.
 * <P>
 */
public class FilterMenu {

    /**
     * Keyed by the displayed label, which may include the count suffix, not by the plain filter
     * title.
     */
    private Map<String, Filter> filtersByTitle;

    private FilterProvider filterProvider;

    private FilterSelection selection;
    private Activity activity;
    private PopupMenu popupMenu;

    public FilterMenu(Activity activity, View anchorView) {

        this.activity = activity;
        this.filterProvider = FilterProvider.getInstance();
        // Wraps the application context in the MapPopupMenu style so the popup takes that theme.
        Context mapWrapperThemedContext = new ContextThemeWrapper(activity.getApplicationContext(), R.style.MapPopupMenu);
        this.popupMenu = new PopupMenu(mapWrapperThemedContext, anchorView);
        selection = FilterSelection.getInstance();
        buildMenu();
    }

    private void buildMenu() {

        String selectedOptionsText = activity.getString(R.string.selected_options);
        this.filtersByTitle = new LinkedHashMap<String, Filter>();

        Map<String, List<Integer>> selectedFilters =
                selection.getSelectedIds();

        Menu menu = popupMenu.getMenu();
        // Clearing first keeps repeated rebuilds from show() from adding duplicate entries.
        menu.clear();

        for (Filter filter : filterProvider.getFilters()) {

            String title = filter.getTitle();

            if (selectedFilters.containsKey(title)) {
                // Example: a filter titled T with two stored ids is shown as "T 2 " followed by
                // the selected_options text; an empty stored list shows 0.
                title += " " + selectedFilters.get(title).size() + " " + selectedOptionsText;
            }
            filtersByTitle.put(title, filter);
            menu.add(title);
        }

        this.popupMenu.setOnMenuItemClickListener((menuItem) -> {
            return onItemSelected(menuItem);
        });
    }

    private boolean onItemSelected(MenuItem item) {

        Filter filter = filtersByTitle.get(item.getTitle());
        openFilter(filter);
        return true;
    }

    public void clearSelection() {

        selection.clear();
    }

    public void openFilter(Filter filter) {

        // Looked up by the plain title, because FilterSelection.select stores ids under
        // filter.getTitle().
        List<Integer> defaultIds = selection.getSelectedIds().get(filter.getTitle());
        Intent intent = FilterDialogActivity.createIntent(activity);
        // Filter extends Serializable, so the whole filter object travels in the intent.
        intent.putExtra("filter", filter);
        if (defaultIds != null) {
            // The extra needs an ArrayList, so the stored list is copied; with no stored selection
            // the extra is left out.
            intent.putIntegerArrayListExtra("filterDefault", new ArrayList<Integer>(defaultIds));
        }

        // The calling activity receives the dialog's result with request code 9000.
        activity.startActivityForResult(intent, 9000);
    }

    public void show() {

        // Rebuilding before showing refreshes the count labels after the selection has changed.
        buildMenu();
        popupMenu.show();
    }
}
