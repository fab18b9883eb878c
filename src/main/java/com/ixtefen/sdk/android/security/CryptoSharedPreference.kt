/*
 * Provides a SharedPreferences that stores data encrypted on Android 6 and above and in a plain
 * file otherwise. getSharedPreferences builds an EncryptedSharedPreferences, wraps it in a dynamic
 * proxy and moves any entries left in the plain file into it. The proxies catch exceptions from
 * each call, wipe the encrypted file and its master key, and return a default, so callers get a
 * value instead of an exception. Calls to getSharedPreferences are synchronized on the instance.
 */
package com.ixtefen.sdk.android.security

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.core.content.edit
import com.ixtefen.sdk.android.BuildEnv
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import java.io.File
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy
import java.security.KeyStore
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences.PrefKeyEncryptionScheme
import androidx.security.crypto.EncryptedSharedPreferences.PrefValueEncryptionScheme
import androidx.security.crypto.MasterKeys

@JacocoExcludeGenerated
internal class CryptoSharedPreference(
    private val context: Context,
    fileName: String
) {

    companion object {
        private const val FILE_NAME_SUFFIX = "_crypto"
    }

    /**
     * Encrypted data lives in its own file, e.g. "settings" becomes "settings_crypto", so plain
     * and encrypted entries never share a file.
     */
    private val encryptedFileName = "${fileName}${FILE_NAME_SUFFIX}"

    // Plain SharedPreferences, used below Android 6 or as a fallback
    private val normalSp =
        context.getSharedPreferences(
            fileName,
            Context.MODE_PRIVATE
        )

    @RequiresApi(Build.VERSION_CODES.M)
    private fun createEncryptedSharedPref(): SharedPreferences {
        // getOrCreate reuses the keystore key if it exists, so after deleteMasterKeyEntry the next
        // creation generates a fresh key.
        val masterKey =
            MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)

        // Keys use deterministic AES256-SIV so lookups by name still match, and values use
        // AES256-GCM.
        return EncryptedSharedPreferences
            .create(
                encryptedFileName,
                masterKey,
                context.applicationContext,
                PrefKeyEncryptionScheme.AES256_SIV,
                PrefValueEncryptionScheme.AES256_GCM,
            )
    }

    @RequiresApi(Build.VERSION_CODES.M)
    private fun createSafeEncryptedSharedPref(): SharedPreferences {
        return safeDelegate(createEncryptedSharedPref())
    }

    /**
     * Clears and deletes the encrypted preference file, then removes the master key.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    @JacocoExcludeGenerated
    private fun deleteEncryptedSharedPref() {
        // 1. Delete the encrypted data
        context.getSharedPreferences(
            encryptedFileName,
            Context.MODE_PRIVATE
        ).edit {
            // The contents are cleared through an editor before the file itself is removed.
            clear()
        }

        // 2. Delete the encrypted file
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // deleteSharedPreferences exists only from API 24. Earlier versions delete the XML
            // under shared_prefs, a path built from the parent of the files directory.
            context.deleteSharedPreferences(encryptedFileName)
        } else {
            "${context.filesDir.parent}/shared_prefs/$encryptedFileName.xml".let {
                File(it)
            }.takeIf {
                it.exists()
            }?.delete()
        }

        // 3. Delete the master key
        deleteMasterKeyEntry()
    }

    /**
     * Removes the master key entry from the Android keystore.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    @JacocoExcludeGenerated
    private fun deleteMasterKeyEntry() {
        try {
            val keyStore =
                KeyStore.getInstance("AndroidKeyStore")
            keyStore.load(null)
            // Any failure to load the keystore or remove the entry is swallowed, so cleanup never
            // throws to the caller.
            keyStore.deleteEntry("_androidx_security_master_key_")
        } catch (e: Exception) {
            // do nothing
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    private fun migrateIfNeeded(preferences: SharedPreferences) {
        // Every entry in the plain file is read, and an empty file means there is nothing to
        // migrate.
        val map = normalSp.all
        if (map.isEmpty()) return
        val editor = preferences.edit()
        for ((key, value) in map) {
            // Each value is copied with its matching putter, and a set is cast to Set<String>
            // because putStringSet is the only way a set gets stored.
            when (value) {
                is Int -> {
                    editor.putInt(key, value)
                }
                is Boolean -> {
                    editor.putBoolean(key, value)
                }
                is String -> {
                    editor.putString(key, value)
                }
                is Float -> {
                    editor.putFloat(key, value)
                }
                is Long -> {
                    editor.putLong(key, value)
                }
                is Set<*> -> {
                    @Suppress("UNCHECKED_CAST")
                    editor.putStringSet(key, value as? Set<String>)
                }
                null -> {
                    editor.putString(key, null)
                }
            }
        }
        // The plain file is cleared only after the copy is queued, which also makes later calls
        // return early at the isEmpty check.
        editor.apply()
        normalSp.edit {
            clear()
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    private fun safeDelegate(preferences: SharedPreferences): SharedPreferences {
        return Proxy.newProxyInstance(
            SharedPreferences::class.java.classLoader,
            arrayOf(SharedPreferences::class.java),
            InvocationHandler { _, method, args ->
                try {
                    // Calls are forwarded unchanged, and no-argument methods such as getAll arrive
                    // with null args, which are spread as an empty array.
                    method.invoke(preferences, *(args ?: emptyArray()))
                } catch (e: Exception) {
                    // If something wrong happen
                    // Delete all files
                    deleteEncryptedSharedPref()

                    // Return default value
                    val default = args?.getOrNull(1)
                    // Getters take (key, default), so args[1] is the caller's default, e.g. a
                    // failing getInt("count", 5) returns 5. A failing getString returns its
                    // default or null, and getAll returns an empty map.
                    when (method.returnType) {
                        Boolean::class.javaPrimitiveType -> {
                            default as? Boolean ?: false
                        }
                        Long::class.javaPrimitiveType -> {
                            default as? Long ?: 0L
                        }
                        Int::class.javaPrimitiveType -> {
                            default as? Int ?: 0
                        }
                        Float::class.javaPrimitiveType -> {
                            default as? Float ?: 0f
                        }
                        String::class.java -> {
                            default as? String
                        }
                        MutableMap::class.java -> {
                            emptyMap<String, Any>()
                        }
                        SharedPreferences.Editor::class.java -> {
                            // If preferences crash at first, then it can be crash here too
                            val editor = preferences.edit()
                            // The editor is wrapped too, so failures in its own calls go through
                            // the same recovery.
                            safeEditorDelegate(editor)
                        }
                        else -> {
                            // Other return types, such as the void listener methods, give null.
                            null
                        }
                    }
                }
            }
        ) as SharedPreferences
    }

    /**
     * Wraps an editor. On a failure it wipes the encrypted storage, creates a fresh encrypted file
     * and replays the same call on that file's editor. If that also fails, it returns a fallback
     * that matches the method's return type.
     */
    private fun safeEditorDelegate(editor: SharedPreferences.Editor): SharedPreferences.Editor {
        return Proxy.newProxyInstance(
            SharedPreferences.Editor::class.java.classLoader,
            arrayOf(SharedPreferences.Editor::class.java),
        ) { _, method, args ->
            try {
                method.invoke(editor, *(args ?: emptyArray()))
            } catch (e: Exception) {
                deleteEncryptedSharedPref()
                var newEditor: SharedPreferences.Editor? = null
                try {
                    newEditor = createEncryptedSharedPref().edit()
                    method.invoke(newEditor, *(args ?: emptyArray()))
                } catch (e: Exception) {
                    // Chained putX calls expect an Editor, so one is returned to keep chains
                    // non-null. commit yields false, and apply gets null.
                    if (method.returnType == SharedPreferences.Editor::class.java) {
                        newEditor ?: editor
                    } else if (method.returnType == Boolean::class.javaPrimitiveType) {
                        false
                    } else {
                        null
                    }
                }
            }
        } as SharedPreferences.Editor
    }

    /**
     * Serializes creation and migration so concurrent callers never copy the plain entries at the
     * same time.
     */
    @Synchronized
    fun getSharedPreferences(): SharedPreferences {
        return if (BuildEnv.Version.isAndroid6orAbove()) {
            try {
                createSafeEncryptedSharedPref().also {
                    // Try to migrate data from normal sp if any
                    migrateIfNeeded(it)
                }
            } catch (_: Exception) {
                // If encrypted creation fails, the encrypted file and key are wiped and the plain
                // file is used. The next call tries encryption again.
                deleteEncryptedSharedPref()
                normalSp
            }
        } else {
            normalSp
        }
    }

}
