/*
 * Shows a discount code in a custom font. newInstance stores the code in the arguments, onCreate
 * reads it, and initContent writes it into the inflated layout.
 */
package com.dravedex.guias.alpelupe;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dravedex.guias.alpelupe.model.Refreshable;
import com.dravedex.guias.alpelupe.util.FontUtils;
import com.dravedex.guias.murciaenfamilia.R;

public class CodeStickerFragment extends BaseFragment implements Refreshable {
    private String discount;

    public static Fragment newInstance(String discount) {
        Fragment f = new CodeStickerFragment();
        Bundle b = new Bundle();
        b.putString("discount", discount);
        f.setArguments(b);
        return f;
    }

    @Override
    protected void initContent() {
        FontUtils.setFontOnTextView(rootView, R.id.tvTitle, "Anivers.otf");

        TextView tvDiscount = FontUtils.setFontOnTextView(rootView, R.id.tvDiscount, "Anivers.otf");
        // discount was read in onCreate, which runs before onCreateView, so it is already set
        // here; a missing argument leaves it null.
        tvDiscount.setText(discount);
    }

    @Override
    public void refresh() {
        // Passes no title text, unlike the article pager, which passes the activity title to the
        // same bar.
        mainActivity.setTitleBar(R.drawable.ic_menu_back_nosotros, null, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        discount = getArguments().getString("discount");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutResId = R.layout.fragment_code_sticker;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

}
