package com.vallera.oversea.business.pay;

import com.vallera.oversea.newapi.params.BillingFlowParams;

/** One payment in the pay framework: the game's request. */
public class CTIPayModel {
    private final BillingFlowParams request;

    public CTIPayModel(BillingFlowParams request) {
        this.request = request;
    }

    public BillingFlowParams getRequest() {
        return request;
    }
}
