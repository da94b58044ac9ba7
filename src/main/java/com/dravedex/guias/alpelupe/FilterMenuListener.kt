/*
 * Turns a choice in the sort popup into a stored article order: 1 for default, 2 alphabetical, 3
 * ovit and 4 gps. ArticleListFragment's preference listener then reloads its pages.
 */
package com.dravedex.guias.alpelupe

import android.view.MenuItem
import androidx.appcompat.widget.PopupMenu

import com.dravedex.guias.alpelupe.util.PreferenceUtils
import com.dravedex.guias.murciaenfamilia.R

object FilterMenuListener : PopupMenu.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        when(item.itemId) {
            R.id.default_order -> {
                PreferenceUtils.setArticlesOrder(1)
            }
            R.id.alphabetical_order -> {
                PreferenceUtils.setArticlesOrder(2)
            }
            R.id.ovit_order -> {
                PreferenceUtils.setArticlesOrder(3)
            }
            R.id.gps_order -> {
                PreferenceUtils.setArticlesOrder(4)
            }
        }
        // Reports every click as handled; ids not listed above store nothing.
        return true
    }
}
