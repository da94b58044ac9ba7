package com.dravedex.guias.alpelupe.map.item;

import com.dravedex.guias.alpelupe.api.dto.Tag;

import java.util.List;

/**
 * Plain data holder for one map place. The description, subtitle, text and category getters
 * return "" instead of null, while title, image url, icon, app code and tags may be null. Two
 * items are equal when their ids are, so a search row's light copy finds its place.
 */
public class MapPlaceItem {

    private long Id;
    private String Title;
    private String Text;
    private float Latitude;
    private float Longitude;
    private String ImageUrl;
    private String Description;
    private String Subtitle;
    private List<Tag> tags;
    private String Category;
    private String Icon;
    private String AppCode;

    public MapPlaceItem() {
    }


    /**
     * Builds a light copy carrying only id and text, as used for search results.
     */
    public MapPlaceItem(long id, String text) {
        Id = id;
        Text = text;
    }


    public String getTitle() {
        return Title;
    }


    public String getDescription() {
        return Description == null ? "" : Description;
    }


    public String getImageUrl() {
        return ImageUrl;
    }


    public long getId() {
        return Id;
    }


    public float getLatitude() {
        return Latitude;
    }


    public float getLongitude() {
        return Longitude;
    }


    public String getSubtitle() {
        return Subtitle == null ? "" : Subtitle;
    }


    public List<Tag> getTags() {
        return tags;
    }


    /**
     * Never null, so callers can call toUpperCase or Html.fromHtml on it directly.
     */
    public String getText() {
        return Text == null ? "" : Text;
    }


    public void setTitle(String title) {
        this.Title = title;
    }


    public void setDescription(String description) {
        this.Description = description;
    }


    public void setImageUrl(String imageUrl) {
        this.ImageUrl = imageUrl;
    }


    public void setId(long Id) {
        this.Id = Id;
    }


    public void setLatitude(float latitude) {
        this.Latitude = latitude;
    }


    public void setLongitude(float longitude) {
        this.Longitude = longitude;
    }


    public void setSubtitle(String subtitle) {
        this.Subtitle = subtitle;
    }


    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }


    public void setText(String text) {
        this.Text = text;
    }


    public String getCategory() {
        return Category == null ? "" : Category;
    }


    public void setCategory(String category) {
        this.Category = category;
    }


    /**
     * Category icon url or local path, used for the marker bitmap.
     */
    public String getIcon() {
        return Icon;
    }


    public void setIcon(String icon) {
        this.Icon = icon;
    }


    /**
     * Code of the place's own guide app, opened from its info window.
     */
    public String getAppCode() {
        return AppCode;
    }


    public void setAppCode(String appCode) {
        this.AppCode = appCode;
    }


    @Override
    public boolean equals(Object o) {
        return o instanceof MapPlaceItem && ((MapPlaceItem) o).Id == Id;
    }


    @Override
    public int hashCode() {
        return Long.valueOf(Id).hashCode();
    }
}
