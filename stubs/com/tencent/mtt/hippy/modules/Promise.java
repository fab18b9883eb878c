// Stand-in for the Hippy UI engine (not served): the script promise a native method answers. Like a
// script promise it settles once; later answers are dropped.
package com.tencent.mtt.hippy.modules;

public class Promise {
    private boolean settled;
    private boolean rejected;
    private Object value;

    public void resolve(Object value) {
        settle(false, value);
    }

    public void reject(Object error) {
        settle(true, error);
    }

    private void settle(boolean rejected, Object value) {
        if (!settled) {
            settled = true;
            this.rejected = rejected;
            this.value = value;
        }
    }

    public boolean isSettled() {
        return settled;
    }

    public boolean isRejected() {
        return rejected;
    }

    public Object getValue() {
        return value;
    }
}
