/*
 * Builds the JSON-serializable binding summary from the SDK's bound accounts and its list of
 * available platform ids.
 */
package com.fenvitix.common;

import android.text.TextUtils;

import com.ixtefen.sdk.android.bind.model.BoundedAccount;
import com.fenvitix.tools.json.JsonList;
import com.fenvitix.tools.json.JsonProp;
import com.fenvitix.tools.json.JsonSerializable;

import java.util.ArrayList;
import java.util.List;

public class GarenaPlatformAccountBindingInfo extends JsonSerializable {
    /**
     * Starts empty so that it serializes as an empty list when no ids map to a name.
     */
    @JsonList("java.lang.String")
    @JsonProp("available_platforms")
    public List<String> available_platforms = new ArrayList<>();

    /**
     * Set by the constructor to the very same list as bound_accounts, so both keys carry identical
     * entries.
     */
    @JsonList("com.fenvitix.common.GarenaPlatformAccount")
    @JsonProp("bounded_accounts")
    @Deprecated
    public List<GarenaPlatformAccount>  bounded_accounts;

    @JsonList("com.fenvitix.common.GarenaPlatformAccount")
    @JsonProp("bound_accounts")
    public List<GarenaPlatformAccount>  bound_accounts;

    @JsonProp("primary_platform")
    public String primary_platform;

    /**
     * Both lists must be non-null, since their size() is called. Example: availablePlatform [1,
     * 99, 3] gives ["Garena", "Facebook"], because 99 maps to "" and is dropped.
     */
    public GarenaPlatformAccountBindingInfo(List<BoundedAccount> boundedAccounts, List<Integer> availablePlatform) {
        for (int i = 0; i < availablePlatform.size(); i++) {
            String subChannel = GarenaUtil.getSubChannelById(availablePlatform.get(i));
            if (!TextUtils.isEmpty(subChannel)) {
                this.available_platforms.add(subChannel);
            }
        }
        this.bound_accounts = new ArrayList<>();
        for (int i = 0; i < boundedAccounts.size(); i++) {
            BoundedAccount boundedAccount = boundedAccounts.get(i);
            GarenaPlatformAccount garenaAccount = new GarenaPlatformAccount(boundedAccount);
            this.bound_accounts.add(garenaAccount);
        }
        // This shares the list object and does not copy it, so later changes to either field show
        // in both.
        this.bounded_accounts = this.bound_accounts;
    }
}
