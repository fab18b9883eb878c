package com.tencent.grobot.nb.component;

import android.content.Context;
import android.view.View;

import com.tencent.mtt.hippy.uimanager.HippyViewController;

/**
 * The page component that shows the voice wave while recording.
 */
public class XYWaverController extends HippyViewController<View> {

  @Override
  protected View createViewImpl(Context context) {
    return new View(context);
  }
}
