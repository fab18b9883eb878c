/*
 * Runs one purchase through the payment SDK's PaymentManager as a CTIPayBaseChannel and reports
 * the outcome to the inherited UIHandler as a Message. pay reads the request's channel extras, a
 * query-style string that url2Map turns into a map, and fills a PaymentInfoRequestParams builder
 * with locale, server, role, rebate, region and top-up limit. When the extras carry a channel id
 * key, it fetches the channel list and buys the first item of the first channel; otherwise it
 * opens the SDK's purchase page with the same parameters. Outcomes go through sendMesUIH: what
 * 3030 on success, 3031 on failure, with an error code.
 */
package com.vallera.oversea.business.payhub.garena;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.vallera.oversea.business.pay.CTIPayBaseChannel;
import com.vallera.oversea.comm.CTICommMethod;
import com.vallera.oversea.newapi.CTIPayNewAPI;
import com.vallera.oversea.newapi.params.BillingFlowParams;
import com.ixtefen.sdk.android.model.MSDKError;
import com.ixtefen.sdk.android.payment.PaymentManager;
import com.ixtefen.sdk.android.payment.model.Denomination;
import com.ixtefen.sdk.android.payment.model.PaymentChannel;
import com.ixtefen.sdk.android.payment.model.PaymentChannelInfo;
import com.ixtefen.sdk.android.payment.model.PaymentInfoRequestParams;
import com.ixtefen.sdk.android.payment.model.PurchaseRequestParams;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import x0.Logger;

public class CTIPay extends CTIPayBaseChannel {
	private static final String TAG = CTIPay.class.getSimpleName();
	public static final int PAYMENT_REQUEST_ID = 4658;
	
	/**
	 * Set at the start of pay and used as the context for getChannelList.
	 */
	private Activity mActivity = null;

    @Override
    protected boolean needOrder() {
        return false;
    }

	/**
	 * Drops the message silently when UIHandler is null; the error code is carried as a string
	 * under "msgErrCode" in the data bundle, and msgInfo as obj.
	 */
	private void sendMesUIH(int msgNo, int errorType, Object msgInfo) {
		if (null != UIHandler) {
			Message msg = new Message();
			msg.what = msgNo;
			msg.obj = msgInfo;

			Bundle extraBundle = new Bundle();
			extraBundle.putString("msgErrCode", String.valueOf(errorType));
			msg.setData(extraBundle);
			UIHandler.sendMessage(msg);
		}
	}

	/**
	 * Splits on '&' and then on '=', keeping only the first two fields of each pair:
	 * "serverId=12&roleId=34" gives {serverId=12, roleId=34}, and "a=b=c" gives a mapped to b. An
	 * empty or null input is logged and yields an empty map; the result is never null.
	 */
	public static HashMap<String, String> url2Map(String url) {
		HashMap<String, String> mapRequest = new HashMap<>();
		try {
			if(!TextUtils.isEmpty(url)) {
				String[] arrSplit;
				String strSplit = "";
				String strUrlParam = url;
				arrSplit = strUrlParam.split("[&]");

				String key = "";
				String value = "";
				for (String s : arrSplit) {
					//解析出键值
					try {
						strSplit = s;
						key = strSplit.split("[=]")[0];
						value = strSplit.split("[=]")[1];
					}catch (Exception e){
					}
					//存入HashMap
					if(!TextUtils.isEmpty(key)){
						mapRequest.put(key,value);
					}
				}
			}else {
				Logger.e("url2Map","url后参数为空");
			}
		}catch (Exception e){
			Logger.g("url2Map",e.toString());
		}
		return mapRequest;
	}

	@Override
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.b(TAG, "Garena payHelper handleActivityResult requestCode:" + requestCode
				+ " resultCode:" + resultCode);

