/*
 * Shows the detail screen for one Article. newInstance stores the article as JSON in the
 * arguments, and onCreate parses it back. onCreateView binds the texts and uses the Article's
 * setVisibilityBy methods to decide which action views are shown, with this fragment as the
 * listener for all of them. onResume sets the header and loads a random article image, and
 * shareArticle later looks for that image in the loader's disk cache. Map, route, web, booking and
 * code-sticker screens are added on top inside R.id.frameLayout with a back-stack entry. Calls,
 * mail, WhatsApp, Facebook, Tripadvisor, maps and PDFs go out as external intents.
 */
package com.dravedex.guias.alpelupe;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import com.dravedex.guias.alpelupe.download.AppUrls;
import com.dravedex.guias.alpelupe.api.dto.Article;
import com.dravedex.guias.alpelupe.api.dto.ArticleImage;
import com.dravedex.guias.alpelupe.api.dto.Category;
import com.dravedex.guias.alpelupe.util.ConnectivityUtils;
import com.dravedex.guias.alpelupe.util.FontUtils;
import com.dravedex.guias.alpelupe.util.HtmlUtils;
import com.dravedex.guias.alpelupe.util.PreferenceUtils;
import com.dravedex.guias.murciaenfamilia.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.sufficientlysecure.htmltextview.HtmlTextView;

/**
 * A Fragment representing an article with details
 */
public class ArticleFragment extends Fragment implements View.OnClickListener {

	// ***********************
	// * Private Vars *
	// ***********************
	
	private Article article;
	/**
	 * All images of the article, queried in onCreateView and handed to the photo activity.
	 */
	private ArrayList<ArticleImage> images;
	/**
	 * The host activity when it is an ActivityArticulo, otherwise null, so header updates are
	 * skipped.
	 */
	private ActivityArticulo articleActivity;
	private ImageView articleImageView;
	/**
	 * The image chosen in onResume. shareArticle looks for its cached file to attach it.
	 */
	private ArticleImage articleImage;
	/**
	 * The "link" argument, kept so that onResume can open it again.
	 */
	private String link;
	private HtmlTextView description;
	private View rootView;
	private LinearLayout actionsLayout;


	// ************************
	// * FACTORY: newInstance *
	// ************************
	
	public static Fragment newInstance(Article article) {
	    ArticleFragment fragment = new ArticleFragment();
	    Bundle args = new Bundle();
	    // The article travels as a JSON string in the arguments so it survives fragment
	    // recreation; onCreate parses it back with the same serializer.
	    args.putString("articulo", new Gson().toJson(article));
	    fragment.setArguments(args);
	    return fragment;
	}

