/*
 * Shows a guide's articles as markers on a Google map hosted in a child SupportMapFragment, with a
 * search list, category or tag filter dialogs, a favorites toggle and an optional GPX route.
 * onCreate reads the arguments and route points, initContent wires the views, settles the category
 * and tag ids and asks for the map, and onMapReady then loads the articles, rebuilds the markers,
 * draws the route and restores the last opened article. The two lookup maps, markerByArticle and
 * articleByMarker, link markers and articles and are replaced each time googleMap.clear() runs,
 * while boundsBuilder gathers the points for the first camera fit done in onCameraChange. Each
 * filter change reruns the same load, rebuild, draw and camera sequence. Selecting a marker slides
 * in a toolbar whose buttons send destinationMarker's position to an external maps or navigation
 * app.
 */
package com.dravedex.guias.alpelupe;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.dravedex.guias.alpelupe.adapter.SearchAdapter;
import com.dravedex.guias.alpelupe.api.dto.Article;
import com.dravedex.guias.alpelupe.api.dto.Category;
import com.dravedex.guias.alpelupe.api.dto.GpxPoint;
import com.dravedex.guias.alpelupe.api.dto.GuideInfo;
import com.dravedex.guias.alpelupe.api.dto.Tag;
import com.dravedex.guias.alpelupe.model.Refreshable;
import com.dravedex.guias.alpelupe.util.AnimationUtils;
import com.dravedex.guias.alpelupe.util.AppUtils;
import com.dravedex.guias.alpelupe.util.DisplayUtils;
import com.dravedex.guias.alpelupe.util.FontUtils;
import com.dravedex.guias.alpelupe.util.PermissionManager;
import com.dravedex.guias.alpelupe.util.PermissionRequest;
import com.dravedex.guias.alpelupe.util.PreferenceUtils;
import com.dravedex.guias.murciaenfamilia.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One instance receives map readiness, camera changes, marker, info window and map clicks, and
 * view clicks, so all these events share the fields below.
 */
