/*
 * Holds the single, lazily created list of available filters: the category filter followed by the
 * experience filter. Menu entries follow this order.
 */
package com.dravedex.guias.alpelupe.filter;

import android.content.Context;

import com.dravedex.guias.alpelupe.filter.model.Filter;
import com.dravedex.guias.alpelupe.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter provider (singleton object)
 */
public class FilterProvider {

	private Context context;
	private List<Filter> filters;
	private static FilterProvider instance;
	private String packageName;
	
	private FilterProvider() {
		
		// Needs the application context from AppUtils, so the first getInstance call must come
		// after that context is available.
		this.context = AppUtils.getAppContext();
		this.packageName = context.getPackageName();
		loadFilters();
	}
	
	public static FilterProvider getInstance() {
		
		// Created on first use and then reused; the filters are built only once.
		if (instance == null){
			instance = new FilterProvider();
		}
		return instance;
	}
	
	private void loadFilters() {

		this.filters = new ArrayList<Filter>();
		CategoryFilter categoryFilter = new CategoryFilter();
		ExperienceFilter experienceFilter = new ExperienceFilter();
		
		this.filters.add(categoryFilter);
		this.filters.add(experienceFilter);
	}

	public List<Filter> getFilters() {
		return filters;
	}


}