		return false;
	}

	@Override
	public void pay(Activity activity, JSONObject payInfoObject) {
		this.mActivity =  activity;
		try {
			// Read up front because the price-localizing flag is taken from this meta-data further
			// down.
			ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);

			PaymentInfoRequestParams.Builder builder = new PaymentInfoRequestParams.Builder();
			String extras=mModel.getRequest().getExtra().getChannelExtras();

			Logger.e(TAG,"extras:"+extras);
			HashMap<String, String> arrExtras = url2Map(extras);
			// "local" is language and country joined by '_': "en_US" gives Locale("en", "US"). Any
			// other shape keeps the defaults "zh" and "TW"; an empty half is replaced by its
			// default, so "_US" gives Locale("zh", "US").
			String local=arrExtras.get("local");
			String country="TW";
			String language="zh";
			if(!TextUtils.isEmpty(local)) {
				// String.split drops trailing empty parts, so "en_" yields one element and falls
				// back to both defaults, not just the country.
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
					Logger.c(TAG,"local info is error");
				}
			}
			builder.setLocale(new Locale(language, country));//設置目標客戶使用的語言

			// A missing or non-numeric serverId or roleId throws NumberFormatException, which
			// lands in the outer catch and is reported as 3031.
			builder.setServerId(Integer.parseInt(arrExtras.get("serverId")));//設置正確的服務器 ID
			Logger.e(TAG,"serverId:"+Integer.parseInt(arrExtras.get("serverId")));
			builder.setRoleId(Integer.parseInt(arrExtras.get("roleId")));//設置正確的角色 ID
			Logger.e(TAG,"roleid:"+Integer.parseInt(arrExtras.get("roleId")));

			BillingFlowParams mParam = mModel.getRequest();
			String payType = mParam.getType();//订单类型
			String productId = mParam.getProductID();

			// -1 marks "no rebate": it stays when the entry is absent or unparseable, and an
			// explicit "rebateId=-1" is treated the same way.
			long rebateId = -1;
			try {
				if(!TextUtils.isEmpty(arrExtras.get("rebateId"))) {
					rebateId = Long.parseLong(arrExtras.get("rebateId"));
				}
			}catch (Exception e){
				Logger.c(TAG,e.toString());
			}
			Logger.e(TAG,"rebateId:"+rebateId);
			if(rebateId!=-1){
				builder.setRebateId(rebateId);
			}else{
				// Only the "save" and "bg" types may proceed without a rebate id; any other type
				// stops here with error 4013 before any SDK call.
				if(!payType.equals("save")
						&& !payType.equals("bg")) {
					Logger.e(TAG,"rebateId is null");
					sendMesUIH(3031, 4013,
							"rebateId is null");
					return;
				}
			}

			// Region and top-up limit are set here for the channel query and set again on the
			// purchase builder, since the two requests take separate parameter objects.
			if(arrExtras.containsKey("region")) {
				builder.setRegion(arrExtras.get("region"));
			}

			if(arrExtras.containsKey("pupLimit")) {
				builder.setTopupLimit(Integer.valueOf(arrExtras.get("pupLimit")));//設置每次充值的最大金額
			}

			// Bundle.getBoolean returns false when the key is absent, so prices are not localized
			// unless the manifest sets it.
			boolean isConvert = appInfo.metaData.getBoolean("CENTAURI.CONVERT_GOOGLPLAY_PRICES");
			Logger.b("isConvertGooglePlayPrices", isConvert + ";" + isConvert);
			//將谷歌的貨幣轉為客戶用的語種的默認貨幣
			builder.setLocalizeProductPrice(isConvert);

			if(arrExtras.containsKey("garena_channelid")) {//走chn
				// The order type picks which id list is sent: "save" uses item ids, "bg" uses app
				// item ids, and any other type sends neither.
				if (payType.equals("save")) {
					Logger.e(TAG, "save_productId:" + productId);
					builder.setItemIds(Collections.singletonList(productId));//设置道具ID
				} else if (payType.equals("bg")) {
					Logger.e(TAG, "bg_productId:" + productId);
					builder.setAppItemIds(Collections.singletonList(productId));//設置游戲ID
				}

				// The purchase only starts from this callback, after the channel list has arrived.
				PaymentManager.getChannelList(mActivity, builder.build(), result -> {
					if (result.isSuccess()) {
						PaymentChannelInfo paymentChannelInfo = result.unwrap();
						List<PaymentChannel> channels = paymentChannelInfo.getChannels();

						if (channels.size() >= 1) {
							// Only the first channel and its first denomination are used; other
							// channels and items are ignored.
							PaymentChannel channel = channels.get(0);
							List<Denomination> items = channel.getItems();
							if (items.isEmpty()) {
								sendMesUIH(3031, 4011,//The item list is empty
										"The item list is empty");
								return;
							}
							Logger.e(TAG, "items:" + items.get(0));
							Denomination item = items.get(0);

							PurchaseRequestParams.Builder purchaseBuilder = new PurchaseRequestParams.Builder(item);

							if (arrExtras.containsKey("region")) {
								purchaseBuilder.setRegion(arrExtras.get("region"));
							}

							if (arrExtras.containsKey("pupLimit")) {
								purchaseBuilder.setTopupLimit(Integer.valueOf(arrExtras.get("pupLimit")));//設置每次充值的最大金額
							}

							if (arrExtras.containsKey("gameData")) {
								purchaseBuilder.setGameData(arrExtras.get("gameData"));
							}

							// These strings already parsed without error for the info builder, so
							// parsing them again here cannot fail.
							String serverId = arrExtras.get("serverId");
							purchaseBuilder.setServerId(Integer.parseInt(serverId));//設置正確的服务器 ID
							Logger.e(TAG, "payServerId:" + Integer.parseInt(serverId));

							String roleId = arrExtras.get("roleId");
							purchaseBuilder.setRoleId(Integer.parseInt(roleId));//設置正確的角色 ID
							Logger.e(TAG, "payRoleId:" + Integer.parseInt(roleId));

							PaymentManager.purchase(activity, purchaseBuilder.build(), (theTransaction, extra) -> {
								Logger.e(TAG, "transaction:" + theTransaction);
								Logger.e(TAG, "extra:" + extra);
								if (theTransaction.isSuccess()) {
									Logger.e(TAG, "paySuccess");
									sendMesUIH(3030, 0, "");
								} else {
									// The failure carries the SDK's error code with empty text,
									// unlike the purchase-page path, which passes the SDK's
									// message.
									int errorCode;
									Logger.e(TAG, "payError" + theTransaction.getErrorInfo().getCode());
									errorCode = theTransaction.getErrorInfo().getCode();
									sendMesUIH(3031, errorCode, "");
								}
							});
						} else {
							sendMesUIH(3031, 4011,//The item list is empty
									"The item list is empty");
						}
					} else {
						Logger.e(TAG, "getChannelListError");
						sendMesUIH(3031, 4012,//PRODUCT_NOT_FOUND
								"PRODUCT_NOT_FOUND");
					}
				});
			}else{
					// Defaults to an empty name when the extras give none.
					String virtualCurrencyName = "";
					if (arrExtras.containsKey("virtualCurrencyName")) {
						virtualCurrencyName = arrExtras.get("virtualCurrencyName");
					}

				//showChnPurchasePage
					PaymentManager.showPurchasePage(activity,
							virtualCurrencyName,
							builder.build(),
							(theTransaction, extra) -> {
								if (theTransaction.isSuccess()) {
									sendMesUIH(3030,0,"");
								}else{
									MSDKError errorInfo = theTransaction.getErrorInfo();
									sendMesUIH(3031,errorInfo.getCode(),errorInfo.getMessage());
								}
							});
			}
		}catch (Exception e){
			Logger.e(TAG,"GRN Pay Exception:"+e.getMessage());
			e.printStackTrace();
			// The failure message carries the int resource id of the error tip string as obj, not
			// the text itself.
			int resultId = CTICommMethod.getStringId(CTIPayNewAPI.singleton().getApplicationContext(), "unipay_pay_error_tip");
			sendMesUIH(3031,
					3031,
					resultId);
		}
	}
}
