/*
 * Abstract class with no fields or methods; only subclasses can be instantiated.
 */
package com.ixtefen.sdk.android.security;

public abstract class SecurityUtil {
}
