package com.ixtefen.sdk.android.share.system;

/**
 * Has no members and is abstract, so it can only be subclassed, never instantiated.
 */
public abstract class SystemShareHolder {

}
