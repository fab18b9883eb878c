/*
 * Abstract class with no fields or methods; only subclasses can be instantiated.
 */
package com.ixtefen.sdk.android.log;

public abstract class LogWriter {
}
