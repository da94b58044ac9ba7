package com.dravedex.guias.alpelupe.model;

import android.view.View;

/**
 * Interface común a todas las clases para notificar el click
 */
public interface ItemClickListener {
  void onItemClick(View view, Object item, int position);
}
