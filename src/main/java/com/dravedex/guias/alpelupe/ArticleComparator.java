/*
 * Orders articles by a numeric sort mode: 1 by stored order, 2 by name, 3 by distance from the
 * tracker's default location and 4 by distance from its last known location. Any other mode treats
 * all articles as equal. Both locations are read once in the constructor, so a comparator keeps
 * the position from the moment it was created.
 */
package com.dravedex.guias.alpelupe;

import android.location.Location;

import com.dravedex.guias.alpelupe.api.dto.Article;

import java.util.Comparator;

public class ArticleComparator implements Comparator<Article> {
    private Location currentLocation;
    private Location referenceLocation;
    private int sortMode;

    public ArticleComparator(final int sortMode) {
        this.sortMode = sortMode;
        final LocationTracker tracker = LocationTracker.getInstance();
        currentLocation = tracker.getLastLocation();
        referenceLocation = tracker.getDefaultLocation();
    }

    /**
     * Gives the straight-line distance in meters through Location.distanceTo. With no fix, every
     * article gets 0, so mode 4 then leaves all articles equal.
     */
    private float distanceFromCurrent(final Article article) {
        float distanceInMeters = 0;

        if (currentLocation != null) {
            final Location location = new Location("article");
            location.setLatitude(article.latitude);
            location.setLongitude(article.longitude);
            distanceInMeters = currentLocation.distanceTo(location);
        }

        return distanceInMeters;
    }

    private float distanceFromReference(final Article article) {
        float distanceInMeters = 0;

        if (referenceLocation != null) {
            final Location location = new Location("article");
            location.setLatitude(article.latitude);
            location.setLongitude(article.longitude);
            distanceInMeters = referenceLocation.distanceTo(location);
        }

        return distanceInMeters;
    }

    @Override
    public int compare(final Article o1, final Article o2) {
        if (sortMode == 1) {
            return Integer.compare(o1.order, o2.order);
        } else if (sortMode == 3) {
            // Example: articles 500 m and 1200 m from the reference compare as Float.compare(500,
            // 1200), which is negative, so the nearer one sorts first.
            return Float.compare(distanceFromReference(o1), distanceFromReference(o2));
        } else if (sortMode == 4) {
            return Float.compare(distanceFromCurrent(o1), distanceFromCurrent(o2));
        } else if (sortMode == 2) {
            return o1.name.compareTo(o2.name);
        }

        return 0;
    }
}
