/*
 * Runs the guide's home screen: it shows the guide's name, sector and slogan in custom fonts over
 * a background image, and offers navigation buttons that open other screens through mainActivity.
 * onCreate turns GuideInfo.mainScreen into backgroundImage, and updateHeader, called from
 * onResume, picks the header layout from whether that image exists. initContent sets fonts and
 * click listeners, skipping buttons the current layout lacks. Every registered click goes to
 * onClick, which dispatches on the view id. The rootView, activity, mainActivity and layoutResId
 * fields used here are inherited, not declared in this class.
 */
package com.dravedex.guias.alpelupe;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dravedex.guias.alpelupe.download.ResourceDownloader;
import com.dravedex.guias.alpelupe.api.dto.AboutInfo;
import com.dravedex.guias.alpelupe.api.dto.Article;
import com.dravedex.guias.alpelupe.api.dto.ArticleImage;
import com.dravedex.guias.alpelupe.api.dto.GuideInfo;
import com.dravedex.guias.alpelupe.model.Refreshable;
import com.dravedex.guias.alpelupe.util.AppUtils;
import com.dravedex.guias.alpelupe.util.FontUtils;
import com.dravedex.guias.alpelupe.util.PreferenceUtils;
import com.dravedex.guias.murciaenfamilia.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeFragment extends BaseFragment implements View.OnClickListener, Refreshable {

    /**
     * Public flag that onResume compares with the "download.images" preference to decide whether
     * updateHeader runs. Once it is true, later resumes with the preference still on skip the
     * header refresh.
     */
    public boolean downloadingImages = false;

    /**
     * Created in onResume only on the branch that first sees the download preference turned on.
     */
    private ResourceDownloader imageDownloader;

    /**
     * Stays null unless onCreate finds a non-empty mainScreen value. Null makes updateHeader show
     * the text header with a random image.
     */
    private ArticleImage backgroundImage = null;

    private void openExplora() {
        mainActivity.showExplore();
    }

    private void openFavorites() {
        mainActivity.showFavorites();
    }

    private void openMap() {
        mainActivity.showMapFragment();
    }

    /**
     * The Bundle is empty, so the fragment takes its content from GuideInfo and ResourceDefaults
     * rather than from arguments.
     */
    public static Fragment newInstance() {
        Fragment fragment = new HomeFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    private void openAbout() {
        mainActivity.showNosotros();
    }

    /**
     * Toggles between two modes. With a configured background, the header and translucent overlay
     * are hidden, and the bottom name's visibility comes from ResourceDefaults. Without one, the
     * header is shown, the bottom name is hidden, and a random image matching the query is loaded
     * into imFondo.
     */
    private void updateHeader() {
        View header = rootView.findViewById(R.id.llHeader);
        TextView nombreBottom = (TextView) rootView.findViewById(R.id.tvNombreBottom);
        View transView = rootView.findViewById(R.id.viewTrans);
        if (backgroundImage != null) { //MOSTRAMOS SOLO EL FONDO
            ResourceDefaults defaults = ResourceDefaults.getInstance();
            header.setVisibility(View.GONE);
            transView.setVisibility(View.GONE);
            nombreBottom.setVisibility(defaults.getViewVisibility(R.id.tvNombreBottom));
            ImageView imageView = (ImageView) rootView.findViewById(R.id.imFondo);
            backgroundImage.loadInto(imageView);
        } else {
            header.setVisibility(View.VISIBLE);
            nombreBottom.setVisibility(View.GONE);
            ArticleImage.loadRandomImageInto(activity, R.id.imFondo,"i.articulo=0 AND i.inicio=1");
        }
    }

    /**
     * Does nothing if GuideInfo is missing or has no weather URL. Otherwise it hides the weather
     * button and opens the URL with a title such as "<weather_in text> <guide name>".
     */
    private void showWeather() {
        GuideInfo guideInfo = GuideInfo.getInstance();
        if (guideInfo != null) {
            String weatherUrl = guideInfo.weather;
            if (weatherUrl != null) {
                View btWeather = rootView.findViewById(R.id.ivWeather);
                if (btWeather != null) {
                    btWeather.setVisibility(View.GONE);
                }
                mainActivity.openUrl(weatherUrl, getString(R.string.weather_in) + " " + guideInfo.name);
            }
        }
    }

    /**
     * Queries the PackageManager first so that startActivity is called only when some activity can
     * handle the URL. This avoids an ActivityNotFoundException on devices with no browser.
     */
    private void openWebsite() {
        String url = AboutInfo.load().website;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        PackageManager packageManager = activity.getPackageManager();
        List<ResolveInfo> list  = packageManager.queryIntentActivities(intent, 0);
        if(list.size() > 0) {
            startActivity(intent);
        }
    }

    /**
     * Every click listener except the logo image is registered inside the GuideInfo null check.
     * With no GuideInfo, the buttons stay inert, and only the logo and menu icon are updated.
     */
    @Override
    protected void initContent() {
        GuideInfo guideInfo = GuideInfo.getInstance();
        if (guideInfo != null) {
            // Each setter receives the TextView returned by setFontOnTextView. The name is set on both the
            // top and bottom views because only one of them is visible at a time.
            guideInfo.setSector(FontUtils.setFontOnTextView(rootView, R.id.tvAlojamiento, "Museo500.otf"));
            guideInfo.setName(FontUtils.setFontOnTextView(rootView, R.id.tvNombre, "Museo700.otf"));
            guideInfo.setName(FontUtils.setFontOnTextView(rootView, R.id.tvNombreBottom, "Museo700.otf"));
            guideInfo.setSlogan(FontUtils.setFontOnTextView(rootView, R.id.tvEslogan, "Anivers.otf"));

            FontUtils.setFontOnTextView(rootView, R.id.bExplora, "Anivers.otf").setOnClickListener(this);
            FontUtils.setFontOnTextView(rootView, R.id.bNosotros, "Anivers.otf").setOnClickListener(this);
            FontUtils.setFontOnTextView(rootView, R.id.bFavoritos, "Anivers.otf").setOnClickListener(this);

            // Runs after the main buttons are wired. The weather button gets its listener only if
            // both GuideInfo and the view exist.
            setupWeather();

            // These buttons exist only in some layouts. Calling setFontOnTextView without this check would
            // dereference a missing view.
            if(rootView.findViewById(R.id.bMapaApps)!=null) FontUtils.setFontOnTextView(rootView, R.id.bMapaApps, "Anivers.otf").setOnClickListener(this);
            if(rootView.findViewById(R.id.bZonas)!=null) FontUtils.setFontOnTextView(rootView, R.id.bZonas, "Anivers.otf").setOnClickListener(this);
            if(rootView.findViewById(R.id.bMapa)!=null) FontUtils.setFontOnTextView(rootView, R.id.bMapa, "Anivers.otf").setOnClickListener(this);
            if(rootView.findViewById(R.id.bAlojamientos)!=null) FontUtils.setFontOnTextView(rootView, R.id.bAlojamientos, "Anivers.otf").setOnClickListener(this);
            if(rootView.findViewById(R.id.bCampings)!=null) FontUtils.setFontOnTextView(rootView, R.id.bCampings, "Anivers.otf").setOnClickListener(this);
            if(rootView.findViewById(R.id.bComarcas)!=null) FontUtils.setFontOnTextView(rootView, R.id.bComarcas, "Anivers.otf").setOnClickListener(this);
            if(rootView.findViewById(R.id.bComarca)!=null) FontUtils.setFontOnTextView(rootView, R.id.bComarca, "Anivers.otf").setOnClickListener(this);
            if(rootView.findViewById(R.id.bMunicipios)!=null) FontUtils.setFontOnTextView(rootView, R.id.bMunicipios, "Anivers.otf").setOnClickListener(this);
            if(rootView.findViewById(R.id.bMunicipiosComarca)!=null) FontUtils.setFontOnTextView(rootView, R.id.bMunicipiosComarca, "Anivers.otf").setOnClickListener(this);
            View acercaDe = rootView.findViewById(R.id.ivAcercade);
            if(acercaDe != null) {
                acercaDe.setOnClickListener(this);
            }
        }
        // Outside the GuideInfo check, so the logo icon from ResourceDefaults is applied even when
        // guide data is absent.
        ImageView baselineLogos = (ImageView) rootView.findViewById(R.id.ivBaselineLogos);
        if(baselineLogos!= null) {
            baselineLogos.setImageResource(ResourceDefaults.getInstance().getIconResource());
        }

        mainActivity.updateMenuIcon();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Example: if the preference is true and the flag is false, the flag becomes true, the
        // header is drawn once and a downloader is created. On the next resume with the preference
        // still true, the else branch keeps the flag true and skips updateHeader.
        if (PreferenceUtils.getBoolean("download.images", false) && !downloadingImages) {
            downloadingImages = true;
            updateHeader();
            imageDownloader = new ResourceDownloader(activity);
            Handler handler = new Handler();
            // After one second the fade transition is set and isDetached() runs on the main thread.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.overridePendingTransition(android.R.anim.fade_in,
                            android.R.anim.fade_out);
                    isDetached();
                }
            }, 1000);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PreferenceUtils.getBoolean("download.images", false);
                }
            }, 60000);
        } else {
            // Re-reads the preference so the flag follows its current value. The header is redrawn
            // only when downloads are off.
            downloadingImages = PreferenceUtils.getBoolean("download.images", false);
            if (!downloadingImages) {
                updateHeader();
            }
        }
        mainActivity.updateMenuIcon();
    }

    /**
     * Public, so the weather button can be set up again outside initContent. showWeatherButton
     * receives the view and decides how it is shown.
     */
    public void setupWeather() {
        GuideInfo guideInfo = GuideInfo.getInstance();
        View btWeather = rootView.findViewById(R.id.ivWeather);
        if(guideInfo != null && btWeather != null) {
            guideInfo.showWeatherButton(btWeather);
            btWeather.setOnClickListener(this);
        }
    }

    /**
     * Called through Refreshable. It only resets the title bar, and it does not reload the header
     * or the buttons.
     */
    @Override
    public void refresh() {
        mainActivity.setTitleBar(0, null, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onResume, so backgroundImage is already decided when updateHeader first
        // reads it.
        GuideInfo guideInfo = GuideInfo.getInstance();
        if (guideInfo != null) {
            if(guideInfo.mainScreen != null && !guideInfo.mainScreen.isEmpty()) {
                backgroundImage = new ArticleImage(guideInfo.mainScreen);
            }
        }
        mainActivity.updateMenuIcon();
    }

    @Override
    public void onClick(View v) {
        // Several ids share a destination. bComarca opens Explore like bExplora, and bAlojamientos
        // falls through to bMapaApps.
        switch (v.getId()) {
            case R.id.bFavoritos:
                openFavorites();
                break;
            case R.id.bExplora:
                openExplora();
                break;
            case R.id.bMapa:
                openMap();
                break;
            case R.id.bNosotros:
                openAbout();
                break;
            case R.id.bComarcas:
                // Opens the category list filtered to category 14, using the currently selected
                // ids.
                mainActivity.showCategories(AppUtils.getSelectedIds(), new ArrayList<Integer>(Arrays.asList(14)),false);
                break;
            case R.id.bComarca:
                openExplora();
                break;
            case R.id.bMunicipios:
                String parentApp = GuideInfo.getInstance().parentApp;
                // In a child app whose parent code matches CODE_3556, the places are shown
                // on the map. The list holds articles whose codigo_app_padre equals the stored
                // lugar.id, which defaults to 0 if unset. Other apps get the category list for 13.
                if(parentApp != null && parentApp.equals(""+Constants.CODE_3556)) {
                    ArrayList<Integer> ids = new ArrayList<>();
                    List<Article> articulos = Article.getArticlesByWhere("a.codigo_app_padre = " + PreferenceUtils.getLong("lugar.id",0));
                    for(Article a : articulos) {
                        ids.add((int) a.id);
                    }
                    mainActivity.showMapFragment(AppUtils.getSelectedIds(), new ArrayList<Integer>(Arrays.asList(13)), ids,false,false,false,false);
                } else {
                    mainActivity.showCategories(AppUtils.getSelectedIds(), new ArrayList<Integer>(Arrays.asList(13)), false);
                }
                break;
            // Always takes the map path that bMunicipios takes only in a child app. Articles whose
            // codigo_app_padre equals the stored lugar.id become the marker list, with the default
            // of 0 when the id is unset.
            case R.id.bMunicipiosComarca:
                ArrayList<Integer> ids = new ArrayList<>();
                List<Article> articulos = Article.getArticlesByWhere("a.codigo_app_padre = " + PreferenceUtils.getLong("lugar.id",0));
                for(Article a : articulos) {
                    ids.add((int) a.id);
                }
                mainActivity.showMapFragment(AppUtils.getSelectedIds(), new ArrayList<Integer>(Arrays.asList(13)), ids,false,false,false,false);
                break;
            case R.id.bAlojamientos:
            case R.id.bMapaApps:
                mainActivity.showMapApps();
                break;
            case R.id.bZonas:
                mainActivity.openZoneSelector();
                break;
            case R.id.bCampings:
                // Passes an empty category list with the final flag set to true, unlike the other
                // showCategories calls.
                mainActivity.showCategories(AppUtils.getSelectedIds(), new ArrayList<Integer>(), true);
                break;
            case R.id.ivWeather:
                showWeather();
                break;
            case R.id.ivAcercade:
                openWebsite();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout id is taken from ResourceDefaults and stored in layoutResId before the base
        // onCreateView is called. This lets different builds use different home layouts, which is
        // why initContent checks for optional buttons.
        layoutResId = ResourceDefaults.getInstance().getLayoutResource();
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
