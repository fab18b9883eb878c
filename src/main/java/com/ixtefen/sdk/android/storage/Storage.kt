/*
 * Synchronous storage that combines reading, writing and deleting.
 */
package com.ixtefen.sdk.android.storage

interface Storage: StorageReader, StorageWriter, StorageDeleter
