package com.vallera.oversea.business.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import org.json.JSONObject;

/**
 * A pay channel of the pay framework. The framework builds the channel by name, hands it the
 * request (init) and the handler that takes its outcome (message 3030 paid, 3031 failed, the error
 * type under "msgErrCode"), then calls pay.
 */
public abstract class CTIPayBaseChannel {
    protected Handler UIHandler;
    protected CTIPayModel mModel;

    public void init(CTIPayModel model, Handler uiHandler) {
        mModel = model;
        UIHandler = uiHandler;
    }

    /** True when the framework must place an order with its own server before pay. */
    protected abstract boolean needOrder();

    public abstract boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void pay(Activity activity, JSONObject payInfoObject);
}
