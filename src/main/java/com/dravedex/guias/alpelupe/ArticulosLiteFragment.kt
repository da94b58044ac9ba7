/*
 * Shows a grid of articles chosen by the arguments read in onCreate: a category id, a search
 * query, a favourites flag and a title. loadData runs one of several article queries and then
 * collapses duplicates by name through groupArticles and resolveCategory. setupAdapter sorts or
 * shuffles the result and binds it to the recycler view. The list rebinds whenever ChangeNotifier
 * fires, the order preference changes or, under order 4, the location updates. Preference and
 * location callbacks are live only between onResume and onPause, while the ChangeNotifier listener
 * lasts from onActivityCreated to onDestroy and is used only when there is no search query.
 */
package com.dravedex.guias.alpelupe

import android.content.SharedPreferences
import android.location.Location
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dravedex.guias.alpelupe.adapter.ArticleAdapter
import com.dravedex.guias.alpelupe.api.dto.Article
import com.dravedex.guias.alpelupe.api.dto.Category
import com.dravedex.guias.alpelupe.model.ItemClickListener
import com.dravedex.guias.alpelupe.model.Refreshable
import com.dravedex.guias.alpelupe.observer.ChangeNotifier
import com.dravedex.guias.alpelupe.util.FontUtils
import com.dravedex.guias.alpelupe.util.PreferenceUtils
import com.dravedex.guias.murciaenfamilia.R
import java.util.Collections

class ArticulosLiteFragment : GridFragment(), ItemClickListener, Refreshable, ChangeNotifier.Listener, SharedPreferences.OnSharedPreferenceChangeListener, LocationTracker.LocationCallback {
    private var articles: ArrayList<Article>? = null
    private var adapter: ArticleAdapter? = null
    private var categoryId: Long = 0
    private var categoryName: String? = null
    /**
     * Read from the "favoritos" argument; when true, the queries require a favourites row
     * (f.articulo not null).
     */
    private var favoritesOnly: Boolean? = false
    private var resumed = true
    private var searchQuery: String? = null
    /**
     * Starts true so that the first refresh only sets the title, while every later refresh reloads
     * and rebinds.
     */
    private var skipReload = true

    // An article that appears more than once takes the parent of its category
    private fun resolveCategory(article: Article, groupSize: Int): Article {
        if (groupSize > 1) {
            // Looks up the article's own category row and takes the parentId of the first match;
            // with no match the categoryId is left as it is. The article object is changed in
            // place, so for a group of 2 in category 12 whose parent is 3, the kept article now
            // reports category 3.
            val categories = Category.findAll("categoria=" + article.categoryId)
            if (categories.size > 0) article.categoryId = categories[0].parentId
        }
        return article
    }

    /**
     * Buckets articles by name in a LinkedHashMap, so groups keep first-seen order and only each
     * group's first article survives. Example: [A(cat 5), B, A(cat 7)] becomes [A(parent of 5),
     * B], and articles with a null name share one group.
     */
    private fun groupArticles() {
        if (articles != null) {
            val groupedArticles: MutableMap<String?, ArrayList<Article>> = LinkedHashMap()
            for (article in articles!!) {
                var group = groupedArticles[article.name]
                if (group == null) {
                    group = ArrayList()
                    groupedArticles[article.name] = group
                }
                group.add(article)
            }
            val newArticles = ArrayList<Article>()
            for ((_, value) in groupedArticles) newArticles.add(resolveCategory(value[0], value.size))
            articles = ArrayList(newArticles)
        }
    }

    /**
     * Order 1 shuffles only when shuffle is true; every other order, and order 1 without shuffle,
     * sorts with ArticleComparator(order).
     */
    private fun sortArticles(shuffle: Boolean) {
        val order: Int = PreferenceUtils.getArticlesOrder()
        if (order == 1 && shuffle) {
            if (articles != null) Collections.shuffle(articles)
        } else Collections.sort(articles, ArticleComparator(order))
    }

    override fun onResume() {
        super.onResume()
        val preferences = PreferenceUtils.getPreferences()
        // Paired with onPause so preference and location callbacks never reach a paused fragment.
        preferences.registerOnSharedPreferenceChangeListener(this)
        LocationTracker.getInstance().addListener(this)
    }

    override fun onPause() {
        super.onPause()
        val preferences = PreferenceUtils.getPreferences()
        preferences.unregisterOnSharedPreferenceChangeListener(this)
        LocationTracker.getInstance().removeListener(this)
    }

