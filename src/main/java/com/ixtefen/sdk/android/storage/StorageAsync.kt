/*
 * Callback-based counterpart of Storage, with the same clear and delete.
 */
package com.ixtefen.sdk.android.storage

interface StorageAsync: StorageAsyncReader, StorageAsyncWriter, StorageDeleter
