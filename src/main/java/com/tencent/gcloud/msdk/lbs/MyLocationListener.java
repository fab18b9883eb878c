/*
 * Handles a single location fix. On the first fix it writes longitude and latitude into the owning
 * service and reports success, tagged with the method ID and sequence ID captured at construction.
 * It then unregisters itself from the location manager. The provider and status callbacks only
 * log.
 */
package com.tencent.gcloud.msdk.lbs;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.tencent.gcloud.msdk.api.MSDKBaseParams;
import com.tencent.gcloud.msdk.tools.MSDKLog;

class MyLocationListener implements LocationListener {

    private LocationManager mLocationManager;
    private MSDKLocationService mLocationService;
    /**
     * Prefixes every log line and is copied into the success params, so the result can be matched
     * to the request that created this listener.
     */
    private String mseqID;
    private int mMethodID;

    public MyLocationListener(MSDKLocationService service, LocationManager locationManager, String seqID, int methodID) {
        mLocationService = service;
        mLocationManager = locationManager;
        mseqID = seqID;
        mMethodID = methodID;
    }

    @Override
    public void onLocationChanged(Location location) {
        MSDKLog.d("[ " + mseqID + " ] LocationService GPS获取成功");
        MSDKLog.d("[ " + mseqID + " ] LocationService 经度:" + location.getLongitude());
        MSDKLog.d("[ " + mseqID + " ] LocationService 纬度:" + location.getLatitude());

        // The coordinates are stored before onSuccess is called, so the service already holds the
        // new values when it is notified.
        mLocationService.setLongitude(location.getLongitude());
        mLocationService.setLatitude(location.getLatitude());

        MSDKBaseParams baseParams = new MSDKBaseParams();
        baseParams.methodID = mMethodID;
        baseParams.seqID = mseqID;
        mLocationService.onSuccess(1, baseParams);

        // Removing updates here makes the listener one-shot. Without it, each later fix would call
        // onSuccess again.
        mLocationManager.removeUpdates(this);
    }

    @Override
    public void onProviderDisabled(String provider) {
        MSDKLog.d("[ " + mseqID + " ] LocationService onProviderDisabled");
    }

    @Override
    public void onProviderEnabled(String provider) {
        MSDKLog.d("[ " + mseqID + " ] LocationService onProviderEnabled");
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        MSDKLog.d("[ " + mseqID + " ] LocationService onStatusChanged");
    }
}
