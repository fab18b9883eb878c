/*
 * Checks that LoadingDialog's showSafely shows the dialog only while the loading indicator is
 * enabled and the activity is not finishing. The dialog goes away when its activity is destroyed.
 * Also checks that MaxHeightScrollView caps its measured height, whether the cap is set in code or
 * from an XML attribute.
 */
package com.ixtefen.sdk.android.widget

import android.app.Activity
import android.view.View
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.MSDKConfigs
import com.ixtefen.sdk.android.SdkStart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WidgetsTest {

    @Test
    fun loadingDialogShowsUntilItsActivityIsDestroyed() {
        SdkStart.start()
        val controller = Robolectric.buildActivity(Activity::class.java).setup()

        // showSafely returns the dialog whether or not it showed it, so the test can check it
        // either way.
        val dialog = LoadingDialog(controller.get()).showSafely()
        assertTrue(dialog.isShowing)
        assertTrue(dialog.findViewById<View>(android.R.id.content) != null)

        // Taking the activity through pause, stop and destroy should hide the dialog without the
        // test dismissing it.
        controller.pause().stop().destroy()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun loadingDialogStaysHiddenWhenTurnedOffOrTheActivityIsFinishing() {
        SdkStart.start()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The second config is built without the indicator flag, and the test expects the
        // indicator to be back on. That leaves the finishing activity as the reason the second
        // dialog stays hidden.
        MSDK.setConfigs(MSDKConfigs.Builder().setDebugEnable(false).setLoadingIndicatorEnable(false).build())
        assertFalse(LoadingDialog(activity).showSafely().isShowing)

        MSDK.setConfigs(MSDKConfigs.Builder().setDebugEnable(false).build())
        activity.finish()
        assertFalse(LoadingDialog(activity).showSafely().isShowing)
    }

    @Test
    fun maxHeightScrollViewCapsItsHeight() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = MaxHeightScrollView(activity).apply {
            addView(View(activity).apply { minimumHeight = 500 })
            setMaxHeight(100)
        }

        // The child asks for 500 px under an UNSPECIFIED height, yet the view measures 100, its
        // maximum.
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))

        assertEquals(100, view.measuredHeight)
    }

    @Test
    fun maxHeightScrollViewTakesItsMaxHeightAttribute() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // "40px" in the attribute set gives a 40 px cap, below the child's 300.
        val attrs = Robolectric.buildAttributeSet().addAttribute(com.ixtefen.game.lmjx.R.attr.maxHeight, "40px").build()
        val view = MaxHeightScrollView(activity, attrs).apply { addView(View(activity).apply { minimumHeight = 300 }) }

        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))

        assertEquals(40, view.measuredHeight)
    }
}
