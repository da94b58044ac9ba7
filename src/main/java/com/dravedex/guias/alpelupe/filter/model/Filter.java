package com.dravedex.guias.alpelupe.filter.model;

import java.io.Serializable;
import java.util.List;

/**
 * Representation of various types of filters oriented to different types of entity.
 * <p/>
 * Contiene la lógica de construcción de la clausula SQL.
 * Provee la lista de elementos que se mostraran en la ventana de seleccion de elementos.
 */
public interface Filter extends Serializable {

    /**
     * Returns the list of possible values for a given filter
     */
    List<FilterItem> getItems();

    /**
     * Returns the sub-clause to add to the SQL clauses if items are selected.
     * <P>
     * the clause, might be something like a.articulo IN (1, 2, 3)
     */
    String buildClause(List<Integer> selectedItemsIds);

    /**
     * Returns the title to be shown while selecting
     */
    String getTitle();

}
