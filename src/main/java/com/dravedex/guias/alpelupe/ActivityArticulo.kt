/*
 * Shows one guide article, or a web page reached from a link inside an article, under a header
 * with back and menu controls. onCreate reads the launching intent through handleIntent before
 * showArticle builds the layout. A link-scheme URI sets articleUrl and queues the page, while an
 * opaque URI leaves its scheme-specific part in articleId. showArticle looks the article up by
 * that id, titles the header and places ArticleFragment, closing the activity when nothing
 * matches.
 */
package com.dravedex.guias.alpelupe

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dravedex.guias.alpelupe.api.dto.Article
import com.dravedex.guias.alpelupe.api.dto.Category
import com.dravedex.guias.alpelupe.util.AppUtils
import com.dravedex.guias.alpelupe.util.FontUtils
import com.dravedex.guias.alpelupe.util.ThemeUtils
import com.dravedex.guias.murciaenfamilia.R
import java.util.Locale

class ActivityArticulo : AppCompatActivity(), View.OnClickListener {

    /**
     * Holds the part after the colon of an opaque URI, which showArticle parses as a Long, or, for
     * a link, the article name used as the page title.
     */
    private var articleId: String? = null
    /**
     * Set only for a link intent; once non-null, showArticle skips the article lookup.
     */
    private var articleUrl: String? = null

    /**
     * onBackPressed first pops a web page pushed by openUrl, and finishes the activity only when
     * the back stack is empty.
     */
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

    fun showArticle() {
        setContentView(R.layout.activity_articulo)
        val rlBack = findViewById<View>(R.id.rlBack) as RelativeLayout?
        rlBack?.setOnClickListener(this)

        FontUtils.setFontOnTextView(window.decorView, R.id.tvTitle, "Anivers.otf")
        val ivMenu = findViewById<View>(R.id.ivMenu) as ImageView?
        ivMenu?.visibility = View.GONE
        // A link intent shows only its page, which handleIntent has already queued.
        if (articleUrl != null) return
        // Filtrar por id de artículo
        val id = articleId?.toLongOrNull()
        // Covers a missing id and any text that is not a whole number, such as "12a"; with nothing
        // to show, the activity closes.
        if (id == null) {
            finish()
            return
        }

        // The id is a parsed Long, so only digits reach this filter; articles whose visible is not
        // 1 count as missing.
        val where = "a.articulo=$id and a.visible=1"
        val articulos = Article.getArticlesByWhere(where)

        if (articulos.size == 0) {
            finish()
            return
        }

        val articulo = articulos[0]
        val cat = Category.findFirst("categoria=" + articulo.categoryId)
        val tv = findViewById<View>(R.id.tvTitle) as TextView
        // The header prefers the category name and falls back to the article's own name when no
        // category has that id; fromHtml turns any markup in either into styled text.
        tv.text = Html.fromHtml(if (cat != null) cat.name else articulo.name)

        // A plain id shows the article fragment with the menu and back controls made visible.
        ivMenu?.visibility = View.VISIBLE
        rlBack?.visibility = View.VISIBLE


        val articleFragment = ArticleFragment.newInstance(articulo)
        val ft = supportFragmentManager.beginTransaction()
        // replace leaves the article as the only fragment in the frame and off the back stack, so
        // back closes the activity.
        ft.replace(R.id.frameLayout, articleFragment)
        ft.commit()
    }

    //------------------------------------------------

    fun handleIntent() {
        val intent = intent
        val data = intent.data

        if (data != null && data.scheme!!.startsWith(AppUtils.getLinkTag())) {
            val myUrl = data.toString()
            // Link format: <link tag>:<article name>:<rest of the url>; the rest keeps its own colons
            // (a port), so the split stops at three fields.
            val myUrlSplit: Array<String> = myUrl.split(":", limit = 3).toTypedArray()
            // The second colon-separated field is the name of the article whose description holds
            // the link; it becomes the page title.
            this.articleId = myUrlSplit[1]
            val srcUrl = (myUrlSplit[0] + ":" + myUrlSplit[2]).replace(AppUtils.getLinkTag() + ":", "http://")
            articleUrl = srcUrl
            // The commit runs after onCreate, so the layout exists when the page is added;
            // showArticle then shows nothing else.
            openUrl(srcUrl, articleId)
        } else if (data != null && data.lastPathSegment == null) {
            // An opaque URI such as scheme:123 has no path, so lastPathSegment is null and 123
            // becomes the id; hierarchical URIs set nothing.
            articleId = data.encodedSchemeSpecificPart
        }
    }

    fun openUrl(srcUrl: String?, titulo: String?) {
        // A URL containing .pdf anywhere, in any case, goes to an external viewer instead of the
        // in-app page.
        if (srcUrl!!.lowercase(Locale.getDefault()).contains(".pdf")) {
            val myIntent = Intent(Intent.ACTION_VIEW, Uri.parse(srcUrl))
            startActivity(myIntent)
        } else {
            val fragment = WebFragment.newInstanceWithTitle(srcUrl, titulo)
            val ft = supportFragmentManager.beginTransaction()
            // add stacks the page over the frame's content, and the back-stack entry lets back
            // remove it before leaving the activity.
            ft.add(R.id.frameLayout, fragment)
            ft.addToBackStack("FramentWebview")
            ft.commit()
        }
    }

    /**
     * A positive image id shows the back control with that drawable; zero or below makes it
     * INVISIBLE, keeping its space. A null or empty title is hidden the same way.
     */
    fun setHeader(idImagen: Int, titulo: String?, showMenu: Boolean) {
        val rlBack = findViewById<View>(R.id.rlBack) as RelativeLayout
        rlBack.visibility = if (idImagen > 0) View.VISIBLE else View.INVISIBLE
        if (idImagen > 0) {
            val ivBack = findViewById<View>(R.id.ivBack) as ImageView
            ivBack.setImageResource(idImagen)
        }

        if (TextUtils.isEmpty(titulo)) {
            val tv = findViewById<View>(R.id.tvTitle) as TextView
            tv.visibility = View.INVISIBLE
        } else {
            val tv = findViewById<View>(R.id.tvTitle) as TextView
            tv.text = Html.fromHtml(titulo)
            tv.visibility = View.VISIBLE
        }

        val btnMenu = findViewById<View>(R.id.ivMenu) as ImageView
        btnMenu.visibility = if (showMenu) View.VISIBLE else View.INVISIBLE
    }

    //------------------------------------------------

    override fun onClick(v: View) {
        if (v.id == R.id.rlBack) {
            goBack()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ThemeUtils.lockPortraitIfOnly(this)

        setTranslucentStatus()

        // Must come before showArticle, which depends on articleId and articleUrl.
        handleIntent()

        showArticle()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes the intent property return this new intent for handleIntent; showArticle
        // does not run again, so only a link changes what is shown.
        setIntent(intent)
        handleIntent()
    }
}
