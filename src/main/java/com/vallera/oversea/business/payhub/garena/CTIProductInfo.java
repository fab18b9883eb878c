/*
 * Answers product-list queries by asking the payment SDK's PaymentManager for its payment channels
 * and flattening the denominations of all channels into one JSON array. Results go to an
 * InfoCallback as a JSON string from getRet whose "ret" is "0" on success, "-1" on SDK or
 * unexpected failure, and "-3" on bad or unsupported parameters. Only the CTIGameRequest overload
 * queries the SDK; it parses request extras with CTIPay.url2Map and builds the locale the same way
 * CTIPay.pay does. The map-based overloads always answer "-3".
 */
package com.vallera.oversea.business.payhub.garena;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.vallera.oversea.api.request.CTIGameRequest;
import com.vallera.oversea.business.IGetProduct;
import com.vallera.oversea.comm.GlobalData;
import com.vallera.oversea.newapi.response.InfoCallback;
import com.ixtefen.sdk.android.payment.PaymentManager;
import com.ixtefen.sdk.android.payment.model.Denomination;
import com.ixtefen.sdk.android.payment.model.PaymentChannel;
import com.ixtefen.sdk.android.payment.model.PaymentChannelInfo;
import com.ixtefen.sdk.android.payment.model.PaymentInfoRequestParams;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import x0.Logger;

public class CTIProductInfo implements IGetProduct {
	private final String TAG = "GarenaProductInfo";
	private static final String ERROR_LOCAL = "-1";
	private static final String ERROR_DATA  = "-2";
	private static final String ERROR_PARAM  = "-3";
	private static final String ERROR_SUCCESS  = "0";

