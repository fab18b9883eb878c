/*
 * Routes friend-channel share and message requests to Facebook or Line through one ShareManager
 * created in the constructor. share and sendMessage pick a target from the subChannel value in the
 * request's extra JSON. They then call private helpers that select content by reqInfo.type_ and
 * check inputs. Each helper either reports an error result at once or calls the ShareManager with
 * an INTLGarenaFriendCallback, which later turns the SDK Result into an INTLResult. Each outcome
 * is passed to IT.onPluginRetCallback under the request's sequence ID, and queryFriends,
 * needChannelUid and isBackendSupported only report that the feature is unsupported.
 */
package com.fenvitix.friend;

import android.graphics.Bitmap;

import com.ixtefen.sdk.android.Callback;
import com.ixtefen.sdk.android.MSDK;
import com.ixtefen.sdk.android.Result;
import com.ixtefen.sdk.android.login.AccountManager;
import com.ixtefen.sdk.android.model.CommonError;
import com.ixtefen.sdk.android.model.MSDKError;
import com.ixtefen.sdk.android.model.PlatformType;
import com.ixtefen.sdk.android.share.ShareManager;
import com.ixtefen.sdk.android.share.facebook.model.FacebookShareImageContent;
import com.ixtefen.sdk.android.share.model.GameRequestParams;
import com.ixtefen.sdk.android.share.model.ShareImageFileContent;
import com.ixtefen.sdk.android.share.model.ShareTextContent;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.friend.INTLFriendReqInfo;
import com.fenvitix.api.friend.INTLFriendResult;
import com.fenvitix.common.GarenaUtil;
import com.fenvitix.core.INTLInnerCallback;
import com.fenvitix.core.friend.FriendInterface;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * No per-request state is kept on the instance: each request carries its seqId, observer ID and
 * method ID as arguments into the helpers and the callbacks they create, so concurrent requests do
 * not share anything but shareManager.
 */
public class GarenaFriend implements FriendInterface {

    /**
     * Every SDK call in this class goes through this one manager: share, inviteFriends and
     * shareGameMessageToFriends.
     */
    private final ShareManager shareManager;

    public GarenaFriend(String seqId) {
        INTLLog.i("[ " + seqId + "]  Garena Friend initialize start ");

        GarenaUtil.initialize(seqId);

        // The manager is bound to whatever activity INTLSDK.getActivity() returns at construction
        // time; since the field is final, a later activity change is not picked up by this
        // instance.
        shareManager = new ShareManager(INTLSDK.getActivity());
    }

    @Override
    public void share(INTLBaseParams params, INTLFriendReqInfo reqInfo) {
        INTLLog.i("[ " + params.seq_id_ + " ] with args reqInfo = " + reqInfo.toString() + " observerId:201");

        // The subChannel value picks the target, for example subChannel Facebook routes to
        // shareToFacebook; a missing or empty value fails before any platform work.
        final String shareType = IT.getJsonString(reqInfo.extra_json_, "subChannel");
        if (EmptyUtils.isEmpty(shareType)) {
            INTLLog.e("[ " + params.seq_id_ + " ] need to assign subChannel in reqInfo.extraJson");
            // Early errors here use 201 as observer and method ID, with ret code 11 and
            // third-party code 11, and no SDK call is made.
            IT.onPluginRetCallback(201, new INTLResult(201, 11, 11, "need to assign subChannel in reqInfo.extraJson"), params.seq_id_);
            return;
        }

        // This catch only sees exceptions thrown synchronously by the helpers; results delivered
        // later through INTLGarenaFriendCallback or the bitmap callback never pass through it.
        try {
            switch (shareType) {
                case "Facebook":
                    shareToFacebook(reqInfo, params.seq_id_, 201);
                    break;
                case "Line":
                    // share passes 201 as both observer and method ID, while sendMessage passes
                    // 202 as method ID, so Line results carry a method ID that tells the two entry
                    // points apart.
                    shareOrSendToLine(reqInfo, params.seq_id_, 201, 201);
                    break;
                default:
                    INTLLog.e("[ " + params.seq_id_ + " ] not support share type : " + shareType);
                    // Any other value lands here, including a case difference such as facebook,
                    // because a String switch compares with equals.
                    IT.onPluginRetCallback(201, new INTLResult(201, 7, 7, "not support share type : " + shareType), params.seq_id_);
            }
        } catch (Exception e) {
            INTLLog.e("[ " + params.seq_id_ + " ] share error, message: " + e.getMessage());
            // A thrown exception is reported with ret code 3, third-party code -1 and
            // e.getMessage(), which can be null.
            IT.onPluginRetCallback(201, new INTLResult(201, 3, -1, e.getMessage()), params.seq_id_);
        }
    }

