/*
 * Builds the guide's about screen: a ViewPager of the guide's images with one dot indicator per
 * image, the name, slogan and description, and a row of contact buttons whose visibility GuideInfo
 * decides. initContent loads the images into items first, because the indicators, the pager
 * adapter and the share and gallery actions all read that list. Every button routes through
 * onClick, which dispatches on the view id to a helper that opens a dialer, mail, web page, map,
 * booking page, gallery or share chooser. Page changes flow through onPageSelected to repaint the
 * dots.
 */
package com.dravedex.guias.alpelupe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import com.dravedex.guias.alpelupe.download.AppUrls;
import com.dravedex.guias.alpelupe.api.dto.ArticleImage;
import com.dravedex.guias.alpelupe.api.dto.GuideInfo;
import com.dravedex.guias.alpelupe.model.Refreshable;
import com.dravedex.guias.alpelupe.util.ConnectivityUtils;
import com.dravedex.guias.alpelupe.util.DisplayUtils;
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
import java.util.List;

import org.sufficientlysecure.htmltextview.HtmlTextView;

/**
 * The Nosotros fragment
 */
public class NosotrosFragment extends BaseFragment implements Refreshable, View.OnClickListener, ViewPager.OnPageChangeListener {

	/**
	 * The ViewPager that shows the guide's images.
	 */
	private ViewPager viewPager;
	/**
	 * One dot per entry of items; each button's id equals its index, which updateIndicators
	 * compares with the selected page.
	 */
	private ArrayList<Button> buttons;
	private ArrayList<ArticleImage> items;

	/**
	 * Each dot is 8dp square with 5dp on the left and right, and all of them share one
	 * LayoutParams; the first dot starts white to match page 0.
	 */
	private void createIndicatorButtons() {
		buttons = new ArrayList<Button>();
		LinearLayout parent = (LinearLayout) rootView.findViewById(R.id.llBotones);
		int size = DisplayUtils.dpToPx(activity, 8);
		int margin = DisplayUtils.dpToPx(activity, 5);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
		params.setMargins(margin, 0, margin, 0);
		for (int i = 0; i < items.size(); i++) {
			Button button = new Button(activity);
			button.setId(i);
			button.setLayoutParams(params);
			button.setBackgroundResource(i == 0 ? R.drawable.shape_circle_white : R.drawable.shape_circle_trans);
			parent.addView(button);
			buttons.add(button);
		}
	}

	/**
	 * Exactly one dot turns white: for position 2 only the button with id 2 matches, and every
	 * other dot gets the transparent circle.
	 */
	private void updateIndicators(int position) {
		for (Button button : buttons) {
			button.setBackgroundResource(button.getId() == position 
					? R.drawable.shape_circle_white : R.drawable.shape_circle_trans);
		}
	}

	private void shareCurrentImage() {
		// Shares whichever image the pager shows; with no images, items.get throws
		// IndexOutOfBoundsException.
		share(activity, items.get(viewPager.getCurrentItem()).getImageUrl());
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1 at end of stream. Both streams are closed
	 * in finally even when a read or write throws, and the exception then propagates to share.
	 */
	private static void copyFile(File src, File dst) throws IOException
	{
	    InputStream in = null;
	    OutputStream out = null;
	    try
	    {
	        in = new FileInputStream(src);
	        out = new FileOutputStream(dst);

	        // Transfer bytes from in to out
	        final byte[] buf = new byte[1024];
	        int len;
	        while ((len = in.read(buf)) > 0)
	        {
	            out.write(buf, 0, len);
	        }
	    }
	    finally
	    {
	        if (in != null)
	        {
	            in.close();
	        }
	        if (out != null)
	        {
	            out.close();
	        }
	    }
	}

	private void openBooking() {
        GuideInfo guideInfo = GuideInfo.getInstance();
        String webUrl = guideInfo.directBooking;
        // Only URLs ending in .pdf, in any letter case, go to an outside viewer. Everything else,
        // including a null URL, opens in a WebFragment stacked over frameLayout, so Back returns
        // here; WebFragment turns a null url argument into an empty string.
        if (webUrl != null && webUrl.toLowerCase().endsWith(".pdf")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(webUrl));
            startActivity(intent);
        } else {
            Fragment fragment = WebFragment.newInstance(webUrl);
            FragmentTransaction t = getActivity().getSupportFragmentManager().beginTransaction();
            t.add(R.id.frameLayout, fragment);
            t.addToBackStack("FramentWebview");
            t.commit();
        }
	}

