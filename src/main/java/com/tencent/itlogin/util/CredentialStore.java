/*
 * Keeps one credential string in a private preferences file. save writes the current protocol
 * version, a colon and the key, and getCredential splits the value back at the first colon. For
 * example, version 2 with key a:b is stored as 2:a:b and read back as version 2 and key a:b.
 */
package com.tencent.itlogin.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.itlogin.entity.Credential;

import java.text.ParseException;

/**
 * 本地保存登录凭据，格式为 "protocolVersion:key"。
 */
public class CredentialStore {

	private static final String PREFS = "itlogin_credential";
	private static final String CREDENTIAL = "credential";
	private final SharedPreferences prefs;

	public CredentialStore(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public boolean hasKey() {
		return prefs.contains(CREDENTIAL);
	}

	/** Stores the key under the current protocol version. */
	public boolean save(String key) {
		// commit writes synchronously and returns whether the write succeeded.
		return prefs.edit().putString(CREDENTIAL, new Credential().getProtocolVersion() + ":" + key).commit();
	}

	/** Throws ParseException when no credential is stored or it lacks its version or key. */
	public Credential getCredential() throws ParseException {
		String value = prefs.getString(CREDENTIAL, "");
		int colon = value.indexOf(':');
		// Rejects a missing value (colon -1), an empty version such as ":abc" (colon 0) and an
		// empty key such as "2:" (colon last).
		if (colon < 1 || colon == value.length() - 1) {
			throw new ParseException("credential: " + value, Math.max(colon, 0));
		}
		Credential credential = new Credential();
		credential.setProtocolVersion(value.substring(0, colon));
		credential.setKey(value.substring(colon + 1));
		return credential;
	}

	public boolean clear() {
		return prefs.edit().remove(CREDENTIAL).commit();
	}
}
