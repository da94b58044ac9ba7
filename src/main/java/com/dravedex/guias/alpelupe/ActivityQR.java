/*
 * Lets the user enter or pick a guide code, turns it into a request URL and, once the server
 * answers, stores that guide's content and opens the main screen. requestAppData builds the URL
 * from AppUrls, checks its host, path and numeric id, and hands a QrRequest to a new
 * QrRequestHandler. On success that handler saves the id and encrypted code to preferences, saves
 * every downloaded content set and clears the image caches. The fields requestHandler, url,
 * lastUrl, appId and qrRequest are shared between requestAppData and the handler callbacks. A
 * separate info path fetches about-info through InfoRequestHandler and opens the main screen with
 * the "acercade" extra.
 */
package com.dravedex.guias.alpelupe;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dravedex.guias.alpelupe.download.AppUrls;
import com.dravedex.guias.alpelupe.api.dto.AboutInfo;
import com.dravedex.guias.alpelupe.api.dto.AccommodationType;
import com.dravedex.guias.alpelupe.api.dto.ApiError;
import com.dravedex.guias.alpelupe.api.dto.ApiRequest;
import com.dravedex.guias.alpelupe.api.dto.ApiResponse;
import com.dravedex.guias.alpelupe.api.dto.Article;
import com.dravedex.guias.alpelupe.api.dto.ArticleImage;
import com.dravedex.guias.alpelupe.api.dto.Category;
import com.dravedex.guias.alpelupe.api.dto.DetailResponse;
import com.dravedex.guias.alpelupe.api.dto.GpxPoint;
import com.dravedex.guias.alpelupe.api.dto.QrRequest;
import com.dravedex.guias.alpelupe.api.dto.Tag;
import com.dravedex.guias.alpelupe.json.BaseRequestHandler;
import com.dravedex.guias.alpelupe.util.AppUtils;
import com.dravedex.guias.alpelupe.util.StorageUtils;
import com.dravedex.guias.alpelupe.util.DialogUtils;
import com.dravedex.guias.alpelupe.util.FontUtils;
import com.dravedex.guias.alpelupe.util.IdParser;
import com.dravedex.guias.alpelupe.util.PreferenceUtils;
import com.dravedex.guias.alpelupe.util.ThemeUtils;
import com.dravedex.guias.alpelupe.util.WindowUtils;
import com.dravedex.guias.murciaenfamilia.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class ActivityQR extends AppCompatActivity implements OnClickListener, OnEditorActionListener {

    private static final String TAG = ActivityQR.class.getSimpleName();

    private Button infoButton, goButton;
    private View appGeneralView;

    private EditText codeInput;
    private TextView noCodeText, scanText, scanText2;
    /**
     * url is the URL of the latest code request; lastUrl is one the server rejected with a "-3"
     * url error, which requestAppData will not send again.
     */
    private String url, lastUrl = "";
    /**
     * Id taken from the URL's "id" parameter; stored as "lugar.id" when the request succeeds.
     */
    private long appId;
    /**
     * Non-null while a code request is pending, so requestAppData ignores further submissions;
     * cleared again on failure.
     */
    private QrRequestHandler requestHandler;
    /**
     * Once set, openAboutInfo starts no further info request.
     */
    private InfoRequestHandler infoHandler;
    /**
     * Kept so the success callback can store its qrCode.
     */
    private QrRequest qrRequest = null;
    private AboutInfo.AboutInfoSpec aboutSpec = null;
    /**
     * Becomes true when the info request ends, whether or not it succeeded; after that
     * openAboutInfo opens the about screen directly.
     */
    private boolean infoLoaded = false;
    /**
     * Read from the "showToolbar" extra before setupBackButton uses it to show or hide the back
     * button.
     */
    private boolean showToolbar = false;
    private ImageView logoView;


    /**
     * Handles the answer to a code request, persisting the guide and moving on to the main screen
     * on success.
     */
    public class QrRequestHandler extends BaseRequestHandler {

        private Intent launchIntent;

        /**
         * launchIntent may be null; openMain then builds a default main-screen intent.
         */
        QrRequestHandler(Context context, ApiRequest request, Intent launchIntent) {
            super(context, true, true, request, null, TAG);
            this.launchIntent = launchIntent;
        }

        @Override
        protected void onRequestFinished(ApiResponse response) {
            // success is a base handler field, read only after super has handled the response.
            super.onRequestFinished(response);
            if (success) {
                // The config.txt file in the album directory is deleted only when external storage
                // is mounted and the directory resolves.
                if (StorageUtils.isExternalStorageMounted()) {
                    File dir = StorageUtils.getAlbumDir("Exploravia");
                    if (dir != null) {
                        StorageUtils.deleteFile(dir, "config.txt");
                    }
                }
                // ActivitySplash routes to the main screen instead of this one once "lugar.id" is
                // 1 or more.
                PreferenceUtils.putLong("lugar.id", appId);
                PreferenceUtils.putEncrypted("lugar.qr", qrRequest.qrCode);
                // The answer to a QrRequest is taken to be a DetailResponse; articles are passed
                // to both Article and GpxPoint.
                DetailResponse result = (DetailResponse) response;
                Article.saveAll(null, result.articles);
                GpxPoint.saveAll(null, result.articles);
                Tag.insertAll(null, result.tags);
                AccommodationType.insertAll(null, result.accommodationTypes);
                ArticleImage.saveImages(null, result.articleImages);
                Category.replaceAll(null, result.categories);
                result.info.save(null);
                ArticleImage.saveImages(null, result.infoImages);
                result.aboutUs.save(null);
                // Both image caches are cleared so the following screens load images afresh;
                // "download.images" is then set to true.
                ImageLoader loader = ImageLoader.getInstance();
                loader.clearMemoryCache();
                loader.clearDiskCache();
                PreferenceUtils.putBoolean("download.images", true);

                // openMain finishes this activity, so nothing after success needs resetting.
                openMain();
            } else {

                // Example: if code 12 is rejected with url/"-3", lastUrl becomes the base URL plus
                // "?id=12", and entering 12 again returns early in requestAppData.
                if (response != null) {
                    if (response.errors != null) {
                        for (ApiError error : response.errors) {
                            if (error.error.equals("url")) {
                                if (error.reason.equals("-3")) {
                                    lastUrl = url;
                                }
                            }
                        }
                    }
                }
                // Clearing the handler allows the next code to be submitted.
                requestHandler = null;
                requesting = false;
            }
        }

        /**
         * Uses the intent prepared in onCreate, which may carry the map and category extras;
         * otherwise builds a fresh main intent with CLEAR_TOP. Either way this activity finishes.
         */
        public void openMain() {
            Intent intent = launchIntent;
            if (intent == null) {
                intent = ActivityMain.launcher.createIntent(ActivityQR.this, false);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            startActivity(intent);
            finish();
        }

    }

    /**
     * Fetches the about-info and then shows it on the main screen.
     */
    public class InfoRequestHandler extends BaseRequestHandler {

        InfoRequestHandler(Context context, ApiRequest request) {
            super(context, false, true, request, null, TAG);
        }

        @Override
        protected void onRequestFinished(ApiResponse response) {
            super.onRequestFinished(response);
            if (success) {
                if (StorageUtils.isExternalStorageMounted()) {
                    File dir = StorageUtils.getAlbumDir("Exploravia");
                    if (dir != null) {
                        StorageUtils.deleteFile(dir, "config.txt");
                    }
                }
                // The answer to an AboutInfoSpec is taken to be an AboutInfoHolder.
                AboutInfo.AboutInfoHolder result = (AboutInfo.AboutInfoHolder) response;
                result.aboutInfo.save(null);
                infoLoaded = true;
                // Unlike the code path, this activity is not finished, so going back returns here.
                openMain();
            } else {

                if (response != null) {
                    if (response.errors != null) {
                        for (ApiError error : response.errors) {
                            if (error.error.equals("url")) {
                                if (error.reason.equals("-3")) {
                                    lastUrl = url;
                                }
                            }
                        }
                    }
                }
                // Set on failure too, so the next tap opens the about screen without asking again.
                infoLoaded = true;
                requestHandler = null;
                requesting = false;
            }
        }

        /**
         * Adds "acercade" so the main screen opens on the about content.
         */
        public void openMain() {
            Intent intent = ActivityMain.launcher.createIntent(ActivityQR.this, false);
            intent.putExtra("acercade", true);
            startActivity(intent);
        }
    }

    /**
     * QrLayoutHelper provides the layout, texts and visibilities. Clickable views receive their id
     * name as a tag, and onClick dispatches on that tag.
     */
    private void initViews() {
        QrLayoutHelper layoutHelper = QrLayoutHelper.getInstance();
        // setContentView must come first; every findViewById below depends on it.
        setContentView(layoutHelper.getLayoutResource());
        WindowUtils.applyInsets(this, findViewById(R.id.root_layout_qr));
        View root = getWindow().getDecorView();
        FontUtils.setFontOnTextView(root, R.id.tvEscanea, "Anivers.otf");
        FontUtils.setFontOnTextView(root, R.id.tvNoCode, "Anivers.otf");


        showToolbar = getIntent().getBooleanExtra("showToolbar", false);
        setupBackButton();


        // setFontOnTextView returns the view it styled, so the field and the font are set in one
        // step.
        codeInput = (EditText) FontUtils.setFontOnTextView(root, R.id.etCode, "Anivers.otf");
        codeInput.setOnEditorActionListener(this);

        scanText = (TextView) findViewById(R.id.tvEscanea);
        // Texts are looked up by view id through the helper, so each layout can supply its own
        // wording.
        scanText.setText(layoutHelper.getStringResource(scanText.getId()));
        scanText2 = (TextView) findViewById(R.id.tvEscanea2);
        // tvEscanea2 exists only in some layouts.
        if (scanText2 != null) {
            scanText2.setText(layoutHelper.getStringResource(scanText2.getId()));
        }
        noCodeText = (TextView) findViewById(R.id.tvNoCode);
        // The string resource is formatted with an empty argument.
        noCodeText.setText(getString(layoutHelper.getStringResource(noCodeText.getId()), ""));
        goButton = (Button) findViewById(R.id.goButton);
        // Tags such as "goButton" are the keys onClick switches on.
        goButton.setTag(layoutHelper.getIdName(goButton.getId()));
        infoButton = (Button) findViewById(R.id.infoButton);
        infoButton.setTag(layoutHelper.getIdName(infoButton.getId()));
        infoButton.setOnClickListener(this);
        goButton.setOnClickListener(this);
        goButton.setVisibility(View.GONE);

        appGeneralView = findViewById(R.id.bAppGeneral);
        appGeneralView.setTag(layoutHelper.getIdName(appGeneralView.getId()));
        appGeneralView.setOnClickListener(this);

        if (!goButton.isCursorVisible()) {
            logoView.setVisibility(View.GONE);
        }
        // The helper has the final say on these visibilities, overriding the GONE set above.
        goButton.setVisibility(layoutHelper.getVisibility(goButton.getId()));
        appGeneralView.setVisibility(layoutHelper.getVisibility(appGeneralView.getId()));
        noCodeText.setVisibility(layoutHelper.getVisibility(noCodeText.getId()));

        FontUtils.setFontOnTextView(root, R.id.bIr, "Anivers.otf").setOnClickListener(this);
        logoView = (ImageView) findViewById(R.id.qr_logo);
        // The helper may return no watcher. When it returns one, the watcher is attached and the
        // general-app view is forced visible.
        TextWatcher textWatcher = layoutHelper.createTextWatcher(goButton, appGeneralView, noCodeText);
        if (textWatcher != null) {
            codeInput.addTextChangedListener(textWatcher);
            if (goButton.getVisibility() == View.GONE) {
                goButton.setVisibility(View.GONE);
            }
            appGeneralView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Trims the input, for example "  42 " to "42"; an empty or blank input sends nothing.
     */
    private void submitInput() {
        String code = codeInput.getText().toString().trim();
        if (!TextUtils.isEmpty(code)) {
            submitCode(code);
        }
    }

    private void openZoneSelector() {
        Intent intent = ActivityDialogZonaSel.createIntent(this);
        // Request code 6 is the one onActivityResult waits for.
        startActivityForResult(intent, 6);
    }

    /**
     * Makes the status bar translucent on KitKat and later; older versions keep the default.
     */
    private void enableTransparentStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            int translucentStatusFlag = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.setFlags(translucentStatusFlag, translucentStatusFlag);
        }
    }

    public static Intent createIntent(Context context) {
        return createIntent(context, false);
    }

    /**
     * The flag is read back as the "showToolbar" extra in initViews.
     */
    public static Intent createIntent(Context context, boolean showToolbar) {
        Intent intent = new Intent(context, ActivityQR.class);
        intent.putExtra("showToolbar", showToolbar);
        return intent;
    }

    /**
     * Inflates a custom layout whose close button dismisses the dialog.
     */
    private void showInfoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View customView = inflater.inflate(R.layout.dialog_info, null);
        View closeButton = customView.findViewById(R.id.closeButton);
        builder.setView(customView);
        TextView infoTextView = customView.findViewById(R.id.infoDescription);
        infoTextView.setText(getString(R.string.qr_info_dialog, getString(R.string.qr_info_dialog_title)));

        AlertDialog dialog = builder.create();
        // A transparent window background leaves only the custom layout's own background visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        closeButton.setOnClickListener(clickListener);

        dialog.show();
    }

    /**
     * Hides the title and menu; the back view shows only when showToolbar is set and acts like the
     * system back.
     */
    private void setupBackButton() {
        findViewById(R.id.tvTitle).setVisibility(View.GONE);
        findViewById(R.id.ivMenu).setVisibility(View.GONE);
        View backButton = findViewById(R.id.rlBack);
        backButton.setVisibility(showToolbar ? View.VISIBLE : View.GONE);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returns true without navigating.
        return true;
    }

    /**
     * Opens the about screen at once if info is already loaded; otherwise starts the one info
     * request.
     */
    public void openAboutInfo() {
        if (infoLoaded) {
            Intent intent = ActivityMain.launcher.createIntent(ActivityQR.this, false);
            intent.putExtra("acercade", true);
            startActivity(intent);
        } else {
            if (infoHandler != null) {
                return;
            }
            aboutSpec = new AboutInfo.AboutInfoSpec();
            infoHandler = new InfoRequestHandler(this, aboutSpec);
        }
    }

    public void submitCode(String code) {
        requestAppData(code, null);
    }

    /**
     * Returns early while a request is pending or when the URL matches the last rejected one. The
     * host, path and id are then checked, and an id below 1 shows the no-url toast.
     */
    public void requestAppData(String code, Intent launchIntent) {
        if (requestHandler != null) {
            return;
        }
        url = AppUrls.getBaseUrl() + "?id=" + code;
        if (url == null) {
            return;
        }
        if (url.equals(lastUrl)) {
            return;
        }
        Uri uri = Uri.parse(url);
        String authority = uri.getHost();
        String path = uri.getPath();
        // Example: code "0" gives id 0, which fails the appId < 1 test.
        appId = IdParser.parseLongOrZero(uri.getQueryParameter("id"));

        if (TextUtils.isEmpty(authority) || TextUtils.isEmpty(path) || appId < 1) {
            DialogUtils.showToast(this, R.string.qr_error_nourl, false);
        } else {
            // The keyboard is hidden only when a request actually goes out.
            WindowUtils.hideKeyboard(this);
            qrRequest = new QrRequest(url);
            requestHandler = new QrRequestHandler(this, qrRequest, launchIntent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 6) {
                // The zone selector returns the chosen code as "APP_CODE", which goes down the
                // normal submit path.
                String code = data.getStringExtra("APP_CODE");
                submitCode(code);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The tag set in initViews picks the action.
        String name = v.getTag().toString();
        switch (name) {
            case "infoButton":
                showInfoDialog();
                break;
            case "goButton":
                submitInput();
                break;
            case "appGeneral":
                // A category id of "-1" opens the about info. Any other non-null id except "0" is
                // sent as a code. A null id or "0" opens the zone selector.
                if (AppUtils.getCategoryId()!=null && AppUtils.getCategoryId().equals("-1")) {
                    openAboutInfo();
                } else if (AppUtils.getCategoryId()!=null && !AppUtils.getCategoryId().equals("0")){
                    submitCode(AppUtils.getCategoryId());
                } else {
                    openZoneSelector();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeUtils.lockPortraitIfOnly(this);
        enableTransparentStatusBar();
        // Views must exist before requestAppData below, which may show a toast or hide the
        // keyboard.
        initViews();

        Intent intent = getIntent();
        String code = intent.getStringExtra("APP_CODE");
        // A request starts at once when an "APP_CODE" extra arrives or Constants.DEFAULT_FLAG is
        // set.
        if (code != null || Constants.DEFAULT_FLAG) {
            Intent launchIntent = ActivityMain.launcher.createIntent(this, false);
            // If either extra is present, both are copied, with false for the one that is missing.
            if (intent.hasExtra("APP_OPEN_MAP") || intent.hasExtra("APP_OPEN_CATEGORY")) {
                launchIntent.putExtra("APP_OPEN_MAP", intent.getBooleanExtra("APP_OPEN_MAP", false));
                launchIntent.putExtra("APP_OPEN_CATEGORY", intent.getBooleanExtra("APP_OPEN_CATEGORY", false));
            }

            // When the flag is set, a missing or empty code falls back to Constants.CODE_3556.
            // With the flag unset, an empty code goes through and fails the id check.
            if (code == null || code.isEmpty()) {
                if (Constants.DEFAULT_FLAG) {
                    code = Constants.CODE_3556.toString();
                }
            }


            requestAppData(code, launchIntent);
        }
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (view.getId() == R.id.etCode) {
            switch (actionId) {
                case 100:
                case EditorInfo.IME_ACTION_UNSPECIFIED: {
                    submitInput();
                    return true;
                }
                default:
                    break;
            }
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the flag each time the screen comes back.
        requesting = false;
    }

    boolean requesting = false;
}
