/*
 * Sends SMS text by starting whatever app handles an ACTION_SENDTO intent on the smsto: scheme.
 * sendMessage checks reqInfo and the activity, then passes type 10000 to SMSSendText; every other
 * IFriend operation reports an unsupported result or returns false. SMSSendText reports success as
 * soon as the composer activity starts, so the result does not say whether a message was actually
 * sent.
 */
package com.tencent.gcloud.msdk.friend;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.api.friend.MSDKFriendReqInfo;
import com.tencent.gcloud.msdk.api.friend.MSDKFriendRet;
import com.tencent.gcloud.msdk.core.friend.IFriend;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import org.json.JSONException;
import org.json.JSONObject;

public class SMSFriend implements IFriend {
	private final String SMS_FRIEND_REPORT_TYPE = "SMSFriend";
	/**
	 * Has no number after the scheme, so the composer opens with no recipient filled in.
	 */
	private final static String SMS_URI = "smsto:";
	/**
	 * Intent extra that pre-fills the composer's message text.
	 */
	private final static String BODY_KEY = "sms_body";

	public SMSFriend(String seqID) {
		MSDKLog.d("[ " + seqID + " ] SMSFriend initialize");
	}

	/**
	 * SMS  发送文本消息
	 * @param reqInfo
	 * @param observerID
	 * @param seqID
	 */
	public void SMSSendText(MSDKFriendReqInfo reqInfo, int observerID, String seqID) {
		MSDKLog.d("[ " + seqID + " ] SMSSendText with args reqInfo : " + reqInfo.toString() + ", observerId : "
				+ observerID);

		Uri uri = Uri.parse(SMS_URI);
		final Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Only desc is used as the body; title and the other request fields are ignored.
		intent.putExtra(BODY_KEY, reqInfo.desc); //设置发送的信息内容

		Activity curActivity = MSDKPlatform.getActivity();

		if (curActivity == null) {
			MSDKLog.e("[ " + seqID + " ] SMSSendText failed, execute MSDKPlatform.initialize() first!");
			IT.onPluginRetCallback(observerID, new MSDKRet(212,
					17, 1), seqID);
			return;
		}

		try {
			// Throws ActivityNotFoundException when no installed app handles the intent, which is
			// caught below.
			curActivity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			MSDKLog.e("[ " + seqID + " ] SMSSendText failed, no app can send sms, e = " + e.getMessage());
			IT.onPluginRetCallback(observerID, new MSDKRet(212,
					15, 1, "no app can send sms"), seqID);
			return;
		}
		MSDKLog.d("[ " + seqID + " ] SMSSendText success ");

		IT.onPluginRetCallback(observerID, new MSDKRet(212, 0,
				1), seqID);
	}

	@Override
	public void addFriend(MSDKFriendReqInfo reqInfo, String seqID, int observerID) {
		MSDKLog.d("[ " + seqID + " ] SMS addFriend is not support");
		IT.onPluginRetCallback(observerID, new MSDKRet(214,
				7), seqID);
	}

	@Override
	public boolean isBackendSupported(int methodID, int accountType, String seqID) {
		MSDKLog.d("[ " + seqID + " ] SMSFriend isBackendSupported returns false");
		return false;
	}

	@Override
	public boolean needOpenid2Uid(int methodID, MSDKFriendReqInfo reqInfo, String seqID) {
		MSDKLog.d("[ " + seqID + " ] SMSFriend needOpenid2Uid returns false");
		return false;
	}

	@Override
	public void queryFriends(String openId, int startIndex, int friendCount, boolean reload, String seqID,
			String platformQueryFriendUrl) {

		MSDKLog.d("[ " + seqID + " ] SMS queryFriends support by sever not SDK");
		MSDKFriendRet ret = null;

		try {
			ret = new MSDKFriendRet(new JSONObject());
			ret.retCode = 7;
			ret.retMsg = IT.getRetMsg(ret.retCode);
			ret.methodNameID = 213;
		} catch (JSONException e) {
			MSDKLog.e("[ " + seqID + " ] SMS queryFriends json exception, e = " + e.getMessage());
		}

		IT.onPluginRetCallback(202, ret, seqID);
	}

	@Override
	public void sendMessage(MSDKFriendReqInfo reqInfo, String seqID, int observerID) {
		
		// Checked first because the log line below calls reqInfo.toString().
		if(null == reqInfo) {
			IT.onPluginRetCallback(observerID, new MSDKRet(212,
					11, 1, "execute MSDKPlatform.initialize() first"), seqID);
			MSDKLog.e("[ " + seqID + " ] SMS sendMessage failed, reqInfo is null");
			return;
		}

		MSDKLog.d("[ " + seqID + " ] SMS sendMessage with args reqInfo : " + reqInfo.toString() + ", observerId : "
				+ observerID);

		if (MSDKPlatform.getActivity() == null) {
			IT.onPluginRetCallback(observerID, new MSDKRet(212,
					17, 1, "execute MSDKPlatform.initialize() first"), seqID);
			MSDKLog.e("[ " + seqID + " ] SMS sendMessage failed, execute MSDKPlatform.initialize() first");
			return;
		}

		// Only type 10000 is dispatched; any other type reports 7 under method id 212.
		switch (reqInfo.type) {
		case 10000:
			SMSSendText(reqInfo, observerID, seqID);
			break;
		default:
			IT.onPluginRetCallback(observerID, new MSDKRet(212,
					7, -1, "sendMessage type is not support"), seqID);
			MSDKLog.e("[ " + seqID + " ] SMS send type = " + reqInfo.type + " is not support ");
			break;
		}

		// Runs after both switch branches, including the unsupported one, but not after either
		// early return above.
		IT.reportLog(SMS_FRIEND_REPORT_TYPE, seqID, "{\"method\":\"sendMessage\"}");
	}

	@Override
	public void sendToGameCenter(MSDKFriendReqInfo reqInfo, String seqID, int observerID) {
		MSDKLog.d("[ " + seqID + " ] SMS sendToGameCenter is not support");
		IT.onPluginRetCallback(observerID, new MSDKRet(215,
				7), seqID);
	}

	@Override
	public void share(MSDKFriendReqInfo reqInfo, String seqID, int observerID) {
		MSDKLog.d("[ " + seqID + " ] SMS share is not support");
		IT.onPluginRetCallback(observerID, new MSDKRet(211,
				7), seqID);
	}
}
