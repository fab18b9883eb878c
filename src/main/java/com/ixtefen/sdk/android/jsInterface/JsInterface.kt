package com.ixtefen.sdk.android.jsInterface

/**
 * Common type for bridge objects, each identified by its name.
 */
public interface JsInterface {

    public val name: String
}
