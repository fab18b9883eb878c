package com.fenvitix.core.friend;

import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.friend.INTLFriendReqInfo;

/** A share and message plug-in; results go to the observer each call names (201 share and send, 202 friends). */
public interface FriendInterface {
    void share(INTLBaseParams params, INTLFriendReqInfo reqInfo);

    void sendMessage(INTLBaseParams params, INTLFriendReqInfo reqInfo);

    void queryFriends(INTLBaseParams params, int start, int end, boolean invite);

    boolean needChannelUid(INTLBaseParams params, INTLFriendReqInfo reqInfo);

    boolean isBackendSupported(INTLBaseParams params, int friendChannelId);
}