public class MapFragment extends BaseFragment implements Refreshable, OnMapReadyCallback, View.OnClickListener,
        GoogleMap.OnCameraChangeListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMapClickListener {
    private SupportMapFragment mapFragment;
    private GoogleMap googleMap;
    /**
     * Articles currently turned into markers; null until loadMarkers first runs, which rebuilds it
     * from categoryIds, the tag filters and the favorites flag.
     */
    private ArrayList<Article> articles = null;
    private boolean autoFit = true;
    /**
     * Category ids queried by loadMarkers; they come from the arguments, from every top-level
     * category when allCategories is set, or from the filter dialog result.
     */
    private ArrayList<Integer> categoryIds;
    /**
     * Optional article id filter from the arguments; onCreate turns an empty list into null, and
     * any non-null value hides the favorites filter bar in initContent.
     */
    private ArrayList<Integer> articleIds;
    private AppConfig appConfig;

    // Map between article id and his associated marker
    private Map<Long, Marker> markerByArticle;
    /**
     * Reverse of markerByArticle, used by the click handlers and the info window adapter to find
     * the article behind a marker; rebuildMarkers replaces it with a new map every time.
     */
    private HashMap<Marker, Article> articleByMarker = new HashMap<>();

    /**
     * Marker for the guide's own location, made by guideInfo.addMapMarker in rebuildMarkers; it
     * has no entry in articleByMarker, so the handlers test for it by equality.
     */
    private Marker centerMarker = null;
    /**
     * Article whose id came in the arguments; it stays null when that id is 0 or lower.
     */
    private Article selectedArticle;
    /**
     * Marker of selectedArticle, set in rebuildMarkers; with selectedArticle it makes moveCamera
     * open that article at maximum zoom.
     */
    private Marker selectedMarker;
    /**
     * When true, the first camera move centres on the guide marker at the default zoom and opens
     * its info window.
     */
    private Boolean infoCenterMode = Boolean.FALSE;
    private GuideInfo guideInfo;
    /**
     * Collects every point the camera fit must show; callers replace it before each reload because
     * a builder can only grow.
     */
    private LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
    /**
     * True until the first camera change runs moveCamera; restoreLastMarker sets it false so its
     * own camera position is not overwritten.
     */
    private boolean cameraPending = true;
    private ImageView mapTypeIcon;
    private TextView favoritesText;
    private ImageView favoritesIcon;
    /**
     * Tag ids for tag filtering in loadMarkers; filled in onCreate, initContent or from the tag
     * dialog result.
     */
    private ArrayList<Integer> tagIds;
    private RelativeLayout favoritesFilterLayout;
    /**
     * When true, loadMarkers appends a condition that keeps only articles with a favorites row.
     */
    private boolean favoritesOnly;
    /**
     * Marker the toolbar's maps and navigation buttons point to; a non-null value also means the
     * toolbar is slid in. clearRoute resets it to null when its animation ends.
     */
    private Marker destinationMarker=null;
    private LinearLayout toolbarLayout;
    /**
     * True only when the selected article has GPX data and the caller asked for a route; then no
     * article markers are drawn, only the route line and its end markers.
     */
    private boolean routeMode = false;
    /**
     * Track of the selected article; null when it has no GPX points, which drawRoute checks.
     */
    private List<LatLng> routePoints=null;
    /**
     * Together with shouldAutoOpenTags, makes refresh open the filter dialog only on its first
     * call.
     */
    private boolean firstResume = true;
    /**
     * Turned off in onCreate by preset categories and in initContent by info-centre mode or a
     * preselected article.
     */
    private boolean shouldAutoOpenTags = true;
    /**
     * From the showClearFilters argument; it shows the clear-filter and back-to-app buttons, hides
     * the favorites button, drops the visible and directory conditions in loadMarkers and, with
     * tagFilterMode, switches filtering to tags.
     */
    private boolean fullFilterMode = false;
    /**
     * Set in onCreate when the tag table has rows matching the mode's article condition,
     * id_articulo=0 or id_articulo>0.
     */
    private boolean tagFilterMode=false;
    /**
     * Tag list exactly as passed in; unlike tagIds an empty list is kept, and it is null when no
     * tag filter was passed.
     */
    private ArrayList<Integer> initialTagIds;
    private EditText searchInput;
    private ListView resultsList;
    private SearchAdapter resultsAdapter;
    /**
     * Items behind the search list: the loaded articles plus their child articles from
     * loadChildArticles.
     */
    private ArrayList<Article> articleList;
    private View searchHeader;
    /**
     * These pixel sizes are measured once in initContent; filterSearch animates the header and top
     * icon between them.
     */
    private int searchTitleHeight = 0;
    private int searchTitleHalfHeight = 0;
    private int headerExpandedHeight = 0;
    private int headerCollapsedHeight = 0;
    private int topIconHeight=0;
    private int topIconHalfHeight = 0;
    private TextView searchTitle;
    private boolean showHeaderFilter = true;
    private boolean openSearchOnStart = false;
    private boolean allCategories = false;
    private View topIcon;
    /**
     * Single-element array that is true after filterSearch ran the shrink animations for a query
     * longer than three characters and false after the reverse ones, so each animation runs once
     * per change rather than on every keystroke.
     */
    final boolean[] headerExpanded = {false};
    /**
     * Markers whose positions went into the camera bounds, keyed to their articles; rebuildMarkers
     * only adds entries here.
     */
    private Map<Marker, Article> nonRouteMarkers = new HashMap<>();
    private RelativeLayout searchLayout;
    private PermissionManager permissionManager;
    /**
     * Built in onCreate with request code 103, the same code onRequestPermissionsResult checks.
     */
    private PermissionRequest locationPermission;
    /**
     * Top-level categories, loaded in initContent with the padre=1 condition; allCategories copies
     * all their ids into categoryIds.
     */
    private ArrayList<Category> categories;

    /**
     * Supplies one shared info view that is refilled for whichever marker opens; rebuildMarkers
     * installs a new adapter, and with it a newly inflated view, on every rebuild.
     */
    private class MarkerInfoAdapter implements GoogleMap.InfoWindowAdapter {
        private final View infoView;

        MarkerInfoAdapter() {
            // Inflated once with no parent and the fonts set here, so each getInfoContents call
            // only refills the texts.
            this.infoView = activity.getLayoutInflater().inflate(R.layout.marker_custom_info_contents, null);
            FontUtils.setFontOnTextView(this.infoView, R.id.tvTitle, "HelveticaNeueLTStdBd.otf");
            FontUtils.setFontOnTextView(this.infoView, R.id.tvCategoria, "HelveticaNeueLTStdMd.otf");
            FontUtils.setFontOnTextView(this.infoView, R.id.tvDescripcion, "HelveticaNeueLTStdRoman.otf");
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Returning null here keeps the default window frame. Only the contents come from
            // getInfoContents().
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            // The map renders the returned view when the window opens, so changing the view later
            // does not update a window already shown.
            updateInfoWindow(marker, this.infoView);
            return this.infoView;
        }

        private void updateInfoWindow(Marker marker, View view) {
            // The guide marker shows the guide description; any other marker shows its article's
            // tooltip, and a marker without an article keeps whatever the view last held.
            if (marker.equals(centerMarker)) {
                guideInfo.showDescription(view);
            } else {
                Article article = articleByMarker.get(marker);
                if (article != null) {
                    article.bindTooltip(view);
                }
            }
        }
    }

    /**
     * Animate toolbar info bar inclussion
     */
    private void animateToolbarIn() {
        // Made visible before the slide so the movement can be seen; clearRoute animates back to 0
        // and hides it again.
        toolbarLayout.setVisibility(View.VISIBLE);
        // Slides the toolbar 111 dp to the left of its layout position over 200 ms; dpToPx turns
        // the dp amount into pixels for this device.
        ObjectAnimator translateAnimation = ObjectAnimator.ofFloat(toolbarLayout, "translationX", DisplayUtils.dpToPx(activity, -111));
        translateAnimation.setInterpolator(new AccelerateInterpolator());
        translateAnimation.setDuration(200);
        translateAnimation.start();
    }

    /**
     * Load child articles relative to parent one
     */
    private void loadChildArticles() {
        // Starting with "0," keeps the IN clause valid when no article has an app code; codes 12
        // and 15 give "0,12,15," and, after the trailing comma is cut, a.codigo_app_padre IN
        // (0,12,15).
        String parentAppCode;
        String codeList = "0,";

        // An empty list skips the query; children are added only to the search list, never to the
        // map's articles.
        if (articleList.size() > 0) {
            for (Article article : articleList) {
                parentAppCode = article.appCode;
                if (parentAppCode != null && !parentAppCode.isEmpty()) {
                    codeList += article.appCode + ",";
                }
            }

            codeList = codeList.substring(0, codeList.length() - 1);
            ArrayList<Article> childs = Article.getArticlesByWhere("a.codigo_app_padre IN (" + codeList + ")");

            articleList.addAll(childs);
        }
    }

    /**
     * Returns true when it focused a marker or opened the children dialog; onMarkerClick passes
     * this result to the map, where true stops the map's default marker handling.
     */
    private boolean openArticle(Article article) {
        // An article with its own marker is focused directly and the search overlay is closed.
        if (article != null && markerByArticle.containsKey(article.id)) {
            searchLayout.setVisibility(View.GONE);
            moveToMarker(markerByArticle.get(article.id));
            
            return true;
        }

        // If the article has no marker, look for its parent article
        if (article != null && !markerByArticle.containsKey(article.id)) {
            // Searching for the parent needs two queries; see findArticleParent. No parent means
            // the article cannot be shown on the map.
            Article parentArticle = findArticleParent(article);

            if (parentArticle == null) {
                return false;
            }

            // When a tag filter was given at start, the parent's marker is focused instead of
            // opening the children list, if the parent has one.
            if (this.initialTagIds != null && this.initialTagIds.size() > 0 && markerByArticle.containsKey(parentArticle.id)) {
                searchLayout.setVisibility(View.GONE);
                moveToMarker(markerByArticle.get(parentArticle.id));

                return true;
            } else {
                // Without a start tag filter, or without a parent marker, the parent's children
                // open in a dialog; a parent with no children makes this return false.
                return openChildrenList(parentArticle);
            }

        }

        // Reached only for a null article, as with a click on the guide marker, so the map keeps
        // its default click behavior.
        return false;
    }

    private Rect getStatusBarInsets(boolean complete) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            DisplayUtils.getContentTop(this.activity);
        }

        int statusBarHeight = DisplayUtils.getStatusBarHeight(activity);

        // The map's top padding is twice the status bar height, other sides 0; a 24 px status bar
        // gives 48 px, which keeps the map's own controls below the bar area.
        return new Rect(0, statusBarHeight*2, 0, 0);
    }

    /**
     * Chooses one of three camera targets in order: the preselected article's marker at maximum
     * zoom, the guide marker at default zoom in info-centre mode, or else a fit of all points in
     * boundsBuilder.
     */
    private void moveCamera() {
        CameraPosition position;
        if (selectedArticle != null && selectedMarker != null) {
            // Runs the marker click logic first so the toolbar slides in and destinationMarker is
            // set; in route mode only that runs here and the camera falls through to the later
            // branches.
            onMarkerClick(selectedMarker);
            if (! routeMode) {
                // destinationMarker is set by the onMarkerClick(selectedMarker) call just above,
                // because selectedMarker is always a key of articleByMarker.
                destinationMarker.showInfoWindow();
                position = new CameraPosition.Builder()
                        .target(new LatLng(selectedMarker.getPosition().latitude, selectedMarker.getPosition().longitude))
                        .zoom(appConfig.getMaxZoom())
                        .bearing(0)
                        .tilt(0)
                        .build();
                this.googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(position));
                return;
            }
        }

        if (infoCenterMode) {
            // onMarkerClick on the guide marker slides in the toolbar and targets it; its
            // openArticle(null) call does nothing else.
            onMarkerClick(centerMarker);
            this.centerMarker.showInfoWindow();
            position = new CameraPosition.Builder()
                    .target(new LatLng(guideInfo.latitude, guideInfo.longitude))
                    .zoom(appConfig.getDefaultZoom())
                    .bearing(0)
                    .tilt(0)
                    .build();
            this.googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(position));
            infoCenterMode = true;
            return;
        }

        // LatLngBounds.Builder.build() throws IllegalStateException when no point was included, so
        // boundsBuilder must hold at least one point here; 32 dp of padding keeps edge markers off
        // the screen border.
        this.googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(this.boundsBuilder.build(), DisplayUtils.dpToPx(activity, 32)));
    }

    /**
     * Clears the stored last opened article so restoreLastMarker will not reopen it, then opens
     * the info window and centres on the marker at default zoom without animation.
     */
    private void moveToMarker(Marker marker) {
        PreferenceUtils.putLong("APP_LAST_MAP_ARTICLE_OPEN", 0L);
        marker.showInfoWindow();
        CameraPosition position = new CameraPosition.Builder()
                .target(marker.getPosition())
                .zoom(appConfig.getDefaultZoom())
                .bearing(0)
                .tilt(0)
                .build();
        this.googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(position));
    }

    /**
     * Packs the options into the bundle that onCreate reads; null lists are left out so onCreate
     * sees null, and an articleId of 0 means no preselected article.
     */
    public static Fragment newInstance(
            long articleId,
            boolean infoCenterMode,
            ArrayList<Integer> selectedCategories,
            boolean showFullFilters,
            ArrayList<Integer> tagFilter,
            ArrayList<Integer> articleFilter,
            boolean showHeaderFilter,
            boolean openSearchList,
            boolean allCategoryFilterSelected,
            boolean isRoute
    ) {
        MapFragment fragment = new MapFragment();
        Bundle args = new Bundle();
        args.putLong("articulo", articleId);
        args.putBoolean("infoCenter", infoCenterMode);
        args.putBoolean("showClearFilters", showFullFilters);
        args.putBoolean("openSearchList", openSearchList);
        args.putBoolean("showHeaderFilter", showHeaderFilter);
        args.putBoolean("allCategoryFilterSelected", allCategoryFilterSelected);
        args.putBoolean("isRoute", isRoute);

        if (selectedCategories != null)
            args.putIntegerArrayList("selectedCategories", selectedCategories);

        if (tagFilter != null)
            args.putIntegerArrayList("tagsFiltro", tagFilter);

        if (articleFilter != null)
            args.putIntegerArrayList("articleFilter", articleFilter);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Set up the toolbar and open the filter dialog on first display
     */
    @Override
    public void refresh() {
        // Each call resets the title bar to the back icon with an empty title; firstResume makes
        // only the first call open the filter dialog.
        mainActivity.setTitleBar(R.drawable.ic_menu_back_nosotros, "", true);

        if (firstResume && shouldAutoOpenTags) {
            openFilterDialog();
        }

        firstResume = false;
    }

    /**
     * Override inherited events
     */
    @Override
    public void onMapReady(GoogleMap map) {
        // Set-up order matters. Markers must be loaded before the guide info and rebuild, and the
        // route must be drawn after the rebuild, because googleMap.clear() there would erase it.
        this.googleMap = map;

        // The location layer is turned on here only when the permission is already granted;
        // otherwise onLocationGranted does it after a successful request.
        if (ContextCompat.checkSelfPermission(this.activity, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(true);
        }

        // The complete argument does not change the returned insets.
        Rect padding = getStatusBarInsets(false);
        this.googleMap.setPadding(padding.left, padding.top, padding.right, padding.bottom);
        this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        this.loadMarkers();
        this.initGuideInfo();
        // The guide location joins the bounds only when there is no route, no full filter mode and
        // no preselected article.
        this.rebuildMarkers(!(routeMode || fullFilterMode || selectedArticle!=null));
        // Must follow rebuildMarkers, whose googleMap.clear() would remove the polyline and its
        // markers.
        this.drawRoute();
        // Listeners are attached after the markers and bounds exist, so the first camera change
        // can fit the finished bounds.
        this.googleMap.setOnCameraChangeListener(this);
        this.googleMap.setOnInfoWindowClickListener(this);
        this.googleMap.setOnMapClickListener(this);
        this.googleMap.setOnMarkerClickListener(this);
        // Runs last because it looks up the stored article in markerByArticle, which
        // rebuildMarkers has just filled.
        this.restoreLastMarker();
    }

    /**
     * Restore the marker of the last opened article
     */
    private void restoreLastMarker() {
        // Only in tag filter mode: reopens the article whose id openArticleDetail stored before it
        // launched QrCodeActivity, so coming back shows the same marker.
        if (tagFilterMode) {
            long articleId = PreferenceUtils.getLong("APP_LAST_MAP_ARTICLE_OPEN", 0L);

            if (articleId > 0) {
                Marker marker = markerByArticle.get(articleId);

                if (marker != null) {
                    Article article = articleByMarker.get(marker);
                    openArticle(article);
                    // Clearing cameraPending keeps the first camera change from replacing this
                    // position with the bounds fit.
                    cameraPending = false;
                    CameraPosition position = new CameraPosition.Builder()
                            .target(marker.getPosition())
                            .zoom(appConfig.getDefaultZoom())
                            .bearing(0)
                            .tilt(0)
                            .build();
                    this.googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(position));
                }
            }

        }
    }

    /**
     * Prepare marker dialog popup's list arguments and open it
     * @param article article parent on marker click
     * @return true if the children dialog was opened
     */
    private boolean openChildrenList(Article article) {
        // Finds the articles whose parent app code equals this article's and, if there are any,
        // starts MarkerDialogActivity with request code 7; onActivityResult acts only on code 3.
        if (article != null) {
            ArrayList<Article> childs = Article.getArticlesByWhere("a.codigo_app_padre = " + article.appCode);

            if (childs.size() > 0) {
                Context context = getContext();
                ArrayList<Integer> articleIds = new ArrayList<>();

                for (Article child : childs) {
                    // Ids are narrowed from long to int for the dialog intent.
                    articleIds.add((int) child.id);
                }

                Intent dialogIntent = MarkerDialogActivity.createIntent(context, (int)article.id, articleIds);

                startActivityForResult(dialogIntent, 7);

                return true;
            }
        }

        return false;
    }

    /**
     * Show the toolbar and open the article of the clicked marker
     * @param marker selected marker
     * @return boolean
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Any marker click forgets the last opened article, so restoreLastMarker will not jump
        // back to it.
        PreferenceUtils.putLong("APP_LAST_MAP_ARTICLE_OPEN", 0L);
        Article article = articleByMarker.get(marker);

        // Only article markers and the guide marker are handled; other markers, such as the route
        // start and end markers, return true and get no default handling from the map.
        if (article != null || marker.equals(centerMarker)) {
            // The toolbar slides in only when no marker is targeted yet, so picking a second
            // marker does not repeat the animation.
            if (destinationMarker == null)
                animateToolbarIn();

            destinationMarker = marker;

            return this.openArticle(article);
        }

        return true;
    }

    /**
     * Move the camera on the first camera change
     * @param cameraPosition cameraPosition
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Only the first camera change does this, giving the initial placement once the map has
        // loaded.
        if (this.cameraPending) {
            this.moveCamera();
            this.cameraPending = false;
        }
    }

    /**
     * Map clicks need no action
     * @param latLng clicked position
     */
    @Override
    public void onMapClick(LatLng latLng) {
    }

    /**
     * Show the selected marker in a maps app
     */
    private void openMapsApp() {
        // Locale.ENGLISH makes %f use a dot as decimal separator, for example 37.983810,-1.129900,
        // as a geo URI needs; the marker's title goes in parentheses as the label.
        String maps = String.format(Locale.ENGLISH, "geo:0,0?q=%f,%f(%s)", destinationMarker.getPosition().latitude,
                destinationMarker.getPosition().longitude,
                destinationMarker.getTitle());

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(maps));

        // resolveActivity returns null when no app can handle the URI, and then nothing starts
        // instead of an ActivityNotFoundException being thrown.
        if (intent.resolveActivity(this.activity.getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * Start Google Maps navigation to the selected marker
     */
    private void openNavigation() {
        String maps = String.format(Locale.ENGLISH, "google.navigation:q=%f,%f",
                destinationMarker.getPosition().latitude,
                destinationMarker.getPosition().longitude);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(maps));
        // Limits the intent to the Google Maps app; when that app is missing, resolveActivity
        // finds nothing and no activity starts.
        intent.setPackage("com.google.android.apps.maps");

        if (intent.resolveActivity(this.activity.getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * Start intent to view item details
     * @param article article to open
     */
    private void openArticleDetail(Article article) {
        // Articles without an app code open as a single page in ArticlePagerFragment stacked on
        // frameLayout; those with a code open QrCodeActivity with that code.
        if (article != null) {
            if (article.appCode == null || article.appCode.isEmpty()) {
                List<Article> articles = new ArrayList<>();
                articles.add(article);

                ArticlePagerFragment fragment = (ArticlePagerFragment) ArticlePagerFragment.newInstance(articles, 0, article.name);
                FragmentTransaction ft = this.activity.getSupportFragmentManager().beginTransaction();
                ft.add(R.id.frameLayout, fragment);
                ft.addToBackStack("FragmentArticuloPager");
                ft.commit();
            } else {
                Context context = getContext();
                // Stores the id so restoreLastMarker can reopen this article when the map is built
                // again in tag filter mode.
                PreferenceUtils.putLong("APP_LAST_MAP_ARTICLE_OPEN", article.id);
                Intent articleIntent = new Intent(context, QrCodeActivity.class);
                articleIntent.putExtra("APP_CODE", article.appCode);

                startActivity(articleIntent);
            }
        }
    }

    /**
     * Hide the search list when its background is clicked
     * @param view clicked view
     */
    private void hideSearch(View view) {
        // Bound as the overlay's click listener, so a tap on the overlay area outside its children
        // closes the search.
        if (this.searchLayout.getVisibility() == View.VISIBLE)
            this.searchLayout.setVisibility(View.GONE);
    }

    /**
     * Initialize view
     */
    @Override
    protected void initContent() {
        rootView.findViewById(R.id.ivMapSearch).setOnClickListener(this);
        favoritesFilterLayout = (RelativeLayout) rootView.findViewById(R.id.llFiltroFavoritos);
        rootView.findViewById(R.id.rlFiltro).setOnClickListener(this);

        View clear = rootView.findViewById(R.id.rlBorrarFiltro);
        clear.setOnClickListener(this);
        clear.setVisibility(fullFilterMode?View.VISIBLE:View.GONE);

        // The favorites bar is hidden when an article filter was given or the caller turned the
        // header filter off.
        if (articleIds!=null || !showHeaderFilter) {
            favoritesFilterLayout.setVisibility(View.GONE);
        }

        View favoriteView = rootView.findViewById(R.id.rlFavoritos);
        favoriteView.setOnClickListener(this);
        favoriteView.setVisibility(fullFilterMode?View.GONE:View.VISIBLE);
        favoritesText = (TextView) rootView.findViewById(R.id.tvFavoritos);
        favoritesIcon = (ImageView) rootView.findViewById(R.id.ivFavoritos);
        mapTypeIcon = (ImageView) rootView.findViewById(R.id.ivMap);
        // The stored map type, read as a long and cast, sets both the starting map type and the
        // icon.
        int mapType = (int) PreferenceUtils.getLong("map.tipo", GoogleMap.MAP_TYPE_NORMAL);
        mapTypeIcon.setImageResource(mapType == GoogleMap.MAP_TYPE_NORMAL ? R.drawable.b_mapa_tierra : R.drawable.b_mapa_mapa);
        mapTypeIcon.setOnClickListener(this);

        View backApp = rootView.findViewById(R.id.llBackApp);
        if (! fullFilterMode) {
            backApp.setVisibility(View.GONE);
        }
        backApp.setOnClickListener(this);

        toolbarLayout = (LinearLayout) rootView.findViewById(R.id.llToolbar);

        rootView.findViewById(R.id.ivNavigate).setOnClickListener(this);
        rootView.findViewById(R.id.ivShowMap).setOnClickListener(this);

        // A false set earlier by preset categories is kept; otherwise the dialog opens at start
        // only with neither info-centre mode nor a preselected article.
        if (shouldAutoOpenTags) {
            shouldAutoOpenTags = (!infoCenterMode && selectedArticle == null);
        }

        this.categories = Category.findAll("padre=1");

        // categoryIds is never left null: an empty list just means loadMarkers runs no category
        // queries.
        if (categoryIds == null && !allCategories) {
            categoryIds = new ArrayList<>();
        }

        // allCategories replaces any passed categories with every top-level category.
        if (allCategories) {
            categoryIds = new ArrayList<>();

            for (Category category : categories) {
                categoryIds.add((int) category.id);
            }
        }

        // Tag ids fall back to the stored filter and then to the tags marked checked; an empty
        // stored list counts as having no stored filter.
        if (tagIds == null) {
            ArrayList<Integer> ids = PreferenceUtils.getIntegerList("APP_MAP_TAG_FILTER");

            if (ids.size() <= 0) {
                ids = new ArrayList<>();
                ArrayList<Tag> tags = Tag.getAll();
                tags = Tag.distinct(tags);

                for (Tag tag : tags) {
                    if (tag.checked == 1)
                        ids.add((int) tag.tagId);
                }
            }

            tagIds = ids;
        }

        GoogleMapOptions options = new GoogleMapOptions();
        options.ambientEnabled(true);
        options.compassEnabled(true);
        options.mapToolbarEnabled(false);
        options.mapType(mapType);
        options.rotateGesturesEnabled(true);
        options.scrollGesturesEnabled(true);
        options.tiltGesturesEnabled(true);
        options.useViewLifecycleInFragment(true);
        options.zoomControlsEnabled(true);
        options.zoomGesturesEnabled(true);
        // The map is added as a child fragment and loads asynchronously. Marker set-up waits for
        // the ready callback onMapReady().
        this.mapFragment = SupportMapFragment.newInstance(options);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.add(R.id.flMapa, this.mapFragment);
        ft.commit();
        // The map loads asynchronously as a child fragment; onMapReady gets it once it is ready.
        this.mapFragment.getMapAsync(this);

        // Without the permission, the explanation dialog is shown when the manager allows asking,
        // otherwise the system request is made directly.
        if (ContextCompat.checkSelfPermission(this.getActivity(), "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            if (this.permissionManager.canAskPermission(this.locationPermission)) {
                this.showPermissionDialog(this.locationPermission);
            } else {
                this.requestLocationPermission();
            }
        } else {
            onLocationGranted();
        }

        ((TextView)rootView.findViewById(R.id.titleSearchList)).setText(appConfig.getSearchTitle());
        this.searchLayout = (RelativeLayout) this.rootView.findViewById(R.id.rlMapSearch);
        // The search overlay opens at start only when asked for and not when all categories are
        // selected.
        this.searchLayout.setVisibility((!openSearchOnStart || allCategories)?View.GONE:View.VISIBLE);
        this.searchInput = (EditText) this.rootView.findViewById(R.id.etMapSearch);
        this.resultsList = (ListView) this.rootView.findViewById(R.id.lvMapResults);
        this.resultsList.setOnItemClickListener((parent, view, position, id) ->
                onResultClick(parent, view, position, id));
        this.searchHeader = rootView.findViewById(R.id.llSearchHeader);
        this.searchTitle = (TextView) rootView.findViewById(R.id.titleSearchList);
        this.topIcon = rootView.findViewById(R.id.ivTop);
        // articles is null until loadMarkers first runs, giving an empty list here; loadMarkers
        // later replaces both articleList and the adapter.
        this.articleList = new ArrayList<>((articles == null)?new ArrayList<Article>():articles);
        this.loadChildArticles();
        this.resultsAdapter = new SearchAdapter(this.getContext(), this.articleList);
        this.resultsList.setAdapter(this.resultsAdapter);
        this.searchLayout = (RelativeLayout) this.rootView.findViewById(R.id.rlMapSearch);
        this.searchLayout.setOnClickListener((view) ->
                hideSearch(view));

        // measure(0, 0) passes UNSPECIFIED specs, so these are content sizes before layout; a 100
        // px header gives 130 px expanded and 50 px collapsed.
        searchHeader.measure(0, 0);
        headerExpandedHeight=(int)(searchHeader.getMeasuredHeight() * 1.3);
        headerCollapsedHeight=new Double(searchHeader.getMeasuredHeight()*0.5).intValue();
        topIconHeight=topIcon.getMeasuredHeight();
        topIconHalfHeight=new Double(topIcon.getMeasuredHeight()*0.5).intValue();
        searchTitle.measure(0, 0);
        searchTitleHeight = searchTitle.getMeasuredHeight();
        searchTitleHalfHeight=new Double(searchTitle.getMeasuredHeight()*0.5).intValue();
        this.searchInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Runs the filter on every text change.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterSearch(s);
            }
        });

    }

    /**
     * Called once the location permission is granted
     */
    private void onLocationGranted() {
        // Before onMapReady there is no map yet; onMapReady turns the layer on itself.
        if (googleMap != null) {
            // Turns on the blue location dot; the location button stays off as set in onMapReady.
            googleMap.setMyLocationEnabled(true);
        }
    }

    /**
     * Handle the location permission request result
     * @param requestCode requestCode
     * @param permissions permissions
     * @param grantResults grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // 103 is the code sent by requestLocationPermission; other codes are ignored.
            case 103:
                // An empty result array means the request was interrupted, and the location layer
                // stays off.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.onLocationGranted();
                }

                break;
            default:
                return;
        }
    }

    /**
     * Over three characters filter the list and shrink the header; three or fewer show the full
     * list and restore it, so "mar" lists everything while "mare" filters.
     */
    private void filterSearch(CharSequence text) {
        if (text.length() > 3) {
            if (!headerExpanded[0]) {
                AnimationUtils.animateHeight(searchHeader, headerExpandedHeight, headerCollapsedHeight);
                AnimationUtils.animateHeight(topIcon, this.topIconHeight, topIconHalfHeight);
                headerExpanded[0] = true;
            }

            resultsAdapter.getFilter().filter(text);
        } else {
            if (headerExpanded[0]) {
                AnimationUtils.animateHeight(searchHeader, headerCollapsedHeight, headerExpandedHeight);
                AnimationUtils.animateHeight(topIcon, this.topIconHalfHeight, topIconHeight);
                // Resets the header to wrap-content size so its height follows its content again.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                searchHeader.setLayoutParams(params);
                headerExpanded[0] = false;
            }

            resultsAdapter.getFilter().filter("");
        }

        // The filter runs asynchronously; this only refreshes the list with its current data.
        resultsAdapter.notifyDataSetChanged();
    }

    private void onResultClick(AdapterView<?> parent, View view, int position, long id) {
        if (searchLayout.getVisibility() == View.VISIBLE) {
            searchLayout.setVisibility(View.GONE);
        }

        // Reads the item from resultsAdapter, so the position matches the filtered list on screen.
        Article article = (Article) resultsAdapter.getItem(position);
        this.openArticle(article);
    }

    /**
     * Reloads the article by id to get its parentAppCode, then looks for the article whose app
     * code equals it; returns null when either query finds nothing.
     */
    private Article findArticleParent(Article article) {
        if (article != null) {
            ArrayList<Article> articles = Article.getArticlesByWhere("a.articulo=" + article.id);

            if (articles.size()>0) {
                article = articles.get(0);

                articles = Article.getArticlesByWhere("a.codigo_app=" + article.parentAppCode);

                if (articles.size()>0) {
                    article = articles.get(0);

                    return article;
                }
            }
        }

        return null;
    }

    /**
     * Rebuild the map markers and the camera bounds
     */
    private void rebuildMarkers(boolean shouldBindFullScreen) {
        // clear() removes every marker and polyline, so both lookup maps are replaced to match and
        // drawRoute must run afterwards.
        this.articleByMarker = new HashMap<>();
        this.googleMap.clear();
        this.markerByArticle = new HashMap<>();

        boolean last;

        if (!routeMode) {
            for (Article item : this.articles) {
                if (item.latitude != 0 && item.longitude != 0) {
                    // With a preselected article or in info-centre mode, markers are left out of
                    // the bounds so the camera is not stretched over all of them.
                    last = selectedArticle != null || infoCenterMode;
                    Marker marker = item.getOrCreateMarker(
                            activity, googleMap, false, last, false);

                    if (selectedArticle != null && selectedArticle.id == item.id) {
                        selectedMarker = marker;
                    }

                    markerByArticle.put(item.id, marker);
                    articleByMarker.put(marker, item);

                    // if no need to bind full screen ignore last marker addition
                    if (!last && !routeMode) {
                        nonRouteMarkers.put(marker, item);
                        boundsBuilder.include(new LatLng(item.latitude, item.longitude));
                    }
                }
            }
        }

        // The preselected article always gets its own marker, built with different flags than in
        // the loop; the loop's entry is removed from articleByMarker and markerByArticle now
        // points at the new one.
        if (!routeMode && selectedArticle != null && selectedArticle.latitude!=0 && selectedArticle.longitude!=0) {
            if (selectedMarker != null)
                articleByMarker.remove(selectedMarker);

            // The cached marker went away with googleMap.clear() above, so a new one is built.
            selectedArticle.marker = null;
            selectedMarker = selectedArticle.getOrCreateMarker(activity, googleMap, false, false, true);
            articleByMarker.put(selectedMarker, selectedArticle);
            markerByArticle.put(selectedArticle.id, selectedMarker);
            boundsBuilder.include(new LatLng(selectedArticle.latitude, selectedArticle.longitude));
            nonRouteMarkers.put(selectedMarker, selectedArticle);
        }

        // Clearing the stored marker makes addMapMarker create a new one. The old marker went away
        // with googleMap.clear() above.
        guideInfo.mapMarker = null;
        // Must run after clear() so centerMarker refers to a marker on the current map.
        centerMarker = guideInfo.addMapMarker(activity, googleMap);

        // Full filter mode keeps the guide marker on the map but hidden.
        if (fullFilterMode) {
            centerMarker.setVisible(false);
        }

        if (shouldBindFullScreen && !routeMode) {
            boundsBuilder.include(new LatLng(guideInfo.latitude, guideInfo.longitude));
        }

        // A new adapter, with a freshly inflated view, is installed after each rebuild.
        googleMap.setInfoWindowAdapter(new MarkerInfoAdapter());
    }

    /**
     * Prepare list of articles from position/filters parameters
     */
    private void loadMarkers() {
        // Runs one query per category with a condition string: coordinates not both zero, the
        // visible and directory flags outside full filter mode, and the favorites condition when
        // it is on.
        this.articles = new ArrayList<>();
        this.articles.clear();

        String selection;

        for (int categoryId : this.categoryIds) {
            selection = "(a.latitud<>0 || a.longitud<>0)";

            if (! fullFilterMode) {
                selection = selection + " AND a.visible=1 AND a.directorio=1";
            }

            selection = selection + (favoritesOnly ? " AND f.articulo is not null" : "");

            this.articles.addAll(Article.getArticlesByCategory(categoryId, selection));
        }

        // Selected tags replace the articles found by category
        if (tagFilterMode && tagIds != null && fullFilterMode && tagIds.size() > 0) {
            this.articles = new ArrayList<>();
        }

        // With tag filtering, no category results and an empty tag list give the a.articulo < 0
        // query; otherwise each tag adds its own query.
        if (tagFilterMode && fullFilterMode && tagIds!=null) {
            if (this.articles.size() == 0 && tagIds.size()==0) {
                this.articles = new ArrayList<>();
                this.articles.addAll(Article.getArticlesByWhere("a.articulo < 0"));
            } else {
                // Tag rows for articles 5 and 9 give a.articulo IN (5,9); a tag with no rows gives
                // IN (0).
                for (int tagId : tagIds) {
                    selection = "(a.latitud<>0 || a.longitud<>0) AND a.codigo_app_padre>0";

                    ArrayList<Tag> tags = Tag.query("tag_id=" + tagId + " AND id_articulo>0");
                    String articlesInStr = "";

                    for (Tag tag : tags) {
                        articlesInStr += tag.articleId + ",";
                    }

                    if (articlesInStr.length()>0) {
                        articlesInStr = articlesInStr.substring(0, articlesInStr.length()-1);
                    } else {
                        articlesInStr = "0";
                    }

                    if (!articlesInStr.isEmpty()) {
                        selection = "(a.latitud<>0 || a.longitud<>0) AND a.codigo_app_padre>0 AND " + "a.articulo IN (" + articlesInStr + ")";
                    }

                    selection = selection + (favoritesOnly ? " AND f.articulo is not null" : "");
                    // Results are limited to the guide's flash categories, and then to
                    // a.visible=0.
                    List<Integer> categories = GuideInfo.getInstance().getFlashCategoryIds();
                    String categoryIdsStr = "0,";

                    for (int categoryId : categories) {
                        categoryIdsStr += categoryId + ",";
                    }

                    // The leading 0 keeps the list valid with no categories; ids [3, 4] give IN
                    // (0,3,4).
                    categoryIdsStr = categoryIdsStr.substring(0, categoryIdsStr.length()-1);

                    if (categoryIdsStr.length()>0) {
                        selection += " AND a.categoria IN (" + categoryIdsStr + ")";
                    }

                    selection += " AND a.visible=0";

                    // An article filter from the arguments further narrows each tag's results.
                    if (articleIds!=null && articleIds.size()>0) {
                        articlesInStr = "0,";

                        for (int articleId : articleIds) {
                            articlesInStr = articlesInStr + articleId + ",";
                        }

                        articlesInStr = articlesInStr.substring(0, articlesInStr.length()-1);

                        if (!articlesInStr.isEmpty()) {
                            selection = selection + " AND a.articulo IN (" + articlesInStr + ")";
                        }
                    }

                    this.articles.addAll(Article.getArticlesByCategories(categories, selection));
                }
            }
        }

        if (tagIds != null && tagIds.size() > 0) {

        }

        // In route mode the selected article is added so it shows in the search list;
        // rebuildMarkers draws no article markers in this mode. routeMode is only set when
        // selectedArticle exists.
        if (routeMode) {
            selectedArticle.marker = null;
            articles.add(selectedArticle);
        }
        // List.sort needs API 24; on older versions the list keeps query order.
        if (Build.VERSION.SDK_INT >= 24) {
            this.articles.sort((o1, o2) ->
                    o1.name.compareTo(o2.name));
        }

        // The search list is rebuilt from the new articles plus their children, replacing the
        // adapter set in initContent.
        articleList = new ArrayList<>(articles);
        loadChildArticles();
        resultsAdapter = new SearchAdapter(getContext(), articleList);
        resultsList.setAdapter(resultsAdapter);
        resultsAdapter.notifyDataSetChanged();
    }

    private void initGuideInfo() {
        this.guideInfo = GuideInfo.getInstance();
    }

    /**
     * Bottom map button click events
     * @param view clicked view
     */
    @Override
    public void onClick(View view) {
        // Each of these ids is bound to this listener in initContent.
        switch (view.getId()) {
            case R.id.ivShowMap:
                this.openMapsApp();
                break;
            case R.id.ivNavigate:
                this.openNavigation();
                break;
            case R.id.rlFavoritos:
                this.toggleFavoritesFilter();
                break;
            case R.id.rlFiltro:
                this.openFilterDialog();
                break;
            case R.id.rlBorrarFiltro:
                this.clearTagFilter();
                break;
            case R.id.ivMapSearch:
                this.toggleSearch();
                break;
            case R.id.ivMap:
                this.toggleMapType();
                break;
            case R.id.llBackApp:
                this.openMainMenu();
                break;
        }
    }

    /**
     * Reapplies the current text so the list and header match it once the overlay opens.
     */
    private void toggleSearch() {
        searchLayout.setVisibility(
                searchLayout.getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE
        );

        filterSearch(searchInput.getText());
    }

    /**
     * Switches between the normal and hybrid types; the icon swaps between its two images in step
     * with the type.
     */
    private void toggleMapType() {
        int mapType = this.googleMap.getMapType();
        this.googleMap.setMapType((mapType == GoogleMap.MAP_TYPE_NORMAL) ? GoogleMap.MAP_TYPE_HYBRID : GoogleMap.MAP_TYPE_NORMAL);
        this.mapTypeIcon.setImageResource((mapType == GoogleMap.MAP_TYPE_NORMAL) ? R.drawable.b_mapa_mapa : R.drawable.b_mapa_tierra);
    }

    /**
     * Favorites are a query condition, so the whole load, rebuild, route and camera sequence
     * reruns.
     */
    private boolean toggleFavoritesFilter() {
        favoritesOnly = !favoritesOnly;

        this.favoritesText.setText(favoritesOnly ? R.string.map_favoritos_no : R.string.map_favoritos_si);
        this.favoritesIcon.setVisibility(favoritesOnly ? View.GONE : View.VISIBLE);
        this.boundsBuilder = new LatLngBounds.Builder();
        this.loadMarkers();
        this.rebuildMarkers(!(routeMode || fullFilterMode || selectedArticle!=null));
        drawRoute();
        this.moveCamera();

        return true;
    }

    /**
     * Tags dialog in tag and full filter mode, categories dialog otherwise; both use request code
     * 3, which onActivityResult handles.
     */
    private boolean openFilterDialog() {
        Intent dialogIntent = tagFilterMode && fullFilterMode?
                ActivityDialogTags.createIntent(this.activity, tagIds):
                ActivityDialogCategoriaSel.createIntent(this.activity, categoryIds, allCategories);
        startActivityForResult(dialogIntent, 3);

        return true;
    }

    /**
     * Empties the active filter list in place and reopens the dialog so a new choice can be made.
     */
    private void clearTagFilter() {
        ArrayList<Integer> filterList = tagFilterMode?tagIds:categoryIds;

        filterList.clear();

        this.openFilterDialog();
    }

    public boolean isTagFilterActive() {
        String parentApp = GuideInfo.getInstance().parentApp;

        if (initialTagIds.contains(13) && parentApp!=null && parentApp.equals("" + Constants.CODE_3556)) {
        }

        return false;
    }

    /**
     * Show proper permissions dialog popup
     * @param  request request
     */
    private void showPermissionDialog(PermissionRequest request) {
        // The dialog cannot be cancelled, so a button must be chosen: OK opens the app's system
        // settings page, and cancel goes to onPermissionDenied.
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setMessage(request.getMessageRes());
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.permission_button_setting_ok, (dialog, which) -> {
            MapFragment.this.permissionManager.setDialogShowing(false);
            request.setHandled(true);
            dialog.dismiss();
            Intent i = new Intent();
            i.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            i.setData(Uri.fromParts("package", MapFragment.this.getActivity().getPackageName(), null));
            MapFragment.this.startActivity(i);
        });
        builder.setNegativeButton(R.string.permission_button_setting_cancel, (dialog, which) -> {
            MapFragment.this.onPermissionDenied(request, dialog, which);
        });
        builder.show();
    }

    /**
     * Ask to leave the app when a required permission is refused
     */
    private void onPermissionDenied(PermissionRequest request, DialogInterface dialog, int which) {
        // Marks the request as handled and, when it needs one, starts the exit prompt with request
        // code 5.
        request.setHandled(true);
        dialog.dismiss();

        if (request.getExitPromptNeeded()) {
            startActivityForResult(ActivityDialogSalir.createIntentWithMessage(getActivity(), R.string.exit_prompt_permissions), 5);
        }
    }

    /**
     * Activate permission to get user location
     */
    private void requestLocationPermission() {
        // Runtime permission requests exist from API 23; on earlier versions nothing is asked
        // here.
        if (Build.VERSION.SDK_INT >= 23) {
            this.permissionManager.markFirstRun(this.locationPermission);
            ActivityCompat.requestPermissions(this.activity, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 103);
        }
    }

    /**
     * Open the detail of the clicked info window
     * @param marker marker of the clicked info window
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        // The guide marker's info window opens NosotrosFragment on the back stack instead of an
        // article.
        if (marker.equals(this.centerMarker)) {
            NosotrosFragment fragment = (NosotrosFragment) NosotrosFragment.newInstance();
            FragmentTransaction ft = this.activity.getSupportFragmentManager().beginTransaction();
            ft.add(R.id.frameLayout, fragment);
            ft.addToBackStack("FragmentNosotros");
            ft.commit();

            return;
        }

        // The article may be null for markers not in articleByMarker; openArticleDetail ignores
        // null.
        Article article = articleByMarker.get(marker);
        this.openArticleDetail(article);
    }

    /**
     * Reload the markers with the filter chosen in the dialog
     * @param requestCode requestCode
     * @param resultCode resultCode
     * @param data data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the filter dialog, code 3, is handled; cancelling leaves the
        // filters unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 3) {
            if (tagFilterMode && fullFilterMode) {
                // The new tag list is also stored, so later initContent calls without a tag
                // argument start from it.
                tagIds = data.getIntegerArrayListExtra("tagsFiltro");
                PreferenceUtils.putIntegerList("APP_MAP_TAG_FILTER", tagIds);
            } else {
                ArrayList<Integer> selectedCategories = data.getIntegerArrayListExtra("categoriasFiltro");
                categoryIds = selectedCategories;
            }

            // A fresh builder, so old points do not widen the new fit.
            this.boundsBuilder = new LatLngBounds.Builder();
            this.loadMarkers();
            // Unlike the other reloads, the guide location joins the bounds unless both route and
            // full filter mode are on.
            this.rebuildMarkers(!routeMode || !fullFilterMode);
            drawRoute();
            this.moveCamera();

            if (openSearchOnStart) {
                searchLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Initialize positions & variables & arguments
     * @param savedInstanceState saved state
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = this.getArguments();
        long articleId = args.getLong("articulo", 0);

        if (articleId>0) {
            // get(0) requires the id to exist in the database; an empty result would throw.
            selectedArticle = Article.getArticlesByWhere("a.articulo=" + articleId).get(0);

            // if article selected is GPX a check if is a route or point (just check for empty)
            this.routeMode = selectedArticle != null && !TextUtils.isEmpty(selectedArticle.gpx) && args.getBoolean("isRoute", false);

            // Loaded before any map exists, so drawRoute inside it does nothing; onMapReady draws
            // the route later.
            this.loadRoutePoints();
        }

        this.appConfig = AppConfig.getInstance();
        this.infoCenterMode = args.getBoolean("infoCenter", false);
        this.fullFilterMode = args.getBoolean("showClearFilters", false);
        this.openSearchOnStart = args.getBoolean("openSearchList", false);
        this.allCategories = args.getBoolean("allCategoryFilterSelected", false);

        ArrayList<Tag> tags = new ArrayList<>();
        // Full filter mode checks tags tied to articles, otherwise tags with id_articulo=0.
        tags = Tag.query(!fullFilterMode?"id_articulo=0":"id_articulo>0");

        this.tagFilterMode = tags.size()>0;
        this.showHeaderFilter = args.getBoolean("showHeaderFilter", true);
        ArrayList<Integer> ids = args.getIntegerArrayList("tagsFiltro");
        tagIds = ids;
        // initialTagIds keeps an empty list, while tagIds turns it into null so initContent loads
        // the stored or checked tags.
        initialTagIds = ids;

        if (tagIds!=null && tagIds.size() == 0) {
            tagIds=null;
        }

        ids = args.getIntegerArrayList("articleFilter");
        articleIds = ids;

        if (articleIds!=null && articleIds.size() == 0) {
            articleIds = null;
        }

        ids = args.getIntegerArrayList("selectedCategories");

        // A non-empty category list also stops the automatic filter dialog.
        if (ids!=null && ids.size()>0) {
            categoryIds = ids;
            shouldAutoOpenTags = false;
        }

        // Created here so restoreLastMarker and openArticle can look it up even before
        // rebuildMarkers replaces it.
        this.markerByArticle = new HashMap<>();
        this.locationPermission = new PermissionRequest(103, "android.permission.ACCESS_FINE_LOCATION", R.string.permission_access_fine_title, R.string.permission_access_fine_txt, R.string.permission_access_fine_never_popup, false);
        ArrayList<PermissionRequest> permissionRequests = new ArrayList<>(Arrays.asList(this.locationPermission));
        this.permissionManager = new PermissionManager(this.getActivity(), permissionRequests);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // layoutResId must be set before the base onCreateView runs.
        this.layoutResId = R.layout.fragment_mapa;

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Hide the marker toolbar if a marker is selected
     * @return boolean
     */
    @Override
    public boolean isToolbarEnabled() {
        // Returns true when a selection was dismissed. The toolbar hides and the marker's info
        // window closes once the animation ends.
        if (destinationMarker != null) {
            // clearRoute does nothing when no marker is targeted.
            clearRoute();
            return true;
        }

        return false;
    }

    private void drawRoute() {
        // Needs the map and the route points; onMapReady and every reload call it after
        // rebuildMarkers.
        if (routeMode && routePoints!=null && this.googleMap != null) {
            for (LatLng item : routePoints) {
                // Route points join boundsBuilder so the camera fit covers the whole track.
                this.boundsBuilder.include(item);
            }

            this.googleMap.addPolyline(new PolylineOptions()
                    .addAll(routePoints)
                    .width(10)
                    .color(ContextCompat.getColor(activity, R.color.code_on)));

            // Anchor (0.5, 1.0) puts the icon's bottom centre on the track point, and zIndex 1
            // draws it above other markers.
            MarkerOptions options = new MarkerOptions()
                    .anchor(0.5f, 1.0f)
                    .draggable(false)
                    .flat(false)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.im_route_start))
                    .position(new LatLng(routePoints.get(0).latitude, routePoints.get(0).longitude))
                    .visible(true)
                    .zIndex(1.0f);

            // The start marker becomes destinationMarker, so the toolbar buttons point to the
            // route start.
            destinationMarker = this.googleMap.addMarker(options);
            // The same options object is reused for the end marker at the last track point, with
            // only the icon and position changed.
            options.icon(BitmapDescriptorFactory.fromResource(R.drawable.im_route_end))
                    .zIndex(1.0f)
                    .position(new LatLng(routePoints.get(routePoints.size()-1).latitude, routePoints.get(routePoints.size()-1).longitude));
            this.googleMap.addMarker(options);

            animateToolbarIn();
            // Called for its side effect: it slides the toolbar back out, and when the animation
            // ends the start marker's info window is closed.
            isToolbarEnabled();
        }
    }

    private void loadRoutePoints() {
        // Points keep the order GpxPoint.findByArticle returns them in; routePoints stays null
        // when there are none.
        if (!TextUtils.isEmpty(selectedArticle.gpx)) {
            List<GpxPoint> points = GpxPoint.findByArticle(selectedArticle.id);

            for (GpxPoint point : points) {
                if (routePoints == null) {
                    routePoints = new ArrayList<>();
                }

                routePoints.add(new LatLng(point.latitude, point.longitude));
            }

            drawRoute();
        }
    }

    private void clearRoute() {
        if (destinationMarker == null) {
            return;
        }

        // Slides the toolbar back to translationX 0, undoing animateToolbarIn.
        ObjectAnimator translateAnimation = ObjectAnimator.ofFloat(toolbarLayout, "translationX", 0);

        translateAnimation.setInterpolator(new AccelerateInterpolator());
        translateAnimation.setDuration(200);
        translateAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only the info window closes; the marker stays on the map.
                destinationMarker.hideInfoWindow();
                // Resetting it here makes the next marker click slide the toolbar in again.
                destinationMarker = null;
                toolbarLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        translateAnimation.start();
    }

    private void openMainMenu() {
        // Back to the app's own guide, as the back menu's llBackApp does
        mainActivity.openAppCode(AppUtils.getCategoryId());
    }
}
