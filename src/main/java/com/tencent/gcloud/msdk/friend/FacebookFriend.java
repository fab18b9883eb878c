/*
 * Carries out the IFriend operations with the Facebook SDK. share() and sendMessage() pass link,
 * image or video requests to createFacebookLinkOrImageContent, which builds a ShareContent and
 * hands it to sendOrShareLinkOrIMG; that method opens a ShareDialog for methodID 211 or a
 * MessageDialog for 212. sendMessage type 10003 opens a GameRequestDialog through invite instead.
 * Every dialog registers on the one mCallbackManager, and addFBFriendCallBackToMessageQueue
 * installs a handler in FacebookLifeCycleObserver's queue so that the activity result reaches that
 * manager. Success, cancel, error and validation failures all go back through
 * IT.onPluginRetCallback with the caller's observerID and seqID.
 */
package com.tencent.gcloud.msdk.friend;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.tencent.gcloud.msdk.FacebookLifeCycleObserver;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.api.friend.MSDKFriendReqInfo;
import com.tencent.gcloud.msdk.api.friend.MSDKFriendRet;
import com.tencent.gcloud.msdk.common.FacebookUtil;
import com.tencent.gcloud.msdk.core.MSDKInnerCallback;
import com.tencent.gcloud.msdk.core.friend.IFriend;
import com.tencent.gcloud.msdk.core.interfaces.IActivityEventHandler;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKDeviceInfo;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookFriend implements IFriend {
	private final String FACEBOOK_FRIEND_REPORT_TYPE = "FacebookFriend";
	private final String FB_PACKAGE_NAME = "com.facebook.katana";
	private final String MESSENGER_PACKAGE_NAME = "com.facebook.orca";
	/**
	 * Shared by every dialog this instance opens. The queued handler forwards onActivityResult
	 * only to this manager, so dialogs must register their callbacks on it and not on a new one.
	 */
	private CallbackManager mCallbackManager = null;
	/**
	 * The invite reads userList only when extraJson's inviteType value equals
	 * FACEBOOK_INVITE_BATCH.
	 */
	private final String FACEBOOK_INVITE_TYPE = "inviteType";
	private final String FACEBOOK_INVITE_BATCH = "batch";
	private final String FACEBOOK_INVITE_USER_LIST = "userList";
	/**
	 * Key under which the invite's success result lists the chosen recipients in ret.extraJson.
	 */
	private final String FACEBOOK_INVITE_RESULT_PEOPLE_JSON_NAME = "RequestRecipients";
	/**
	 * Key in reqInfo.extraJson for the array of ids that a share tags.
	 */
	private final String FACEBOOK_TAGGABLE_PEOPLE_LIST = "friends";

	/**
	 * Application context from the activity that is current at construction; it is used only for
	 * the installed-app check before a send.
	 */
	private Context mCurCtx;

	/**
	 * Needs MSDKPlatform.getActivityCur() to return an activity. FacebookUtil.initialize runs
	 * here, before any dialog in this class is built.
	 */
	public FacebookFriend(String seqID) {
		MSDKLog.d("[ " + seqID + " ] FacebookFriend init");

		mCurCtx = MSDKPlatform.getActivityCur().getApplicationContext();

		FacebookUtil.initialize(seqID);

		if (mCallbackManager == null) {
			mCallbackManager = CallbackManager.Factory.create();
		}
	}

	/**
	 * 将Facebook回调处理添加到activity消息处理map里，收到结果后移除
	 * @param seqID
	 */
	private void addFBFriendCallBackToMessageQueue(final String seqID) {
		// The Facebook dialogs deliver their outcome through the host activity's onActivityResult,
		// so a handler is put under key 2 for the pending request. It removes itself after
		// forwarding the first result, or on destroy.
		FacebookLifeCycleObserver.mActivityMessageQueue.put(2,
				new IActivityEventHandler() {
					@Override
					public void onActivityResult(int requestCode, int resultCode, Intent data) {
						MSDKLog.d("[ " + seqID + " ] onActivityResult, requestCode : " + requestCode
								+ ", resultCode : " + resultCode);
						// Passing the result to the callback manager is what fires the onSuccess,
						// onCancel or onError registered on the dialog.
						mCallbackManager.onActivityResult(requestCode, resultCode, data);
						FacebookLifeCycleObserver.mActivityMessageQueue.delete(2);
					}

					@Override
					public void onDestroy() {
						MSDKLog.d("[ " + seqID + " ] onDestroy");
						FacebookLifeCycleObserver.mActivityMessageQueue.delete(2);
					}
				});
	}

	/**
	 * 创建FACEBOOK share/sendmessage的 Link或者IMG或者Video 的 Content数据，以供具体sdk接口调用
	 * 
	 * @param reqInfo
	 * @param seqID
	 */
	private void createFacebookLinkOrImageContent(final int methodID, final MSDKFriendReqInfo reqInfo,
			final String seqID, final MSDKInnerCallback<ShareContent> callback) {
		MSDKLog.d("[ " + seqID + " ] with args methodID : " + methodID + ", reqInfo : " + reqInfo);
		if (reqInfo.type == 10001) { // 共享链接
			if (IT.isNonEmpty(reqInfo.link)) {
				ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
				builder.setContentUrl(Uri.parse(reqInfo.link));
				// share时特殊处理，如果输入正确的taggable people，则会将指定的人on screen tagged
				if (methodID == 211) {
					setShareTaggablePeople(builder, reqInfo, seqID);
				}
				callback.onNotify(builder.build());
			} else {
				MSDKLog.e("[ " + seqID + " ] the link is null when share/send link, please check!");
				callback.onResult(new MSDKRet(methodID, 11, 11,
						"the link is null when share/send link, please check!"));
			}
		} else if (reqInfo.type == 10002) { // 共享图片
			if (IT.isNonEmpty(reqInfo.imagePath)) {
				final SharePhotoContent.Builder builder = new SharePhotoContent.Builder();
				final SharePhoto.Builder photoBuilder = new SharePhoto.Builder();
				// The builders are final so the anonymous callback can fill them once the bitmap
				// for imagePath has been looked up.
				IT.queryBitmap(new MSDKInnerCallback<HashMap<String, Bitmap>>() {
					public void onNotify(HashMap<String, Bitmap> pic_map) {
						// Rejects an empty map, a map with no entry for this path, and a bitmap
						// that has already been recycled, because a recycled bitmap can no longer
						// be drawn.
						if (!IT.isEmpty(pic_map) && pic_map.get(reqInfo.imagePath) != null
								&& !pic_map.get(reqInfo.imagePath).isRecycled()) {
							photoBuilder.setBitmap(pic_map.get(reqInfo.imagePath));
							photoBuilder.setUserGenerated(true);
							builder.addPhoto(photoBuilder.build());
							// share时特殊处理，如果输入正确的taggable people，则会将指定的人on screen tagged
							if (methodID == 211) {
								setShareTaggablePeople(builder, reqInfo, seqID);
							}
							callback.onNotify(builder.build());
						} else {
							MSDKLog.e("[ " + seqID + " ] query bitmap onNotify: can't find imagePath: "
									+ reqInfo.imagePath);
							callback.onResult(new MSDKRet(methodID, 3, -1,
									"query bitmap onNotify, can't find imagePath : " + reqInfo.imagePath));
						}
					}

					// Failure path of the bitmap query. The ret is relabelled with methodID so the
					// caller receives the share or send method id, not the query's.
					public void onResult(MSDKRet ret) {
						MSDKLog.e("[ " + seqID + " ] query bitmap onResult, imagePath : " + reqInfo.imagePath
								+ ", message : " + ret.thirdMsg);
						ret.methodNameID = methodID;
						callback.onResult(ret);
					}
				}, reqInfo.imagePath);
			} else {
				MSDKLog.e("[ " + seqID + " ] the imagePath is null when share/send image, please check!");
				callback.onResult(new MSDKRet(methodID, 11, 11,
						"the imagePath is null when share/send image, please check!"));
			}
		} else if (reqInfo.type == 10005) { // 共享视频
			if (IT.isNonEmpty(reqInfo.mediaPath)) {
				// The local path is turned into a file URI and set as the video's local URL.
				File srcVideoFile = new File(reqInfo.mediaPath);
				ShareVideo shareVideo = new ShareVideo.Builder().setLocalUrl(Uri.fromFile(srcVideoFile)).build();
				ShareVideoContent.Builder shareVideoContentBuilder = new ShareVideoContent.Builder()
						.setVideo(shareVideo);
				// share时特殊处理，如果输入正确的taggable people，则会将指定的人on screen tagged
				if (methodID == 211) {
					setShareTaggablePeople(shareVideoContentBuilder, reqInfo, seqID);
				}
				callback.onNotify(shareVideoContentBuilder.build());
			} else {
				MSDKLog.e("[ " + seqID + " ] the mediaPath is null when share/send video, please check!");
				callback.onResult(new MSDKRet(methodID, 11, 11,
						"the mediaPath is null when share/send video, please check!"));
			}
		} else {
			// Any other type ends here; for example, type 10003 reaching this method yields code
			// 7.
			MSDKLog.e("[ " + seqID + " ] not support type : " + reqInfo.type);
			callback.onResult(
					new MSDKRet(methodID, 7, 7,
							"not support type : " + reqInfo.type));
		}
	}

	/**
	 * invite好友
	 * 
	 * @param reqInfo
	 * @param seqID
	 * @param observerID
	 */
	private void invite(final MSDKFriendReqInfo reqInfo, final String seqID, final int observerID) {
		if (IT.isEmpty(reqInfo.title) || IT.isEmpty(reqInfo.desc)) {
			MSDKLog.e("[ " + seqID + " ] title or desc in reqInfo is empty");
			IT.onPluginRetCallback(observerID, new MSDKRet(212,
					11, 11, " title or desc in reqInfo is empty"), seqID);
			return;
		}
		// Built from MSDKPlatform.getActivity(), whereas the share and send dialogs use
		// getActivityCur().
		final GameRequestDialog dialog = new GameRequestDialog(MSDKPlatform.getActivity());
		GameRequestContent.Builder builder = new GameRequestContent.Builder();
		builder.setTitle(reqInfo.title);
		builder.setMessage(reqInfo.desc);
		// 判断参数json字段中是否指定批量邀请的收件人清单
		if (IT.isNonEmpty(reqInfo.extraJson) && FACEBOOK_INVITE_BATCH.equals(IT.getJsonString(reqInfo.extraJson, FACEBOOK_INVITE_TYPE))) {
			try {
				JSONArray array = new JSONObject(reqInfo.extraJson).getJSONArray(FACEBOOK_INVITE_USER_LIST);
				List<String> userList = new ArrayList<String>();
				for (int i = 0; i < array.length(); ++i) {
					userList.add(array.getString(i));
				}
				builder.setRecipients(userList);
			} catch (JSONException e) {
				MSDKLog.e("[ " + seqID + " ] invite userList json parse error, message : " + e.getMessage());
				IT.onPluginRetCallback(observerID, new MSDKRet(212,
						11, 11,
						" invite userList json parse error, message : " + e.getMessage()), seqID);
				return;
			}
		} else {
			builder.setFilters(GameRequestContent.Filters.APP_NON_USERS);
		}
		final GameRequestContent content = builder.build();
		// The callback and queue handler are attached only when the dialog can show this content;
		// otherwise the request fails with 9999.
		if (dialog.canShow(content)) {
			dialog.registerCallback(mCallbackManager, new FacebookCallback<GameRequestDialog.Result>() {

				@Override
				public void onCancel() {
					MSDKLog.d("[ " + seqID + " ] invite dialog cancelled.");
					IT.onPluginRetCallback(observerID,
							new MSDKRet(212, 2), seqID);
				}

				@Override
				public void onError(FacebookException error) {
					MSDKLog.e("[ " + seqID + " ] invite dialog error : " + error.getMessage());
					IT.onPluginRetCallback(observerID, new MSDKRet(212,
							-1, -1, "invite dialog error : " + error.getMessage()),
							seqID);
				}

				@Override
				public void onSuccess(GameRequestDialog.Result result) {
					MSDKLog.d("[ " + seqID + " ] invite dialog success called.");
					MSDKRet ret = new MSDKRet(212, 0,
							0, "show invite dialog success");
					// For example, recipients ["111","222"] give extraJson
					// {"RequestRecipients":["111","222"]}. An empty or missing list leaves
					// extraJson as MSDKRet built it.
					if (result != null && result.getRequestRecipients() != null && result.getRequestRecipients().size() > 0) {
						JSONObject retJsonObj = new JSONObject();
						try {
							JSONArray array = new JSONArray();
							for (String recipient : result.getRequestRecipients()) {
								array.put(recipient);
							}
							retJsonObj.put(FACEBOOK_INVITE_RESULT_PEOPLE_JSON_NAME, array);
						} catch (JSONException e) {
							MSDKLog.e("[ " + seqID + " ] invite request recipients json parse error, message : "
									+ e.getMessage());
						}
						// Set even if the put failed, in which case the JSON is "{}".
						ret.extraJson = retJsonObj.toString();
					} else {
						MSDKLog.d("[ " + seqID + " ] GameRequestDialog.Result is null");
					}
					IT.onPluginRetCallback(observerID, ret, seqID);
				}

			});
			// Installed before show() so that the activity result produced by the dialog finds a
			// handler.
			addFBFriendCallBackToMessageQueue(seqID);
			dialog.show(content);
			IT.reportLog(FACEBOOK_FRIEND_REPORT_TYPE, seqID, "{\"method\":\"GameRequestDialog.show\"}");
		} else {
			MSDKLog.e("[ " + seqID + " ] facebook invite dialog can not show now");
			IT.onPluginRetCallback(observerID, new MSDKRet(212,
					9999, 9999,
					"invite dialog can not show now"), seqID);
		}
	}

	/**
	 * 分享或发送链接或图片
	 * 
	 * @param methodID
	 * @param reqInfo
	 * @param seqID
	 * @param observerID
	 */
	private void sendOrShareLinkOrIMG(final int methodID, final MSDKFriendReqInfo reqInfo, final String seqID,
			final int observerID) {
		MSDKLog.d("[ " + seqID + " ] with args methodID : " + methodID + ", reqInfo : " + reqInfo);
		createFacebookLinkOrImageContent(methodID, reqInfo, seqID, new MSDKInnerCallback<ShareContent>() {

			@Override
			public void onNotify(ShareContent shareContent) {
				if (shareContent == null) {
					MSDKLog.e("[ " + seqID + " ] the shareContent is null, please check !");
					IT.onPluginRetCallback(observerID, new MSDKRet(methodID, 3,
							3, "the shareContent is null, please check !"), seqID);
					return;
				}
				// Typed as the common base so a single registration and show path serves both
				// dialog kinds.
				FacebookDialogBase<ShareContent<?, ?>, Sharer.Result> dialog = null;
				if (methodID == 212) { // 发送走对接Messenger的接口
					dialog = new MessageDialog(MSDKPlatform.getActivityCur());
				} else if (methodID == 211) { // 分享走ShareDialog接口
					dialog = new ShareDialog(MSDKPlatform.getActivityCur());
				} else {
					MSDKLog.e("[ " + seqID + " ] sendOrShareLinkOrIMG not support methodID : " + methodID);
					IT.onPluginRetCallback(observerID, new MSDKRet(methodID, 7,
							7, "sendOrShareLinkOrIMG not support methodID: " + methodID),
							seqID);
					return;
				}
				// 如果是send消息，仅支持Messenger
				if (methodID == 212
						&& !MSDKDeviceInfo.isAppInstalled(mCurCtx, MESSENGER_PACKAGE_NAME)) {
					MSDKLog.e("[ " + seqID + " ] need Messenger installed or login!");
					IT.onPluginRetCallback(observerID,
							new MSDKRet(methodID, 15,
									-1, "need Messenger installed or login!"),
							seqID);
					return;
				}
				// The callback is registered before canShow. If the dialog cannot show, no queue
				// handler is added, so this callback is never reached.
				dialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {

					@Override
					public void onCancel() {
						MSDKLog.d("[ " + seqID + " ] sendOrShareLinkOrIMG methodID : " + methodID + " , onCancel called");
						IT.onPluginRetCallback(observerID, new MSDKRet(methodID, 2), seqID);

					}

					@Override
					public void onError(FacebookException error) {
						MSDKLog.d("[ " + seqID + " ] sendOrShareLinkOrIMG methodID : " + methodID 
								+ " , onError called, error : " + error.toString());
						IT.onPluginRetCallback(observerID, new MSDKRet(methodID,
								9999, -1,
								error.getMessage()), seqID);

					}

					@Override
					public void onSuccess(Sharer.Result result) {
						MSDKLog.d("[ " + seqID + " ] sendOrShareLinkOrIMG methodID : " + methodID 
								+ " , onSuccess called, result :  " + result.toString());
						IT.onPluginRetCallback(observerID,
								new MSDKRet(methodID, 0, 0,
										methodID == 212 ? "show Messenger dialog success" : "show facebook share success"),
								seqID);

					}
				});
				if (dialog.canShow(shareContent)) {
					addFBFriendCallBackToMessageQueue(seqID);
					dialog.show(shareContent);
					// The log entry records which method id was shown. If building the JSON
					// throws, logJson stays null and that null is still passed to reportLog.
					JSONObject logJsonObj = new JSONObject();
					String logJson = null;
					try {
						logJsonObj.put("method", "messageDeliverDialog.show");
						logJsonObj.put("methodID", methodID);
						logJson = logJsonObj.toString();
					} catch (JSONException e) {
						MSDKLog.d("reportLog json parse error, message : " + e.getMessage());
					}
					IT.reportLog(FACEBOOK_FRIEND_REPORT_TYPE, seqID, logJson);
				} else {
					MSDKLog.e("[ " + seqID + " ] facebook share or send dialog can not show now");
					IT.onPluginRetCallback(observerID,
							new MSDKRet(methodID, 9999,
									9999, "share or send dialog can not show now"),
							seqID);
				}
			}

			@Override
			public void onResult(MSDKRet ret) { // 用于处理createFacebookLinkOrImageContent可能产生的错误
				MSDKLog.e("[ " + seqID + " ] MSDKInnerCallback onResult : " + ret);
				IT.onPluginRetCallback(observerID, ret, seqID);
			}

		});
	}
	
	/**
	 * share link或者image或者video时指定taggable accounts
	 * 
	 * @param builder
	 * @param info
	 * @param seqID
	 */
	private void setShareTaggablePeople(ShareContent.Builder builder, MSDKFriendReqInfo info, String seqID) {
		try {
			JSONObject jsonObject = new JSONObject(info.extraJson);
			if (jsonObject.has(FACEBOOK_TAGGABLE_PEOPLE_LIST)) {
				JSONArray array = jsonObject.getJSONArray(FACEBOOK_TAGGABLE_PEOPLE_LIST);
				List<String> taggablePeople = new ArrayList<String>();
				for (int i = 0; i < array.length(); ++i) {
					taggablePeople.add(array.getString(i));
				}
				builder.setPeopleIds(taggablePeople);
			} else {
				MSDKLog.d("[ " + seqID + " ] friends is null, not set taggable people");
			}
		} catch (JSONException e) {
			MSDKLog.e("[ " + seqID 
					+ " ] set share taggable people error for json exception, message : " + e.getMessage());
		}
		
	}

	/**
	 * Unsupported here: reports code 7 under method id 214 and does nothing else.
	 */
	@Override
	public void addFriend(MSDKFriendReqInfo reqInfo, String seqID, int observerID) {
		MSDKLog.d("[ " + seqID + " ] with args reqInfo : " + reqInfo.toString() + ", observerId : "
				+ observerID);
		IT.onPluginRetCallback(observerID, new MSDKRet(214,
				7), seqID);
	}

	@Override
	public boolean isBackendSupported(int methodID, int accountType, String seqID) {
		return false;
	}

	@Override
	public boolean needOpenid2Uid(int methodID, MSDKFriendReqInfo reqInfo, String seqID) {
		return false;
	}

	/**
	 * Has no observerID parameter, so the unsupported result, retCode 7 with methodNameID 213, is
	 * always reported to observer 202.
	 */
	@Override
	public void queryFriends(String openId, int startIndex, int friendCount, boolean reload, String seqID,
			String platformQueryFriendUrl) {
		MSDKLog.e("[ " + seqID + " ] queryFriends is backend interface, it should not execute here");
		MSDKFriendRet ret = null;
		try {
			ret = new MSDKFriendRet(new JSONObject());
			ret.retCode = 7;
			ret.retMsg = IT.getRetMsg(ret.retCode);
			ret.methodNameID = 213;
		} catch (JSONException e) {
			MSDKLog.e("[ " + seqID + " ] queryFriends json exception, message : " + e.getMessage());
		}
		IT.onPluginRetCallback(202, ret, seqID);
	}

	/**
	 * Type 10001 sends a link through MessageDialog as method 212, and type 10003 opens the game
	 * request invite. Image and video types, which share() accepts, fall to the default branch
	 * here and report 7.
	 */
	@Override
	public void sendMessage(MSDKFriendReqInfo reqInfo, String seqID, int observerID) {
		MSDKLog.d("[ " + seqID + " ] with args reqInfo : " + reqInfo.toString() + " observerId : " + observerID);
		switch (reqInfo.type) {
		case 10001: // 分享链接
			sendOrShareLinkOrIMG(212, reqInfo, seqID, observerID);
			break;
		case 10003: // invite好友
			invite(reqInfo, seqID, observerID);
			break;

		default:
			MSDKLog.e("[ " + seqID + " ] no support for facebook share type : " + reqInfo.type);
			IT.onPluginRetCallback(observerID,
					new MSDKRet(212, 7), seqID);
			break;
		}
	}

	@Override
	public void sendToGameCenter(MSDKFriendReqInfo reqInfo, String seqID, int observerID) {
		MSDKLog.d("[ " + seqID + " ] with args reqInfo : " + reqInfo.toString() + ", observerId : "
				+ observerID);
		IT.onPluginRetCallback(observerID, new MSDKRet(215,
				7), seqID);
	}

	@Override
	public void share(MSDKFriendReqInfo reqInfo, String seqID, int observerID) {
		MSDKLog.d("[ " + seqID + " ] with args reqInfo : " + reqInfo.toString() + ", observerId : " + observerID);
		switch (reqInfo.type) {
		case 10001: // 分享链接
		case 10002: // 分享图片
		case 10005: // 分享视频
			sendOrShareLinkOrIMG(211, reqInfo, seqID, observerID);
			break;
		default:
			MSDKLog.e("[ " + seqID + " ] ,no support for facebook share type : " + reqInfo.type);
			IT.onPluginRetCallback(observerID,
					new MSDKRet(211, 7), seqID);
			break;
		}
	}
}
