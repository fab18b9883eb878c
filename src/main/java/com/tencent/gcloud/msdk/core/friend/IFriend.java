/*
 * Contract of a channel's social plug-in. The share, message, add-friend and game-center requests
 * carry the sequence id and the observer id used to route results, queryFriends pages a friend
 * list by start and count, and two checks report what the channel supports.
 */
package com.tencent.gcloud.msdk.core.friend;

import com.tencent.gcloud.msdk.api.friend.MSDKFriendReqInfo;

/** A channel's share plug-in, com.tencent.gcloud.msdk.friend.&lt;Channel&gt;Friend(String seqID). */
public interface IFriend {
    void share(MSDKFriendReqInfo reqInfo, String seqID, int observerID);

    void sendMessage(MSDKFriendReqInfo reqInfo, String seqID, int observerID);

    void addFriend(MSDKFriendReqInfo reqInfo, String seqID, int observerID);

    void sendToGameCenter(MSDKFriendReqInfo reqInfo, String seqID, int observerID);

    void queryFriends(String openId, int start, int count, boolean reload, String seqID, String extraJson);

    boolean isBackendSupported(int methodID, int backendType, String seqID);

    boolean needOpenid2Uid(int methodID, MSDKFriendReqInfo reqInfo, String seqID);
}
