/*
 * Drives the image-browser dialog through the page bridge under Robolectric, with every image URL
 * served by a local HTTP server that returns one bundled PNG. Before each test, setUp calls
 * GRobotTestSupport.reset and starts the server on a free port, and tearDown stops it, so each
 * test's URLs only work during that test. Each test opens the overlay and calls the native
 * showImageBrowser method with a URL list and a start index. It then inspects the newest dialog's
 * pager, dot indicator and save button.
 */
package com.tencent.grobot.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.tencent.grobot.GRobotTestSupport;
import com.tencent.grobot.R;
import com.tencent.mtt.hippy.common.HippyArray;
import com.tencent.mtt.hippy.common.HippyMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The page's image browser: pages with their dots, and saving the shown photo to the gallery. */
@RunWith(RobolectricTestRunner.class)
public class PhotoBrowsingDialogTest {
    /**
     * The server answers every path with the same PNG bytes, so any file name appended to base
     * loads the same image.
     */
    private HttpServer images;
    private String base;

    @Before
    public void setUp() throws Exception {
        GRobotTestSupport.reset();
        // Paths.get resolves this path against the working directory, so the tests must run with
        // the module root as the working directory.
        final byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/dialog_suc_icon.png"));
        // Port 0 lets the system pick a free port, and a backlog of 0 means the system default.
        images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/", exchange -> {
            // The content length is the exact byte count, so a client reads the whole image and
            // the response ends cleanly.
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(png);
            }
        });
        images.start();
        // The real port is only known after the server is bound, so base is built here; tests just
        // append a file name such as a.png.
        base = "http://127.0.0.1:" + images.getAddress().getPort() + "/pics/";
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once instead of waiting for open exchanges to finish.
        images.stop(0);
    }

    /**
     * Returns the drawable resource id the dot at that index was created from, so focus state is
     * compared by resource id instead of by bitmap.
     */
    private static int dot(LinearLayout indicator, int index) {
        return shadowOf(((ImageView) indicator.getChildAt(index)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Casts the latest toast's view to TextView, so this throws ClassCastException if that toast
     * uses another kind of view.
     */
    private static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    @Test
    public void pageShowsTheImagesAndSavesTheShownOneToTheGallery() throws Exception {
        Activity game = GRobotTestSupport.openOverlay(GRobotTestSupport.PARAMS);
        HippyArray urls = new HippyArray();
        urls.pushString(base + "a.png");
        urls.pushString(base + "b.png");
        HippyMap args = new HippyMap();
        args.pushArray("images", urls);
        // The index is passed as a string; "1" selects the second URL, and the pager's current
        // item below reflects it.
        args.pushString("currentIndex", "1");
        GRobotTestSupport.page(game).callNativeMethod("XYCommonModule", "showImageBrowser", args);
        // Runs pending main-looper work so the dialog exists and is showing before it is looked
        // up.
        GRobotTestSupport.idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        PhotoViewPager pager = dialog.findViewById(R.id.photoBrowsing);
        LinearLayout indicator = dialog.findViewById(R.id.indicator);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.drawable.dialog_pic_unfocus, dot(indicator, 0));
        assertEquals(R.drawable.dialog_pic_focus, dot(indicator, 1));
        // Moving the pager to page 0 moves the focus dot from index 1 to index 0 with no idle in
        // between, so the indicator follows page changes at once.
        pager.setCurrentItem(0);
        assertEquals(R.drawable.dialog_pic_focus, dot(indicator, 0));
        assertEquals(R.drawable.dialog_pic_unfocus, dot(indicator, 1));

        // without the storage permission it is asked for and nothing is saved
        ImageView save = dialog.findViewById(R.id.savePhoto);
        save.performClick();
        GRobotTestSupport.idle();
        assertEquals(game.getString(R.string.need_open_album_permission), toastText());

        // The permission is granted only after the first click, so the denied path has already
        // run.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Waits at most 100 × 50 ms = 5 s for the first page's image to arrive from the local
        // server, so the save click has a loaded drawable to write.
        for (int i = 0; i < 100 && ((ImageView) pager.getChildAt(0)).getDrawable() == null; i++) {
            Thread.sleep(50);
            GRobotTestSupport.idle();
        }
        save.performClick();
        // The success toast is checked with no idle after the click, so the save and its toast
        // both happen inside performClick.
        assertEquals(game.getString(R.string.dialog_save_photo_suc), toastText());
        // The file name joins the URL's last two path segments, pics and a.png, with no separator,
        // giving picsa.png under DCIM/Camera for page 0.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/picsa.png");
        assertTrue(saved.length() > 0);
    }

    @Test
    public void startPastTheLastImageStillShowsTheImages() {
        HippyArray urls = new HippyArray();
        urls.pushString(base + "a.png");
        HippyMap args = new HippyMap();
        args.pushArray("images", urls);
        // Index 1 with a single URL is past the end, and the test expects the dialog still to show
        // its one page rather than fail.
        args.pushString("currentIndex", "1");
        GRobotTestSupport.page(GRobotTestSupport.openOverlay(GRobotTestSupport.PARAMS))
                .callNativeMethod("XYCommonModule", "showImageBrowser", args);
        GRobotTestSupport.idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(1, ((PhotoViewPager) dialog.findViewById(R.id.photoBrowsing)).getChildCount());
    }
}
