/*
 * Shows a list of articles for one category, a search, the favourites or the whole guide, with a
 * header image pager above a tabbed article pager from CategoryPagerAdapter. onCreate reads the
 * arguments written by newInstance and sets up fine location permission. If permission is already
 * granted, it listens for location. If not, it opens a dialog leading to app settings or makes a
 * system request. initContent builds both pagers, and setupTabs turns the first tab into a button
 * that opens a sort menu; FilterMenuListener stores the chosen order. Order changes, granted
 * permission, ChangeNotifier events (unfiltered list only) and onResume all reload the article
 * adapter.
 */
package com.dravedex.guias.alpelupe

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.location.Location
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.provider.Settings
import android.text.TextUtils
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.widget.PopupMenu
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.dravedex.guias.alpelupe.adapter.CategoryPagerAdapter
import com.dravedex.guias.alpelupe.api.dto.Article
import com.dravedex.guias.alpelupe.api.dto.ArticleImage
import com.dravedex.guias.alpelupe.api.dto.GuideInfo
import com.dravedex.guias.alpelupe.observer.ChangeNotifier
import com.dravedex.guias.alpelupe.model.ItemClickListener
import com.dravedex.guias.alpelupe.model.Refreshable
import com.dravedex.guias.alpelupe.util.AppUtils
import com.dravedex.guias.alpelupe.util.FontUtils
import com.dravedex.guias.alpelupe.util.PermissionManager
import com.dravedex.guias.alpelupe.util.PermissionRequest
import com.dravedex.guias.alpelupe.util.PreferenceUtils
import com.dravedex.guias.murciaenfamilia.R

