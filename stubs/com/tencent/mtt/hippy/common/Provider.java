// Stand-in for the Hippy UI engine (not served): makes a native module when a page first calls it.
package com.tencent.mtt.hippy.common;

public interface Provider<T> {
    T get();
}
