/*
 * Empty abstract base class with only a no-argument constructor.
 */
package com.tencent.toaa;

public abstract class ShareLibraryBase {

    public ShareLibraryBase() {

    }
}