class ArticleListFragment :
    BaseFragment(),
    Refreshable,
    ItemClickListener,
    ChangeNotifier.Listener,
    ViewPager.OnPageChangeListener,
    SharedPreferences.OnSharedPreferenceChangeListener,
    LocationTracker.LocationCallback
{

    // Uses request code 103, the same code used by requestLocationPermission and checked in
    // onRequestPermissionsResult.
    private lateinit var locationPermission: PermissionRequest
    private lateinit var permissionManager: PermissionManager

    // When null, onItemClick hands the pager only the tapped article.
    private var articles: ArrayList<Article>? = null
    // When above zero, the image pager shows only this single header image instead of the queried
    // ones.
    private var header: Int = 0
    // A value of 0 together with an empty searchQuery marks the unfiltered list, which is the only
    // case registered with ChangeNotifier.
    private var categoryId: Long = 0
    private var searchQuery: String? = null
    private var categoryName: String? = null
    private var favoritesOnly: Boolean = false

    private lateinit var imagePager: ViewPager
    private lateinit var images: ArrayList<ArticleImage>

    private var adapter: CategoryPagerAdapter? = null
    private lateinit var articlePager: ViewPager
    private lateinit var tabLayout: TabLayout


    private lateinit var filterButton: ImageView

    // The dialog cannot be cancelled. OK clears the manager's dialog flag, marks the request
    // handled and opens this app's details screen in system settings. Cancel marks it handled and,
    // if the request needs an exit prompt, starts ActivityDialogSalir with request code 5.
    private fun showPermissionDialog( permission: PermissionRequest) {
        val builder = AlertDialog.Builder(getActivity())
        builder.setMessage(permission.getMessageRes())
        builder.setCancelable(false)
        builder.setPositiveButton(R.string.permission_button_setting_ok) { dialog, id ->
            permissionManager.setDialogShowing(false)
            permission.setHandled(true)
            dialog.dismiss()
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            // A "package" URI with this app's package name selects this app's own settings page.
            intent.data = Uri.fromParts("package", getActivity()!!.packageName, null)
            startActivity(intent)
        }
        builder.setNegativeButton(R.string.permission_button_setting_cancel) { dialog, id ->
            permission.setHandled(true)
            dialog.dismiss()
            if (permission.getExitPromptNeeded()) {
                startActivityForResult(ActivityDialogSalir.createIntentWithMessage(getActivity(), R.string.exit_prompt_permissions), 5)
            }
        }
        builder.show()
    }

    // Called from onCreate only when permission is already granted; onPause removes the listener
    // again.
    private fun registerForEvents() {
        LocationTracker.getInstance().addListener(this)
    }



    companion object Factory {
        /**
         * The Bundle keys here must match the ones read back in onCreate. categoryName is non-null
         * because refresh dereferences it with !!.
         */
        fun newInstance(categoryId: Long, searchQuery: String?,
                        categoryName: String, favoritesOnly: Boolean, header: Int): Fragment {
            val fragment = ArticleListFragment()
            val args = Bundle()
            args.putLong("categoria", categoryId)
            args.putString("search", searchQuery)
            args.putBoolean("favoritos", favoritesOnly)
            args.putInt("header", header)
            args.putString("categoriaNombre", categoryName)

            fragment.arguments = args
            return fragment
        }
    }

    // Only on Android M and later, where permissions are granted at runtime; the answer comes back
    // in onRequestPermissionsResult under code 103.
    private fun requestLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionManager.markFirstRun(locationPermission)
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 103)
        }
    }

    // The image pager's page callbacks and the location callback are required by the interfaces
    // but do nothing here.
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {

    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onLocationUpdated(location: Location?) {

    }

    // Undoes the listener added by registerForEvents.
    override fun onPause() {
        super.onPause()
        LocationTracker.getInstance().removeListener(this)
    }

    // Both branches set the back icon with categoryName as the title, so categoryName must be
    // non-null or !! throws.
    override fun refresh() {
        val main: ActivityMain = mainActivity
        if (categoryId > 0 || !TextUtils.isEmpty(searchQuery)) {
            main.setTitleBar(
                R.drawable.ic_menu_back_nosotros,
                categoryName!!, true
            )
        } else {
            main.setTitleBar(
                R.drawable.ic_menu_back_nosotros,
                categoryName!!, true
            )
        }
    }

    // With a header, the pager holds one image; otherwise it holds the images queried with
    // "i.articulo=0". The start page follows from the image count. A category with 3 images opens
    // on index 1. No category with 3 images opens on index 2. A header image, or 2 images without
    // a category, stays on 0.
    override fun initContent() {
        images = if (header > 0) {
            val image = ArticleImage(header, "Cabecera")
            arrayListOf(image)
        } else {
            ArticleImage.queryImages("i.articulo=0")
        }

        imagePager = rootView.findViewById<ViewPager>(R.id.viewPager)
        // Keeps up to three pages on each side of the current one alive, so their images are not
        // reloaded while swiping.
        imagePager.offscreenPageLimit = 3
        imagePager.adapter = ImagePagerAdapter(activity.applicationContext, images)
        imagePager.addOnPageChangeListener(this)
        if (categoryId > 0 && images.size > 1) {
            imagePager.currentItem = 1
        } else {
            if (images.size > 2) imagePager.currentItem = 2
        }
        FontUtils.setFontOnTextView(rootView, R.id.tvNoFavourites1, "Anivers.otf")
        FontUtils.setFontOnTextView(rootView, R.id.tvNoFavourites2, "Anivers.otf")
        articlePager = rootView.findViewById<ViewPager>(R.id.pager)
        filterButton = rootView.findViewById<ImageView>(R.id.ivFilters)
        // Raising the button's z-order only shows once the parent lays out again, hence the
        // requestLayout on the parent.
        filterButton.bringToFront()
        val vg = filterButton.parent as View
        vg.requestLayout()
        filterButton.setOnClickListener {}

        tabLayout = rootView.findViewById<TabLayout>(R.id.tab_layout)
        // Tabs are filled from whatever adapter articlePager gets, which setupTabs attaches next.
        tabLayout.setupWithViewPager(articlePager)
        tabLayout.tabMode = TabLayout.MODE_SCROLLABLE
        setupTabs()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        layoutResId = R.layout.fragment_articulos
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    // Only request 103 is handled. On a grant, location updates start and the pages reload so they
    // can use the new location.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            103 -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    LocationTracker.getInstance().startLocationUpdates()
                    adapter?.notifyDataSetChanged()
                }
            }
        }
    }

    // Each page is a freshly inflated ImageView, and the view itself is returned as the page key.
    // That is why isViewFromObject compares identity and destroyItem simply removes it.
    class ImagePagerAdapter(private val mContext: Context, private val mImagenes: ArrayList<ArticleImage>) : PagerAdapter() {

        override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
            collection.removeView(view as View)
        }

        override fun getCount(): Int {
            return mImagenes.size
        }

        override fun getPageTitle(position: Int): CharSequence {
            return mImagenes[position].imageName
        }

        override fun instantiateItem(collection: ViewGroup, position: Int): Any {
            val view: ImageView = LayoutInflater.from(mContext).inflate(R.layout.item_image, collection, false) as ImageView
            mImagenes[position].loadInto(view)
            collection.addView(view)
            return view
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }
    }

    override fun onResume() {
        super.onResume()
        refreshAdapter()
    }

    // Throws if called before setupTabs has created the adapter, for example if onResume runs
    // before initContent.
    fun refreshAdapter() {
        adapter!!.notifyDataSetChanged()
    }

    // Creates the article adapter for this fragment's filters and opens the pager on its second
    // page. It then replaces the first tab's touch handling with the sort menu.
    private fun setupTabs() {
        adapter = CategoryPagerAdapter(childFragmentManager, categoryId, searchQuery, favoritesOnly)
        articlePager.adapter = adapter
        adapter!!.notifyDataSetChanged()

        tabLayout.tabMode = TabLayout.MODE_SCROLLABLE
        articlePager.currentItem = 1

        // The TabLayout's first child is the strip holding the tab views, so its child 0 is the
        // first tab's view.
        val vg = tabLayout.getChildAt(0) as LinearLayout
        val tab1 = vg.getChildAt(0)
        tab1.setBackgroundResource(R.drawable.filter_button_padding2)
        // Each pass works on tab 0 only, setting the filter icon and the same touch listener
        // again.
        for (i in 0 until vg.childCount) {
            tabLayout.getTabAt(0)?.setIcon(resources.getDrawable(R.drawable.filter_button))
            // Returning true for every event consumes the touch, so pressing tab 0 opens the menu
            // instead of selecting that tab. The menu is built on ACTION_DOWN.
            vg.getChildAt(0).setOnTouchListener { view, motionEvent ->
                if (motionEvent.action == MotionEvent.ACTION_UP) {
                    false
                }
                if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                    var popupMenu: PopupMenu? = null
                    // Wrapping the context in the PopupMenu style gives the popup its own theme.
                    val contextThemeWrapper: Context = ContextThemeWrapper(context, R.style.PopupMenu)
                    if (context != null) {
                        popupMenu = PopupMenu(contextThemeWrapper, view)
                    }

                    if (popupMenu != null) {
                        popupMenu.setOnMenuItemClickListener(FilterMenuListener)
                    }

                    popupMenu?.let { it.menuInflater.inflate(R.menu.filter_actions, it.menu) }

                    if (popupMenu != null) {
                        // Menu index 2 is renamed to include the guide's name. This assumes the
                        // filter_actions entries are ordered like the stored order values 1 to 4.
                        val item = popupMenu.menu.getItem(2)
                        item.title =
                            getString(R.string.filter_ovit) + " " + GuideInfo.getInstance().name

                        // the current order's entry is disabled
                        val order = PreferenceUtils.getArticlesOrder() - 1
                        // Stored orders run from 1 to 4, so an alphabetical order (2) disables
                        // menu index 1.
                        popupMenu.menu.getItem(order).isEnabled = false
                    }
                    popupMenu?.show()
                }
                true
            }
        }
    }

    override fun onChanged() {
        refreshAdapter()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // This only adds the listener for the unfiltered list, with no category and no search.
        if (categoryId == 0L && TextUtils.isEmpty(searchQuery)) {
            ChangeNotifier.INSTANCE.addListener(this)
        }
    }

    // All filter fields are set from the arguments here, before any view code reads them. The
    // preference listener registered here is removed in onDestroy.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        var args = arguments!!
        categoryId = args.getLong("categoria")
        searchQuery = args.getString("search")
        header = args.getInt("header")
        favoritesOnly = args.getBoolean("favoritos", false)
        categoryName = args.getString("categoriaNombre")

        PreferenceManager.getDefaultSharedPreferences(AppUtils.getAppContext()).registerOnSharedPreferenceChangeListener(this)

        locationPermission = PermissionRequest(103,
            Manifest.permission.ACCESS_FINE_LOCATION,
            R.string.permission_access_fine_title,
            R.string.permission_access_fine_txt,
            R.string.permission_access_fine_never_popup,
            false)
        permissionManager = PermissionManager(getActivity(), arrayListOf<PermissionRequest>(locationPermission))
        if (ContextCompat.checkSelfPermission(getActivity()!!, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // When the manager allows asking, the settings dialog is shown; otherwise the system
            // permission request is made directly.
            if (permissionManager.canAskPermission(locationPermission)) {
                showPermissionDialog(locationPermission)
            } else {
                requestLocationPermission()
            }
        } else {
            registerForEvents()
        }
    }

    override fun onItemClick(view: View, item: Any, position: Int) {

        if (item is Article) {

            // Without a list of its own, the pager gets the tapped article alone.
            val articuloFrag = ArticlePagerFragment.newInstance(articles ?: arrayListOf(item), if (articles != null) position else 0, categoryName)
            // Replaces the content of frameLayout and adds the change to the back stack, so Back
            // returns to this list.
            val transaction = activity.supportFragmentManager.beginTransaction()
            transaction.replace(R.id.frameLayout, articuloFrag)
            transaction.addToBackStack("FragmentArticuloPager")
            transaction.commit()
        }
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {

        // Any key containing "articlesorder" counts. A stored order of 3 also starts location
        // updates before the pages reload.
        if (key.contains("articlesorder")) {
            if (PreferenceUtils.getArticlesOrder() == 3) {
                LocationTracker.getInstance().startLocationUpdates()
            }
            adapter?.notifyDataSetChanged()
        }
    }

    override fun onDestroy() {
        // This mirrors the condition in onActivityCreated.
        if (categoryId == 0L && TextUtils.isEmpty(searchQuery)) {
            ChangeNotifier.INSTANCE.removeListener(this)
        }
        // Pairs with the registration in onCreate, so the preferences stop calling a destroyed
        // fragment.
        PreferenceManager.getDefaultSharedPreferences(AppUtils.getAppContext()).unregisterOnSharedPreferenceChangeListener(this)
        super.onDestroy()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }
}
