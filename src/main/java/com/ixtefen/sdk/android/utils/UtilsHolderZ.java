/*
 * Declares an empty abstract type that has no fields, constructors or methods.
 */
package com.ixtefen.sdk.android.utils;

public abstract class UtilsHolderZ {

}
