/*
 * Tests voice input from the assistant's page. startRecord and stopRecord go through
 * XYVoiceModule, and the result reaches the page as an NBSpeechToText event, read from the last
 * script call. Without shareVoice the assistant's own voice path runs on the main looper, so tests
 * idle it for a second and use GVoiceUser.say to set what was heard. With shareVoice set, the game
 * answers through GRobot.OnSpeechToText. Without the microphone permission, startRecord returns 0,
 * shows a toast and requests RECORD_AUDIO.
 */
package com.tencent.grobot.nb.modules;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.tencent.gcloud.voice.GVoiceUser;
import com.tencent.grobot.GRobot;
import com.tencent.grobot.GRobotTestSupport;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.modules.HippyModuleManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** Voice input from the page: through the assistant's voice engine, or handed to the game's. */
@RunWith(RobolectricTestRunner.class)
public class XYVoiceModuleTest {

    @Before
    public void setUp() throws Exception {
        GRobotTestSupport.reset();
    }

    /**
     * Fails unless the newest call to the page is the named event, then returns that event's map.
     */
    private static HippyMap lastEvent(HippyModuleManager page, String name) {
        List<Object[]> calls = page.getScriptCalls();
        Object[] args = (Object[]) calls.get(calls.size() - 1)[1];
        assertEquals(name, args[0]);
        return (HippyMap) args[1];
    }

    @Test
    public void recordingGoesThroughUploadDownloadAndConversion() {
        HippyModuleManager page = GRobotTestSupport.page(GRobotTestSupport.openOverlay(GRobotTestSupport.PARAMS));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        // With RECORD_AUDIO granted, both calls resolve with 1. The second of main-looper time
        // lets the posted upload, download and conversion steps finish.
        assertEquals(1, page.callNativeMethod("XYVoiceModule", "startRecord").getValue());
        assertEquals(1, page.callNativeMethod("XYVoiceModule", "stopRecord", 0).getValue());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // nothing was said: the recording comes back unrecognised
        HippyMap result = lastEvent(page, "NBSpeechToText");
        // Code -1 with empty text marks a recording in which nothing was recognised.
        assertEquals(-1, result.getInt("code"));
        assertEquals("", result.getString("text"));
    }

    @Test
    public void wordsSaidWhileRecordingComeBackAsText() {
        HippyModuleManager page = GRobotTestSupport.page(GRobotTestSupport.openOverlay(GRobotTestSupport.PARAMS));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        assertEquals(1, page.callNativeMethod("XYVoiceModule", "startRecord").getValue());
        // Said between start and stop, so the stopping recording hears these words.
        GVoiceUser.say("open the map");
        assertEquals(1, page.callNativeMethod("XYVoiceModule", "stopRecord", 0).getValue());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        HippyMap result = lastEvent(page, "NBSpeechToText");
        assertEquals(0, result.getInt("code"));
        assertEquals("open the map", result.getString("text"));
    }

    @Test
    public void gameSharingItsVoiceGetsTheRecordingAndGivesTheText() {
        HippyModuleManager page = GRobotTestSupport.page(GRobotTestSupport.openOverlay(
                "{\"openId\":\"open1\",\"shareVoice\":1}"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        assertEquals(1, page.callNativeMethod("XYVoiceModule", "startRecord").getValue());
        assertEquals(1, page.callNativeMethod("XYVoiceModule", "stopRecord", 0).getValue());
        // The game delivers the text itself. The event arrives without idling the looper, carrying
        // the game's code 0 and its text.
        GRobot.OnSpeechToText("where is the shop", 0);

        HippyMap result = lastEvent(page, "NBSpeechToText");
        assertEquals(0, result.getInt("code"));
        assertEquals("where is the shop", result.getString("text"));
    }

    @Test
    public void withoutTheMicrophoneNothingRecordsAndItIsAskedFor() {
        Activity game = GRobotTestSupport.openOverlay(GRobotTestSupport.PARAMS);

        // RECORD_AUDIO was never granted in this test, so startRecord resolves with 0. Idling lets
        // the toast show, and the toast must carry exactly this text.
        assertEquals(0, GRobotTestSupport.page(game).callNativeMethod("XYVoiceModule", "startRecord").getValue());
        GRobotTestSupport.idle();
        assertEquals("请开启录音权限后重试", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
    }
}
