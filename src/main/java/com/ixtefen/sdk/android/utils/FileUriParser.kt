/*
 * Resolves an Android Uri to a local file path, a display name and a byte size. getFilePath sorts
 * document Uris by authority into external-storage, downloads and media handling. It sends other
 * content Uris to a query on the data column and returns the Uri's own path for everything else.
 * Every provider query goes through the generic queryInfo, which runs on the IO dispatcher and
 * reads one column from the first row. getFileSize tries the provider's SIZE column first, then
 * the length of an existing file at the resolved path, and finally counts the bytes of the opened
 * stream.
 */
package com.ixtefen.sdk.android.utils

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.OpenableColumns
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.exts.toLongOrElse
import com.ixtefen.sdk.android.model.FileType
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Convenience utils for [Uri]s that provide OpenableColumns.DISPLAY_NAME or
 * MediaStore "_data", for example document uris.
 */
@JacocoExcludeGenerated
internal class FileUriParser(private val context: Context) {

    private suspend fun getFilePathForDocument(uri: Uri?, type: FileType): String? {
        // If the Uri is not a document Uri, the id falls back to empty, which splits into a single
        // element and so returns null below.
        val documentId: String = try {
            DocumentsContract.getDocumentId(uri)
        } catch (e: IllegalArgumentException) {
            ""
        }
        val split = documentId.split(":")
        return when {
            // Document ids must have the form "type:id". For example, "primary:DCIM/a.jpg" splits
            // into "primary" and "DCIM/a.jpg", and only those first two parts are used by the
            // branches below.
            split.size < 2 -> {
                // unable to parse the document
                return null
            }
            // Authority checks run in this order, and the content-scheme branch catches document
            // Uris from any other provider.
            isExternalStorageDocument(uri) -> getFilePathForExternalDocument(split[0], split[1])
            isDownloadsDocument(uri) -> getFilePathForDownloadDocument(documentId, type)
            isMediaDocument(uri) -> getFilePathForMediaDocument(split[0], split[1], type)
            isContentScheme(uri) -> queryFilePath(uri, type)
            else -> null
        }
    }

    private suspend fun getFilePathForDownloadDocument(
        documentId: String,
        type: FileType
    ): String? {
        // For a "raw:" id the file path is the id itself, so "raw:/storage/x.pdf" yields
        // "/storage/x.pdf" without any query.
        if (documentId.startsWith("raw:/")) {
            return Uri.parse(documentId).path
        }
        val potentialIds = listOf(
            "content://downloads/public_downloads",
            "content://downloads/my_downloads"
        )
        // Each downloads base Uri is tried in turn with the id appended, and the first non-empty
        // path wins. An empty or null result moves on to the next base.
        potentialIds.forEach { potentialId ->
            val potentialUri = ContentUris.withAppendedId(Uri.parse(potentialId), documentId.toLongOrElse(0L))
            val path = queryFilePath(potentialUri, type)
            if (path.isNullOrEmpty().not()) {
                return path
            }
        }
        return null
    }

    /**
     * Only the primary volume maps to a path, for example "<external storage dir>/DCIM/a.jpg".
     * Other volume names give null.
     */
    private fun getFilePathForExternalDocument(type: String, id: String): String? {
        return if ("primary".equals(type, true)) {
            "${Environment.getExternalStorageDirectory()}/$id"
        } else {
            null
        }
    }

    private suspend fun getFilePathForMediaDocument(
        type: String,
        id: String,
        fileType: FileType
    ): String? {
        // An id such as "image:42" queries the images collection with _id=42. An unknown type
        // leaves the Uri null, which queryFilePath turns into null.
        val contentUri = when (type) {
            "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            else -> null
        }
        return queryFilePath(
            uri = contentUri,
            fileType = fileType,
            selection = "_id=?",
            selectionArgs = arrayOf(id)
        )
    }

    private suspend fun getFileSizeForFile(uri: Uri, type: FileType): Long {
        // Any exception from path resolution or the file check is swallowed so that the stream
        // fallback still runs.
        try {
            val file = getFilePath(uri, type)
                ?.let { path -> File(path).takeIf { it.exists() } }
            if (file != null) {
                return file.length()
            }
        } catch (e: Exception) {
            // fall back to reading the stream
        }
        return getFileSizeFromStream(uri)
    }

    /**
     * Reads the whole stream in 1024-byte chunks, so the cost grows with the file size. A stream
     * that cannot be opened gives 0.
     */
    private suspend fun getFileSizeFromStream(uri: Uri): Long = withContext(MSDKDispatchers.IO) {
        context.contentResolver.openInputStream(uri)?.use { stream ->
            var fileSize = 0L
            val buffer = ByteArray(1024)
            var read = stream.read(buffer)
            while (read != -1) {
                fileSize += read
                read = stream.read(buffer)
            }
            fileSize
        } ?: 0L
    }

