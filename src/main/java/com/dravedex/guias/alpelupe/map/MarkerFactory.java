/*
 * Turns a MapPlaceItem into a marker added to the given map, with a title, a two-line category and
 * description snippet, and an optional 50 by 50 icon from ArticleImage.
 */
package com.dravedex.guias.alpelupe.map;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dravedex.guias.alpelupe.api.dto.ArticleImage;
import com.dravedex.guias.alpelupe.map.item.MapPlaceItem;

public class MarkerFactory {
	
	private GoogleMap map;
	private Context context;

	public MarkerFactory(Context context, GoogleMap map) {
		this.context = context; 
		this.map = map;
	}

	public Marker createMarker(MapPlaceItem place) {
		// A place at exactly 0,0 gets no marker and null is returned.
		if (place.getLatitude() == 0 && place.getLongitude() == 0) { return null; }
		MarkerOptions marker = new MarkerOptions();
		// Anchored at bottom center, so the icon's lower edge sits on the position.
		marker.anchor(0.5f, 1.0f);
		marker.draggable(false);
		marker.flat(false);
		marker.position(new LatLng(place.getLatitude(), place.getLongitude()));
		marker.snippet(place.getCategory() + "\n" + place.getDescription());
		marker.title(place.getTitle());
		marker.visible(true);
		// Miniatura de imagen
		if (place.getIcon() != null) {
			BitmapDescriptor image = ArticleImage.getUrlMarkerIcon(context, place.getIcon(), 50, 50, false);
			// When no descriptor comes back the default marker icon is kept.
			if (image != null) {
				marker.icon(image);
			}
		}
		return map.addMarker(marker);
	}
	
}
