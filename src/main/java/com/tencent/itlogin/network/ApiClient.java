/*
 * Builds a URL-encoded form from the app's manifest ID, the SDK version, the gathered device info
 * and any tokens. Each call to request POSTs that form and turns the JSON answer into an
 * ITLoginError. create needs the device info gathered first, since it reads
 * DeviceMem.getDeviceInfo. request throws IOException for a connection failure, a non-200 status
 * or an unreadable body.
 */
package com.tencent.itlogin.network;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.tencent.itlogin.deviceinfo.DeviceInfos;
import com.tencent.itlogin.deviceinfo.DeviceMem;
import com.tencent.itlogin.sdk.ITLoginSDK;
import com.tencent.itlogin.util.CredentialStore;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * 登录服务请求：POST应用ID（manifest中的ITLoginAppID）、终端信息与token（登录code或已保存的key），
 * 应答JSON {status_id, msg, key, device_id}。成功应答带key时保存为本地凭据。
 */
public class ApiClient {

	/**
	 * Used for both the connect and the read timeout, 15 seconds each.
	 */
	private static final int TIMEOUT_MS = 15000;
	private final String url;
	private final Context context;
	/**
	 * The encoded form, fixed at create time, so every request call on one client sends the same
	 * fields.
	 */
	private final String body;

	private ApiClient(String url, Context context, String body) {
		this.url = url;
		this.context = context;
		this.body = body;
	}

	/**
	 * Throws NameNotFoundException when the app's own package cannot be read, and RuntimeException
	 * when the device info was never gathered (DeviceMem.getDeviceInfo).
	 */
	public static ApiClient create(String url, Context context, String... params) throws PackageManager.NameNotFoundException {
		ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		DeviceInfos device = DeviceMem.getDeviceInfo();
		Uri.Builder form = new Uri.Builder();
		add(form, "appid", app.metaData == null ? null : app.metaData.getString("ITLoginAppID"));
		add(form, "version", ITLoginSDK.getITLoginVersion());
		add(form, "device_id", device.getDeviceId());
		add(form, "android_id", device.getAndroidId());
		add(form, "model", device.getModel());
		add(form, "manufacturer", device.getManufacturer());
		add(form, "brand", device.getBrand());
		add(form, "os_version", device.getOsVersion());
		add(form, "imsi", device.getImsi());
		add(form, "sim_serial", device.getSimSerial());
		add(form, "mac", device.getMacAddress());
		// Each token goes under the same name, so two params give token=a&token=b; with no params
		// the field is absent.
		for (String param : params) {
			add(form, "token", param);
		}
		// getEncodedQuery gives the percent-encoded a=1&b=2 string that request writes as the
		// body; the application context is kept, not the one passed in.
		return new ApiClient(url, context.getApplicationContext(), form.build().getEncodedQuery());
	}

	private static void add(Uri.Builder form, String name, String value) {
		// Null becomes an empty value, so every named field is present; a missing ITLoginAppID
		// sends appid= with nothing after it.
		form.appendQueryParameter(name, value == null ? "" : value);
	}

	public ITLoginError request() throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.getBytes("UTF-8"));
			}
			// Any status other than 200 fails here, before the body is read.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			JSONObject json;
			try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
				// The \A delimiter reads the whole stream as one token; an empty body gives "",
				// which JSONObject rejects with a JSONException.
				json = new JSONObject(scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "");
			}
			ITLoginError result = new ITLoginError();
			// status_id is required, and getInt throws JSONException without it; msg and key
			// default to empty and device_id to 0.
			result.setStatus_id(json.getInt("status_id"));
			result.setMsg(json.optString("msg"));
			result.setKey(json.optString("key"));
			result.setDevice_id(json.optInt("device_id"));
			// The key is saved only on status 0 with a non-empty key; a failed save is ignored and
			// the result is still returned.
			if (result.getStatus_id() == 0 && !result.getKey().isEmpty()) {
				new CredentialStore(context).save(result.getKey());
			}
			return result;
		} catch (JSONException e) {
			// Parse errors are wrapped so callers handle a single IOException type.
			throw new IOException("bad response: " + e.getMessage(), e);
		} finally {
			// Runs on every path, including the thrown errors.
			connection.disconnect();
		}
	}
}
