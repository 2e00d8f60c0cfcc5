/*
 * Robolectric tests that drive MainActivity the way its pages would. log() hands a console message
 * straight to the WebChromeClient that the activity installed, then idles the main looper so
 * anything posted runs. Assertions read the last URL loaded into the canvas or gallery WebView,
 * the latest dialog or toast, and the intents the activity started. start() builds a fresh
 * activity before every test, and tests also call it to begin again from zero. Saving and opening
 * need the storage permission, which the tests grant or answer by hand.
 */
package com.games.tecdroid.mspaintclassic;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The tail of the update_image_Canvas call for the 30 by 20 picture that picture() writes: the
     * quote that closes the data URL, then width and height.
     */
    private static final String PICTURE_SIZE = "', 30, 20)";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView canvas;
    private WebView gallery;
    /**
     * The same folder that ImagePickActivity lists and that saves are expected in.
     */
    private File folder;

    @Before
    public void start() {
        folder = new File(Environment.getExternalStorageDirectory(), "MS Paint");
        // setup() takes the activity through create, start and resume, so onCreate has already
        // loaded both WebViews.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        canvas = activity.findViewById(R.id.webView);
        gallery = activity.findViewById(R.id.onlineGallery);
        // Runs the work posted during startup, such as the stub ad loads, without moving the
        // clock, so the splash timer has not fired yet.
        idle();
    }

    /**
     * Runs only tasks that are already due. Delayed tasks, like the splash or the five-minute
     * timer, wait for idleFor.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Messages reach the chrome client directly, as the page's console.log would, with a fixed
     * source and line.
     */
    private static void log(WebView view, String message) {
        shadowOf(view).getWebChromeClient().onConsoleMessage(
                new ConsoleMessage(message, "index.html", 1, ConsoleMessage.MessageLevel.LOG));
        idle();
    }

    private String canvasUrl() {
        return shadowOf(canvas).getLastLoadedUrl();
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    /**
     * A child with a higher index is drawn later and so sits on top. The check assumes that other
     * has the same parent as view.
     */
    private static boolean above(View view, View other) {
        ViewGroup root = (ViewGroup) view.getParent();
        return root.indexOfChild(view) > root.indexOfChild(other);
    }

    /**
     * Writes a real 30 by 20 PNG so that the opening paths can decode it and report its size.
     */
    private File picture() throws Exception {
        folder.mkdirs();
        File file = new File(folder, "image_test.png");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /**
     * With the permission granted, UPLOAD_IMAGE is expected to show the dialog for choosing where
     * the picture comes from.
     */
    private Dialog openSourceDialog() {
        grantStorage();
        log(canvas, "UPLOAD_IMAGE");
        return dialog();
    }

    @Test
    public void startShowsSplashThenCanvasAndBanner() {
        View splash = activity.findViewById(R.id.loadingPanel);
        assertEquals(View.VISIBLE, splash.getVisibility());
        assertEquals("file:android_asset/index.html#local:newimage01", canvasUrl());
        assertEquals("http://localhost:8080/", shadowOf(gallery).getLastLoadedUrl());
        assertEquals(WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // 3600 ms of looper time is enough for the splash delay to pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3600));
        assertEquals(View.GONE, splash.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.background_initial).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loadingCiclePanel).getVisibility());
        // Once the splash is gone, the canvas must be above the splash and the banner above the
        // canvas.
        assertTrue(above(canvas, splash));
        assertTrue(above(activity.findViewById(R.id.adLayout), canvas));
    }

    @Test
    public void everySeventhToolOrColourShowsInterstitial() {
        for (String action : new String[]{"ACTION_TOOLS::pencil", "ACTION_COLORS::#ff0000"}) {
            // A fresh activity for each action starts its count at zero. Without
            // ShadowDialog.reset, a dialog from the earlier round would make assertNull fail.
            start();
            ShadowDialog.reset();
            // Six messages must show nothing; the seventh shows the dialog.
            for (int i = 1; i < 7; i++) {
                log(canvas, action);
            }
            assertNull(dialog());
            log(canvas, action);
            // the first interstitial of a launch is the like dialog
            assertNotNull(dialog().findViewById(R.id.no_response));
        }
    }

    @Test
    public void menuShowsLikeThenRateDialogThenMarket() {
        log(canvas, "ACTION_MENU::");
        // Yes on the like dialog is expected to lead to the rate dialog, whose button opens the
        // store page.
        click(dialog(), R.id.yes_response);
        click(dialog(), R.id.rateOpen);
        assertEquals(Uri.parse("market://details?id=com.games.tecdroid.mspaintclassic"),
                shadowOf(activity).getNextStartedActivity().getData());

        Dialog rate = dialog();
        // After rating, the menu shows no new dialog, so the latest dialog is still the same
        // object.
        log(canvas, "ACTION_MENU::");
        assertSame(rate, dialog());
    }

    @Test
    public void interstitialEveryFiveMinutes() {
        // Five minutes with no actions is enough for the timed interstitial, which is the like
        // dialog here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertNotNull(dialog().findViewById(R.id.yes_response));
    }

    @Test
    public void saveWritesPictureAndToast() throws Exception {
        grantStorage();
        // The message is SAVE_FILE_DATA### and a data URL. The assertion below shows that its
        // base64 payload decodes to the eight bytes of the PNG signature.
        log(canvas, "SAVE_FILE_DATA###data:image/png;base64,iVBORw0KGgo=");

        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        // The name is image_ with 12 letters or digits and .png.
        assertTrue(saved[0].getName().matches("image_[0-9a-zA-Z]{12}\\.png"));
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'},
                Files.readAllBytes(saved[0].toPath()));
        assertEquals("Image saved in: " + saved[0], ShadowToast.getTextOfLatestToast());

        // Five seconds after a save, the interstitial follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNotNull(dialog().findViewById(R.id.yes_response));
    }

    @Test
    public void saveAsksPermissionThenSavesOrWarns() {
        String[] permissions = {WRITE_EXTERNAL_STORAGE};
        // Without the permission, the save asks for it. The answer comes through
        // onRequestPermissionsResult with request code 1, and the pending picture is then saved or
        // refused.
        log(canvas, "SAVE_FILE_DATA###data:image/png;base64,iVBORw0KGgo=");
        activity.onRequestPermissionsResult(1, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        // The folder may not exist yet, so it is checked before it is listed.
        assertFalse(folder.exists() && folder.listFiles().length > 0);
        assertEquals("You must allow access to the device storage to save your images.\n",
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());

        log(canvas, "SAVE_FILE_DATA###data:image/png;base64,iVBORw0KGgo=");
        activity.onRequestPermissionsResult(1, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, folder.listFiles().length);

        // below API 23 the permission comes with the install
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is put back in finally so that a failure here can't leak the old level into
        // other tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            log(canvas, "SAVE_FILE_DATA###data:image/png;base64,iVBORw0KGgo=");
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals(2, folder.listFiles().length);
    }

    @Test
    public void openShowsSourceDialogWithMoreApps() {
        click(openSourceDialog(), R.id.rate_app);
        assertEquals(Uri.parse("market://developer?id=Example+Dev"),
                shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void openFromOwnPictures() throws Exception {
        File picture = picture();
        click(openSourceDialog(), R.id.local_files);
        // The intent the activity started, reused below so that ImagePickActivity gets the same
        // intent and receiveResult matches the request.
        Intent request = shadowOf(activity).getNextStartedActivity();

        ImagePickActivity pick = Robolectric.buildActivity(ImagePickActivity.class, request).setup().get();
        ListView list = pick.findViewById(R.id.imageList);
        // Position 0 is the only file, the one picture() wrote.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(pick.isFinishing());
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(pick).getResultCode());
        assertEquals(picture.getAbsolutePath(), shadowOf(pick).getResultIntent().getStringExtra("image"));

        // Handing the pick result to MainActivity must load the picture into the canvas as a PNG
        // data URL followed by its size.
        shadowOf(activity).receiveResult(request, Activity.RESULT_FIRST_USER, shadowOf(pick).getResultIntent());
        assertTrue(canvasUrl().startsWith("javascript:update_image_Canvas('data:image/png;base64,iVBORw0KGgo"));
        assertTrue(canvasUrl().endsWith(PICTURE_SIZE));
    }

    @Test
    public void openFromSystemPicker() throws Exception {
        File picture = picture();
        click(openSourceDialog(), R.id.local_files2);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The get-content request is wrapped in a chooser, with the inner intent under
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_GET_CONTENT,
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertTrue(canvasUrl().startsWith("javascript:update_image_Canvas('data:image/png;base64,iVBORw0KGgo"));
        assertTrue(canvasUrl().endsWith(PICTURE_SIZE));

        // a provider that answers no query
        canvas.loadUrl("about:blank");
        Uri content = Uri.parse("content://picker/image/7");
        // Only a stream is registered, with no query answer, so the picture must be read from the
        // stream alone.
        shadowOf(activity.getContentResolver()).registerInputStream(content, new FileInputStream(picture));
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(content));
        assertTrue(canvasUrl().startsWith("javascript:update_image_Canvas('data:image/png;base64,iVBORw0KGgo"));

        // a picture that cannot be opened
        canvas.loadUrl("about:blank");
        Uri gone = Uri.fromFile(new File(folder, "gone.png"));
        // A file that doesn't exist must leave the canvas unchanged, still on about:blank.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(gone));
        assertEquals("about:blank", canvasUrl());
    }

    @Test
    public void onlineGalleryLoadsPictureAndGoesBack() {
        click(openSourceDialog(), R.id.online_gallery);
        assertTrue(above(gallery, canvas));
        View circle = activity.findViewById(R.id.loadingCiclePanel);
        // The test calls the gallery's WebViewClient, which setListener installs in the stub view.
        // The loading circle must follow page start and finish.
        shadowOf(gallery).getWebViewClient().onPageStarted(gallery, "http://localhost:8080/", null);
        assertEquals(View.VISIBLE, circle.getVisibility());
        shadowOf(gallery).getWebViewClient().onPageFinished(gallery, "http://localhost:8080/");
        assertEquals(View.GONE, circle.getVisibility());

        String before = canvasUrl();
        // A width that isn't a number makes the message ignored, so the canvas keeps its last URL.
        log(gallery, "LOAD_IMAGE_GALLERY::wide::10::http://localhost:8080/a.png");
        assertEquals(before, canvasUrl());

        log(gallery, "LOAD_IMAGE_GALLERY::20::10::http://localhost:8080/it's.png");
        // The apostrophe is escaped with a backslash, the size comes as floats (20 gives 20.0),
        // and the canvas goes back above the gallery.
        assertEquals("javascript:update_image_Canvas('http://localhost:8080/it\\'s.png', 20.0, 10.0)", canvasUrl());
        assertTrue(above(canvas, gallery));

        gallery.bringToFront();
        // BACK::GALLERY must put the canvas back on top after the gallery was raised.
        log(gallery, "BACK::GALLERY");
        assertTrue(above(canvas, gallery));
    }

    @Test
    public void pasteUrlLoadsValidUrlOnly() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        String before = canvasUrl();
        // With an empty clipboard there is no toast and no load.
        log(canvas, "PASTE_URL_ACTION::");
        assertEquals(before, canvasUrl());
        assertNull(ShadowToast.getLatestToast());

        clipboard.setPrimaryClip(ClipData.newPlainText("", "not a url"));
        log(canvas, "PASTE_URL_ACTION::");
        assertEquals("Please copy a valid image url.", ShadowToast.getTextOfLatestToast());
        assertEquals(before, canvasUrl());

        clipboard.setPrimaryClip(ClipData.newPlainText("", "http://localhost:8080/a.png"));
        log(canvas, "PASTE_URL_ACTION::");
        assertEquals("javascript:paste_from_url('http://localhost:8080/a.png')", canvasUrl());
    }

    @Test
    public void sizeErrorShowsWarning() {
        // The text after :: becomes the message of a warning dialog.
        log(canvas, "SIZE_SCREN_ERROR::The maximum side is 4000 pixels.");
        assertEquals("The maximum side is 4000 pixels.",
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void stopAndDestroyKeepCanvas() {
        controller.pause().stop();
        // Stopping must ask the page to save its canvas.
        assertEquals("javascript:saveLocalCanvas()", canvasUrl());
        // Clearing the URL shows that destroy also asks for the save, not just the earlier stop.
        canvas.loadUrl("about:blank");
        controller.destroy();
        assertEquals("javascript:saveLocalCanvas()", canvasUrl());
    }

    @Test
    public void fullScreenBackIgnoredDownloadOpens() {
        // The activity runs full screen, Back does not finish it, and a download opens the URL in
        // a VIEW intent.
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        shadowOf(canvas).getDownloadListener().onDownloadStart("http://localhost:8080/a.png", "", "", "image/png", 1);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://localhost:8080/a.png"), view.getData());
    }
}