	// **************************
	// * OVERRIDE: INITIALIZERS *
	// **************************
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// newInstance sets only "articulo". A "link" argument appears only when a caller adds it
		// to the arguments itself.
		article = new Gson().fromJson(getArguments().getString("articulo"), Article.class);
		String linkArg = getArguments().getString("link");
		if(getActivity() instanceof ActivityArticulo) articleActivity = (ActivityArticulo) this.getActivity();
		// A non-empty link opens straight away and again on each resume through onResume.
		if(linkArg != null && !linkArg.isEmpty()) {
			this.link = linkArg;
			openLink(linkArg);
		}
	}

	// ****************************
	// * OVERRIDE: LIFE CYCLE MAP *
	// ****************************
	
	@Override
	public void onResume() {
		super.onResume();
		// The header uses the name of the article's category. It is left untouched when the
		// category is missing or the host is not an ActivityArticulo.
		Category category = Category.findFirst("categoria=" + article.categoryId);
		if(category != null && this.articleActivity != null) this.articleActivity.setHeader(R.drawable.ic_menu_back_nosotros, category.name, true);
		// Uses the same "i.articulo=<id>" filter as the image list, but keeps a single random
		// image both in the view and in articleImage.
		articleImage = ArticleImage.loadRandomImage(articleImageView, "i.articulo=" + article.id);
		

		if(link != null) {
			openLink(link);
		}

	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// article is parsed in onCreate, which runs after onAttach on first creation, so the title is
		// set here only when the fragment is attached again.
		if(article != null) {
			Category category = Category.findFirst("categoria=" + article.categoryId);
			Spanned title = Html.fromHtml(category != null ? category.name : article.name);
			getActivity().setTitle(title);
		}
	}
	
	// *******************************
	// * OVERRIDE: LAYOUT PROCESSORS *
	// *******************************
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_articulo, container, false);

		// A null or empty result hides the images button further down. Otherwise the button opens
		// the gallery.
		images = ArticleImage.queryImages("i.articulo=" + article.id);
		actionsLayout = (LinearLayout)rootView.findViewById(R.id.rlArticleActions);
		articleImageView = (ImageView) rootView.findViewById(R.id.iv);
		article.bindName(FontUtils.setFontOnTextView(rootView, R.id.tvNombre, "Anivers.otf"));
		View code = rootView.findViewById(R.id.ivCode);
		code.setOnClickListener(this);
		// The discount text, the code image and the code text are bound together. The code image
		// is also the tap target that opens the sticker screen.
		article.bindDiscount(FontUtils.setFontOnTextView(rootView, R.id.tvDiscount, "Anivers.otf"), null, code, FontUtils.setFontOnTextView(rootView, R.id.tvCode, "Anivers.otf"));
		article.setVisibilityByGpx(rootView.findViewById(R.id.rlRouteGo), rootView.findViewById(R.id.bMapa))
		.setOnClickListener(this);
		article.setVisibilityByReservation(rootView.findViewById(R.id.rlBooking))
		.setOnClickListener(this);
		article.setVisibilityByAppCode(rootView.findViewById(R.id.rlApp))
		.setOnClickListener(this);
		if(!article.hasPhone()) {
			rootView.findViewById(R.id.bLlamarTop).setVisibility(View.GONE);
			rootView.findViewById(R.id.bLlamar).setVisibility(View.GONE);
		}
		ImageButton bFavorito = ((ImageButton)rootView.findViewById(R.id.bFavorito));
		bFavorito.setImageResource(article.favorite ? R.drawable.im_verde_favorito_si : R.drawable.im_verde_favorito_no);
		bFavorito.setOnClickListener(this);
		// A location of (0,0) counts as no location. In that case the map button gets no listener
		// here.
		if(article.latitude != 0 || article.longitude != 0) rootView.findViewById(R.id.bMapa).setOnClickListener(this);
		if((images == null || images.size() == 0)) {
			rootView.findViewById(R.id.bImagenes).setVisibility(View.GONE);
		}	
		else rootView.findViewById(R.id.bImagenes).setOnClickListener(this);
		rootView.findViewById(R.id.bCompartir).setOnClickListener(this);
		rootView.findViewById(R.id.bLlamar).setOnClickListener(this);
		rootView.findViewById(R.id.bLlamarTop).setOnClickListener(this);
		ViewPager pager = (ViewPager) rootView.findViewById(R.id.pager);
		description = (HtmlTextView) rootView.findViewById(R.id.tvDescripcion);
		description.setTypeface(FontUtils.loadFont(null, "Anivers.otf"));
		description.setTextColor(Color.BLACK);
		// This visibility is provisional, because setVisibilityByAnyContact sets rlBottom again
		// once all the contact buttons are bound.
		rootView.findViewById(R.id.rlBottom).setVisibility(View.VISIBLE);
		description.bringToFront();
		article.bindSecondaryDescription(description);
		// This hides bLlamar even when the article has a phone, which leaves bLlamarTop as the
		// only call button.
		rootView.findViewById(R.id.bLlamar).setVisibility(View.GONE);
		article.setVisibilityByWhatsapp(rootView.findViewById(R.id.ibWhatsapp))
		.setOnClickListener(this);
		article.setVisibilityByEmail(rootView.findViewById(R.id.ibEmail))
		.setOnClickListener(this);
		article.setVisibilityByWebsite(rootView.findViewById(R.id.ibWeb))
		.setOnClickListener(this);
		article.setVisibilityByFacebook(rootView.findViewById(R.id.ibFacebook))
		.setOnClickListener(this);
		article.setVisibilityByTripadvisor(rootView.findViewById(R.id.ibTripadvisor))
		.setOnClickListener(this);
		article.setVisibilityByAnyContact(rootView.findViewById(R.id.rlBottom));
		article.setVisibilityByGmaps(rootView.findViewById(R.id.ibGMaps))
		.setOnClickListener(this);
		
		return rootView;
	}

	// **********************
	// * OVERRIDE: BUTTONS *
	// **********************
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.bCompartir:
			share();
			break;
		case R.id.bFavorito:
			toggleFavorite();
			break;
		case R.id.bImagenes:
			openImages();
			break;
		case R.id.bMapa:{
			this.onMapClick();
			break;
		}
		case R.id.rlRouteGo:{
			this.onRouteClick();
			break;
		}
		case R.id.bLlamar:
		case R.id.bLlamarTop:
			callPhone();
			break;
		case R.id.ibWhatsapp:
			openWhatsapp();
			break;
		case R.id.ibEmail:
			sendEmail();
			break;
		case R.id.ibWeb:
			openWeb();
			break;
		case R.id.ibFacebook:
			openFacebook();
			break;
		case R.id.ibGMaps:
			openGoogleMaps();
			break;
		case R.id.ibTripadvisor:
			openTripadvisor();
			break;
		case R.id.rlBooking:
			openBooking();
			break;
		case R.id.rlApp:
			openApp();
			break;
		case R.id.ivCode:
			openStickerCode();
			break;
		default:
			break;
		}
	}

	private void openStickerCode() {
		// The sticker screen is added over the current content rather than replacing it, so Back
		// returns to this article.
		Fragment fragment = CodeStickerFragment.newInstance(article.discount);
		FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
		fragmentTransaction.add(R.id.frameLayout, fragment);
		fragmentTransaction.addToBackStack("FragmentCodeSticker");
		fragmentTransaction.commit();
	}

	// *******************
	// * Private Methods *
	// *******************

	private void openWhatsapp() {
		// The link is opened as a VIEW intent, so any app that handles the URL can receive it.
		String url = "https://api.whatsapp.com/send?phone=" + "    " + article.whatsapp;
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
	}

	private void sendEmail() {
	    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + article.email));
	    startActivity(intent);		
	}
	
	private void openWeb() {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(article.website));
		// Same resolve check as callPhone, openGoogleMaps and openTripadvisor: the intent starts
		// only if some activity can handle it.
		if (getActivity().getPackageManager().queryIntentActivities(intent, 0).size() > 0)
		{
	        startActivity(intent);
		}
	}

	private void callPhone() {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + article.phone));
		if (getActivity().getPackageManager().queryIntentActivities(intent, 0).size() > 0)
		{
	        startActivity(intent);
		}
	}
	
	private void openFacebook() {
		Uri uri = null;
	    try {
	        getActivity().getPackageManager().getPackageInfo("com.facebook.katana", 0);
	        uri = Uri.parse("fb://facewebmodal/f?href=" + article.facebook);
	    } 
	    catch (final Exception e) {
	        uri = Uri.parse(article.facebook);
	    }
	    startActivity(new Intent(Intent.ACTION_VIEW, uri));		
	}
	
	private void openGoogleMaps() {
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(article.gmapsUrl));
		if (getActivity().getPackageManager().queryIntentActivities(intent, 0).size() > 0)
		{
	        startActivity(intent);
		}
	}
	
	private void openTripadvisor() {
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(article.tripadvisorUrl));
		if (getActivity().getPackageManager().queryIntentActivities(intent, 0).size() > 0)
		{
	        startActivity(intent);
		}
	}
	
	private void toggleFavorite() {
		// Only the favourite button is passed. Its first image was chosen in onCreateView from
		// article.favorite.
		article.toggleFavorite(null, null, ((ImageButton)rootView.findViewById(R.id.bFavorito)));
		
	}

	public void onRouteClick() {
		// Opens only when Play services are available (1); any other result makes the tap do nothing.
		if(ConnectivityUtils.checkPlayServices(getActivity()) == 1) showRoute();
	}

	public void onMapClick() {
		if(ConnectivityUtils.checkPlayServices(getActivity()) == 1) showMapFragment();
	}
	
	private void share() {
		shareArticle();
	}

	private void openImages() {
		// Passes the full image list queried in onCreateView.
		startActivity(ActivityFoto.Companion.newIntent(getActivity(), this.images, 0, 1));
	}

	private void shareArticle() {
		File articleFile = null;
        // Only an image that is already in the loader's disk cache is attached. It is copied into
        // the app's external files directory as "<article name>.jpg" so that FileProvider can
        // expose it, and an IOException is only logged.
        if(this.articleImage != null) {
            try {
                File cacheFile = DiskCacheUtils.findInCache(this.articleImage.getArticleUrl(), ImageLoader.getInstance().getDiskCache());
                if(cacheFile != null) {
                    File sdCard = getActivity().getExternalFilesDir(null);
                    if(sdCard != null) {
                        articleFile = new File(sdCard.getAbsolutePath() + File.separator + article.name + ".jpg");
                        articleFile.createNewFile();
                        copyFile(cacheFile, articleFile);
                    }
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }

        // An empty secondary description gives an empty message. Otherwise the HTML is reduced to
        // plain text, its URLs are removed, and every "Fuente:" label is deleted before trimming.
        CharSequence htmlMessage = !TextUtils.isEmpty(article.secondaryDescription) ? Html.fromHtml(article.secondaryDescription) : "";
        CharSequence s = HtmlUtils.removeUrls(htmlMessage.toString());
        String tempmessage = s.toString().replace("Fuente:", "").trim();

		Intent share = new Intent();
		   share.setAction(Intent.ACTION_SEND);
		   share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.articulo_share_subject));
        // The format arguments are the article name rendered from HTML, the cleaned description,
        // the share URL and the stored "lugar.id", which defaults to 0.
        share.putExtra(Intent.EXTRA_TEXT,
                String.format(getString(R.string.articulo_share_text),
                        android.text.Html.fromHtml(article.name),
                        tempmessage,
                        AppUrls.getShareUrl(getContext()),
                        PreferenceUtils.getLong("lugar.id", 0L)));

		   String contentType = "text/plain";
		   // When a copy was made, the file is shared through the "<package>.provider" authority
		   // with read permission granted, and the type changes from text/plain to image/jpg.
		   if (articleFile != null) {
               Uri fileUri = FileProvider.getUriForFile(getContext(),
                       getContext().getApplicationContext().getPackageName() + ".provider", articleFile);
			   share.putExtra(Intent.EXTRA_STREAM, fileUri);
			   share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			   contentType = "image/jpg";
		   }
		   share.setType(contentType);
		   startActivity(Intent.createChooser(share, getResources().getString(
                   R.string.articulo_share_select)));
	}
	
	private void copyFile(File from, File to) throws IOException
	{
	    InputStream in = null;
	    OutputStream out = null;

	    try
	    {
	        in = new FileInputStream(from);
	        out = new FileOutputStream(to);
	        byte[] buffer = new byte[1024];
	        int len;
	        // Copies in 1024-byte chunks until read returns -1 at the end of the file.
	        while((len = in.read(buffer)) > 0)
	            out.write(buffer, 0, len);
	    }
	    finally {
	        // The finally block closes whichever streams were opened, even when the copy throws.
	        if (in != null) in.close();
	        if (out != null) out.close();
	    }
	}
	
	private void showMapFragment() {
		// Clears the title in either known host type. Any other host keeps its current title.
		if(this.getActivity() != null) {
			if(getActivity() instanceof ActivityMain) {
				((ActivityMain)this.getActivity()).setTitleBar(R.drawable.ic_menu_back_nosotros, "", true);
			}
			else if(getActivity() instanceof ActivityArticulo) {
				((ActivityArticulo)this.getActivity()).setHeader(R.drawable.ic_menu_back_nosotros, "", true);
			}
		}
		
		// The two trailing booleans differ from showRoute, choosing the map mode versus the route
		// mode.
		Fragment fragment = MapFragment.newInstance(article.id, false, null, false, null, null, true, false, true, false);
		FragmentTransaction fTransaction = getActivity().getSupportFragmentManager().beginTransaction();
		
		fTransaction.add(R.id.frameLayout, fragment);
		fTransaction.addToBackStack("FragmentMapa");
		fTransaction.commit();
	}

	private void showRoute() {
		// Same arguments as showMapFragment except the last two, which select the route mode.
		Fragment fragment = MapFragment.newInstance(article.id, false, null, false, null, null, true, false, false, true);
		FragmentTransaction fTransaction = getActivity().getSupportFragmentManager().beginTransaction();
		
		fTransaction.add(R.id.frameLayout, fragment);
		fTransaction.addToBackStack("FragmentMapa");
		fTransaction.commit();
	}
	/**
	 * The header is cleared first. A link ending in ".pdf", in any case (for example "Carta.PDF"),
	 * goes to an external viewer, and every other link opens in a WebFragment stacked over this
	 * one.
	 */
	private void openLink(String link) {
		if(this.articleActivity != null) this.articleActivity.setHeader(R.drawable.ic_menu_back_nosotros, "", true);
		if(link.toLowerCase().endsWith(".pdf")) {
			final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		    startActivity(intent);
		}
		else {
			Fragment fragment = WebFragment.newInstance(link);
			FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
			fragmentTransaction.add(R.id.frameLayout, fragment);
			fragmentTransaction.addToBackStack("FramentWebview");
			fragmentTransaction.commit();
		}
		
	}

	private void openBooking() {
		// Going through openLink means a PDF reservation link opens externally and any other
		// reservation link opens in the in-app web view.
		openLink(article.directReservation);

	}

	private void openApp() {
		// Inside ActivityMain the back stack is cleared before the QR activity starts with the app
		// code in "APP_CODE".
		if(this.getActivity() instanceof ActivityMain)((ActivityMain)this.getActivity()).clearBackStack();
		Intent intent = new Intent(getContext(), QrCodeActivity.class);
		intent.putExtra("APP_CODE", article.appCode);
		startActivity(intent);
	}
}
