/*
 * Single-method contract for objects that can be asked to refresh.
 */
package com.dravedex.guias.alpelupe.model;

public interface Refreshable {
  void refresh();
}