    /**
     * Always reports not supported without fetching anything: the result has ret code 7, the
     * message IT.getRetMsg(7) returns and method ID 203, and it is sent with observer 202; start,
     * end and invite are ignored.
     */
    @Override
    public void queryFriends(INTLBaseParams params, int start, int end, boolean invite) {
        INTLLog.e("[ " + params.seq_id_ + " ] not support queryFriends");
        INTLResult result = null;
        try {
            // If this constructor throws JSONException the fields are never set, result stays
            // null, and that null is what gets passed on below.
            result = new INTLFriendResult(new JSONObject());
            result.ret_code_ = 7;
            result.ret_msg_ = IT.getRetMsg(7);
            result.method_id_ = 203;
        } catch (JSONException e) {
            INTLLog.e("[ " + params.seq_id_ + " ] queryFriends json exception");
        }
        IT.onPluginRetCallback(202, result, params.seq_id_);
    }

    /**
     * Returns false for every request, whatever reqInfo holds.
     */
    @Override
    public boolean needChannelUid(INTLBaseParams params, INTLFriendReqInfo reqInfo){
        return false;
    }

    /**
     * Returns false for any friend_channel_id.
     */
    @Override
    public boolean isBackendSupported(INTLBaseParams params, int friend_channel_id) {
        return false;
    }

    @Override
    public void sendMessage(INTLBaseParams params, INTLFriendReqInfo reqInfo) {
        INTLLog.i("[ " + params.seq_id_ + " ] with args reqInfo = " + reqInfo.toString() + " observerId:");

        // Same routing as share, plus a GameFriends target; early errors here use the incoming
        // params.method_id_ while keeping observer 201.
        final String shareType = IT.getJsonString(reqInfo.extra_json_, "subChannel");
        if (EmptyUtils.isEmpty(shareType)) {
            INTLLog.e("[ " + params.seq_id_ + " ] need to assign subChannel in reqInfo.extraJson");
            IT.onPluginRetCallback(201, new INTLResult(params.method_id_, 11, 11, "need to assign subChannel in reqInfo.extraJson"), params.seq_id_);
            return;
        }

        try {
            switch (shareType) {
                case "Facebook":
                    sendToFacebook(reqInfo, params.seq_id_, 201);
                    break;
                case "Line":
                    // Line gets method ID 202 here, which INTLGarenaFriendCallback copies into the
                    // result it reports.
                    shareOrSendToLine(reqInfo, params.seq_id_, 201, 202);
                    break;
                case "GameFriends":
                    // GameFriends accepts only type 10000; other types are rejected inside
                    // sendToGameFriend.
                    sendToGameFriend(reqInfo, params.seq_id_, 201);
                    break;
                default:
                    INTLLog.e("[ " + params.seq_id_ + " ] not support sendMessage type : " + shareType);
                    IT.onPluginRetCallback(201, new INTLResult(params.method_id_, 7, 7, "not support sendMessage type : " + shareType), params.seq_id_);
                    break;
            }
        } catch (Exception e) {
            INTLLog.e("[ " + params.seq_id_ + " ] sendMessage error, message: " + e.getMessage());
            // Same reporting as share's catch, but with params.method_id_ as method ID.
            IT.onPluginRetCallback(201, new INTLResult(params.method_id_, 3, -1, e.getMessage()), params.seq_id_);
        }
    }

