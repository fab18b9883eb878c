package com.tencent.grobot.nb.component;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.tencent.mtt.hippy.uimanager.HippyViewController;

/**
 * The page component that shows an animated image.
 */
public class XYAnimatedImageViewController extends HippyViewController<ImageView> {

  @Override
  protected View createViewImpl(Context context) {
    return new ImageView(context);
  }
}
