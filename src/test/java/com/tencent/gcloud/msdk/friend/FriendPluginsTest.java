/*
 * Robolectric tests of the share and message channels reached through MSDKPlatform.Friend. Each
 * test builds a request with a type, title, description and optional link or image path. It sends
 * the request to a named channel and inspects the intent the plugin started, as Robolectric
 * records it. It then reads the retCode the game received. Installed apps are faked through the
 * shadow package manager, and a loopback HTTP server supplies a web image.
 */
package com.tencent.gcloud.msdk.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;
import com.tencent.gcloud.msdk.MSDKTestGame;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.friend.MSDKFriendReqInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class FriendPluginsTest {
    private MSDKTestGame game;

    @Before
    public void start() {
        game = new MSDKTestGame();
    }

    /**
     * The request types used in these tests are 10000 with text, 10001 with a link and 10002 with
     * an image path.
     */
    private static MSDKFriendReqInfo request(int type, String title, String desc) {
        MSDKFriendReqInfo info = new MSDKFriendReqInfo();
        info.type = type;
        info.title = title;
        info.desc = desc;
        return info;
    }

    /**
     * The system sheet and the Twitter fallback wrap the real send intent in a chooser. This
     * returns the inner intent, stored under EXTRA_INTENT.
     */
    private Intent sharedThroughChooser() {
        Intent chooser = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Registering a package makes the plugins' checks for an installed app succeed, for example
     * for WhatsApp or the Twitter app.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(game.activity.getPackageManager()).installPackage(info);
    }

    /**
     * Encodes a blank 4 by 4 bitmap as a PNG to serve as a real image file.
     */
    private static byte[] png() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }

    @Test
    public void systemShareSheetGetsTheText() throws Exception {
        MSDKPlatform.Friend.share(request(10000, "Title", "Come and play"), "System");
        Intent sent = sharedThroughChooser();
        assertEquals("Come and play", sent.getStringExtra(Intent.EXTRA_TEXT));
        // A successful system share is reported at once through the friend observer with retCode
        // 0.
        assertEquals(Integer.valueOf(MSDKPlatform.OBSERVER_FRIEND), game.observers.get(0));
        assertEquals(0, game.results.get(0).retCode);

        MSDKPlatform.Friend.share(request(10000, "Title", ""), "System");
        // The same share with an empty description fails with retCode 11 as the second result.
        assertEquals("empty text is refused", 11, game.awaitResult(2).retCode);
    }

    @Test
    public void systemShareDownloadsAWebImageFirst() throws Exception {
        final byte[] image = png();
        // Port 0 lets the system pick a free loopback port, which is then put into the image URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/shot.png", exchange -> {
            exchange.sendResponseHeaders(200, image.length);
            exchange.getResponseBody().write(image);
            exchange.close();
        });
        server.start();
        try {
            MSDKFriendReqInfo info = request(10002, "Shot", "");
            info.imagePath = "http://127.0.0.1:" + server.getAddress().getPort() + "/shot.png";
            MSDKPlatform.Friend.share(info, "System");
            // The result is awaited before the server stops, because the plugin downloads the
            // image before it reports success.
            assertEquals(0, game.awaitResult(1).retCode);
        } finally {
            server.stop(0);
        }
        // The downloaded image is shared as a content URI from the app's system-share file
        // provider, not as a web address or a file path.
        Uri stream = sharedThroughChooser().getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.ixtefen.game.lmjx.system.provider", stream.getAuthority());
    }

    @Test
    public void systemShareOfAMissingFileFails() throws Exception {
        MSDKFriendReqInfo info = request(10002, "", "");
        info.imagePath = new File(game.activity.getCacheDir(), "none.png").getPath();
        MSDKPlatform.Friend.share(info, "System");
        // A local image path that does not exist fails with retCode 11.
        assertEquals(11, game.awaitResult(1).retCode);
    }

    @Test
    public void smsOpensTheMessagingAppWithTheText() {
        MSDKPlatform.Friend.sendMessage(request(10000, "", "Join me"), "SMS");
        Intent sms = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:", sms.getDataString());
        assertEquals("Join me", sms.getStringExtra("sms_body"));
        assertEquals(0, game.results.get(0).retCode);
    }

    @Test
    public void smsWithoutAMessagingAppIsReported() {
        // With checkActivities on, Robolectric makes a start fail when no activity resolves the
        // intent, which stands in for a device without a messaging app. That gives retCode 15.
        shadowOf(game.activity.getApplication()).checkActivities(true);
        MSDKPlatform.Friend.sendMessage(request(10000, "", "Join me"), "SMS");
        assertEquals(15, game.results.get(0).retCode);
    }

    @Test
    public void whatsAppNeedsTheAppThenGetsTheText() {
        MSDKPlatform.Friend.sendMessage(request(10000, "", "Hi"), "WhatsApp");
        // WhatsApp not installed gives 15. After install the second call targets the package and
        // succeeds as result 2.
        assertEquals(15, game.results.get(0).retCode);
        install("com.whatsapp");
        MSDKPlatform.Friend.sendMessage(request(10000, "", "Hi"), "WhatsApp");
        Intent sent = shadowOf(game.activity).getNextStartedActivity();
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals("Hi", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(0, game.results.get(1).retCode);
    }

    @Test
    public void twitterComposerGetsTheDescriptionAndLink() {
        MSDKFriendReqInfo info = request(10000, "Title", "Look at this");
        info.link = "https://example.invalid/page";
        MSDKPlatform.Friend.share(info, "Twitter");
        Intent tweet = sharedThroughChooser();
        // Without the Twitter app installed, the chooser text is the description, a space and the
        // link, and the title is left out.
        assertEquals("Look at this https://example.invalid/page", tweet.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(0, game.results.get(0).retCode);
    }

    @Test
    public void twitterImageShareGoesToTheAppThroughItsProvider() throws Exception {
        install("com.twitter.android");
        File local = new File(game.activity.getFilesDir(), "local.png");
        try (FileOutputStream out = new FileOutputStream(local)) {
            out.write(png());
        }
        MSDKFriendReqInfo info = request(10002, "", "Screenshot");
        info.imagePath = local.getPath();
        MSDKPlatform.Friend.share(info, "Twitter");
        assertEquals(0, game.awaitResult(1).retCode);
        Intent tweet = shadowOf(game.activity).getNextStartedActivity();
        assertEquals("com.twitter.android", tweet.getPackage());
        // With the app installed and an image to share, the intent goes to that package with a
        // stream URI from the app's Twitter file provider.
        assertEquals("com.ixtefen.game.lmjx.twitter.provider", ((Uri) tweet.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
    }

    @Test
    public void facebookShareOpensItsDialogAndMessengerIsNeededToSend() throws Exception {
        MSDKFriendReqInfo info = request(10001, "", "");
        info.link = "https://example.invalid/page";
        MSDKPlatform.Friend.share(info, "Facebook");
        ShadowActivity.IntentForResult dialog = shadowOf(game.activity).getNextStartedActivityForResult();
        assertEquals("com.facebook.FacebookActivity", dialog.intent.getComponent().getClassName());
        // The share dialog is started for a result and nothing is reported yet, because the result
        // arrives only when that activity answers.
        assertTrue(game.results.isEmpty());

        MSDKPlatform.Friend.sendMessage(info, "Facebook");
        // Sending a message through Facebook fails with 15 because the Messenger app is not
        // installed.
        assertEquals("Messenger is needed", 15, game.awaitResult(1).retCode);
    }

    @Test
    public void unknownChannelIsNotSupported() {
        MSDKPlatform.Friend.share(request(10000, "", "x"), "Nowhere");
        assertEquals(7, game.results.get(0).retCode);
        // An unknown channel name gives retCode 7 and starts no activity.
        assertNull(shadowOf(game.activity).getNextStartedActivity());
    }
}
