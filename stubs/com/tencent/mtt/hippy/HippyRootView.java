// Stand-in for the Hippy UI engine (not served): the place a script page is shown in. No script is run
// or rendered here; the page's calls reach the native modules through getEngineContext().
package com.tencent.mtt.hippy;

import android.content.Context;
import android.widget.FrameLayout;

public class HippyRootView extends FrameLayout {
    private final HippyEngineContext engineContext;

    public HippyRootView(Context context, HippyEngineContext engineContext) {
        super(context);
        this.engineContext = engineContext;
    }

    public HippyEngineContext getEngineContext() {
        return engineContext;
    }
}
