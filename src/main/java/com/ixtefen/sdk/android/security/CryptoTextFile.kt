/*
 * Stores text in an encrypted file through Jetpack EncryptedFile, with the key taken from
 * MasterKeys, and moves content from a plain source file into the encrypted one the first time
 * that file is read or appended to. Public reads and writes run on MSDKDispatchers.IO under one
 * Mutex, so calls on the same instance never interleave. Both open their streams through
 * bufferedReader or bufferedWriter, which build an EncryptedFile for actualFile and run
 * migrateIfNeeded first. Appending copies the encrypted content to a temporary file, reopens the
 * target for output and replays the old lines before returning the writer. Failures are caught and
 * reported as null, false or an empty string.
 */
package com.ixtefen.sdk.android.security

import androidx.security.crypto.EncryptedFile
import androidx.security.crypto.MasterKeys
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.exts.isCrypto
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File

class CryptoTextFile(private val sourceFile: File) : TextFile {
    /**
     * When isCrypto is false for sourceFile, data goes to a sibling file with _crypto added before
     * the extension, e.g. data/notes.txt becomes data/notes_crypto.txt; otherwise sourceFile
     * itself is used.
     */
    private val actualFile =
        if (!sourceFile.isCrypto) {
            File(
                sourceFile.parent,
                "${sourceFile.nameWithoutExtension}_crypto.${sourceFile.extension}"
            )
        } else {
            sourceFile
        }

    /**
     * Resolved only on first use, so constructing this class does not touch the keystore; every
     * EncryptedFile built here shares this alias.
     */
    private val masterKeyAlias by lazy {
        MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
    }

    /**
     * The lock belongs to this instance, so two instances over the same file are not serialized
     * against each other.
     */
    private val locker = Mutex()

    @JacocoExcludeGenerated
    private suspend fun bufferedWriter(overwrite: Boolean): BufferedWriter? =
        actualFile.let { file ->
            val parentDirectory = file.parentFile
            // Returns null when the parent folder is missing and cannot be created.
            if (parentDirectory?.exists() == false && !parentDirectory.mkdirs())
                return null
            try {
                if (overwrite) {
                    // Both the plain source and the encrypted target are deleted because
                    // EncryptedFile refuses to open output over an existing file; any unmigrated
                    // plain content is dropped as well.
                    sourceFile.delete()
                    delete()
                    file.buildEncryptedFile().openFileOutput()
                        .run { BufferedWriter(writer(Charsets.UTF_8), DEFAULT_BUFFER_SIZE) }
                } else
                    file.buildEncryptedFile().let { encryptedFile ->
                        encryptedFile.apply { migrateIfNeeded(this) }
                    }.let { encryptedFile ->
                        if (!file.exists())
                            // No encrypted file exists, even after migration, so a fresh writer
                            // starts at the beginning.
                            return BufferedWriter(
                                encryptedFile.openFileOutput().writer(Charsets.UTF_8),
                                DEFAULT_BUFFER_SIZE
                            )

                        var result: BufferedWriter? = null
                        // The temporary encrypted copy has no extension, e.g. notes_crypto.txt
                        // gives notes_crypto_copy.
                        val newFile = File(
                            file.parent,
                            "${file.nameWithoutExtension}_copy"
                        )
                        // renameTo copies the content into newFile and deletes file, which frees
                        // the name so openFileOutput can create it again.
                        if (renameTo(file, newFile)) {
                            val newWriter = BufferedWriter(
                                encryptedFile.openFileOutput().writer(Charsets.UTF_8),
                                DEFAULT_BUFFER_SIZE
                            )
                            // Old lines are replayed into the new writer, each followed by the
                            // platform line separator, so appended text begins on a new line even
                            // if the old content had no trailing newline.
                            BufferedReader(
                                newFile.buildEncryptedFile().openFileInput().reader(Charsets.UTF_8),
                                DEFAULT_BUFFER_SIZE
                            ).forEachLine { line ->
                                newWriter.write(line)
                                newWriter.newLine()
                            }
                            newFile.delete()
                            // The returned writer stays open, positioned after the old content;
                            // the caller must close it.
                            result = newWriter
                        } else
                            newFile.delete()
                        // Null when the copy into newFile failed.
                        result
                    }
            } catch (exception: Exception) {
                null
            }
        }

