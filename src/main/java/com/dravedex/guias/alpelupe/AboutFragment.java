/*
 * Builds the "about" screen from the data returned by AboutInfo.load(). onCreateView only picks
 * the layout and leaves the rest to BaseFragment. initContent fills in the version label and the
 * HTML description, binds each contact button to its AboutInfo value and registers this fragment
 * as its click listener. onClick sends each button to a private method that starts an external
 * intent. Each of those methods calls AboutInfo.load() again instead of keeping the instance read
 * in initContent.
 */
package com.dravedex.guias.alpelupe;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dravedex.guias.alpelupe.api.dto.AboutInfo;
import com.dravedex.guias.alpelupe.model.Refreshable;
import com.dravedex.guias.alpelupe.util.AppUtils;
import com.dravedex.guias.alpelupe.util.FontUtils;
import com.dravedex.guias.murciaenfamilia.R;

import org.sufficientlysecure.htmltextview.HtmlTextView;

public class AboutFragment extends BaseFragment implements Refreshable, View.OnClickListener {

	public static Fragment newInstance() {
		return new AboutFragment();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// layoutResId has to be assigned before delegating, because the base class's onCreateView
		// is what receives it.
		layoutResId = R.layout.fragment_acercade;
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void refresh() {
		// The third argument is true here, as it is for every other setTitleBar call in these
		// screens that uses this back icon.
		mainActivity.setTitleBar(R.drawable.ic_menu_back_nosotros, getString(R.string.main_acercade), true);
	}

	@Override
	protected void initContent() {
		((TextView)rootView.findViewById(R.id.tvVersion)).setText("v" + AppUtils.getVersionName());
		
		AboutInfo about = AboutInfo.load();
		
		HtmlTextView tvDescripcion = (HtmlTextView) rootView.findViewById(R.id.tvDescripcion);
		tvDescripcion.setTypeface(FontUtils.loadFont(null, "Anivers.otf"));
		about.bindText(tvDescripcion);

        // Each bind call takes the button view and returns the view that gets this fragment as its
        // listener.
        about.bindPhone(rootView.findViewById(R.id.bLlamar)).setOnClickListener(this);
        about.bindWhatsapp(rootView.findViewById(R.id.ibWhatsapp)).setOnClickListener(this);
        about.bindEmail(rootView.findViewById(R.id.ibEmail)).setOnClickListener(this);
        about.bindWebsite(rootView.findViewById(R.id.ibWeb)).setOnClickListener(this);
        about.bindFacebook(rootView.findViewById(R.id.ibFacebook)).setOnClickListener(this);
        about.hide(rootView.findViewById(R.id.ibGMaps)).setOnClickListener(this);
        about.bindTripadvisor(rootView.findViewById(R.id.ibTripadvisor)).setOnClickListener(this);
	}

	// *******************
	// * Event Listeners *
	// *******************
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.bLlamar:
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
		case R.id.ibTripadvisor:
            openTripadvisor();
			break;
		}
	}
	
	// *******************
	// * Private Methods *
	// *******************

	private void openWhatsapp() {
		// The "smsto:" URI is limited to the WhatsApp package, so only that app can take the
		// intent.
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+AboutInfo.load().whatsapp));
		sendIntent.setPackage("com.whatsapp");
	    startActivity(sendIntent);
	}

	private void sendEmail() {
	    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + AboutInfo.load().email));
	    startActivity(intent);		
	}
	
	private void openWeb() {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AboutInfo.load().website));
		// The intent starts only when at least one activity resolves it, so there is no
		// ActivityNotFoundException. When nothing resolves, the tap does nothing.
		if (activity.getPackageManager().queryIntentActivities(intent, 0).size() > 0)
		{
	        startActivity(intent);
		}
	}

	private void callPhone() {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + AboutInfo.load().phone));
		if (activity.getPackageManager().queryIntentActivities(intent, 0).size() > 0)
		{
			startActivity(intent);
		}
	}
	
	private void openFacebook() {
		Uri uri = null;
	    try {
	        // getPackageInfo throws when the Facebook app is not installed. In that case the catch
	        // falls back to opening the plain page URL.
	        activity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
	        uri = Uri.parse("fb://facewebmodal/f?href=" + AboutInfo.load().facebook);
	    } 
	    catch (final Exception e) {
	        uri = Uri.parse(AboutInfo.load().facebook);
	    }
	    startActivity(new Intent(Intent.ACTION_VIEW, uri));		
	}
	
	private void openTripadvisor() {
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AboutInfo.load().tripadvisor));
		if (activity.getPackageManager().queryIntentActivities(intent, 0).size() > 0)
		{
	        startActivity(intent);
		}
	}
}