    override fun initContent() {
        super.initContent()
        FontUtils.setFontOnTextView(rootView, R.id.tvNoFavourites1, "Anivers.otf")
        FontUtils.setFontOnTextView(rootView, R.id.tvNoFavourites2, "Anivers.otf")
    }

    override fun loadData() {
        val where = "f.articulo is not null and a.visible = 1 and a.directorio=1"
        // A positive category gives a category query, narrowed to favourites when favoritesOnly is
        // set. Category 0 with favourites lists every favourite. Any other case, including a
        // negative id, falls to the last branch.
        articles = if (categoryId > 0) {
            if (!favoritesOnly!!) Article.getArticlesByCategory(categoryId, "a.visible = 1 and a.directorio = 1") else Article.getArticlesByCategory(categoryId, where)
        } else if (categoryId.toInt() == 0 && favoritesOnly == true) {
            Article.getArticlesByWhere(where)
        } else {
            val w: String?
            w = if (!TextUtils.isEmpty(searchQuery)) searchQuery else if (!favoritesOnly!!) "a.articulo>0 and a.visible = 1 and a.directorio = 1" else "f.articulo is not null and a.visible = 1 and a.directorio = 1"
            Article.getArticlesByWhere(w)
        }
        // Grouping runs after each query, so duplicates are collapsed before setupAdapter sorts the
        // list.
        groupArticles()
    }

    override fun setupAdapter() {
        // Sorting happens on every bind, so under order 1 the list reshuffles on each reload or
        // order-preference change.
        sortArticles(true)
        adapter = ArticleAdapter(activity, articles, this, categoryId)
        recyclerView.adapter = adapter
        adapter!!.notifyDataSetChanged()
        // The empty-list placeholder is handled only for the category-0, non-search list, such as
        // the favourites view; articles must already be loaded here.
        if (categoryId == 0L && TextUtils.isEmpty(searchQuery)) {
            val noItems = rootView.findViewById<View>(R.id.llNoItems)
            noItems.visibility = if (articles!!.size == 0) View.VISIBLE else View.GONE
        }
    }

    override fun onChanged() {
        loadData()
        setupAdapter()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Search result lists do not follow ChangeNotifier updates; onDestroy removes the listener
        // under the same test.
        if (TextUtils.isEmpty(searchQuery)) ChangeNotifier.INSTANCE.addListener(this)
    }

    override fun onLocationUpdated(location: Location?) {
        // Only distance-style order 4 re-sorts on location; the adapter is null until setupAdapter
        // first runs, so the notify is skipped then.
        if (PreferenceUtils.getArticlesOrder() == 4) {
            sortArticles(true)
            if (adapter != null) adapter!!.notifyDataSetChanged()
        }
    }

    override fun refresh() {
        if (categoryId <= 0L) TextUtils.isEmpty(searchQuery)
        // Needs the "categoriaNombre" argument, otherwise the non-null assertion throws.
        mainActivity.setTitleBar(R.drawable.ic_menu_back_nosotros, categoryName!!, true)
        resumed = true
        if (!skipReload) {
            loadData()
            setupAdapter()
        } else skipReload = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val b = arguments
        // Arguments are required; a missing "categoria" reads as 0.
        categoryId = b!!.getLong("categoria")
        searchQuery = b.getString("search")
        favoritesOnly = b.getBoolean("favoritos", false)
        categoryName = b.getString("categoriaNombre")
    }

    override fun onItemClick(view: View, item: Any, position: Int) {
        if (item is Article) {
            // The pager receives the same list the adapter shows, so the clicked position indexes
            // the same article.
            val fragment = ArticlePagerFragment.newInstance(articles, position, categoryName)
            val fm = activity.supportFragmentManager
            val ft = fm.beginTransaction()
            // Added rather than replaced, so this fragment stays underneath and returns when the
            // back stack pops.
            ft.add(R.id.frameLayout, fragment)
            ft.addToBackStack("FragmentArticuloPager")
            ft.commit()
        }
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        // Any key containing "articlesorder" rebinds from the loaded list without querying again.
        if (key!!.contains("articlesorder")) setupAdapter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        layoutResId = R.layout.fragment_articulos_lite
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroy() {
        // Same condition as the registration in onActivityCreated.
        if (TextUtils.isEmpty(searchQuery)) ChangeNotifier.INSTANCE.removeListener(this)
        super.onDestroy()
    }

    companion object
}
