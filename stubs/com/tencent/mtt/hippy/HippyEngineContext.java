// Stand-in for the Hippy UI engine (not served): the engine of one page, holding the packages it was opened with.
package com.tencent.mtt.hippy;

import com.tencent.mtt.hippy.modules.HippyModuleManager;

import java.util.List;

public class HippyEngineContext {
    private final HippyModuleManager moduleManager;

    public HippyEngineContext(List<HippyAPIProvider> providers) {
        moduleManager = new HippyModuleManager(this, providers);
    }

    public HippyModuleManager getModuleManager() {
        return moduleManager;
    }
}
