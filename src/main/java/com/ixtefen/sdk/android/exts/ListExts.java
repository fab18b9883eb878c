/*
 * Abstract class declaring no members, so it cannot be instantiated directly.
 */
package com.ixtefen.sdk.android.exts;

public abstract class ListExts {
}
