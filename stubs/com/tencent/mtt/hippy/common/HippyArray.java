// Stand-in for the Hippy UI engine (not served): a script array passed between a page and native code.
package com.tencent.mtt.hippy.common;

import java.util.ArrayList;
import java.util.List;

public class HippyArray {
    private final List<Object> values = new ArrayList<>();

    public int size() {
        return values.size();
    }

    public String getString(int index) {
        return (String) values.get(index);
    }

    public HippyMap getMap(int index) {
        return (HippyMap) values.get(index);
    }

    public void pushString(String value) {
        values.add(value);
    }

    public void pushMap(HippyMap value) {
        values.add(value);
    }
}
