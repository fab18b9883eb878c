/*
 * Turns the game's parameter JSON into public fields, each starting from a default. A key is read
 * only when it is present and not JSON null, so absent keys keep their defaults. Several JSON keys
 * differ from the field names: appId, openId, timeStamp, openNB, openLocal, channelId and token
 * fill appid, openid, timestamp, debugNB, debugLocal, msdkChannelId and msdkToken. Any parse error
 * is caught and logged; fields read before the failing key keep their parsed values and the rest
 * keep their defaults.
 */
package com.tencent.grobot;

import android.text.TextUtils;

import org.json.JSONObject;

public class GameParameters {
    public String gameId = "";
    public int platId;
    public int areaId;
    public String partitionId = "";
    public String roleId = "";
    public String sig = "";
    public String appid = "";
    public String openid = "";
    public int timestamp;
    public String msdkEncodeParam = "";
    public String headerUrlStr = "";
    public String userName = "";
    public String question = "";
    public int enc;
    public int loginType;
    public String accessToken = "";
    public String gameCode = "";
    public int shareVoice = 0;
    public int debug = 0;
    public int debugLog = 0;
    public boolean debugLocal = false;
    public int sceneCode = 0;
    public int heroId = 0;
    public boolean debugNB = false;
    public  String ext = "";
    public String scene = "";

    // MSDK配置参数
    public int msdkGameId = 0;
    public int msdkChannelId = 0;
    public String msdkToken = "";  // MSDK的accessToken
    public String msdkSigKey = "";  // MSDK的accessTokenKey
    /**
     * With the default 3, GRobotApplication builds a type 3 login ticket unless the JSON supplies
     * another msdkVer.
     */
    public int msdkVer = 3;  // 接入的MSDK版本

    /**
     * source, systemId and regionId are never read from the JSON, so they always keep these
     * values.
     */
    public String source = "xy_sdk";
    public int systemId = 1;   // 操作系统
    public int regionId = 1;   // 区

    public GameParameters(String paramString) {

        try  {
            // Malformed JSON or a null string throws here, leaving every field at its default.
            JSONObject jsonObj = new JSONObject(paramString);
            // getString also turns numbers into text, e.g. 1234 becomes "1234". getInt accepts
            // numeric strings such as "5" but throws on "abc", which stops the remaining keys from
            // being read.
            if (!jsonObj.isNull("gameId"))     gameId       = jsonObj.getString("gameId");
            if (!jsonObj.isNull("platId"))     platId       = jsonObj.getInt("platId");
            if (!jsonObj.isNull("areaId"))     areaId       = jsonObj.getInt("areaId");
            if (!jsonObj.isNull("partitionId")) partitionId = jsonObj.getString("partitionId");
            if (!jsonObj.isNull("roleId"))     roleId       = jsonObj.getString("roleId");
            if (!jsonObj.isNull("sig"))        sig          = jsonObj.getString("sig");
            if (!jsonObj.isNull("appId"))      appid        = jsonObj.getString("appId");
            if (!jsonObj.isNull("openId"))     openid       = jsonObj.getString("openId");
            if (!jsonObj.isNull("timeStamp"))  timestamp    = jsonObj.getInt("timeStamp");
            if (!jsonObj.isNull("msdkEncodeParam")) msdkEncodeParam = jsonObj.getString("msdkEncodeParam");
            if (!jsonObj.isNull("headerUrlStr")) headerUrlStr = jsonObj.getString("headerUrlStr");
            if (!jsonObj.isNull("userName"))   userName = jsonObj.getString("userName");
            if (!jsonObj.isNull("question"))   question = jsonObj.getString("question");
            if (!jsonObj.isNull("enc"))        enc      = jsonObj.getInt("enc");
            if (!jsonObj.isNull("loginType"))  loginType= jsonObj.getInt("loginType");
            if (!jsonObj.isNull("accessToken"))accessToken= jsonObj.getString("accessToken");
            if (!jsonObj.isNull("gameCode")) gameCode = jsonObj.getString("gameCode");
            if (!jsonObj.isNull("shareVoice")) shareVoice = jsonObj.getInt("shareVoice");
            if (!jsonObj.isNull("debug")) debug = jsonObj.getInt("debug");
            if (!jsonObj.isNull("debugLog")) debugLog = jsonObj.getInt("debugLog");
            // openNB 1 gives true; any other integer gives false.
            if (!jsonObj.isNull("openNB")) debugNB =  jsonObj.getInt("openNB") == 1 ? true : false;
            if (!jsonObj.isNull("sceneCode")) sceneCode = jsonObj.getInt("sceneCode");
            if (!jsonObj.isNull("heroId")) heroId = jsonObj.getInt("heroId");
            if (!jsonObj.isNull("openLocal")) debugLocal = (jsonObj.getInt("openLocal") == 1);
            if (!jsonObj.isNull("ext")) ext = jsonObj.getString("ext");
            if (!jsonObj.isNull("scene")) scene = jsonObj.getString("scene");


            if (!jsonObj.isNull("msdkGameId")) msdkGameId = jsonObj.getInt("msdkGameId");
            if (!jsonObj.isNull("channelId")) msdkChannelId = jsonObj.getInt("channelId");
            if (!jsonObj.isNull("msdkSigKey")) msdkSigKey = jsonObj.getString("msdkSigKey");
            if (!jsonObj.isNull("token")) msdkToken = jsonObj.getString("token");
            if (!jsonObj.isNull("msdkVer")) msdkVer = jsonObj.getInt("msdkVer");

        } catch (Exception e)  {
            e.printStackTrace();
        }
    }

    public String getQuestion() {
        // Null or empty gives ""; otherwise surrounding whitespace is trimmed, e.g. " hi " becomes
        // "hi".
        return TextUtils.isEmpty(question) ? "" : question.trim();
    }
}
