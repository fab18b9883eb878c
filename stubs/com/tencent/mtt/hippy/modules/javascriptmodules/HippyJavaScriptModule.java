// Stand-in for the Hippy UI engine (not served): a module of script that native code calls.
package com.tencent.mtt.hippy.modules.javascriptmodules;

public interface HippyJavaScriptModule {
}