	/**
	 * getRet("-3", "getProductInfoError", null) gives {"ret":"-3","msg":"getProductInfoError"}:
	 * "ret" is a string, and "productInfo" appears only when data is non-null.
	 */
	private String getRet(String code, String msg, JSONArray data){
		JSONObject ret = new JSONObject();
		try {
			ret.put("ret",code);
			ret.put("msg",msg);
			if(null != data){
				ret.put("productInfo",data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret.toString();
	}

	public CTIProductInfo(){

	}

	@Override
	public void clearPurchase(Context context){
	}

	/**
	 * This channel takes its parameters from a CTIGameRequest only: a map is answered with ret "-3".
	 */
	@Override
	public void getProductInfo(Context context, HashMap<String, String> map, InfoCallback callback) {
		Logger.e(TAG,"getProductInfoError");
		callback.callback(getRet(ERROR_PARAM, "getProductInfoError", null));
	}

	@Override
	public void getProductInfo(Activity context, HashMap<String, String> map, InfoCallback callback) {
		// Same answer as the Context variant above.
		Logger.e(TAG,"getProductInfoError");
		callback.callback(getRet(ERROR_PARAM, "getProductInfoError", null));
	}

	@Override
	public void getProductInfo(Activity activity, CTIGameRequest request, InfoCallback callback) {
		try {
			Logger.e(TAG, "getProductInfo");
			ApplicationInfo appInfo = activity.getPackageManager()
					.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);

			// Checks the global serverId and roleId, while the query itself uses the serverId and
			// roleId found in the request extras.
			if (TextUtils.isEmpty(GlobalData.singleton().serverId)
					|| TextUtils.isEmpty(GlobalData.singleton().roleId)) {
				Logger.c(TAG, "serverId or roleId is null , init must give it value");
				// This answer is plain text, not the getRet JSON envelope.
				callback.callback("serverId or roleId is null , init must give it value");

				return;
			}

			PaymentInfoRequestParams.Builder builder = new PaymentInfoRequestParams.Builder();
			String extras = request.extras;
			HashMap<String, String> arrExtras = CTIPay.url2Map(extras);

			Logger.e(TAG,"extras:"+extras);
			// A missing or non-numeric serverId or roleId throws NumberFormatException, answered
			// below with ret "-3".
			builder.setServerId(Integer.parseInt(arrExtras.get("serverId")));//設置正確的服务器 ID
			builder.setRoleId(Integer.parseInt(arrExtras.get("roleId")));//設置正確的角色 ID

			String strRebateId = arrExtras.get("rebateId");
			// An absent or unparseable rebate id is sent as -1, whereas CTIPay.pay leaves the
			// rebate unset in that case.
			try {
				if(TextUtils.isEmpty(strRebateId)) {
					builder.setRebateId(-1);
				}else{
					builder.setRebateId(Long.valueOf(strRebateId));
				}
			}catch(Exception e){
				builder.setRebateId(-1);
			}

			// Bundle.getBoolean yields false when the manifest lacks the key.
			boolean isConvert = appInfo.metaData.getBoolean("CENTAURI.CONVERT_GOOGLPLAY_PRICES");
			Logger.b("isConvertGooglePlayPrices", isConvert + ";" + isConvert);
			//將谷歌的貨幣轉為客戶用的語種的默認貨幣
			builder.setLocalizeProductPrice(isConvert);

			String local=arrExtras.get("local");
			String country="TW";
			String language="zh";
			// "zh_TW" gives Locale("zh", "TW"); "en", "en_" or "a_b_c" keep both defaults, and an
			// empty half such as "_US" falls back to its own default.
			if(!TextUtils.isEmpty(local)) {
				String[] localList = local.split("_");
				if (null != localList && localList.length == 2) {//判断国家语种数组格式错误
					language = localList[0];
					if (TextUtils.isEmpty(language)) {
						language = "zh";//設置目標客戶使用的語言
					}
					Logger.e(TAG,"language:"+language);
					country = localList[1];
					if (TextUtils.isEmpty(country)) {
						country = "TW";//設置准確的國家代碼
					}
					Logger.e(TAG,"country:"+country);
				}else{
					Logger.b(TAG,"local info is error");
				}
			}
			builder.setLocale(new Locale(language, country));//設置目標客戶使用的語言

			// The callback always answers, with ret "0" on success and ret "-1" on failure.
			PaymentManager.getChannelList(activity, builder.build(), result -> {
				JSONArray jsonArray = new JSONArray();
				if (result.isSuccess()) {
					Logger.e(TAG, "getChannelList:" + result);
					PaymentChannelInfo paymentChannelInfo = result.unwrap();
					paymentChannelInfo.getLocalizeResult();
					List<PaymentChannel> channels = paymentChannelInfo.getChannels();
					Logger.e(TAG, "channels:" + channels);
					// No channels still counts as success, with an empty productInfo array.
					if (channels.size() >= 1) {
						for (PaymentChannel chn : channels) {
							List<Denomination> items = chn.getItems();
							try {
								// Each denomination becomes one object that repeats values under
								// two key sets, e.g. itemId and id, isPromo and isInPromotion,
								// rebateCardId and rebateId.
								for (Denomination denomination : items) {
									JSONObject obj = new JSONObject();

									obj.put("name", denomination.getName());
									obj.put("itemId", denomination.getItemId());
									obj.put("id", denomination.getItemId());//产品ID

									obj.put("appPoints", denomination.getAppPoints());
									obj.put("iconUrl", denomination.getIconUrl());

									obj.put("price", denomination.getPrice());
									obj.put("isPromo", denomination.isPromo());

									obj.put("promoPoints", denomination.getPromoPoints());
									obj.put("oneTimePromoPoint", denomination.getOneTimePromoPoints());
									obj.put("rebateCardId", denomination.getRebateCardId());

									obj.put("appItemId", denomination.getAppItemId());
									obj.put("pointName", denomination.getPointName());
									obj.put("subscription", denomination.getSubscription());

									obj.put("priceCode", denomination.getPriceCode());
									obj.put("eventId", denomination.getEventId());
									obj.put("microPrice", denomination.getMicroPrice());
									// Filled from getMicroPrice too, so it always equals
									// microPrice.
									obj.put("originalMicroPrice", denomination.getMicroPrice());//产品价格微单位

									obj.put("promo_amount", denomination.getPromoPoints());
									obj.put("isInPromotion", denomination.isPromo());
									obj.put("rebateId", denomination.getRebateCardId());
									obj.put("app_item_id", denomination.getAppItemId());
									obj.put("app_point_amount", denomination.getAppPoints());
									obj.put("one_time_promo_amount", denomination.getOneTimePromoPoints());
									jsonArray.put(obj);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Logged after each channel, so each line shows the array built so
							// far.
							Logger.b("garenaProductList", jsonArray.toString());
						}
					}

					String schemaValue = getRet(ERROR_SUCCESS, "succ",jsonArray);
					callback.callback(schemaValue);
				} else {
					Logger.e(TAG, "getChannelListError");
					// Failure still sends an empty productInfo array.
					String schemaValue = getRet(ERROR_LOCAL, "getChannelListError",jsonArray);
					callback.callback(schemaValue);
				}
			});
		}catch (NumberFormatException e){
			Logger.e(TAG,"getProductInfoError");
			callback.callback(getRet(ERROR_PARAM, "getProductInfoError", null));
		}catch (Exception e){
			e.printStackTrace();
			callback.callback(getRet(ERROR_LOCAL, "getProductInfoError", null));
		}
	}

}
