/*
 * A serializable value object for one selectable filter entry. Its equality and hash use every
 * field, so instances work as HashMap keys compared by content.
 */
package com.dravedex.guias.alpelupe.filter.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * Elemento de filtro (generalmente distinto para cada caso (categoria, experiencia, ...)).
 * <P>
 */
public class FilterItem implements Serializable {

    private long id;
    private String title;
    private String subtitle;
    /**
     * No accessor is shown, so summary stays null, yet it still takes part in equals and hashCode.
     */
    private String summary;
    /**
     * Part of equality: two items differing only in checked are unequal and hash to different map
     * entries.
     */
    private boolean checked;
    private String image;

    public long getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getSubtitle() {
        return subtitle;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class match, so a subclass instance never equals a FilterItem.
        if (o == null || FilterItem.class != o.getClass()) return false;
        FilterItem that = (FilterItem) o;
        return id == that.id &&
                checked == that.checked &&
                Objects.equals(title, that.title) &&
                Objects.equals(subtitle, that.subtitle) &&
                Objects.equals(summary, that.summary) &&
                Objects.equals(image, that.image);
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals; changing any of them after an item is used as a map key
        // makes that entry unreachable.
        return Objects.hash(id, title, subtitle, summary, image, checked);
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