    // Messenger text/image message or Facebook game request
    private void sendToFacebook(INTLFriendReqInfo reqInfo, String seqId, int observerId) {
        // Each case checks its own preconditions and returns early with method ID 202 on failure;
        // only when all pass is a ShareManager call made, whose outcome arrives through
        // INTLGarenaFriendCallback with method ID 202.
        switch (reqInfo.type_) {
            case 10001:

                // The Messenger check comes first, so a missing app yields ret code 15 even when
                // the link is also malformed.
                if (!GarenaUtil.checkFBMessengerInstalled()) {
                    INTLLog.e("[ " + seqId + " ] FB Messenger app is not installed");
                    IT.onPluginRetCallback(observerId, new INTLResult(202, 15, 15, "FB Messenger app is not installed"), seqId);
                    return;
                }

                // GarenaUtil.isLinkFormCorrect gates the link; the reported message states it must
                // start with http or https, with ret code 11.
                if (!GarenaUtil.isLinkFormCorrect(reqInfo.link_)) {
                    final String msg = "info.link must start with http or https";
                    INTLLog.e("[ " + seqId + " ] " + msg);
                    IT.onPluginRetCallback(observerId, new INTLResult(202, 11, 11, msg), seqId);
                    return;
                }

                ShareTextContent textContent = new ShareTextContent.Builder()
                        .content(reqInfo.description_)
                        .link(reqInfo.link_)
                        .build();

                shareManager.share(PlatformType.FACEBOOK, textContent, new INTLGarenaFriendCallback(observerId, seqId, 202));
                break;
            case 10002:

                if (!GarenaUtil.checkFBMessengerInstalled()) {
                    INTLLog.e("[ " + seqId + " ] FB Messenger app is not installed");
                    IT.onPluginRetCallback(observerId, new INTLResult(202, 15, 15, "FB Messenger app is not installed"), seqId);
                    return;
                }

                // image_path_ goes straight into ShareImageFileContent as a file path, without the
                // bitmap query and re-save that the Line image branch performs.
                FacebookShareImageContent imageContent = new FacebookShareImageContent.Builder()
                        .images(new ShareImageFileContent(reqInfo.image_path_))
                        .build();

                shareManager.share(PlatformType.FACEBOOK, imageContent, new INTLGarenaFriendCallback(observerId, seqId, 202));
                break;
            case 10003:
                // A game request needs a description; title_ is passed through unchecked.
                if(EmptyUtils.isEmpty(reqInfo.description_)) {
                    INTLLog.e("[ " + seqId + " ] reqInfo.desc is empty");
                    IT.onPluginRetCallback(observerId, new INTLResult(202, 11, 11, "reqInfo.desc is empty"), seqId);
                    return;
                }

                // if user is empty, invite friends
                if (EmptyUtils.isEmpty(reqInfo.user_)) {
                    // With no recipient, inviteFriends is used and no objectId is set on the
                    // request.
                    GameRequestParams gameRequestParams = new GameRequestParams.Builder()
                            .title(reqInfo.title_)
                            .message(reqInfo.description_)
                            .build();
                    shareManager.inviteFriends(PlatformType.FACEBOOK, gameRequestParams, new INTLGarenaFriendCallback(observerId, seqId, 202));
                } else {
                    try{
                        // user_ is treated as one ID here: it is both the request objectId and the
                        // only recipient, so a comma-separated value is not split as it is in
                        // sendToGameFriend.
                        final String validUserId = reqInfo.user_;

                        GameRequestParams friendRequestParams = new GameRequestParams.Builder()
                                .title(reqInfo.title_)
                                .message(reqInfo.description_)
                                .objectId(validUserId)
                                .build();
                        shareManager.shareGameMessageToFriends(PlatformType.FACEBOOK, friendRequestParams, Collections.singletonList(validUserId), new INTLGarenaFriendCallback(observerId, seqId, 202));
                    }catch (NumberFormatException e){
                        INTLLog.e("[ " + seqId + " ] invalid Facebook userId format : " + reqInfo.user_);
                        final String msg = "reqInfo.user is not a num";
                        IT.onPluginRetCallback(observerId, new INTLResult(202, 3, 11, msg), seqId);
                    }
                }

                break;
            default:
                // Types not listed above, including 10000, end here with ret code 7.
                INTLLog.e("[ " + seqId + " ] not support send type to Facebook: " + reqInfo.type_);
                IT.onPluginRetCallback(observerId, new INTLResult(202, 7, 7, "not support send type to Facebook: " + reqInfo.type_), seqId);
        }
    }

