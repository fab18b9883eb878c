/*
 * Implemented by a pay channel to fetch its products. The three getProductInfo overloads take the
 * query as a Context with a map, an Activity with a map, or an Activity with a CTIGameRequest.
 */
package com.vallera.oversea.business;

import android.app.Activity;
import android.content.Context;

import com.vallera.oversea.api.request.CTIGameRequest;
import com.vallera.oversea.newapi.response.InfoCallback;

import java.util.HashMap;

/** A pay channel's product list, answered to the InfoCallback as JSON. */
public interface IGetProduct {
    void clearPurchase(Context context);

    void getProductInfo(Context context, HashMap<String, String> map, InfoCallback callback);

    void getProductInfo(Activity context, HashMap<String, String> map, InfoCallback callback);

    void getProductInfo(Activity activity, CTIGameRequest request, InfoCallback callback);
}
