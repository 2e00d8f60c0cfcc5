/*
 * Hosts a landscape, full-screen paint program that runs as a web page in a WebView, with a second
 * WebView showing an online image gallery over it. The page talks to this code mostly by writing
 * console messages that start with fixed tokens; the chrome clients match those tokens and react
 * by showing dialogs, counting actions toward an interstitial ad, saving or loading images, or
 * pasting a URL. Saving and loading both wait for storage permission: the request is kept in the
 * saveImage/loadImage flags and run once permission is confirmed, either at once or in
 * onRequestPermissionsResult. Images go back to the page as PNG data URLs through "javascript:"
 * calls, and very long ones are sent in two halves.
 */
package com.games.tecdroid.mspaintclassic;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import im.delight.android.webview.AdvancedWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

/**
 * Implements the AdvancedWebView listener only so the drawing view can be registered in onCreate;
 * every callback of that interface is left empty at the end of the class.
 */
public class MainActivity extends AppCompatActivity implements AdvancedWebView.Listener {

    /**
     * Request code for ImagePickActivity; onActivityResult expects RESULT_FIRST_USER with an
     * "image" extra for it.
     */
    private static final int OPEN_FROM_LOCAL_GALLERY = 1;

    private AdvancedWebView webView;

    private RelativeLayout loadingPanel;
    private RelativeLayout loadingCicle;
    private ImageView imgBackground;

    private AdvancedWebView onlineGalleryView;

    /**
     * Pending-work flags: set before the permission check and cleared as soon as the pending save
     * or load runs. When both are set, the save runs first and loadImage stays true until a later
     * check.
     */
    private boolean saveImage = false;
    private boolean loadImage = false;

    /**
     * Base64 PNG payload kept for a pending save, because the save may only run later, from
     * onRequestPermissionsResult.
     */
    private String imageData64 = "";

    private static final String TAG = "MESSAGE";

    private static final int SELECT_PHOTO = 100;
    /**
     * Holds the first grant result of the latest permission request.
     */
    private int permission;

    private AdView mAdView;
    private InterstitialAd mInterstitialAd;
    /**
     * Number of ACTION_COLORS / ACTION_TOOLS messages that triggers an interstitial; each counter
     * is reset to zero when it reaches its limit.
     */
    private static final int ACTION_COLORS_LIMIT = 7;
    private static final int ACTION_TOOLS_LIMIT = 7;

    private int count_action_colors;
    private int count_action_tools;

    private LinearLayout adLayout;

    private AlertDialog.Builder alertadd;
    private AlertDialog.Builder alertadd2;
    private AlertDialog.Builder alertadd3;
    private AlertDialog.Builder alertaddUrl;

    ActivityManager.TaskHandle handle;
    /**
     * Handle returned by the repeating interstitial task set up in reloadInterstitial.
     */
    ActivityManager.TaskHandle handleInterstitial;