    @JacocoExcludeGenerated
    private fun File.buildEncryptedFile(): EncryptedFile =
        EncryptedFile.Builder(
            this,
            MSDK.application,
            masterKeyAlias,
            EncryptedFile.FileEncryptionScheme.AES256_GCM_HKDF_4KB
        ).build()

    @JacocoExcludeGenerated
    private suspend fun File.copyTo(file: File): Boolean =
        try {
            if (!this.exists())
                false
            else {
                // The target is removed first because openFileOutput rejects an existing file.
                file.delete()
                // Decrypts this file line by line and encrypts it again into the target under the
                // same key alias.
                buildEncryptedFile().copyTo(file.buildEncryptedFile())
            }
        } catch (e: Exception) {
            false
        }

    private suspend fun migrateIfNeeded(encryptedFile: EncryptedFile): Unit =
        this@CryptoTextFile.let { self ->
            try {
                // Migration happens only for a plain sourceFile that exists while the encrypted
                // file does not, so it runs at most once per file pair.
                if (!self.sourceFile.isCrypto &&
                    self.sourceFile.exists() &&
                    !self.exists()
                ) {
                    if (BufferedReader(
                            self.sourceFile.inputStream().reader(Charsets.UTF_8),
                            DEFAULT_BUFFER_SIZE
                        ).copyTo(
                            BufferedWriter(
                                encryptedFile.openFileOutput().writer(Charsets.UTF_8),
                                DEFAULT_BUFFER_SIZE
                            )
                        )
                    )
                        // The plain file is removed only after the encrypted copy has completed.
                        self.sourceFile.delete()
                }
            } catch (exception: Exception) {
            }
        }

    // Copies the decrypted content of [file] into [newFile], then deletes [file] if the copy succeeded.
    @JacocoExcludeGenerated
    private suspend fun renameTo(file: File, newFile: File) =
        file.copyTo(newFile).apply {
            if (this) try {
                file.delete()
            } catch (exception: Exception) {
            }
        }

    suspend fun bufferedReader(): BufferedReader? {
        return try {
            // Either file may hold the data; a plain source is migrated before reading, so the
            // first read of an unmigrated file still returns its content.
            if (exists() || sourceFile.exists()) {
                val encryptedFile = actualFile.buildEncryptedFile()
                encryptedFile.apply { migrateIfNeeded(this) }
                BufferedReader(encryptedFile.openFileInput().reader(Charsets.UTF_8), DEFAULT_BUFFER_SIZE)
            } else
                null
        } catch (exception: Exception) {
            null
        }
    }

    override fun delete(): Boolean = actualFile.delete()

    override fun exists(): Boolean = actualFile.exists()

    override suspend fun readTextAsync(): String =
        withContext(MSDKDispatchers.IO) {
            return@withContext locker.withLock {
                // A null reader and a read error both yield an empty string, so callers cannot
                // tell a missing file from an empty one.
                bufferedReader()?.use { reader ->
                    try {
                        return@use reader.readText()
                    } catch (exception: Exception) {
                        return@use null
                    }
                }
            } ?: ""
        }

    override suspend fun writeTextAsync(text: String, overwrite: Boolean): Boolean =
        withContext(MSDKDispatchers.IO) {
            return@withContext locker.withLock {
                // use closes the writer, which flushes the buffered text into the encrypted file;
                // false when no writer could be opened.
                bufferedWriter(overwrite)?.use { writer ->
                    try {
                        writer.write(text)
                        return@use true
                    } catch (exception: Exception) {
                        return@use false
                    }
                } ?: false
            }
        }

    @JacocoExcludeGenerated
    private suspend fun EncryptedFile.copyTo(encryptedFile: EncryptedFile): Boolean =
        try {
            BufferedReader(
                openFileInput().reader(Charsets.UTF_8),
                DEFAULT_BUFFER_SIZE
            ).copyTo(
                BufferedWriter(
                    encryptedFile.openFileOutput().writer(Charsets.UTF_8),
                    DEFAULT_BUFFER_SIZE
                )
            )
        } catch (exception: Exception) {
            false
        }

    @JacocoExcludeGenerated
    private suspend fun BufferedReader.copyTo(writer: BufferedWriter) =
        withContext(MSDKDispatchers.IO) {
            try {
                // use closes the writer even on failure, and forEachLine closes this reader once
                // every line is read.
                writer.use { writer ->
                    forEachLine { line -> writer.apply { write(line); newLine() } }
                    true
                }
            } catch (e: Exception) {
                false
            }
        }
}
