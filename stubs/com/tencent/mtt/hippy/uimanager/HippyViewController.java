// Stand-in for the Hippy UI engine (not served): makes the native view of a page component. The
// stand-in renders no page, so nothing asks for these views.
package com.tencent.mtt.hippy.uimanager;

import android.content.Context;
import android.view.View;

public abstract class HippyViewController<T extends View> {
    protected abstract View createViewImpl(Context context);
}