    /**
     * Does nothing unless the interstitial has finished loading. The "like_alert" preference,
     * reset to "false" in each onCreate, makes the first eligible call of every launch show
     * likeAppAlert instead of the ad and mark it "true", so only later calls show the ad itself.
     */
    private void showInterstitial() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {

            SharedPreferences preference = getSharedPreferences("label", Context.MODE_PRIVATE);
            String like_alert = preference.getString("like_alert", "false");

            if ("false".equals(like_alert)) {
                likeAppAlert();
                preference.edit().putString("like_alert", "true").commit();
            } else {
                mInterstitialAd.show();
            }
        }

    }

    /**
     * Hides the navigation and status bars without the immersive flag; onWindowFocusChanged
     * applies the fuller set on KitKat and later.
     */
    private void hideNavigationBar(){
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
        );
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideNavigationBar();
        Log.d("ON_RESUME", "");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        // Re-applied every time the window regains focus, for example after a dialog closes,
        // because touching the screen clears the hide-navigation flag and the bars would otherwise
        // stay visible.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && hasFocus) {

            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );
        }

        Log.d("ON_FOCUSCHANGE", "");
    }

    /**
     * Returns whether write access to external storage is held, and on a true result also runs any
     * pending save or load and makes sure the "MS Paint" folder exists. Below API 23 the
     * permission comes with installation, so the pending work runs at once. On API 23 and later, a
     * missing permission starts an asynchronous request and returns false, and
     * onRequestPermissionsResult then finishes the pending work.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            {
                Log.v(TAG,"Permission is granted");

                // Save takes precedence: if both flags are set, only the save runs here.
                if(saveImage){
                    saveDataImage(imageData64);
                    saveImage = false;
                }else if (loadImage){
                    pickAImage();
                    loadImage = false;
                }

                // The folder is created only on the API 23+ branch; the older branch relies on
                // saveDataImage, which creates it itself.
                File fl = new File(Environment.getExternalStorageDirectory(), "MS Paint");

                if (!fl.exists()) {
                    fl.mkdir();
                }
                return true;
            }
            else
            {
                Log.v(TAG,"Permission is revoked");
                // The request code is not checked by onRequestPermissionsResult, which treats any
                // result as the storage answer.
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        else
        { //permission is automatically granted on sdk<23 upon installation
            Log.v(TAG,"Permission is granted");

            if(saveImage){
                saveDataImage(imageData64);
                saveImage = false;
            }else if (loadImage){
                pickAImage();
                loadImage = false;
            }
            return true;
        }
    }

    /**
     * Finishes or drops the work parked by isStoragePermissionGranted. An empty grantResults
     * array, as when the request is cancelled, changes nothing, so the flags stay set and a later
     * grant would still run the pending action.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (grantResults.length > 0) {
            permission = grantResults[0];
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // The warning appears only when a save or load was waiting; a refusal from the
                // startup check in onCreate shows nothing.
                if(saveImage || loadImage){
                    AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
                    alertDialog.setTitle("Warning: ");
                    alertDialog.setMessage("You must allow access to the device storage to save your images.\n");
                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    alertDialog.show();
                    saveImage = false;
                    loadImage = false;
                }

            } else {
                //resume tasks needing this permission
                Log.v(TAG, "Permission: " + permissions[0] + "was " + grantResults[0]);

                // Same order as in isStoragePermissionGranted: a pending save runs before a
                // pending load.
                if(saveImage){
                    saveDataImage(imageData64);
                    saveImage = false;
                }else if (loadImage){
                    pickAImage();
                    loadImage = false;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixes the activity to landscape so the canvas keeps one orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_main);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        // The first interstitial of each launch shows the like-app dialog instead
        SharedPreferences preference = getSharedPreferences("label", Context.MODE_PRIVATE);
        // Resetting this flag on every creation means the first interstitial opportunity of each
        // launch shows the like-app dialog.
        preference.edit().putString("like_alert", "false").commit();

        loadingPanel = findViewById(R.id.loadingPanel);
        loadingCicle = findViewById(R.id.loadingCiclePanel);

        imgBackground = findViewById(R.id.background_initial);

        // The loading panel, spinner and background image cover the WebViews until the delayed
        // task at the end of onCreate hides them.
        loadingPanel.bringToFront();
        loadingCicle.bringToFront();

        hideNavigationBar();

        saveImage = false;
        loadImage = false;

        MobileAds.initialize(this, getString(R.string.admob_id_app));

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.admob_id_interstitial));
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("30FD857A8D5FF820CBF012CF4DC540F0").build();
        mInterstitialAd.loadAd(adRequest);

        adLayout = findViewById(R.id.adLayout);
        mAdView = findViewById(R.id.adView);

        AdRequest adRequest2 = new AdRequest.Builder().addTestDevice("30FD857A8D5FF820CBF012CF4DC540F0").build();

        mAdView.loadAd(adRequest2);
        mAdView.bringToFront();

        // Called right after loadAd, so it does nothing unless the ad is already loaded; the
        // repeating task started next gives it later chances.
        showInterstitial();

        // Reload Interstitial
        reloadInterstitial();

        webView = findViewById(R.id.webView);
        onlineGalleryView = findViewById(R.id.onlineGallery);

        // Hardware layers are used on KitKat and later, software rendering on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        webView.setListener(this, this);

        webView.getSettings().setJavaScriptEnabled(true);
        onlineGalleryView.getSettings().setJavaScriptEnabled(true);

        webView.addJavascriptInterface(new WebAppInterface(this), "Android");

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        webView.getSettings().setDomStorageEnabled(true);

        // Returning true consumes the long press, so the WebView never starts text selection or
        // its context menu over the canvas.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        webView.setLongClickable(false);

        onlineGalleryView.setLongClickable(false);

        // Downloads started by the page are not handled here; the URL is handed to whatever app
        // accepts ACTION_VIEW for it, and startActivity throws if none exists.
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String fileUrl, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(fileUrl));
                startActivity(i);
            }
        });

        // The page is loaded from the app's assets with a fixed fragment that the page itself
        // reads.
        webView.loadUrl("file:android_asset/" + "index.html" + "#local:newimage01");
        onlineGalleryView.loadUrl(getString(R.string.url_online_gallery));

        // Both pending flags are still false here, so this call only creates the "MS Paint" folder
        // or asks for storage permission.
        isStoragePermissionGranted();

        // The spinner stays visible from the start of a navigation in the gallery until its page
        // finishes loading.
        onlineGalleryView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                loadingCicle.setVisibility(View.VISIBLE);
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadingCicle.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingCicle.setVisibility(View.GONE);
            }
        });

        // Console messages from the gallery page act as commands. Tokens are matched
        // case-insensitively with contains, and every check runs, so one message may trigger
        // several branches.
        onlineGalleryView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

                // Closing the gallery brings the drawing WebView back on top.
                if(consoleMessage.message().toLowerCase().contains("BACK::GALLERY".toLowerCase())){
                    loadingCicle.setVisibility(View.GONE);
                    webView.bringToFront();
                }

                // The message must carry at least three "::" separators:
                // "LOAD_IMAGE_GALLERY::640::480::img.png" splits into the token, "640", "480" and
                // "img.png". A URL that itself contains "::" is cut at its first occurrence. The
                // parsed sizes are doubles, so the page receives 640.0 and 480.0.
                if(consoleMessage.message().toLowerCase().contains("LOAD_IMAGE_GALLERY::".toLowerCase())){
                    String[] message = consoleMessage.message().split("::");
                    String w = message[1];
                    String h = message[2];
                    String url = message[3];
                    try {
                        double width = Double.parseDouble(w);
                        double height = Double.parseDouble(h);
                        // escape so the url stays inside the JavaScript string literal
                        String escapedUrl = url.replace("\\", "\\\\").replace("'", "\\'");
                        webView.loadUrl("javascript:update_image_Canvas('" +
                                escapedUrl +
                                "', "+width+", "+height+")");
                    } catch (NumberFormatException e) {
                        Log.d("LOAD_IMAGE_GALLERY", "Invalid image size: " + w + ", " + h);
                    }

                    loadingCicle.setVisibility(View.GONE);
                    webView.bringToFront();
                }

                // Returning true marks the message as handled, so the default chrome client does
                // not process it.
                return true;
            }
        });

        // Every console message from the drawing page is logged with its source and line, then
        // checked for each command token in turn.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.d("WebView--", consoleMessage.message() + " -- From line "
                        + consoleMessage.lineNumber() + " of "
                        + consoleMessage.sourceId());

                // Opening a menu in the page offers an interstitial at once, with no counter.
                if(consoleMessage.message().toLowerCase().contains("ACTION_MENU::".toLowerCase())){
                    showInterstitial();
                }

                if(consoleMessage.message().toLowerCase().contains("COPY_ACTION::".toLowerCase())){
                }

                if(consoleMessage.message().toLowerCase().contains("PASTE_URL_ACTION::".toLowerCase())){
                    pasteUrlAction();
                }

                // The token is removed with a case-sensitive replace, and the remaining text of
                // the message becomes the dialog body.
                if(consoleMessage.message().toLowerCase().contains("SIZE_SCREN_ERROR::".toLowerCase())){

                    AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
                    alertDialog.setTitle("Warning: ");
                    alertDialog.setMessage(consoleMessage.message().replace("SIZE_SCREN_ERROR::", ""));
                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    alertDialog.show();
                }

                // Every seventh tool message offers an interstitial: the seventh call brings the
                // count to 7, which meets the limit, so the ad is offered and the count goes back
                // to 0. The color counter below works the same way with its own limit.
                if(consoleMessage.message().toLowerCase().contains("ACTION_TOOLS::".toLowerCase())){
                    count_action_tools++;
                    if(count_action_tools >= ACTION_TOOLS_LIMIT){
                        showInterstitial();
                        count_action_tools = 0;
                    }
                }

                if(consoleMessage.message().toLowerCase().contains("ACTION_COLORS::".toLowerCase())){
                    count_action_colors++;
                    if(count_action_colors >= ACTION_COLORS_LIMIT){
                        showInterstitial();
                        count_action_colors = 0;
                    }
                }

                // Starts the permission-gated image picker through actionLoadImage.
                if(consoleMessage.message().toLowerCase().contains("UPLOAD_IMAGE".toLowerCase())){
                   actionLoadImage();
                }

                // Stripping the exact prefix leaves only the Base64 PNG bytes, which saveDataImage
                // decodes once storage permission is confirmed.
                if(consoleMessage.message().toLowerCase().contains("SAVE_FILE_DATA".toLowerCase())){
                    Log.d("SIM: ", consoleMessage.message().replace("SAVE_FILE_DATA###data:image/png;base64,", ""));
                    actionSaveDataImage(consoleMessage.message().replace("SAVE_FILE_DATA###data:image/png;base64,", ""));
                }


                return true;
            }
        });


        // Removes the splash overlays after the given delay and brings the drawing view and the ad
        // row to the front, so the ad stays above the canvas.
        ActivityManager.setTimeout(new Runnable() {
            @Override
            public void run() {
                loadingCicle.setVisibility(View.GONE);
                loadingPanel.setVisibility(View.GONE);
                imgBackground.setVisibility(View.GONE);
                webView.bringToFront();
                adLayout.bringToFront();
            }
        }, 3600);
    }

    /**
     * Returns a value from inicio up to but not including fim; Random.nextInt throws when fim is
     * not greater than inicio.
     */
    private int randomValue(int inicio, int fim) {
        Random rand = new Random();
        return rand.nextInt(fim - inicio) + inicio;
    }

    /**
     * Builds a 12-character ID from the 62 digits and ASCII letters; each step calls
     * randomValue(0, 62), which yields an index from 0 to 61.
     */
    private String generateID(){
        String options = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        String result = "";

        for (int i = 12; i > 0; --i)
            result += (Character.toString(options.charAt(randomValue(0, options.length()))));

        return result;
    }

    /**
     * Parks the payload and the save request, then lets the permission check decide whether the
     * save runs now or after the user answers.
     */
    private void actionSaveDataImage(final String imageData64){
        saveImage = true;
        this.imageData64 = imageData64;
        isStoragePermissionGranted();
    }

    /**
     * Same deferral as actionSaveDataImage, for opening the image-source dialog.
     */
    private void actionLoadImage(){
        loadImage = true;
        isStoragePermissionGranted();
    }

    /**
     * Writes the decoded PNG to a randomly named file in the "MS Paint" folder of external storage
     * and reports the path or the error in a toast. An interstitial is scheduled afterwards
     * whether or not the write succeeded.
     */
    private void saveDataImage(final String imageData64) {

        File fl = new File(Environment.getExternalStorageDirectory(), "MS Paint");
        Log.d("Storage EXTERNAL::", Environment.getExternalStorageDirectory().toString());
        Log.d("Storage EXTERNAL::", getFilesDir().toString());

        if (!fl.exists()) {
            fl.mkdir();
        }

        String path = Environment.getExternalStorageDirectory().toString() + "/MS Paint";
        File m_file = new File(path);
        if (!m_file.exists())
        {
            m_file.mkdirs();
        }

        // File names take the form image_<12 random characters>.png; no check is made for an
        // existing file with the same name.
        String filename = "image_" + generateID() + ".png";
        // DEFAULT decoding accepts the payload with or without line breaks.
        byte[] decodedString = Base64.decode(imageData64, Base64.DEFAULT);
        Log.d("Salvando... ", imageData64);
        OutputStream fOut = null;
        try {
            File file = new File(fl, filename);
            fOut = new FileOutputStream(file);
            fOut.write(decodedString);
            fOut.flush();

            Log.d("SAVED IMG:", fl+"/"+filename);
            Toast.makeText(this, "Image saved in: "+fl+"/"+filename, Toast.LENGTH_SHORT).show();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, "Image not saved: "+e.getMessage(), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Image not saved: "+e.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // The interstitial is delayed so that the saved-image toast can be seen first.
        ActivityManager.setTimeout(new Runnable() {
            @Override
            public void run() {
                showInterstitial();
            }
        }, 5000);

    }

    /**
     * Opens the developer listing in the store app, and falls back to the web listing in a browser
     * when no app handles the market scheme.
     */
    public void moreApps(){
        Uri uri = Uri.parse("market://developer?id=" + "Example+Dev");
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store screen out of the back stack once the user leaves it.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/developer?id=" + "Example+Dev")));
        }
    }

    /**
     * Same two-step approach as moreApps, pointed at this app's own package name.
     */
    public void rateApp(){
        Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
        }
    }

    /**
     * Builds the image-source dialog from alert_layout. The rate_app entry actually opens the
     * developer listing through moreApps, the gallery entry raises the online gallery WebView, and
     * the two local entries start activities whose results come back to onActivityResult. Each
     * entry cancels the dialog after acting.
     */
    public void pickAImage(){

        // set alert dialog to choose the canvas image source
        alertadd = new AlertDialog.Builder(this); // You should specify a theme.
        LayoutInflater factory = LayoutInflater.from(this);
        final View view = factory.inflate(R.layout.alert_layout, null);

        alertadd.setView(view);

        alertadd.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int sumthin) {

            }
        });

        final AlertDialog alert = alertadd.create();

        LinearLayout rateAppLayout = view.findViewById(R.id.rate_app);
        LinearLayout onlineGalleryLayout = view.findViewById(R.id.online_gallery);
        LinearLayout localFilesLayout = view.findViewById(R.id.local_files);
        LinearLayout localFilesLayout2 = view.findViewById(R.id.local_files2);

        rateAppLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                moreApps();
                alert.cancel();
            }
        });

        onlineGalleryLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onlineGalleryView.bringToFront();
                alert.cancel();
            }
        });

        // The picker's answer arrives under OPEN_FROM_LOCAL_GALLERY and is handled by the first
        // switch of onActivityResult.
        localFilesLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent intent = new Intent(MainActivity.this, ImagePickActivity.class);
                startActivityForResult(intent, OPEN_FROM_LOCAL_GALLERY);

                alert.cancel();
            }
        });

        // Results from this system chooser arrive under SELECT_PHOTO and are handled by the
        // resultCode switch of onActivityResult when RESULT_OK comes back.
        localFilesLayout2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                Uri mydir = Uri.parse(Environment.getExternalStorageDirectory().getPath() + File.separator + "MS Paint" + File.separator);
                intent.setDataAndType(mydir, "image/*");
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PHOTO);

                alert.cancel();
            }
        });

        alert.show();
    }

    /**
     * First step of the rating flow, reached through showInterstitial: "no" only closes the
     * dialog, while "yes" opens rateAppAlert.
     */
    public void likeAppAlert(){

        // ask whether the user likes the app
        alertadd2 = new AlertDialog.Builder(this); // You should specify a theme.
        LayoutInflater factory2 = LayoutInflater.from(this);
        final View view2 = factory2.inflate(R.layout.alert_layout2, null);

        alertadd2.setView(view2);

        alertadd2.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int sumthin) {

            }
        });

        final AlertDialog alert2 = alertadd2.create();

        LinearLayout noLayout = view2.findViewById(R.id.no_response);
        LinearLayout yesLayout = view2.findViewById(R.id.yes_response);

        noLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                alert2.cancel();
            }
        });

        yesLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                rateAppAlert();
                alert2.cancel();
            }
        });

        alert2.show();
    }

    /**
     * Second step of the rating flow: the rateOpen entry opens this app's store page through
     * rateApp.
     */
    public void rateAppAlert(){

        // ask the user to rate the app
        alertadd3 = new AlertDialog.Builder(this); // You should specify a theme.
        LayoutInflater factory3 = LayoutInflater.from(this);
        final View view3 = factory3.inflate(R.layout.alert_layout3, null);

        alertadd3.setView(view3);

        alertadd3.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int sumthin) {

            }
        });

        final AlertDialog alert3 = alertadd3.create();

        LinearLayout rateAppLayout = view3.findViewById(R.id.rateOpen);

        rateAppLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                rateApp();
                alert3.cancel();
            }
        });

        alert3.show();
    }

    /**
     * Only the first clipboard item is used, and only when the clip is described as plain text. An
     * empty clipboard or a non-text clip is ignored without any message.
     */
    public void pasteUrlAction(){
        ClipboardManager clipBoard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        if (!(clipBoard.hasPrimaryClip())) {

        } else if (!(clipBoard.getPrimaryClipDescription().hasMimeType(
                ClipDescription.MIMETYPE_TEXT_PLAIN))) {

        } else {

            ClipData.Item item = clipBoard.getPrimaryClip().getItemAt(0);
            Log.d("PASTE_SEQ:", item.getText()+"..");
            String pasteData = item.getText().toString();
            Log.d("PASTE_SEQ:", pasteData);

            // Text that is not a valid URL gets a toast; a valid one is escaped and handed to the
            // page's paste_from_url function.
            if(URLUtil.isValidUrl(pasteData)){
                // escape so the pasted text stays inside the JavaScript string literal
                String escapedData = pasteData.replace("\\", "\\\\").replace("'", "\\'");
                webView.loadUrl("javascript:paste_from_url('"+escapedData+"')");
            }else{
                Toast.makeText(this, "Please copy a valid image url.", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d("ON_DESTROY", "");
        // Asks the page to persist its canvas before the activity goes away; onStop makes the same
        // call.
        webView.loadUrl("javascript:saveLocalCanvas()");

    }

    @Override
    protected void onStart() {
        super.onStart();

        Log.d("ON_RESTART", "");

    }

    @Override
    protected void onRestart() {
        super.onRestart();

        Log.d("ON_RESTART", "");

    }

    @Override
    protected void onPause() {
        super.onPause();


    }

    @Override
    protected void onStop() {
        super.onStop();

        Log.d("ON_STOP", "");
        // onStop always runs before onDestroy, so the canvas is also saved whenever the activity
        // leaves the screen.
        webView.loadUrl("javascript:saveLocalCanvas()");

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        Log.d("INTENT_PICK: ", imageReturnedIntent+"");
        Log.d("REQUEST::", requestCode+"");
        Log.d("RESULT::", resultCode+"");

        // The first switch filters request codes: SELECT_PHOTO passes straight to the resultCode
        // switch, OPEN_FROM_LOCAL_GALLERY is handled here and then also reaches that switch, and
        // any other code returns at once.
        switch(requestCode) {
            case SELECT_PHOTO:
            break;
            case OPEN_FROM_LOCAL_GALLERY:
                Log.d("ENTROU LOCAL::", requestCode+"");

                // ImagePickActivity reports a pick with RESULT_FIRST_USER and the chosen path in
                // the "image" extra.
                if(resultCode == RESULT_FIRST_USER){
                    String nameImage = imageReturnedIntent.getStringExtra("image");

                    Log.d("CHEGOU:: ", nameImage);

                    // Only the last path segment is kept and rebuilt under the "MS Paint" folder:
                    // a value ending in "/MS Paint/image_x.png" yields "image_x.png", so files
                    // outside that folder are looked up there instead.
                    String[] list_file = nameImage.split(File.separator);
                    String fileName = list_file[list_file.length - 1];

                    String selectedImagePath = Environment.getExternalStorageDirectory() + File.separator + "MS Paint"+ File.separator+ fileName;

                    Log.d("TITLE::", selectedImagePath);

                    File imgFile = new  File(selectedImagePath);
                    if(imgFile.exists()){
                        final BitmapFactory.Options opt = new BitmapFactory.Options();
                        // Decoding fills opt.outWidth and opt.outHeight, which are sent to the
                        // page as the canvas size.
                        Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), opt);

                        String imageStringFormatBase64 = getEncoded64ImageStringFromBitmap(myBitmap);

                        int h = opt.outHeight;
                        int w = opt.outWidth;

                        Log.d("IMAGE_BASE64::", imageStringFormatBase64);

                        String mime = "data:image/png;base64,";
                        String data = mime + imageStringFormatBase64;

                        // Data URLs from 2,048,001 to 4,096,000 characters are split at the middle
                        // and passed as two halves, then update_large_image_Canvas is called; the
                        // halves must arrive before that call. Longer ones are refused with a
                        // toast, and shorter ones go in a single call.
                        if(data.length() > 2048000 && data.length() <= 4096000){

                            // Integer division puts any odd character in the second half: a
                            // 3,000,001-character string gives 1,500,000 and 1,500,001 characters.
                            int sub1Pos = data.length() / 2;
                            String data1 = data.substring(0, sub1Pos);
                            String data2 = data.substring(sub1Pos);

                            webView.loadUrl("javascript:addDataLargeImage1('" +
                                    data1 +
                                    "')");

                            webView.loadUrl("javascript:addDataLargeImage2('" +
                                    data2 +
                                    "')");

                            webView.loadUrl("javascript:update_large_image_Canvas("+w+", "+h+")");

                        }else{
                            if(data.length() > 4096000){
                                Toast.makeText(this, "This image has too large a file size. Upload a smaller image :( ", Toast.LENGTH_LONG).show();
                            }else{
                                webView.loadUrl("javascript:update_image_Canvas('" +
                                        data +
                                        "', "+w+", "+h+")");
                            }
                        }
                    }
                }

                break;
            default:
                return;
        }


        // Handles results from the system chooser: the chosen content is opened through the
        // content resolver, re-encoded as a PNG data URL and sent to the page with the same size
        // rules as the local picker.
        switch (resultCode)
        {
            case Activity.RESULT_OK:
                Uri selectedImage = imageReturnedIntent.getData();
                String nameImage = selectedImage.toString();

                Log.d("INTENT_PICK >> ", nameImage+"");

                File file = new File(nameImage);

                String displayName = null;

                // The display name is read from the provider's DISPLAY_NAME column for content
                // URIs, or from the path for file URIs; it is only logged.
                if (nameImage.startsWith("content://")) {
                    Cursor cursor = null;
                    try {
                        cursor = getContentResolver().query(selectedImage, null, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                } else if (nameImage.startsWith("file://")) {
                    displayName = file.getName();
                }

                Log.d("INTENT_PICK: ", displayName+"");

                final BitmapFactory.Options opt = new BitmapFactory.Options();

                InputStream iStream = null;

                try {
                    iStream = getContentResolver().openInputStream(selectedImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // If the stream cannot be opened, the result is dropped without any message to the
                // user.
                if (iStream == null) {
                    return;
                }

                // A zero Rect is passed as the padding output; opt again receives the decoded
                // width and height.
                Bitmap myBitmap = BitmapFactory.decodeStream(iStream , new Rect(0,0,0,0), opt);

                try {
                    iStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                int h = opt.outHeight;
                int w = opt.outWidth;

                // getEncoded64ImageStringFromBitmap re-encodes every picture as PNG
                String mime = "data:image/png;base64,";

                Log.d("IMAGE LOADED SIZE: ", w + ", " + h);

                // Every format is re-encoded as PNG, which is why the mime prefix above is always
                // image/png.
                String imageStringBase64 = getEncoded64ImageStringFromBitmap(myBitmap);

                String data = mime + imageStringBase64;

                Log.d("IMAGE LOADED STRING: ", data);

                Log.d("IMAGE LOADED SIZE: ", data.length()+"");


                // Same thresholds and two-halves split as the ImagePickActivity path.
                if(data.length() > 2048000 && data.length() <= 4096000){

                    int sub1Pos = data.length() / 2;
                    String data1 = data.substring(0, sub1Pos);
                    String data2 = data.substring(sub1Pos);

                    webView.loadUrl("javascript:addDataLargeImage1('" +
                            data1 +
                            "')");

                    webView.loadUrl("javascript:addDataLargeImage2('" +
                            data2 +
                            "')");

                    webView.loadUrl("javascript:update_large_image_Canvas("+w+", "+h+")");

                }else{
                    if(data.length() > 4096000){
                        Toast.makeText(this, "This image has too large a file size. Upload a smaller image :( ", Toast.LENGTH_LONG).show();
                    }else {
                        webView.loadUrl("javascript:update_image_Canvas('" +
                                data +
                                "', " + w + ", " + h + ")");
                    }
                }

        }
    }

    /**
     * Returns the bitmap as Base64 PNG bytes. PNG is lossless, so the quality argument has no
     * effect. The bitmap must not be null.
     */
    public String getEncoded64ImageStringFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 70, stream);
        byte[] byteFormat = stream.toByteArray();
        // NO_WRAP keeps the output on one line, so it can sit inside a single-quoted JavaScript
        // literal in a javascript: URL.
        return Base64.encodeToString(byteFormat, Base64.NO_WRAP);
    }

    /**
     * Schedules showInterstitial to repeat with a period of 300000 and keeps the handle in
     * handleInterstitial; each run still shows nothing unless an ad is loaded.
     */
    private void reloadInterstitial(){

        handleInterstitial = ActivityManager.setInterval(new Runnable() {
            @Override
            public void run() {
                showInterstitial();
            }
        }, 300000);

    }

    public void onPageStarted(String url, Bitmap favicon) {}
    public void onPageFinished(String url) {}
    public void onPageError(int errorCode, String description, String failingUrl) {}
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {}
    public void onExternalPageRequest(String url) {}
    /**
     * Overridden without calling super, so the back button does nothing and cannot close the
     * activity.
     */
    public void onBackPressed() {}

    private  void controlAudioChanges(){
        AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            public void onAudioFocusChange(int focusChange) {
                webView.loadUrl("javascript:refreshAudio()");
            }
        };
    }

}
