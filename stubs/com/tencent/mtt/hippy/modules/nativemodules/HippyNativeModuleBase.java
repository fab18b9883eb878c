// Stand-in for the Hippy UI engine (not served): base of the native modules a page calls.
package com.tencent.mtt.hippy.modules.nativemodules;

import com.tencent.mtt.hippy.HippyEngineContext;

public class HippyNativeModuleBase {
    protected final HippyEngineContext mContext;

    public HippyNativeModuleBase(HippyEngineContext context) {
        mContext = context;
    }

    /** Called when the page's engine is destroyed. */
    public void destroy() {
    }
}