	private void sendEmail() {
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse("mailto:" + GuideInfo.getInstance().email));
		startActivity(intent);
	}

	private void openFacebook() {
		GuideInfo guideInfo = GuideInfo.getInstance();

		Uri uri;
		String fbLink = "fb://facewebmodal/f?href=" + guideInfo.facebook;
		try {
			// getPackageInfo throws NameNotFoundException when the package is absent, which sends
			// control to the catch branch.
			activity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
			// facebook app is installed, open the page in it
			uri = Uri.parse(fbLink);
		} catch (Exception e) {
			// facebook app is not installed, use the plain link
			uri = Uri.parse(guideInfo.facebook);
		}

		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	private void openGoogleMaps() {
		String place = GuideInfo.getInstance().gmapsUrl;
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(place));
		// The intent is started only when at least one activity can handle it; otherwise the tap
		// does nothing. callPhone, openTripadvisor and openWeb use the same check.
		List<ResolveInfo> activities = activity.getPackageManager().queryIntentActivities(intent, 0);
		boolean isIntentSafe = activities.size() > 0;

		if (isIntentSafe) {
			startActivity(intent);
		}
	}

	private void openGallery() {
		Intent i = ActivityFoto.Companion.newIntent(activity, items, 0, 0);
		startActivity(i);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	private void callPhone() {
		// ACTION_DIAL puts the number into the dialer without placing the call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + GuideInfo.getInstance().phone));
		List<ResolveInfo> activities = activity.getPackageManager().queryIntentActivities(intent, 0);
		boolean isIntentSafe = activities.size() > 0;
		if (isIntentSafe) {
			startActivity(intent);
		}
	}

	/**
	 * Open the map fragment
	 */
	private void showMap() {
		Fragment fragment = MapFragment.newInstance(0L, true, null, false, null, null, true, false,
				true, false);
		FragmentTransaction t = activity.getSupportFragmentManager().beginTransaction();
		t.add(R.id.frameLayout, fragment);
		t.addToBackStack("FragmentMapa");
		t.commit();
	}

	private void openMunicipalitiesMap() {
		mainActivity.openZoneSelector();
	}

	/**
	 * Returns a new instance of this fragment.
	 */
	public static Fragment newInstance() {
		return new NosotrosFragment();
	}

	public static void share(Activity activity, String url) {
		GuideInfo guideInfo = GuideInfo.getInstance();
		File file = null;
		try {
			// Only an image already in the image loader's disk cache can be attached. It is copied
			// to the app's external files directory as the guide name plus .jpg, so each share
			// overwrites the same file.
			File cachedFile = DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache());
			if (cachedFile != null) {
				File storage = activity.getExternalFilesDir(null);
				if (storage != null) {
					file = new File(storage.getAbsolutePath() + File.separator + guideInfo.name + ".jpg");
					file.createNewFile();
					copyFile(cachedFile, file);
				}
			}
		}catch (IOException e){
			e.printStackTrace();
			// Any copy failure falls back to a text-only share.
			file = null;
		}

		// The text goes from HTML description to plain text, has URLs stripped and the label
		// Fuente: removed, and is then trimmed; an empty description yields an empty string.
		CharSequence txt = "";
		if (!TextUtils.isEmpty(guideInfo.description)) {
			txt = Html.fromHtml(guideInfo.description);
		}
		String text = HtmlUtils.removeUrls(txt.toString());
		text = text.replace("Fuente:", "").trim();

		String format = activity.getString(R.string.nosotros_share_text);
		String guideUrl = AppUrls.getShareUrl(activity);
		// Defaults to 0 when the preference was never stored.
		long placeId = PreferenceUtils.getLong("lugar.id", 0L);
		Intent i = new Intent();
		i.setAction(Intent.ACTION_SEND);
		i.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.nosotros_share_subject));
		// The format receives four arguments in this order: name, cleaned text, share URL and
		// place id.
		i.putExtra(Intent.EXTRA_TEXT, String.format(format, guideInfo.name, text, guideUrl, placeId));

		String type;
		// An image is attached only when file is non-null. Its content URI comes from a
		// FileProvider whose authority is the package name plus .provider, which the manifest must
		// declare.
		if (file != null){
			// Share the copied image through the app's FileProvider
			Uri uri = FileProvider.getUriForFile(activity,
					activity.getApplicationContext().getPackageName()+".provider", file);
			i.putExtra(Intent.EXTRA_STREAM, uri);
			// Let the receiving app read the shared file
			i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			type = "image/jpg";
		}else {
			type = "text/plain";
		}
		i.setType(type);
		activity.startActivity(Intent.createChooser(
				i, activity.getResources().getString(R.string.nosotros_share_select)));
	}

	private void openTripadvisor() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(GuideInfo.getInstance().tripAdvisor));
		List<ResolveInfo> activities = activity.getPackageManager().queryIntentActivities(intent, 0);
		boolean isIntentSafe = activities.size() > 0;
		if (isIntentSafe) {
			startActivity(intent);
		}
	}

	private void openWeb() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(GuideInfo.getInstance().website));
		List<ResolveInfo> activities = activity.getPackageManager().queryIntentActivities(intent, 0);
		boolean isIntentSafe = activities.size() > 0;
		if (isIntentSafe) {
			startActivity(intent);
		}
	}

	private void openWhatsapp() {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + GuideInfo.getInstance().whatsapp));
		// setPackage limits the intent to that one app, and the smsto URI carries the guide's
		// number.
		intent.setPackage("com.whatsapp");
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// Each case matches a view wired in initContent; ids with no case are ignored.
		switch (v.getId()) {
		case R.id.bCompartir: {
			shareCurrentImage();
			break;
		}
		case R.id.bImagenes: {
			openGallery();
			break;
		}

		case R.id.bLlamar: {
			callPhone();
			break;
		}

		case R.id.bMapa: {
			openMapIfPermitted();
			break;
		}

		case R.id.bMapaMunicipios: {
			openMunicipalitiesMap();
		} break;

		case R.id.ibWhatsapp:
			openWhatsapp();
			break;

		case R.id.ibEmail:
			sendEmail();
			break;

		case R.id.ibWeb:
			openWeb();
			break;
		case R.id.ibTripadvisor:
			openTripadvisor();
			break;
		case R.id.ibFacebook:
			openFacebook();
			break;
		case R.id.ibGMaps:
			openGoogleMaps();
			break;

		case R.id.rlBooking:
			openBooking();
			break;
		}
	}

	@Override
	public void onPageSelected(int position) {
		updateIndicators(position);
	}

	/**
	 * Pager adapter that shows one image per page.
	 */
	public class ImagePagerAdapter extends PagerAdapter {
		private Context context;

		public ImagePagerAdapter(Context ctx) {
			context = ctx;
		}

		@Override
		public int getCount() {
			// Reads the outer fragment's items, so the pager shows one page per image loaded in
			// initContent.
			return items.size();
		}

		@Override
		public Object instantiateItem(ViewGroup collection, int position) {
			LayoutInflater lf = LayoutInflater.from(context);
			// The item_image layout's root must be an ImageView, since the inflated view is cast
			// directly.
			View view = lf.inflate(R.layout.item_image, collection, false);
			ImageView iv = (ImageView) view;
			items.get(position).loadInto(iv);
			collection.addView(view);
			// The page view itself serves as the key object, which is why isViewFromObject
			// compares by identity.
			return view;
		}

		@Override
		public void destroyItem(ViewGroup collection, int position, Object view) {
			collection.removeView((View) view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return items.get(position).imageName;
		}
	}

	/**
	 * The map is opened only when Play services are available (1); any other result does nothing.
	 */
	public void openMapIfPermitted() {
		int playServicesResult = ConnectivityUtils.checkPlayServices(activity);
		if (playServicesResult == 1) {
			showMap();
		}
	}

	@Override
	protected void initContent() {
		// Loads the images before anything else because the indicators and the adapter both size
		// themselves from items.
		items = ArticleImage.queryImages("i.articulo=0");
		createIndicatorButtons();

		viewPager = (ViewPager ) rootView.findViewById(R.id.viewPager);

		// Keeps up to three pages on each side of the current one alive, so nearby images are not
		// rebuilt when swiping back.
		viewPager.setOffscreenPageLimit(3);
		ImagePagerAdapter mPagerAdapter = new ImagePagerAdapter(activity);
		viewPager.setAdapter(mPagerAdapter);
		viewPager.addOnPageChangeListener(this);

		GuideInfo guideInfo = GuideInfo.getInstance();
		guideInfo.setName(FontUtils.setFontOnTextView(rootView, R.id.tvNombre,
				"Anivers.otf"));
		guideInfo.setSlogan(FontUtils.setFontOnTextView(rootView, R.id.tvEslogan,
				"Anivers.otf"));

		View bLlamar = rootView.findViewById(R.id.bLlamar);
		if (bLlamar != null) {
			guideInfo.showPhoneButton(bLlamar).setOnClickListener(this);
		}
		View bMapa = rootView.findViewById(R.id.bMapa);

		// The map button is hidden only when both coordinates are zero; one nonzero coordinate
		// keeps it.
		if (guideInfo.latitude == 0 && guideInfo.longitude == 0) {
			bMapa.setVisibility(View.GONE);
		} else {
			bMapa.setOnClickListener(this);
		}

		rootView.findViewById(R.id.bImagenes).setOnClickListener(this);
		rootView.findViewById(R.id.bCompartir).setOnClickListener(this);


		rootView.findViewById(R.id.rlBottom).setVisibility(View.VISIBLE);

		HtmlTextView tvDescripcion = (HtmlTextView) rootView.findViewById(R.id.tvDescripcion);
		Typeface tf = FontUtils.loadFont(null, "Anivers.otf");
		tvDescripcion.setTypeface(tf);
		guideInfo.showDescription(tvDescripcion);

		// The final bottom bar visibility comes from hasContactInfo, overriding the earlier
		// VISIBLE.
		if (!guideInfo.hasContactInfo()) {
			rootView.findViewById(R.id.rlBottom).setVisibility(View.GONE);
		} else {
			rootView.findViewById(R.id.rlBottom).setVisibility(View.VISIBLE);
		}

        guideInfo.showIfSubbetica(rootView.findViewById(R.id.bMapaMunicipios)).setOnClickListener(this);


		guideInfo.showWhatsappButton(rootView.findViewById(R.id.ibWhatsapp)).setOnClickListener(this);
		guideInfo.showEmailButton(rootView.findViewById(R.id.ibEmail)).setOnClickListener(this);
		guideInfo.showWebButton(rootView.findViewById(R.id.ibWeb)).setOnClickListener(this);
		guideInfo.showFacebookButton(rootView.findViewById(R.id.ibFacebook)).setOnClickListener(this);
		guideInfo.showGmapsButton(rootView.findViewById(R.id.ibGMaps)).setOnClickListener(this);
		guideInfo.showTripAdvisorButton(rootView.findViewById(R.id.ibTripadvisor)).setOnClickListener(this);
		guideInfo.showBookingButton(rootView.findViewById(R.id.rlBooking)).setOnClickListener(this);
	}

	@Override
	public void refresh() {
		mainActivity.setTitleBar(R.drawable.ic_menu_back_nosotros,
                getString(R.string.main_nosotros), true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Assigned before delegating to BaseFragment.onCreateView, so the base class works with
		// this fragment's layout.
		layoutResId = R.layout.fragment_nosotros;
		return super.onCreateView(inflater, container, savedInstanceState);
	}
}
