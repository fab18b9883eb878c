package com.fenvitix.core.auth;

import com.fenvitix.api.INTLBaseParams;

/** A sign-in plug-in that signs in again from its stored session. */
public interface AutoLoginInterface {
    void autoLogin(INTLBaseParams params, String permissions);
}