    // game friend request: a Facebook game request for the object fbObjectId to the listed users
    private void sendToGameFriend(INTLFriendReqInfo reqInfo, String seqId, int observerId) {
        // Only type 10000 proceeds; any other type is reported with ret code 7 and method ID 202.
        if (reqInfo.type_ != 10000) {
            INTLLog.e("[ " + seqId + " ] not support send type to GameFriend: " + reqInfo.type_);
            IT.onPluginRetCallback(observerId, new INTLResult(202, 7, 7, "not support send type to GameFriend: " + reqInfo.type_), seqId);
            return;
        }

        try {
            // The objectId comes from fbObjectId in extra_json_, not from user_, unlike the
            // single-recipient game request in sendToFacebook.
            String fbObjectId = IT.getJsonString(reqInfo.extra_json_, "fbObjectId");

            List<String> reqUserList = new ArrayList<>();
            // user_ is split on commas without trimming: a,b gives [a, b], a, b gives [a, " b"],
            // a,,b keeps an empty entry, and a,b, drops the trailing empty one; a null user_
            // leaves the list empty.
            if (reqInfo.user_ != null) {
                String users[] = reqInfo.user_.split(",");
                Collections.addAll(reqUserList, users);
            }
            GameRequestParams gameRequestParams = new GameRequestParams.Builder()
                    .title(reqInfo.title_)
                    .message(reqInfo.description_)
                    .objectId(fbObjectId)
                    .build();
            shareManager.shareGameMessageToFriends(PlatformType.FACEBOOK, gameRequestParams, reqUserList, new INTLGarenaFriendCallback(observerId, seqId, 202));
        } catch (Exception e) {
            INTLLog.e("[ " + seqId + " ] sendToGameFriend error, message: " + e.getMessage());
            IT.onPluginRetCallback(observerId, new INTLResult(202, 3, -1, e.getMessage()), seqId);
        }
    }

