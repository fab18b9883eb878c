/*
 * Exposes general host functions to Hippy scripts: logging, closing the current page, hiding the
 * soft keyboard, reporting scene and user login data, and showing an image browser. Building the
 * module passes it to NativeManager as the keyboard listener. Keyboard changes then come back
 * through onKeyBoardEvent and go to scripts as the NBKeyboardHeightChanged event. Results reach
 * scripts through Promise.resolve, and showImageBrowser posts its dialog work to the main handler.
 */
package com.tencent.grobot.nb.modules;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.grobot.DeviceUtils;
import com.tencent.grobot.GRobotApplication;
import com.tencent.grobot.XYEnterManager;
import com.tencent.grobot.common.Debug;
import com.tencent.grobot.common.FuncUtils;
import com.tencent.grobot.common.HandlerUtils;
import com.tencent.grobot.common.TLog;
import com.tencent.grobot.nb.NativeManager;
import com.tencent.grobot.ui.dialog.PhotoBrowsingDialog;
import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.annotation.HippyMethod;
import com.tencent.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.mtt.hippy.common.HippyArray;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.mtt.hippy.modules.javascriptmodules.EventDispatcher;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;

import java.util.ArrayList;

@HippyNativeModule(name = "XYCommonModule")
public class XYCommonModule extends HippyNativeModuleBase
    implements KeyBoardListener {

  private HippyEngineContext hippyContext;
  static final String CLASSNAME = "XYCommonModule";

  /**
   * The listener is set during construction, so keyboard events can arrive as soon as the engine
   * builds this module.
   */
  public XYCommonModule(HippyEngineContext context) {
    super(context);
    this.hippyContext = context;
    NativeManager.getInstance().setKeyBoardListener(this);
  }

  @HippyMethod(name = "debug")
  public void debug(String message) {
    Debug.debug(message);
  }

  @HippyMethod(name = "log")
  public void log(String contents) {
    // Script logs are written at error level under the WebLog tag.
    Log.e("WebLog", contents);
  }

  @HippyMethod(name = "closeCurrentPage")
  public void closeCurrentPage() {
    // If the current context is an Activity, it is finished, cleared from GRobotApplication, and
    // the main view is closed. A non-Activity context does nothing, and a null context only closes
    // the main view.
    Context context = GRobotApplication.getInstance().getCurrContext();
    if (context != null) {
      Context tempContext = GRobotApplication.getInstance().getCurrContext();
      if (tempContext instanceof Activity) {
        Activity activity = (Activity) tempContext;
        activity.finish();
        GRobotApplication.getInstance().setCurrContext(null);
        XYEnterManager.getInstance().closeMainView();
      }
    } else {
      XYEnterManager.getInstance().closeMainView();
    }
  }

  @HippyMethod(name = "hideSoftkeyboard")
  public void hideSoftkeyboard() {
    TLog.d(CLASSNAME, "enter hideSoftkeyboard");
    FuncUtils.hideSoftkeyboard();
  }

  @Override
  public void onKeyBoardEvent(boolean isShow, int height) {
    HippyMap params = new HippyMap();
    // A hidden keyboard always reports height 0. For example, (false, 300) sends 0 and (true, 300)
    // sends 300.
    params
        .pushInt("height", isShow ? height : 0);
    hippyContext.getModuleManager()
        .getJavaScriptModule(EventDispatcher.class)
        .receiveNativeEvent("NBKeyboardHeightChanged", params);
  }

  @HippyMethod(name = "getSceneCode")
  public void getSceneCode(Promise promise) {
    // A null promise makes this a no-op; otherwise the scene id is sent under code and the hero id
    // under heroId.
    if (promise != null) {
      HippyMap map = new HippyMap();
      map.pushInt("code", GRobotApplication.getInstance().getSceneId());
      map.pushInt("heroId", GRobotApplication.getInstance().getHeroId());
      promise.resolve(map);
    }
  }

  @HippyMethod(name = "getUserInfo")
  public void getUserInfo(Promise promise) {
    HippyMap map = new HippyMap();
    GRobotApplication.LoginInfo loginInfo = GRobotApplication.getInstance().getLoginInfo();
    GRobotApplication.UserInfo userInfo = GRobotApplication.getInstance().getUserInfo();
    // If either login info or user info is missing, the promise is neither resolved nor rejected,
    // so the script's call stays pending.
    if (loginInfo != null && userInfo != null) {
      map.pushInt("paramsType", loginInfo.ticketType);
      map.pushString("appId", loginInfo.appId);
      map.pushString("source", loginInfo.source);
      map.pushString("openId", loginInfo.openId);
      // Only ticket types 3 and 6 add timestamp, sig and token fields; any other type sends just
      // the common fields below.
      if (loginInfo.ticketType == 3) {
        map.pushString("timestamp", String.valueOf(loginInfo.timestamp));
        map.pushString("sig", loginInfo.sig);
        map.pushInt("enc", loginInfo.enc);
        map.pushInt("loginType", loginInfo.loginType);
        map.pushString("token", loginInfo.token);
      } else if (loginInfo.ticketType == 6) {
        // Type 6 overwrites the stored timestamp with the current time in seconds, writes it back
        // into loginInfo, and signs that same value.
        loginInfo.timestamp = System.currentTimeMillis() / 1000;
        map.pushLong("timestamp", loginInfo.timestamp);
        map.pushString("itopGameId", userInfo.msdkGameId);
        map.pushInt("channelId", loginInfo.msdkChannelId);
        // The signature input is a request path with query parameters, then a JSON object with
        // openid and token, then the sig key, all joined with no separators. The MD5 of this
        // string becomes sig, and only its length is logged.
        String sigString = "/v2/auth/verify_login?"
            + "channelid=" + loginInfo.msdkChannelId
            + "&gameid=" + userInfo.msdkGameId
            + "&os=4"
            + "&source=0"
            + "&ts=" + loginInfo.timestamp
            + "{\"openid\":\"" + loginInfo.openId + "\",\"token\":\"" + loginInfo.msdkToken + "\"}"
            + loginInfo.msdkSigKey;
        TLog.d("getUserInfo", "sigString length = " + sigString.length());
        String sig = FuncUtils.getStringMD5(sigString);
        TLog.d("getUserInfo", "sig computed");
        map.pushString("sig", sig);
        map.pushString("token", loginInfo.msdkToken);
      }
      // These fields are sent for every ticket type, together with the device release, brand and
      // model from DeviceUtils.
      map.pushString("gameId", userInfo.gameId);
      map.pushString("partitionId", userInfo.partitionId);
      map.pushString("roleId", userInfo.roleId);
      map.pushInt("systemId", userInfo.systemId);
      map.pushInt("platId", userInfo.platId);
      map.pushInt("areaId", userInfo.areaId);
      map.pushInt("regionId", userInfo.regionId);
      map.pushString("gameCode", userInfo.gameCode);
      map.pushString("headUrl", userInfo.hreadUrlStr);
      map.pushString("userName", userInfo.userName);
      map.pushString("question", userInfo.question);
      map.pushString("ext", userInfo.ext);
      map.pushString("scene", userInfo.scene);
      map.pushString("phoneRelease", DeviceUtils.getSystemVersion());
      map.pushString("phoneBrand", DeviceUtils.getDeviceBrand());
      map.pushString("phoneModel", DeviceUtils.getSystemModel());

      // The map is built even when promise is null; in that case it is simply not delivered.
      if (promise != null) {
        promise.resolve(map);
      }
    }
  }

  @HippyMethod(name = "showImageBrowser")
  public void showImageBrowser(final HippyMap hippyMap) {
    HippyArray imageList = hippyMap.getArray("images");
    hippyMap.getInt("pos");
    // A missing or empty images array returns without showing anything.
    if (imageList == null || imageList.size() == 0) {
      return;
    }

    // Image URLs are copied on the calling thread before the dialog work is posted to the main
    // thread.
    final ArrayList<String> imageUrls = new ArrayList<>();
    for (int i = 0; i < imageList.size(); i++) {
      imageUrls.add(imageList.getString(i));
    }

    HandlerUtils.getMainHandler().post(new Runnable() {
      @Override
      public void run() {
        PhotoBrowsingDialog dialog = new PhotoBrowsingDialog(GRobotApplication.self());
        dialog.setCanceledOnTouchOutside(true);
        // set default select
        String currentIndexStr = hippyMap.getString("currentIndex");
        // currentIndex arrives as a string, and an empty or missing value selects the first image.
        // A non-numeric string makes Integer.valueOf throw NumberFormatException inside the posted
        // runnable.
        int currentIndex = 0;
        if (!TextUtils.isEmpty(currentIndexStr)) {
          currentIndex = Integer.valueOf(currentIndexStr);
        }
        dialog.setImagesAndShow(imageUrls,currentIndex);

        // set save button image
        String saveButtonImage = hippyMap.getString("saveButtonImage");
        if (!TextUtils.isEmpty(saveButtonImage)) {
          dialog.setSaveBntImage(saveButtonImage);
        }

        // set dot image color
        String pageColor = hippyMap.getString("pageColor");
        String currentPageColor = hippyMap.getString("currentPageColor");
        // Dot colors are applied only when both are present, and the setter takes the current page
        // color first.
        if (!TextUtils.isEmpty(pageColor) && !TextUtils.isEmpty(currentPageColor)) {
          dialog.setDotImageColor(currentPageColor,pageColor);
        }
      }
    });
  }

}
