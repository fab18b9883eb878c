/*
 * Abstract class with no fields or methods; only subclasses can be instantiated.
 */
package com.ixtefen.sdk.android.login.guest.storage;

public abstract class GuestStorage {
}