    // share or send Line message
    private void shareOrSendToLine(INTLFriendReqInfo reqInfo, String seqId, int observerId, int methodId) {

        // The install check runs before the type switch, so without the Line app every type, even
        // an unsupported one, is reported with ret code 15.
        if (!MSDK.isPlatformAppInstalled(PlatformType.LINE)) {
            INTLLog.e("[ " + seqId + " ] Line app is not installed");
            IT.onPluginRetCallback(observerId, new INTLResult(methodId, 15, 15, "Line app is not installed"), seqId);
            return;
        }

        switch (reqInfo.type_) {
            case 10001:
                if (!GarenaUtil.isLinkFormCorrect(reqInfo.link_)) {
                    final String msg = "info.link must start with http or https";
                    INTLLog.e("[ " + seqId + " ] " + msg);
                    IT.onPluginRetCallback(observerId, new INTLResult(methodId, 11, 11, msg), seqId);
                    return;
                }

                ShareTextContent textContent = new ShareTextContent.Builder()
                        .content(reqInfo.description_)
                        .link(reqInfo.link_)
                        .build();

                shareManager.share(PlatformType.LINE, textContent, new INTLGarenaFriendCallback(observerId, seqId, methodId));
                break;
            case 10002:

                // The image case needs a non-empty path and then a logged-in AccountManager
                // session, checked in that order, before any bitmap work starts.
                if (EmptyUtils.isEmpty(reqInfo.image_path_)) {
                    INTLLog.e("[ " + seqId + " ] reqInfo.imagePath is empty");
                    IT.onPluginRetCallback(observerId, new INTLResult(methodId, 11, 11, "reqInfo.imagePath is empty"), seqId);
                    return;
                }

                if (!AccountManager.isLoggedIn()) {
                    INTLLog.e("[ " + seqId + " ] not login garena");
                    IT.onPluginRetCallback(observerId, new INTLResult(methodId, 7, 7, "not login garena"), seqId);
                    return;
                }

                // The rest of the image flow runs in the callback passed to IT.queryBitmap
                // together with image_path_; this method breaks out of the switch right after the
                // call.
                IT.queryBitmap(new INTLInnerCallback<HashMap<String, Bitmap>>(seqId) {
                    @Override
                    public void onNotify(HashMap<String, Bitmap> result) {

                        // The map must hold a non-null bitmap under exactly image_path_ as key; an
                        // empty map or a missing entry is reported with ret code 11 and
                        // third-party code -1.
                        if (EmptyUtils.isEmpty(result) || result.get(reqInfo.image_path_) == null) {
                            INTLLog.e("[ " + seqId + " ] failed to deal image:" + reqInfo.image_path_);
                            IT.onPluginRetCallback(observerId, new INTLResult(methodId, 11, -1, "failed to deal image"), seqId);
                            return;
                        }

                        // Declared outside the try so the finally block can close it on every
                        // exit, including the early return after a failed compress.
                        FileOutputStream outputStream = null;
                        try {
                            final Bitmap image = result.get(reqInfo.image_path_);
                            final File savePath = IT.getStoragePath(INTLSDK.getActivity(), "garena-line-share");
                            // A null storage directory aborts with ret code 3 before any file is
                            // created.
                            if (savePath == null) {
                                INTLLog.e("[ " + seqId + " ] failed to save image : " + reqInfo.image_path_);
                                IT.onPluginRetCallback(observerId, new INTLResult(methodId, 3, -1, "failed to save image"), seqId);
                                return;
                            }

                            // The file name is the current time in milliseconds plus .png, so a
                            // clock value of 123 gives 123.png inside the garena-line-share
                            // directory.
                            final File f = new File(savePath, System.currentTimeMillis() + ".png");
                            final String imagePath = f.getAbsolutePath();
                            outputStream = new FileOutputStream(f);
                            // PNG is lossless, so Bitmap.compress ignores the quality of 100; a
                            // false return aborts with ret code 3.
                            if (!image.compress(Bitmap.CompressFormat.PNG, 100, outputStream)) {
                                INTLLog.e("[ " + seqId + " ] save bitmap fail");
                                IT.onPluginRetCallback(observerId, new INTLResult(methodId, 3, -1, "save bitmap fail"), seqId);
                                return;
                            }

                            // share or send image
                            ShareImageFileContent imageFileContent = new ShareImageFileContent(imagePath);
                            // Line receives the freshly saved copy, not the original image_path_;
                            // the success log below only means the share call was made, while the
                            // actual outcome is reported through INTLGarenaFriendCallback.
                            shareManager.share(PlatformType.LINE, imageFileContent, new INTLGarenaFriendCallback(observerId, seqId, methodId));
                            INTLLog.i("[ " + seqId + " ] Garena Line send with image success");

                        } catch (Exception e) {
                            // Any exception from storage, stream or share call is reported as
                            // compress bitmap fail with ret code 3, whichever step threw.
                            INTLLog.e("[ " + seqId + " ] compress bitmap fail : " + e.getMessage());
                            IT.onPluginRetCallback(observerId, new INTLResult(methodId, 3, -1, "compress bitmap fail"), seqId);
                        } finally {
                            if (outputStream != null) {
                                try {
                                    outputStream.close();
                                } catch (Exception e) {
                                    INTLLog.e("[ " + seqId + " ] close output stream error : " + e.getMessage());
                                }
                            }
                        }
                    }

                    @Override
                    public void onResult(INTLResult result) {
                        INTLLog.i("[ " + seqId + " ] queryBitmap onResult : " + result.toString());
                        result.method_id_ = methodId;
                        IT.onPluginRetCallback(observerId, result, seqId);
                    }
                }, reqInfo.image_path_);
                break;
            default:
                INTLLog.e("[ " + seqId + " ] not support send or share type to Line: " + reqInfo.type_);
                IT.onPluginRetCallback(observerId, new INTLResult(methodId, 7, 7, "not support send or share type to Line: " + reqInfo.type_), seqId);
        }
    }

