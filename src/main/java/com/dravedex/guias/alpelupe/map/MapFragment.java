/*
 * Shows places on a Google map and lets the user filter, search and open them. initContent adds
 * the map as a child fragment, asks for location permission, and builds the search panel and
 * filter menu. When the map is ready, loadMarkers queries PlaceRepository with the where clause
 * from the shared FilterSelection, draws a marker per place and fits the camera to them. The
 * Marker-to-place map links info windows and search rows back to their place, and tapping an info
 * window opens QrCodeActivity.
 */
package com.dravedex.guias.alpelupe.map;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.dravedex.guias.alpelupe.BaseFragment;
import com.dravedex.guias.alpelupe.QrCodeActivity;
import com.dravedex.guias.alpelupe.filter.FilterMenu;
import com.dravedex.guias.alpelupe.filter.FilterSelection;
import com.dravedex.guias.alpelupe.filter.model.Filter;
import com.dravedex.guias.alpelupe.map.item.MapPlaceItem;
import com.dravedex.guias.alpelupe.map.places.PlaceInfoWindowAdapter;
import com.dravedex.guias.alpelupe.map.places.PlaceRepository;
import com.dravedex.guias.alpelupe.map.search.SearchPanel;
import com.dravedex.guias.alpelupe.model.Refreshable;
import com.dravedex.guias.alpelupe.util.DisplayUtils;
import com.dravedex.guias.alpelupe.util.PermissionManager;
import com.dravedex.guias.alpelupe.util.PermissionRequest;
import com.dravedex.guias.alpelupe.util.PreferenceUtils;
import com.dravedex.guias.murciaenfamilia.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class MapFragment extends BaseFragment implements Refreshable,
		OnMapReadyCallback, View.OnClickListener,
		GoogleMap.OnCameraChangeListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener,
		GoogleMap.OnMapClickListener {
	/**
	 * Replaced by a new map on each load rather than cleared, and the info window adapter is
	 * rebuilt around the new instance each time.
	 */
	private HashMap<Marker, MapPlaceItem> markersByPlace = new HashMap<Marker, MapPlaceItem>();
	/**
	 * Reset at the start of every load, so the fitted bounds hold only the latest places.
	 */
	private LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

	// UI Elements
	private ImageView mapTypeButton;
	private SupportMapFragment mapFragment;
	/**
	 * Null until onMapReady, which is also where loadMarkers first runs.
	 */
	private GoogleMap googleMap;
	private SearchPanel searchList;
	private FilterMenu filterPanel;

	// State
	private FilterSelection filterState;
	/**
	 * Stays null until the map is ready and loadMarkers runs.
	 */
	private List<MapPlaceItem> places = null;
	/**
	 * Created in onCreate, which must run before setupMap reads it through initContent.
	 */
	private PermissionManager permissions;
	/**
	 * Uses request code 103, the same code requestLocationPermission sends and
	 * onRequestPermissionsResult checks.
	 */
	private PermissionRequest locationRequest;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layoutResId = R.layout.fragment_mapa_apps;
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void initContent() {
		// setupMap needs the permission manager that onCreate builds; setupSearch and setupFilter
		// create searchList and filterState, which loadMarkers reads once the map is ready.
		setupMap();
		setupSearch();
		setupFilter();
	}
	
	private void fitBoundsToMarkers() {
		// LatLngBounds.Builder.build throws when no point was included, so the camera is only
		// moved when markers exist.
		if (markersByPlace != null && markersByPlace.size() > 0 && boundsBuilder != null) {
			final int padding = DisplayUtils.dpToPx(activity, 32);  // offset from edges of the map in pixels
			googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), padding));
		}
	}
		
	private void toggleMapType() {
		// Only normal and hybrid alternate: normal becomes hybrid, any other type becomes normal.
		// The button then shows the icon for the type the next tap selects, as setupMap also does:
		// b_mapa_mapa while hybrid, b_mapa_tierra while normal.
		int mapType = googleMap.getMapType();
		googleMap.setMapType(mapType == GoogleMap.MAP_TYPE_NORMAL ? GoogleMap.MAP_TYPE_HYBRID : GoogleMap.MAP_TYPE_NORMAL);
		if (mapType == GoogleMap.MAP_TYPE_NORMAL) {
			mapTypeButton.setImageResource(R.drawable.b_mapa_mapa);
		} else {
			mapTypeButton.setImageResource(R.drawable.b_mapa_tierra);
		}
	}

	private void clearFilter() {
		filterPanel.clearSelection();
		// loadMarkers rebuilds its query from filterState on every call.
		loadMarkers();
	}
	
	private void setupFilter() {
		// Shared instance: onActivityResult writes selections into it and loadMarkers reads its
		// where clause.
		filterState = FilterSelection.getInstance();
		View filterContainer = rootView.findViewById(R.id.llFilterContainer);
		rootView.findViewById(R.id.rlFiltro).setOnClickListener(this);
		rootView.findViewById(R.id.rlBorrarFiltro).setOnClickListener(this);
		
		// Inicializamos el panel (valores a mostrar)
		filterPanel = new FilterMenu(getActivity(), filterContainer);
	}

	private void setupMap() {
		mapTypeButton = (ImageView) rootView.findViewById(R.id.ivMap);
		// The stored type is read as a long under "map.tipo" and narrowed to int, defaulting to a
		// normal map; it sets both the initial map type and the button icon.
		int mapTipo = (int)PreferenceUtils.getLong("map.tipo", GoogleMap.MAP_TYPE_NORMAL);
		mapTypeButton.setImageResource(mapTipo == GoogleMap.MAP_TYPE_NORMAL ? R.drawable.b_mapa_tierra : R.drawable.b_mapa_mapa);
		mapTypeButton.setOnClickListener(this);
		
		GoogleMapOptions options = new GoogleMapOptions();
		options.ambientEnabled(true);
		options.compassEnabled(true);
		options.mapToolbarEnabled(false);
		options.mapType(mapTipo);
		options.rotateGesturesEnabled(true);
		options.scrollGesturesEnabled(true);
		options.tiltGesturesEnabled(true);
		options.useViewLifecycleInFragment(true);
		options.zoomControlsEnabled(true);
		options.zoomGesturesEnabled(true);
		
		mapFragment = SupportMapFragment.newInstance(options);
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.add(R.id.flMapa, mapFragment);
		// The commit is asynchronous and getMapAsync reports back later through onMapReady, so
		// nothing below may assume the map exists.
		ft.commit();
		// Avisamos para recibir las actualizaciones del mapa
		mapFragment.getMapAsync(this);
		
		// Permission is only asked for here; the my-location layer is turned on in onMapReady if it
		// is granted by then, or in onRequestPermissionsResult.
		if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			// If canAskPermission is true for this request the PermissionManager shows its
			// settings dialog; otherwise the system prompt is requested directly.
			if (permissions.canAskPermission(locationRequest)) {
				permissions.showSettingsDialog(locationRequest);
			} else {
				requestLocationPermission();
			}
		}
	}

	private void setupSearch() {
		rootView.findViewById(R.id.ivMapSearch).setOnClickListener(this);
		searchList = new SearchPanel(rootView, (parent, view, position, id) -> onSearchItemClick(parent, view, position, id));
		searchList.hidePanel();
	}
	
	private void loadMarkers() {
		places = new ArrayList<MapPlaceItem>();
		places.clear();
		boundsBuilder = new LatLngBounds.Builder();
		
		// Cargamos las areas de interes
		String whereClause = filterState.buildWhereClause();
		places = new PlaceRepository().loadPlaces(whereClause);
		
		// Clear previously displayed markers
	    markersByPlace = new HashMap<Marker, MapPlaceItem>();
		// Removes every marker from the map, which is why markersByPlace was replaced just above:
		// its old Marker keys no longer exist on the map.
		googleMap.clear();
		// Creamos los markers
		MarkerFactory markerFactory = new MarkerFactory(getContext(), googleMap);
		for(MapPlaceItem place : places) {
			Marker createdMarker = markerFactory.createMarker(place);
			markersByPlace.put(createdMarker, place);
			// Each place's coordinates are added as it is processed, so the camera fit covers the
			// whole result.
			boundsBuilder.include(new LatLng(place.getLatitude(), place.getLongitude()));
		}
		// A new adapter each load, built around the map instance created above.
		googleMap.setInfoWindowAdapter(new PlaceInfoWindowAdapter(activity, markersByPlace));

		// Load the adapter with the places
		searchList.setResults(places);
		
		// Fit bounds to the loaded markers
		fitBoundsToMarkers();
	}
	
	private void openPlace(MapPlaceItem place) {
		openAppDetail(place);
	}
	
	/**
	 * The row's item is a deduplicated or filtered copy, so its marker is found by the place id.
	 */
	private void onSearchItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Hides the panel, refits the camera to all markers, then opens the info window of the
		// marker whose place matches the chosen row.
		searchList.hidePanel();
		fitBoundsToMarkers();
		Marker key = MapUtils.getKeyByValue(markersByPlace, (MapPlaceItem) parent.getItemAtPosition(position));
		key.showInfoWindow();
	}
		
	public static Fragment newInstance() {
		return new MapFragment();
	}

	@Override
	public void refresh() {
		mainActivity.setTitleBar(R.drawable.ic_menu_back_nosotros, "", true);
	}
	
	@Override
	public void onInfoWindowClick(Marker marker) {
		// The marker is looked up in the current markersByPlace, and its place's app code is
		// passed on.
		openPlace(markersByPlace.get(marker));
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false keeps the map's default reaction: the camera moves to the marker and its
		// info window opens.
		return false;
	}
	
	@Override
	public void onMapClick(LatLng latLng) {
		// Do nothing
	}
	
	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		// Do nothing
	}

	private void openAppDetail(MapPlaceItem place) {
		Intent intent = new Intent(getContext(), QrCodeActivity.class);
		// The activity gets the place's app code under "APP_CODE"; PlaceRepository loads only
		// articles whose app code is not null.
		intent.putExtra("APP_CODE", place.getAppCode());
		startActivity(intent);
	}

	@Override
	public void onMapReady(GoogleMap map) {
		googleMap = map;
		if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			googleMap.setMyLocationEnabled(true);
		}
		// Top padding from MapUtils is twice the status bar height, e.g. 48 px for a 24 px bar,
		// keeping map controls below it.
		Rect padding = MapUtils.getMapPadding(false, activity);
		googleMap.setPadding(padding.left,
				padding.top, padding.right, padding.bottom);
		googleMap.getUiSettings().setMyLocationButtonEnabled(false);
		// Markers load before the listeners below are attached, so the first load runs with none
		// of them set.
		loadMarkers();
		googleMap.setOnCameraChangeListener(this);
		googleMap.setOnInfoWindowClickListener(this);
		googleMap.setOnMapClickListener(this);
		googleMap.setOnMarkerClickListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Permisos
		locationRequest = new PermissionRequest(103, Manifest.permission.ACCESS_FINE_LOCATION,
				R.string.permission_access_fine_title,
				R.string.permission_access_fine_txt,
				R.string.permission_access_fine_never_popup,
				false);
		// Builds the single fine-location request with code 103 and its title, text and never-ask
		// strings.
		List<PermissionRequest> list = new ArrayList<PermissionRequest>(Arrays.asList(
				new PermissionRequest[] {locationRequest}));
		permissions = new PermissionManager(getActivity(), list);

	}

	@Override
	public void onClick(View view) {
		// Dispatches the four click targets registered in setupMap, setupSearch and setupFilter;
		// other ids are ignored.
		switch(view.getId()) {
			case R.id.ivMap:
				toggleMapType();
				break;
			case R.id.ivMapSearch:
				startSearch();
				break;
			case R.id.rlBorrarFiltro:
				clearFilter();
				break;
			case R.id.rlFiltro:
				toggleFilter();
				break;
		}
	}

	private void startSearch() {
		searchList.showPanel();
	}

	private void toggleFilter() {
		filterPanel.show();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
			// 9000 carries a filter result: the chosen Filter under "filter" and its selected
			// values under "filterResults" are stored in filterState, then the markers reload with
			// the new where clause.
			case 9000:
				// Resultado del filtro
				Filter filter = (Filter) data.getSerializableExtra("filter");
				ArrayList<Integer> filterResults = data.getIntegerArrayListExtra("filterResults");
				filterState.select(filter, filterResults);
				loadMarkers();
				break;
		}
		
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// A grant after onMapReady turns the my-location layer on here.
		if (requestCode == 103 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && googleMap != null) {
			googleMap.setMyLocationEnabled(true);
		}
	}
	
	private void requestLocationPermission() {
		// Below Android 6.0 the permission is granted at install, so no runtime request is made.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			permissions.markFirstRun(locationRequest);
			// No explanation needed, we can request the permission.
			ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
					103);
		}
	}
}
