/*
 * Checks both exits of the permission explanation screen under Robolectric. explain() opens it
 * with the camera permission and a description and checks that the description is shown; click()
 * presses a button by its position in the layout. One test follows the confirm path through the
 * tip screen and the system prompt, the other leaves straight away; the result codes asserted are
 * 1 after the prompt was answered and 2 when the user leaves first.
 */
package com.ixtefen.game.lmjx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequestActivityTest {

    private static final String DESC = "The camera scans your badge";

    private PermissionRequestActivity explain() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PermissionRequestActivity.class)
                .putExtra(PermissionRequestActivity.ARG_PERMISSION, Manifest.permission.CAMERA)
                .putExtra(PermissionRequestActivity.ARG_TEXT_DESC, DESC);
        PermissionRequestActivity screen = Robolectric.buildActivity(PermissionRequestActivity.class, intent).setup().get();
        assertEquals(DESC, ((TextView) screen.findViewById(R.id.text_desc)).getText().toString());
        return screen;
    }

    /** The layout's buttons in order: 1 is onConfirmBtn1Clicked, 2 is onConfirmBtn2Clicked. */
    private static void click(Activity screen, int button) {
        // The position indexes the children of the layout's root view, the first child of the
        // content frame, so reordering the layout's views changes which button is pressed.
        ViewGroup content = screen.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(button).performClick();
    }

    @Test
    public void explanationThenTipThenPromptEndsWithResultOne() {
        PermissionRequestActivity screen = explain();
        // Button 2 leads on to the tip screen, started for a result.
        click(screen, 2);

        ShadowActivity.IntentForResult tip = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(PermissionTipActivity.class.getName(), tip.intent.getComponent().getClassName());
        // The tip screen is built from the very intent the first screen started, so it gets the
        // same extras, and its text must equal DESC.
        PermissionTipActivity tipScreen = Robolectric.buildActivity(PermissionTipActivity.class, tip.intent).setup().get();
        assertEquals(DESC, ((TextView) tipScreen.findViewById(R.id.text_content)).getText().toString());
        ShadowActivity.PermissionsRequest prompt = shadowOf(tipScreen).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, prompt.requestedPermissions);

        // Even a denial ends with result 1: the tip screen finishes, and feeding its result back
        // makes the first screen finish with the same code.
        tipScreen.onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(1, shadowOf(tipScreen).getResultCode());
        assertTrue(tipScreen.isFinishing());
        shadowOf(screen).receiveResult(tip.intent, shadowOf(tipScreen).getResultCode(), null);
        assertEquals(1, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void leavingBeforeThePromptAnswersTwo() {
        PermissionRequestActivity screen = explain();
        click(screen, 1);
        assertEquals(2, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }
}