    private fun isContentScheme(uri: Uri?): Boolean {
        return "content".equals(uri?.scheme, true)
    }

    private fun isDownloadsDocument(uri: Uri?): Boolean {
        return "com.android.providers.downloads.documents".equals(uri?.authority, true)
    }

    private fun isExternalStorageDocument(uri: Uri?): Boolean {
        return "com.android.externalstorage.documents".equals(uri?.authority, true)
    }

    private fun isMediaDocument(uri: Uri?): Boolean {
        return "com.android.providers.media.documents".equals(uri?.authority, true)
    }

    private suspend fun queryFileName(
        uri: Uri?,
        fileType: FileType = FileType.IMAGE,
        selection: String? = null,
        selectionArgs: Array<String>? = null
    ): String? {
        if (uri == null) {
            return null
        }
        // Video Uris read the display name from the video collection's column, and every other
        // type reads the OpenableColumns name. The type defaults to IMAGE.
        return when (fileType) {
            FileType.VIDEO -> MediaStore.Video.Media.DISPLAY_NAME
            else -> OpenableColumns.DISPLAY_NAME
        }.let { columnName ->
            queryInfo(
                uri = uri,
                columnName = columnName,
                selection = selection,
                selectionArgs = selectionArgs
            )
        }
    }

    private suspend fun queryFilePath(
        uri: Uri?,
        fileType: FileType,
        selection: String? = null,
        selectionArgs: Array<String>? = null
    ): String? {
        if (uri == null) {
            return null
        }
        // Video Uris query the video collection's data column, and every other type uses the
        // generic MediaStore data column.
        return when (fileType) {
            FileType.VIDEO -> MediaStore.Video.Media.DATA
            else -> MediaStore.MediaColumns.DATA
        }.let { columnName ->
            queryInfo(
                uri = uri,
                columnName = columnName,
                selection = selection,
                selectionArgs = selectionArgs
            )
        }
    }

    private suspend fun queryInfo(
        uri: Uri,
        columnName: String,
        selection: String? = null,
        selectionArgs: Array<String>? = null
    ): String? = queryInfo(uri, columnName, selection, selectionArgs) { cursor, columnIndex ->
        cursor.getString(columnIndex)
    }

    /**
     * Queries [uri] only for the provided column.
     */
    private suspend fun <R> queryInfo(
        uri: Uri,
        columnName: String,
        selection: String?,
        selectionArgs: Array<String>?,
        block: (Cursor, Int) -> R?
    ): R? = withContext(MSDKDispatchers.IO) {
        // Only the single requested column is projected. A null cursor makes the whole call return
        // null.
        context.contentResolver.query(
            uri,
            arrayOf(columnName),
            selection,
            selectionArgs,
            null
        )?.use { cursor ->
            if (cursor.moveToFirst().not()) {
                // With no rows or no matching column there is nothing to read, so block is never
                // called and the result is null.
                return@withContext null
            }
            val column = cursor.getColumnIndex(columnName)
            if (column < 0) {
                return@withContext null
            }
            return@withContext block(cursor, column)
        }
    }

    suspend fun getFileName(uri: Uri?, type: FileType): String? {
        if (uri == null) {
            return null
        }
        val potentialFileName = uri.lastPathSegment
        // A last segment with a dot after its first character, such as "report.pdf", is taken as
        // the name. Segments like "12345" or ".hidden" fall through to the provider query.
        if (potentialFileName != null && potentialFileName.indexOf(".") > 0) {
            return potentialFileName
        }
        return queryFileName(uri, type)
    }

    suspend fun getFilePath(uri: Uri?, type: FileType): String? {
        // The document check comes first because document Uris also use the content scheme and
        // need authority-specific handling.
        return if (DocumentsContract.isDocumentUri(context, uri)) {
            getFilePathForDocument(uri, type)
        } else if (isContentScheme(uri)) {
            queryFilePath(uri, type)
        } else {
            uri?.path
        }
    }

    suspend fun getFileSize(uri: Uri, type: FileType): Long? {
        // always try to query it first
        val size = queryInfo(
            uri = uri,
            columnName = OpenableColumns.SIZE,
            selection = null,
            selectionArgs = null,
            block = { cursor, columnIndex ->
                if (cursor.isNull(columnIndex)) null else cursor.getLong(columnIndex)
            }
        )
        // The stream or file route is used only when the SIZE query gives no row, column or value.
        return size ?: getFileSizeForFile(uri, type)
    }
}
