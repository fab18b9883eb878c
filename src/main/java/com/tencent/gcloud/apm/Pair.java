/*
 * An immutable two-value holder; the final fields don't freeze the objects they hold.
 */
package com.tencent.gcloud.apm;

/**
 * Two values returned together.
 */
public class Pair<F, S> {
    public final F first;
    public final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }
}