    // share text, hashtag or image to Facebook
    private void shareToFacebook(INTLFriendReqInfo reqInfo, String seqId, int observerId) {
        // Method ID is fixed at 201 in every branch; only here is type 10000 accepted, sharing
        // description_ with a hashtag and an empty link.
        switch (reqInfo.type_) {
            case 10001:

                if (!GarenaUtil.isLinkFormCorrect(reqInfo.link_)) {
                    final String msg = "info.link must start with http or https";
                    INTLLog.e("[ " + seqId + " ] " + msg);
                    IT.onPluginRetCallback(observerId, new INTLResult(201, 11, 11, msg), seqId);
                    return;
                }

                ShareTextContent textContent = new ShareTextContent.Builder()
                        .content(reqInfo.description_)
                        .link(reqInfo.link_)
                        .build();

                shareManager.share(PlatformType.FACEBOOK, textContent, new INTLGarenaFriendCallback(observerId, seqId, 201));
                break;
            case 10000:
                // A missing hashtag becomes an empty string before it reaches the builder, so
                // hashtags never receives null.
                final String hashtag = IT.getJsonString(reqInfo.extra_json_, "hashtag");
                ShareTextContent hashLinkContent = new ShareTextContent.Builder()
                        .content(reqInfo.description_)
                        .hashtags(EmptyUtils.isEmpty(hashtag) ? "" : hashtag)
                        .link("")
                        .build();
                shareManager.share(PlatformType.FACEBOOK, hashLinkContent, new INTLGarenaFriendCallback(observerId, seqId, 201));
                break;
            case 10002:
                FacebookShareImageContent imageContent = new FacebookShareImageContent.Builder()
                        .images(new ShareImageFileContent(reqInfo.image_path_))
                        .build();

                shareManager.share(PlatformType.FACEBOOK, imageContent, new INTLGarenaFriendCallback(observerId, seqId, 201));
                break;
            default:
                // Unlisted types are reported with ret code 7 and the type number in the message.
                INTLLog.e("[ " + seqId + " ] not support share type to Facebook: " + reqInfo.type_);
                IT.onPluginRetCallback(observerId, new INTLResult(201, 7, 7, "not support share type to Facebook: " + reqInfo.type_), seqId);
        }
    }

    // check current login session is match login_platform
    private boolean isCurrentLoginPlatform(int loginPlatform) {
        // False when there is no last login record; otherwise compares that record's platform with
        // loginPlatform. getLastLoginRecord is called twice, once for the null check and once for
        // the comparison.
        return AccountManager.getLastLoginRecord() != null && AccountManager.getLastLoginRecord().getLoginPlatform() == loginPlatform;
    }

    /**
     * Adapts the SDK's Callback<String> to IT.onPluginRetCallback; one instance is created per SDK
     * call and holds that request's observer, sequence and method IDs.
     */
    private class INTLGarenaFriendCallback implements Callback<String> {
        String mSeqID;
        int mMethodID, mObserverID;

        INTLGarenaFriendCallback(int observerID, String seqID, int methodID) {
            mObserverID = observerID;
            mSeqID = seqID;
            mMethodID = methodID;
        }

        @Override
        public void onResult(Result<String> garenaResult) {
            INTLResult result;
            if (garenaResult != null) {
                // The String payload of a successful Result is not read; success is reported as
                // ret code 0 with the stored method ID.
                if (garenaResult.isSuccess()) {
                    INTLLog.i("[ " + mSeqID + " ] INTLGarenaFriendCallback: Success");
                    result = new INTLResult(mMethodID, 0);
                } else {
                    MSDKError err = garenaResult.getErrorInfo();
                    INTLLog.i("[ " + mSeqID + " ] INTLGarenaFriendCallback garenaResult: "
                            + "ErrorMessage = " + err.getMessage() + ", "
                            + "ErrorCode = " + err.getCode() + ", "
                            + "StackTrace = " + Arrays.toString(err.getStackTrace()));
                    // Cancellation is recognised by comparing err.getCode() with
                    // CommonError.USER_CANCELLED's code and gives ret code 2; any other error
                    // gives 9999. Both keep the SDK code and message as third-party code and
                    // message.
                    if (err.getCode() == CommonError.USER_CANCELLED.getCode()) {
                        result = new INTLResult(mMethodID, 2, err.getCode(), err.getMessage());
                    } else {
                        result = new INTLResult(mMethodID, 9999, err.getCode(), err.getMessage());
                    }
                }
            } else {
                INTLLog.e("[ " + mSeqID + " ] INTLGarenaFriendCallback garenaResult is null");
                // A null Result is still reported, with ret code 9999 and third-party code 19.
                result = new INTLResult(mMethodID, 9999, 19, " garenaResult is null");
            }
            // Each onResult call sends exactly one report, to the observer this callback was
            // created with.
            IT.onPluginRetCallback(mObserverID, result, mSeqID);
        }
    }
}
