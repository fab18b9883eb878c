/*
 * Sealed root of the metadata types that LogMetadataFactory builders produce.
 */
package com.ixtefen.sdk.android.log

sealed class LogMetadata
