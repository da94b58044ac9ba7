// Stand-in for Google Play services' BitmapDescriptor (the maps library is not available here): a
// marker image, kept as the bitmap or the drawable resource it was made from.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * A marker icon. Made by {@link BitmapDescriptorFactory}.
 */
public final class BitmapDescriptor {
    final Bitmap bitmap;
    final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }
}
