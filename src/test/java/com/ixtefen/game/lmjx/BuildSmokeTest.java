package com.ixtefen.game.lmjx;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;
import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuildSmokeTest {
    @Test
    public void resourcesOfTheHandWrittenRClassesKeepTheirIds() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("msdk.startup.lazily", context.getString(0x7f0f0092));
    }
}
