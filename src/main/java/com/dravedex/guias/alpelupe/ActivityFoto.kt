/*
 * Full-screen swipeable gallery of article images. Callers build the launch intent with newIntent,
 * which serializes the image list to JSON along with a start position and a loading mode.
 * setupViews, run once from onCreate, reads them back and closes the activity when the list is
 * missing or empty. The inner FotoPagerAdapter builds each page from the same images and type
 * fields, while onPageSelected keeps the position label in step with the pager.
 */
package com.dravedex.guias.alpelupe

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.gson.Gson
import com.dravedex.guias.alpelupe.api.dto.ArticleImage
import com.dravedex.guias.alpelupe.util.ThemeUtils
import com.dravedex.guias.murciaenfamilia.R

class ActivityFoto : AppCompatActivity(), ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Replaced by the decoded extra; a missing extra makes getString return an empty string, for
     * which Gson yields null, and setupViews then finishes.
     */
    private var images: ArrayList<ArticleImage>? = ArrayList()
    private var positionText: TextView? = null
    private var startPosition: Int = 0
    private var type: Int = 0

    private fun goBack() {
        onBackPressed()
    }

    private fun setTranslucentStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            )
        }
    }

    // ---------------------------------------------------------

    private fun setupViews() {
        setContentView(R.layout.activity_foto)

        val rlBack = findViewById<View>(R.id.rlBack) as RelativeLayout?
        rlBack?.setOnClickListener(this)

        val tv = findViewById<View>(R.id.tvTitle) as TextView?
        tv?.visibility = View.GONE

        val ivMenu = findViewById<View>(R.id.ivMenu) as ImageView?
        ivMenu?.visibility = View.GONE

        val b = intent.extras
        if (b != null) {
            // The TypeToken subclass keeps the element type, so Gson builds ArticleImage objects
            // inside an ArrayList that fits this field.
            images = Gson().fromJson(b.getString("mImagenes", ""), ImageListType().type)
            startPosition = b.getInt("positionIni", 0)
            type = b.getInt("tipo", 0)
        }

        // Local copy of the mutable nullable property so the checks below can smart-cast it.
        val images = images
        if (images == null || images.size < 1) {
            finish()
            return
        }

        positionText = findViewById<View>(R.id.tvPos) as TextView
        // With one image the label is hidden, and onPageSelected never writes to it.
        if (images.size < 2) {
            positionText!!.visibility = View.GONE
        }

        val viewPager = findViewById<View>(R.id.viewPager) as ViewPager
        // Keeps up to three pages on each side of the current one alive instead of rebuilding
        // them.
        viewPager.offscreenPageLimit = 3
        val adapter = FotoPagerAdapter(this)
        viewPager.adapter = adapter
        viewPager.addOnPageChangeListener(this)

        viewPager.currentItem = startPosition
        // Called directly so the label is filled even for page 0, which the pager already shows
        // and so raises no selection callback.
        onPageSelected(startPosition)
    }

    private fun setupPlaceholder() {

    }

    // -------------------------------------------------

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageSelected(position: Int) {
        // For the first of five images this passes 1 and 5, turning the zero-based position into a
        // one-based count.
        if (images!!.size > 1) {
            positionText!!.text = getString(
                    R.string.foto_position,
                    position + 1,
                    images!!.size
            )
        }
    }

    override fun onPageScrollStateChanged(state: Int) {}

    // -------------------------------------------------

    inner class FotoPagerAdapter(private val context: Context) : PagerAdapter() {

        override fun getCount(): Int {
            return images!!.size
        }

        override fun instantiateItem(collection: ViewGroup, position: Int): Any {
            val image = images!![position]

            val inflater = LayoutInflater.from(context)
            // Inflated without attaching, then added once the image and text are set, since
            // instantiateItem must add its own page to the container.
            val layout = inflater.inflate(R.layout.item_foto, collection, false)

            // The tipo extra picks the loader: 0 uses loadInto, any other value load.
            if (type == 0) {
                image.loadInto(layout.findViewById<View>(R.id.iv) as ImageView)
            } else {
                image.load(layout.findViewById<View>(R.id.iv) as ImageView)
            }
            image.showText(layout.findViewById<View>(R.id.tvText) as TextView)

            collection.addView(layout)
            // The returned view is also the page key, which is why isViewFromObject compares by
            // identity and destroyItem casts it back to View.
            return layout
        }

        override fun isViewFromObject(view: View, anyObject: Any): Boolean {
            return view === anyObject
        }

        override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
            collection.removeView(view as View)
        }

        override fun getPageTitle(position: Int): CharSequence {
            return images!![position].imageName
        }
    }

    // ---------------------------------------------------------

    /*
	PUBLIC FACTORY
	*/

    companion object {
        fun newIntent(context: Context, items: ArrayList<ArticleImage>, startPosition: Int, type: Int): Intent {
            val intent = Intent(context, ActivityFoto::class.java)
            // These keys must match the ones read in setupViews; the list travels as a JSON
            // string.
            intent.putExtra("mImagenes", Gson().toJson(items))
            intent.putExtra("positionIni", startPosition)
            intent.putExtra("tipo", type)
            return intent
        }
    }

    // ---------------------------------------------------------

    override fun onClick(v: View) {
        if (v.id == R.id.rlBack) {
            goBack()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ThemeUtils.lockPortraitIfOnly(this)

        setTranslucentStatus()

        setupViews()
        // Runs even when setupViews has already called finish.
        setupPlaceholder()
    }
}
