/*
 * Builds the explore screen: a ViewPager slideshow of images queried with "i.articulo=0", a map
 * shortcut with a configurable label and a grid of categories filtered by "padre=1". initContent
 * wires the slideshow and map, loadData fills the category list and setupAdapter binds it. Tapping
 * a category stacks an ArticleListFragment above this one. refresh sets the title bar and reloads
 * only from its second call on.
 */
package com.dravedex.guias.alpelupe

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.dravedex.guias.alpelupe.adapter.CategoryAdapter
import com.dravedex.guias.alpelupe.api.dto.ArticleImage
import com.dravedex.guias.alpelupe.api.dto.Category
import com.dravedex.guias.alpelupe.model.ItemClickListener
import com.dravedex.guias.alpelupe.model.Refreshable
import com.dravedex.guias.murciaenfamilia.R

class ExploraFragment : GridFragment(), ItemClickListener, Refreshable, ViewPager.OnPageChangeListener {
    private var adapter: CategoryAdapter? = null
    private var categories: ArrayList<Category?>? = null
    private var pager: ViewPager? = null
    private var slides: ArrayList<ArticleImage>? = null
    /**
     * Lets the first refresh skip a reload, while later calls reload and rebind.
     */
    private var firstResume = true

    /**
     * Each page inflates item_image as an ImageView, loads the slide into it, adds it to the
     * container and returns the view itself as the page key. isViewFromObject compares by identity
     * and destroyItem removes that same view.
     */
    class ImagePagerAdapter(private val context: Context, private val slides: ArrayList<ArticleImage>?) : PagerAdapter() {
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        override fun getCount(): Int {
            // The slide list must be non-null, since the count asserts it.
            return slides!!.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return slides!![position].imageName
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val inflater = LayoutInflater.from(context)
            val itemView: ImageView = inflater.inflate(R.layout.item_image, container, false) as ImageView
            val image: ArticleImage = slides!![position]
            image.loadInto(itemView)
            container.addView(itemView)
            return itemView
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }

    }

    override fun initContent() {
        rootView.findViewById<View>(R.id.ivMap).setOnClickListener { mainActivity.showMapFragment() }
        val labelMap = rootView.findViewById<View>(R.id.tvMap) as TextView
        labelMap.text = AppConfig.getInstance().showMapLabel
        slides = ArticleImage.queryImages("i.articulo=0")
        pager = rootView.findViewById<View>(R.id.viewPager) as ViewPager
        // Keeps up to three pages on each side of the current one instantiated, so nearby slides
        // are not reinflated while swiping.
        pager!!.offscreenPageLimit = 3
        pager!!.adapter = ImagePagerAdapter(activity, slides)
        pager!!.addOnPageChangeListener(this)
        // With more than one slide the pager opens on the second, so with 3 slides index 1 shows
        // first. A single slide stays at index 0.
        if (slides!!.size > 1) pager!!.currentItem = 1
        super.initContent()
    }

    override fun setupAdapter() {
        adapter = CategoryAdapter(activity, categories, this)
        recyclerView.adapter = adapter
    }

    override fun loadData() {
        // Categories matching "padre=1"; the list may hold null elements.
        categories = Category.findAll("padre=1")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        layoutResId = R.layout.fragment_explora
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onItemClick(view: View, item: Any, position: Int) {
        if (item is Category) {
            val category: Category = item
            // Opens the tapped category's article list by id and name, added over this fragment
            // under the back-stack name "FragmentArticulos".
            val fragment = ArticleListFragment.newInstance(category.id, null, category.name, false, 0)
            val fm = activity.supportFragmentManager
            val ft = fm.beginTransaction()
            ft.add(R.id.frameLayout, fragment)
            ft.addToBackStack("FragmentArticulos")
            ft.commit()
        }
    }

    /**
     * Page callbacks are registered in initContent but none of the three acts on the events.
     */
    override fun onPageScrollStateChanged(state: Int) {}
    override fun refresh() {
        mainActivity.setTitleBar(R.drawable.ic_menu_back_nosotros, getString(R.string.main_explora), true)
        if (!firstResume) {
            loadData()
            setupAdapter()
        } else firstResume = false
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageSelected(position: Int) {}

    companion object {
        /**
         * Takes no arguments, unlike the article lists, which rely on a Bundle.
         */
        fun newInstance(): Fragment {
            return ExploraFragment()
        }
    }
}
