/*
 * Holds the launch of GameActivity until an optional login and report step has finished. When the
 * manifest meta-data flag EnableAXPlugin is true and no report has run yet in this process,
 * onCreate gets the phone-state and external-storage permissions and sets up the ITLogin SDK. On a
 * login or auth success it stores the credential key and runs an AsyncTask that posts a JSON
 * device report over HTTPS, and the reply either ends the process or continues to
 * OriginalOnCreate. OriginalOnCreate attaches a 1x1 GLSurfaceView whose renderer records GPU data
 * in ProfileUtil, then starts GameActivity on the UI thread. Static flags persist across
 * instances, so the report and the SDK setup each run once per process.
 */
package com.evrivel.ue4;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.tencent.itlogin.component.ITLoginAuthListener;
import com.tencent.itlogin.component.ITLoginBaseActivityManager;
import com.tencent.itlogin.entity.Credential;
import com.tencent.itlogin.network.ITLoginError;
import com.tencent.itlogin.sdk.ITLoginListener;
import com.tencent.itlogin.sdk.ITLoginSDK;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class SplashActivity extends Activity implements ITLoginAuthListener, ITLoginListener
{
	public static AlertDialog customDialog;

	private static final int ITLOGIN_REQ_CODE = 100;
	private static final String AX_SERVER_URL = "https://report-server.example:10090/report.php";
	/**
	 * Credential key from the last login or auth success. It stays "invalid" until then; DoReport
	 * sends it as ckey and logs only whether it was set.
	 */
	private static String gStrCKey = "invalid";
	/**
	 * Set when the report task starts. Being static, a later instance in the same process goes
	 * straight to OriginalOnCreate.
	 */
	public static boolean bHaveReported = false;
	/**
	 * Set by onPause when the activity is finishing; onDestroy then cancels the report task.
	 */
	public static boolean bDestroy = false;
	/**
	 * True after the first InitITLoginInst; later calls validate the current login instead of
	 * setting up the SDK again.
	 */
	public static boolean bInit = false;
	/**
	 * Request code that routes onRequestPermissionsResult to ProcessPermissionState.
	 */
	private static final int REQ_PERMISSION_STATE = 0x03e9;
	/**
	 * Static grant flags: once true they stay true for the process, and both must be true before
	 * InitITLoginInst runs.
	 */
	private static boolean hasReadPhoneStatePermission = false;
	private static boolean hasWriteExternalPermission = false;
	/**
	 * Loaded in onCreate with GET_META_DATA; DoReport reads ITLoginAppID from its metaData, so
	 * onCreate must run first.
	 */
	private ApplicationInfo mAppInfo;

    /**
     * Running report task, kept so that onDestroy can cancel it.
     */
    private AXAsyncTask myTask = null;

    // Whether the system UI should be hidden; also passed on to GameActivity
	public boolean ShouldHideUI = false;
	private GLSurfaceView mGLView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Defaults to false, so a lookup failure skips login and goes to OriginalOnCreate.
		boolean bEnableAXPlugin = false;
		if (mAppInfo == null) {
			try {
				mAppInfo = getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
				bEnableAXPlugin = mAppInfo.metaData.getBoolean("EnableAXPlugin");
			} catch (PackageManager.NameNotFoundException e) {
				axLog("oncrate mAppInfo " + e.toString());
			}
		}
		axLog("onCreate bEnableAXPlugin " + bEnableAXPlugin);

		// The login path runs only once per process and only when the manifest flag is set;
		// otherwise the game launch begins at once.
		if (!bHaveReported && bEnableAXPlugin) {
			axLog("onCreate begin");
			// Runtime permissions start at API 23. Below that they are granted at install, so
			// login starts directly.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				List<String> NeedPermiTags = new ArrayList<String>();
				axLog("need check permission");
				{
					if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
						hasReadPhoneStatePermission = true;
						axLog("READ_PHONE_STATE permission granted");
					} else {
						NeedPermiTags.add(Manifest.permission.READ_PHONE_STATE);
						axLog("add request READ_PHONE_STATE permission");
					}
				}
				{
					if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
						hasWriteExternalPermission = true;
						axLog("WRITE_EXTERNAL_STORAGE permission granted");
					} else {
						NeedPermiTags.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
						axLog("add request WRITE_EXTERNAL_STORAGE permission");
					}
				}
				// If both are already granted there is no prompt; otherwise only the missing ones
				// are requested, and ProcessPermissionState continues the flow.
				if (hasReadPhoneStatePermission && hasWriteExternalPermission) {
					InitITLoginInst();
				} else {
					ActivityCompat.requestPermissions(this, NeedPermiTags.toArray(new String[NeedPermiTags.size()]), REQ_PERMISSION_STATE);
				}
			}
			else
			{
				axLog("begin InitITLoginInst");
				InitITLoginInst();
			}
			axLog("onCreate end");
		}
		else
		{
			OriginalOnCreate();
		}
	}

	/**
	 * Matches each permission name to the grant result at the same index and updates the static
	 * flags. InitITLoginInst runs only when both flags end up true; if either is denied, nothing
	 * further runs here.
	 */
	public void ProcessPermissionState(String[] permissions, int[] grantResults)
	{
		axLog("ProcessPermissionState");
		// Null or empty arrays, as from a cancelled prompt, change nothing.
		if (permissions != null && grantResults != null) {
			if (permissions.length != 0 && grantResults.length != 0) {
				for (int i = 0; i < permissions.length; i++) {
					if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
						hasReadPhoneStatePermission = true;
					}
					if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
						hasWriteExternalPermission = true;
					}
				}
				if (hasReadPhoneStatePermission && hasWriteExternalPermission) {
					InitITLoginInst();
				}
			}
		}
	}

    /**
     * Starts the report at most once per process. The flag is set before execute, so a second
     * success callback cannot start another task.
     */
    public void ReportDeviceInfo()
    {
		if (!bHaveReported) {
			bHaveReported = true;
			myTask = new AXAsyncTask();
			myTask.execute();
		}
    }

    /**
     * Uses internal storage only when external storage is both not mounted and removable;
     * otherwise uses the app's external files directory.
     */
    private static String getFilePath(Context context)
    {
        String result = null;
        String storageState = Environment.getExternalStorageState();
        if(!storageState.equals(Environment.MEDIA_MOUNTED) && Environment.isExternalStorageRemovable())
        {
			result = context.getFilesDir().getPath();
		}
        else
        {
			result = context.getExternalFilesDir(null).getPath();
		}
        return result;
    }

	/**
	 * Adds a local timestamp and tag, prints the line to stdout and appends it to
	 * Logs/axplugin.log under getFilePath, creating the folder first. Write errors are printed and
	 * swallowed, so logging never stops the caller.
	 */
	public void axLog(String message)
    {
		String filePath = getFilePath(getApplicationContext()) + "/Logs";
		File file = new File(filePath + "/axplugin.log");
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date date = new Date();
		message = formatter.format(date) + "\t==AXPlugin==\t" + message + "\n";
		System.out.println(message);
		BufferedWriter writer = null;
		File path = new File(filePath);
		if (!path.exists()) path.mkdirs();
		try {
			// Append mode, so log lines from earlier launches are kept.
			FileOutputStream fos = new FileOutputStream(file.getPath(), true);
			writer = new BufferedWriter(new OutputStreamWriter(fos));
			writer.write(message);
			if (writer != null) writer.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
    }

	/**
	 * Renderer that draws nothing; it exists so that a GL context is current when the GPU is
	 * queried.
	 */
	class ClearRenderer implements GLSurfaceView.Renderer
	{
		public void onDrawFrame(GL10 gl)
		{
		}

		public void onSurfaceChanged(GL10 gl, int width, int height)
		{
		}

		public void onSurfaceCreated(GL10 gl, EGLConfig config)
		{
			// Runs on the GL thread with a live context, which the GPU family and GL version
			// queries need.
			ProfileUtil.GPUFamily = ProfileUtil.getGPUFamily();
			ProfileUtil.GLVersion = ProfileUtil.getGLVersion();
			// Starting the next activity is posted to the UI thread rather than done on the GL
			// thread.
			runOnUiThread(new Runnable(){
				@Override
				public void run()
				{
					initSplashOrDialog();
				}
			});
		}
	}

	private void initSplashOrDialog(){
        initSplash(ShouldHideUI);
	}


	/**
	 * Runs DoReport off the main thread, since it does network I/O, and acts on its result code on
	 * the main thread.
	 */
	private class AXAsyncTask extends AsyncTask<Void, Void, Integer>
	{
        // @pre onPreExecute
		protected Integer doInBackground(Void... vd)
	    {
			return DoReport();
	    }

		// @pre doInBackground
	    protected void onPostExecute(Integer result)
	    {
			// DoReport returns 1 on server success, -1 on a server error or a missing app id, and
			// 0 when an exception was caught. Codes 0 and 1 continue to the game; anything else
			// ends the process.
			if (result != 0 && result != 1) {
				System.exit(0);
			}
			else {
				axLog("onPostExecute");
				OriginalOnCreate();
			}
	    }

	    protected void onPreExecute() {}
	}

	/**
	 * Posts one JSON report and maps the reply to a code. ret starts at 0, becomes 1 when the
	 * reply's ret is 0 and -1 otherwise; any exception is logged and 0 is returned.
	 */
	public Integer DoReport() {
		axLog("DoReport begin");
		SSLContext sc = null;
		HttpsURLConnection connection = null;
		Integer ret = 0;
		try {
			sc = SSLContext.getInstance("TLSv1", "AndroidOpenSSL");
			// Default trust managers and hostname verification
			sc.init(null, null, null);
			URL url = new URL(AX_SERVER_URL);
			connection = (HttpsURLConnection)url.openConnection();
			connection.setSSLSocketFactory(sc.getSocketFactory());
			connection.setRequestMethod("POST");
			connection.setUseCaches(false);
			connection.setRequestProperty("Content-Type", "application/json");
			connection.setDoOutput(true);
			// A chunk length of 0 selects the default chunk size, so the body streams without a
			// Content-Length header.
			connection.setChunkedStreamingMode(0);
			OutputStream out = connection.getOutputStream();
			JSONObject params = new JSONObject();
			params.put("versionId", "4" );
			params.put("step", "2" );
			// deviceId is a SHA-1 hex digest of model, serial and device id, not the raw values.
			params.put("deviceId", GetDeviceFingerPrint());
			params.put("platformId", "1" );
			params.put("deviceType", android.os.Build.MODEL + android.os.Build.VERSION.RELEASE);
			params.put("deviceUser", android.os.Build.MANUFACTURER);
			axLog("ckey set: " + !"invalid".equals(gStrCKey));
			params.put("ckey", gStrCKey);
			// The app id comes from manifest meta-data. Without it the report stops with -1, which
			// makes onPostExecute end the process.
			String appid = mAppInfo.metaData.getString("ITLoginAppID");
			if(appid == null){
				axLog("onPostExecute ITLoginAppID from manifest is null");
				return -1;
			}
			params.put("appid", appid);
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			Date date = new Date();
			String currentDate = formatter.format(date);
			params.put("time", currentDate);
			// Sends the JSON as UTF-8 bytes; reading the response below completes the request.
			out.write(params.toString().getBytes("utf-8"));
			InputStream in = connection.getInputStream();
			InputStreamReader reader = new InputStreamReader(in);
			BufferedReader bufferedReader = new BufferedReader(reader);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = bufferedReader.readLine()) != null) {
				sb.append(line);
			}
			bufferedReader.close();
			reader.close();
			axLog("server response string");
			// The reply must be a JSON object with an int ret. A missing ret, or a missing errmsg
			// when ret is nonzero, throws into the catch, which returns 0.
			JSONObject result = new JSONObject(sb.toString());
			if (result.getInt("ret") != 0) {
				String errmsg = result.getString("errmsg");
				axLog("verify error " + errmsg);
				ret = -1;
			} else {
				axLog("verify success");
				ret = 1;
			}
			axLog("DoReport end");
		} catch (Exception e){
			axLog("DoReport exception");
			System.out.println(e.getMessage());
			e.printStackTrace();
		} finally {
			// Disconnect runs on every path, including the early -1 return.
			if (connection != null) {
				connection.disconnect();
			}
		}
		return ret;
	}

	/**
	 * Returns the 40-character lowercase hex SHA-1 of str's default-charset bytes. Each byte is
	 * masked to 0..255 and single-digit values get a leading zero, so 0x0a becomes "0a". If SHA-1
	 * is unavailable, the input is returned unchanged.
	 */
	public String CalcHash(String str) {
		axLog("hash string length: " + str.length());
		byte[] data = str.getBytes();
		try {
			MessageDigest md;
			md = MessageDigest.getInstance("SHA-1");
			md.update(data);
			byte[] sha1 = md.digest();
			StringBuilder hexString = new StringBuilder("");
			for (int i=0; i<sha1.length; i++) {
				String hex = Integer.toHexString(0xFF & sha1[i]);
				if (hex.length() < 2) {
					hexString.append(0);
				}
				hexString.append(hex);
			}
			str = hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			System.out.print(e.getStackTrace());
		}
		return str;
	}
	
	/**
	 * Joins a fixed prefix, model, serial and telephony device id, then hashes the result. If the
	 * telephony call throws, for example without permission, the prefix, model and serial already
	 * assigned are still hashed; a null id is appended as the text "null".
	 */
	public String GetDeviceFingerPrint() {
		String deviceSign = "invalid";
		try {
			deviceSign = "AXPlugin" + android.os.Build.MODEL + android.os.Build.SERIAL;
			String imeiStr = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			deviceSign += imeiStr;
		} catch (Exception e) {
			axLog("GetDeviceFingerPrint exception");
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
		axLog("device id string length " + deviceSign.length());
		deviceSign = CalcHash(deviceSign);
		axLog("device finger print " + deviceSign);
		return deviceSign;
	}

	/**
	 * Applies immersive mode if requested, copies the launch data, extras and action into an
	 * intent for GameActivity, adds the splash markers, then starts it and finishes without a
	 * transition.
	 */
	public void initSplash(boolean ShouldHideUI)
	{		
		if (ShouldHideUI)
    	{
			View decorView = getWindow().getDecorView();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			}
		}

		try
		{
			Intent intent = new Intent(this, GameActivity.class);
			intent.setData(getIntent().getData());
			intent.putExtras(getIntent());
			
			
			// Tell GameActivity that it was launched from the splash screen
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.putExtra("UseSplashScreen", "true");

			if (ShouldHideUI)
			{
				intent.putExtra("ShouldHideUI", "true");
			}

			Intent incomingIntent = getIntent();

			Bundle incomingExtras = incomingIntent.getExtras();
			if(incomingExtras != null)
			{
				intent.putExtras(incomingExtras);
			}

			String incomingAction = incomingIntent.getAction();
			if(incomingAction != null)
			{
				intent.setAction(incomingAction);
			}

			try {
				// At the LOW quality level, sets the splash background and loads gnustl_shared and
				// then UE4 here; exceptions are printed and the launch continues.
				if (ProfileUtil.getQualityLevel() == ProfileUtil.QualityLevel.LOW) {
					getWindow().setBackgroundDrawableResource(getResources().getIdentifier("splashscreen_landscape", "drawable", getPackageName()));
					System.loadLibrary("gnustl_shared");
					System.loadLibrary("UE4");
				}
			} catch (Exception e) {
                e.printStackTrace();
      	    }
			Log.i("SplashActivity", "Launch GameActivity.");
			startActivity(intent);
			// finish followed by overridePendingTransition(0,0) removes the exit animation, so the
			// splash hands off without a visible transition.
			finish();
			overridePendingTransition(0,0);
		}
		catch (Exception e)
		{
		}
    }


    /**
     * The first call logs out through ITLoginSDK, registers this activity and both listeners with
     * the SDK manager, and configures the theme, logo and ITLOGIN_REQ_CODE. Later calls only run
     * validateLogin with this as the callback target.
     */
    protected void InitITLoginInst() {
		axLog("InitITLoginInst");
		if (!bInit) {
			ITLoginSDK.logout(getApplicationContext());
			ITLoginBaseActivityManager.getInstance().init(this);
			ITLoginBaseActivityManager.getInstance().onActivityCreate(this);
			ITLoginBaseActivityManager.getInstance().setITLoginAuthListener(this);
			ITLoginBaseActivityManager.getInstance().setITLoginListener(this);
			ITLoginBaseActivityManager.getInstance().setLogLevel((byte) 3);
			ITLoginSDK.configITLogin(getResources().getIdentifier("UE4SplashTheme", "style", getPackageName()), "AXPlugin", getResources().getIdentifier("itlogin_images_logo_mobile", "drawable", getPackageName()), ITLOGIN_REQ_CODE);
			ITLoginSDK.disableOutlookLogin(false);
			bInit = true;
		}
		else {
			ITLoginSDK.validateLogin(this, this);
		}
	}

    /**
     * Reads bShouldHideUI from manifest meta-data, then delays the splash until a GL surface
     * exists. A missing package or meta-data bundle leaves ShouldHideUI false.
     */
    public void OriginalOnCreate()
    {
		try
		{
			ApplicationInfo activityInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = activityInfo.metaData;
			if (bundle.containsKey("com.evrivel.ue4.GameActivity.bShouldHideUI"))
			{
				ShouldHideUI = bundle.getBoolean("com.evrivel.ue4.GameActivity.bShouldHideUI");
			}
		}
		catch (PackageManager.NameNotFoundException e) { }
		catch (NullPointerException e) { }

		// A GLSurfaceView queries the GPU; the splash starts once its surface is created.
		try
		{
			mGLView = new GLSurfaceView(this);

			ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();

			// Request an OpenGL ES 3.x compatible context if supported.
			if (configurationInfo.reqGlEsVersion >= 0x30000)
			{
				mGLView.setEGLContextClientVersion(3);
			}
			// Request an OpenGL ES 2.0 compatible context.
			else if (configurationInfo.reqGlEsVersion >= 0x20000)
			{
				mGLView.setEGLContextClientVersion(2);
			}

			mGLView.setRenderer(new ClearRenderer());
			// A 1x1 view is enough to get a surface without covering the screen.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(1,1);
			addContentView(mGLView, params);

			// Returning here leaves the launch to onSurfaceCreated; initSplashOrDialog runs
			// directly below only if setting up the view throws.
			return;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		initSplashOrDialog();
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		axLog("onRequestPermissionsResult");
		switch(requestCode) {
			case REQ_PERMISSION_STATE:
				ProcessPermissionState(permissions, grantResults);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onPause(){
		// isFinishing tells a real exit from a temporary pause; only a real exit sets bDestroy.
		super.onPause();
		axLog("onPause");
		// The SDK lifecycle hooks run only after InitITLoginInst has set it up.
		if (bInit) {
			ITLoginBaseActivityManager.getInstance().onActivityPause();
		}
		if (isFinishing()) {
			axLog("isFinishing");
			bDestroy = true;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		axLog("onResume");
		if (bInit) {
			ITLoginBaseActivityManager.getInstance().onActivityResume(this);
		}
	}

	@Override
	public void onDestroy()
	{
		axLog("onDestroy");
		if (bDestroy) {
			axLog("bDestroy true");
			// Cancelling with interrupt stops a report that is still running when the activity
			// finishes.
			if (myTask != null) {
				myTask.cancel(true);
			}
			ITLoginBaseActivityManager.getInstance().onActivityFinish();
			finish();
			overridePendingTransition(0,0);
		}
		ITLoginBaseActivityManager.getInstance().onActivityFinish();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
		// The login screen's result arrives under ITLOGIN_REQ_CODE; the SDK parses it and reports
		// through this one-off listener.
		switch (requestCode) {
			case ITLOGIN_REQ_CODE:
				ITLoginSDK.onResult(resultCode, data, new ITLoginListener() {
					@Override
					public void onFinishLogout(boolean result) {
						axLog("OnActivityResult onFinishLogout");
					}
					@Override
					public void onLoginCancel() {
						axLog("OnActivityResult sso cancel!\r\nmessage : cancel");
					}
					@Override
					public void onLoginFailure(ITLoginError e) {
						axLog("OnActivityResult sso fail!\r\nmessage : " + e.getMsg() + "("
									+ e.getStatus_id() + ")");
					}

					@Override
					public void onLoginSuccess() {
						axLog("OnActivityResult onLoginSuccess");
						Credential credential = ITLoginSDK.getLoginInfo(getApplicationContext());
						// The key is stored before ReportDeviceInfo because DoReport reads
						// gStrCKey.
						gStrCKey = credential.getKey();
						ReportDeviceInfo();
					}

					}, SplashActivity.this);
				break;
		default:
				break;
		}
	}

	@Override
    public void onAuthFailure(ITLoginError error) {
		axLog("onAuthFailure:" + error.getMsg());
    }

	@Override
    public void onAuthSuccess() {
        // Same steps as onLoginSuccess: store the credential key, then start the report.
        axLog("onAuthSuccess:");
        Credential credential = ITLoginSDK.getLoginInfo(getApplicationContext());
    	axLog("==AXPlugin== onLoginSuccess");
    	gStrCKey = credential.getKey();
    	ReportDeviceInfo();
    }

	@Override
	public void onFinishLogout(boolean result) {
		axLog("onFinishLogout:" + result);
	}

	@Override
	public void onLoginCancel() {
		axLog("onLoginCancel begin");
		axLog("onLoginCancel end");
	}

	@Override
	public void onLoginFailure(ITLoginError error) {
		axLog("onLoginFailure:" + error.getMsg());
	}

	@Override
    public void onLoginSuccess() {
        // The key must be set before ReportDeviceInfo, since the background task sends gStrCKey.
        axLog("onLoginSuccess:");
        Credential credential = ITLoginSDK.getLoginInfo(getApplicationContext());
    	axLog("==AXPlugin== onLoginSuccess");
    	gStrCKey = credential.getKey();
    	ReportDeviceInfo();
    }
}
