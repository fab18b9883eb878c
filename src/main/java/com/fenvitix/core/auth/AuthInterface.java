package com.fenvitix.core.auth;

import com.fenvitix.api.INTLBaseParams;

/** A sign-in plug-in: results go to observer 106 (failures 101), sign-out to 105. */
public interface AuthInterface {
    void login(INTLBaseParams params, String permissions);

    void logout(INTLBaseParams params);

    /** Seconds the framework waits for this plug-in's sign-in before it reports a timeout. */
    int getAuthOverTime();
}
