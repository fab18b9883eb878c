/*
 * Runs a device location request and reports its outcome through IT.onPluginRetCallback.
 * getLocationInfo checks runtime location permissions; if the app holds neither coarse nor fine
 * location, it asks for fine location, and onRequestPermissionResult either reruns the request or
 * reports a denial. With permission, it initialises the MSDKLocationService singleton and starts
 * locating with a LocationListener. On success, the listener reads coordinates, cell and Wi-Fi
 * data back from that singleton and sends them as JSON strings; on failure, it maps the service
 * error code to a return code.
 */
package com.tencent.gcloud.msdk.lbs;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.tencent.gcloud.msdk.api.MSDKBaseParams;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.lbs.MSDKLBSLocationPluginInfo;
import com.tencent.gcloud.msdk.api.lbs.MSDKLBSLocationRet;
import com.tencent.gcloud.msdk.api.lbs.MSDKLBSRelationRet;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class LBSRefactor {
    /*
     * 请求权限的requestCode
     */
    private static int REQUEST_CODE_BASE = 10101000;

    /**
     * 获取定位和关系链
     */
    public static void getLocationInfo(MSDKBaseParams params) {
        Activity activity = MSDKPlatform.getActivity();
        // With no activity, the request is logged and dropped, and no result callback is sent.
        if (activity == null) {
            MSDKLog.e("[ " + params.seqID + " ] MSDKPlatform.getActivity() is null, return");
        } else {
            boolean hasCOARSEPermission = PermissionChecker.checkPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION);

            boolean hasFINEPermission = PermissionChecker.checkPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
            MSDKLog.d("[ " + params.seqID + " ] hasCOARSEPermission : " + hasCOARSEPermission);
            MSDKLog.d("[ " + params.seqID + " ] hasFINEPermission : " + hasFINEPermission);

            // Either permission is enough to locate. A request is made only when both are missing,
            // and it carries seqID and methodID so the result handler can rebuild the params.
            if (!hasCOARSEPermission && !hasFINEPermission) {
                PermissionChecker.requestPermissions(activity, Manifest.permission.ACCESS_FINE_LOCATION, REQUEST_CODE_BASE, params.seqID, params.methodID);
            } else {
                // Init has to run before getInstance, so that the singleton exists and is bound to
                // this activity.
                MSDKLocationService.Init(params.seqID, activity);
                MSDKLocationService.getInstance().startLocating(params, new LocationListener(params));
            }
        }
    }

    /**
     * 动态权限申请处理
     */
    public static void onRequestPermissionResult(int reqCode, String[] permissions,
                                                 int[] grantResults, String seqID, int methodID) {
        MSDKLog.d("onRequestPermissionResult: requestCode = " + reqCode);
        try {
            if (reqCode == REQUEST_CODE_BASE) {
                // Only the first grant result is checked, and an empty array counts as a denial.
                // On a grant, a fresh params object holding just seqID and methodID goes back
                // through getLocationInfo, which checks the permissions again.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //权限通过
                    MSDKBaseParams params = new MSDKBaseParams();
                    params.seqID = seqID;
                    params.methodID = methodID;
                    LBSRefactor.getLocationInfo(params);
                } else {
                    // 权限被拒绝
                    Activity activity = MSDKPlatform.getActivity();
                    // A missing activity here also means no denial result reaches the caller.
                    if (activity == null) {
                        MSDKLog.e("MSDKPlatform activity is null");
                    } else {
                        // methodID 1211 gets a location-shaped result with zero coordinates; any
                        // other methodID gets a relation result. Both carry return code 12 and
                        // thirdCode -1.
                        if (methodID == 1211) { //定位
                            MSDKLBSLocationRet pluginRet = new MSDKLBSLocationRet(methodID, 12);
                            pluginRet.thirdCode = -1;
                            pluginRet.latitude = 0.0;
                            pluginRet.longitude = 0.0;
                            IT.onPluginRetCallback(1201, pluginRet, seqID);

                        } else { //获取关联关系
                            MSDKLBSRelationRet ret = new MSDKLBSRelationRet(methodID, 12);
                            ret.thirdCode = -1;
                            IT.onPluginRetCallback(1202, ret, seqID);
                        }
                    }
                }
            }
        } catch (NumberFormatException e) {
            // Only NumberFormatException is caught here; any other exception propagates to the
            // caller.
            MSDKLog.e("onRequestPermissionResult NumberFormatException, " + e.getMessage());
        }
    }

    static class LocationListener implements MSDKLocationService.LocatorListener {
        private MSDKBaseParams params;

        public LocationListener(MSDKBaseParams params) {
            this.params = params;
        }

        @Override
        public void onFail(int resultCode, MSDKBaseParams params) {
            MSDKLog.d("[ " + params.seqID + " ] Get phone location failed, errorCode:" + resultCode);
            // 将定位服务的错误码映射为返回码
            int retCode = -1;
            if (resultCode == 0) {
                retCode = 12;
            } else if (resultCode == 1) {
                retCode = 6;
            } else if (resultCode == 2) {
                retCode = 19;
            }

            // The result type is chosen the same way as on the denial path: 1211 gives a location
            // result, and anything else gives a relation result.
            if (params.methodID == 1211) {
                MSDKLBSLocationRet pluginRet = new MSDKLBSLocationRet(retCode);
                pluginRet.methodNameID = params.methodID;
                pluginRet.latitude = 0.0;
                pluginRet.longitude = 0.0;
                IT.onPluginRetCallback(1201, pluginRet, params.seqID);
            } else {
                MSDKLBSRelationRet ret = new MSDKLBSRelationRet(retCode);
                ret.methodNameID = params.methodID;
                IT.onPluginRetCallback(1202, ret, params.seqID);
            }
        }

        @Override
        public void onSuccess(int resultCode, MSDKBaseParams params) {
            MSDKLog.d("[ " + params.seqID + " ] Get location success, resultCode:" + resultCode);
            // Coordinates come from the shared singleton rather than the callback arguments, so
            // the service must have stored them before it calls onSuccess.
            double latitude = MSDKLocationService.getInstance().getLatitude();
            double longitude = MSDKLocationService.getInstance().getLongitude();

            JSONObject attrJson = new JSONObject();
            try {
                // The attribute object always holds these fixed values.
                attrJson.put("imei", "");
                attrJson.put("imsi", "");
                attrJson.put("phonenum", "");
                attrJson.put("qq", 10000);
            } catch (Exception e) {
                MSDKLog.e(e.getMessage());
            }

            JSONArray cellArray = new JSONArray();
            Vector<CellIDInfo> cell_infoList = MSDKLocationService.getInstance().getCellInfoList();
            // Vector methods lock on the Vector itself, so holding its lock blocks other threads
            // from changing the list during the for-each. Without it, a concurrent change could
            // throw ConcurrentModificationException.
            synchronized (cell_infoList) {
                for (CellIDInfo cellInfo : cell_infoList) {
                    LocationInfo.Cell cell = new LocationInfo.Cell();
                    cell.setCellid(cellInfo.cellId);
                    cell.setLac(cellInfo.locationAreaCode);
                    cell.setMcc(cellInfo.mobileCountryCode);
                    cell.setMnc(cellInfo.mobileNetworkCode);
                    cell.setRssi(cellInfo.rssi);
                    cellArray.put(cell);
                }
            }
            JSONArray wifiArray = new JSONArray();
            Vector<WifiInfo> wifi_infoList = MSDKLocationService.getInstance().getWifiInfoList();
            // The same locking as for the cell list applies here.
            synchronized (wifi_infoList) {
                for (WifiInfo wifiInfo : wifi_infoList) {
                    LocationInfo.Wifi wifi = new LocationInfo.Wifi();
                    wifi.setMac(wifiInfo.mac);
                    wifi.setRssi(wifiInfo.rssi);
                    wifiArray.put(wifi);
                }
            }

            // Results are serialised with JSONArray.toString. Empty cell or Wi-Fi lists give "[]"
            // rather than null.
            MSDKLBSLocationPluginInfo info = new MSDKLBSLocationPluginInfo(0);
            info.longitude = longitude;
            info.latitude = latitude;
            info.attribute = attrJson.toString();
            info.cells = cellArray.toString();
            info.wifis = wifiArray.toString();
            info.seqID = params.seqID;
            info.methodNameID = params.methodID;

            IT.onPluginRetCallback(1205, info, info.seqID);
        }
    }
}
