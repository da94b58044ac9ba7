/*
 * Gson-bound payload of a guide detail reply, holding guide info, the about section, categories,
 * tags, accommodation types, articles, their images and a code block.
 */
package com.dravedex.guias.alpelupe.api.dto;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DetailResponse extends ApiResponse {

	@SerializedName("info")
	public GuideInfo info;

	@SerializedName("acercade")
	public AboutInfo aboutUs;

	/**
	 * Each list starts out empty, so a key missing from the JSON leaves an empty list rather than
	 * null.
	 */
	@SerializedName("categorias")
	public List<Category> categories = new ArrayList<>();

	@SerializedName("info_imagenes")
	public List<ArticleImage> infoImages = new ArrayList<>();

	@SerializedName("tags")
	public List<Tag> tags = new ArrayList<>();

	@SerializedName("tipo_alojamiento")
	public List<AccommodationType> accommodationTypes = new ArrayList<>();

	@SerializedName("articulos")
	public List<Article> articles = new ArrayList<>();

	@SerializedName("articulos_imagenes")
	public List<ArticleImage> articleImages = new ArrayList<>();

	@SerializedName("codigo")
	public CodeResponse code;



}
