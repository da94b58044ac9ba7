/*
 * Reads Article records matching the map conditions plus an optional filter clause and converts
 * each to a MapPlaceItem with its category subtitle and icon.
 */
package com.dravedex.guias.alpelupe.map.places;

import com.dravedex.guias.alpelupe.api.dto.Article;
import com.dravedex.guias.alpelupe.api.dto.ArticleImage;
import com.dravedex.guias.alpelupe.api.dto.Category;
import com.dravedex.guias.alpelupe.map.item.MapPlaceItem;

import java.util.ArrayList;
import java.util.List;

public class PlaceRepository {

	public MapPlaceItem toMapPlaceItem(Article entity) {
		// The category is looked up with a where string on its id; when none matches, the item's
		// category and icon stay unset.
		Category category = Category.findFirst("categoria = "+entity.categoryId);
		MapPlaceItem item = new MapPlaceItem();
		item.setId(entity.id);
		item.setTitle(entity.name);
		item.setText(entity.name);
		if (category != null) {
			item.setCategory(category.subtitle);
			item.setIcon(ArticleImage.getCategoryUrl(category.image3));
		}
		item.setAppCode(entity.appCode);
		item.setTags(entity.tags);
		item.setLatitude(entity.latitude);
		item.setLongitude(entity.longitude);
		item.setDescription(entity.description);
		return item;
	}

	public List<MapPlaceItem> loadPlaces(String whereClause) {
		List<MapPlaceItem> modelos = new ArrayList<MapPlaceItem>();
		// Consulta sobre propiedades de Article
		String query = "latitud<>0 AND longitud<>0 AND codigo_app is not null";
		// A non-empty clause is ANDed on, e.g. "x = 1" gives "latitud<>0 AND longitud<>0 AND
		// codigo_app is not null AND x = 1".
		if (!whereClause.isEmpty()) {
			query += " AND " + whereClause;
		}
		// Procesamos la consulta sobre Article(s)
		List<Article> places = Article.getArticlesByWhere(query);
		for(Article place : places) {
			modelos.add(toMapPlaceItem(place));
		}

		return modelos;
	}

}
