/*
 * Gathers a one-shot location. startLocating copies the visible cells and Wi-Fi access points into
 * the shared vectors, picks an enabled provider, registers MyLocationListener on the main looper
 * and arms a 30-second timeout. onSuccess, called when the fix arrives, cancels that timeout and
 * forwards to the caller's listener. Init must run first, because getInstance returns null until
 * then. Latitude and longitude are volatile, so a value written on one thread is seen on another.
 */
package com.tencent.gcloud.msdk.lbs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.TelephonyManager;

import com.tencent.gcloud.msdk.api.MSDKBaseParams;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import java.util.List;
import java.util.Vector;

/**
 * Finds the device: one fix from the network or GPS provider (MyLocationListener), with the cells
 * and Wi-Fi access points seen. Failures to the listener: 0 no permission, 1 no fix in time,
 * 2 location switched off.
 */
public class MSDKLocationService {

    public interface LocatorListener {
        void onFail(int resultCode, MSDKBaseParams params);

        void onSuccess(int resultCode, MSDKBaseParams params);
    }

    private static final long TIMEOUT_MS = 30000;
    /**
     * Created by Init and replaced when a different application context arrives; it is null before
     * the first Init.
     */
    private static MSDKLocationService sInstance;
    private final Context mContext;
    /**
     * The timeout runs on the main thread, the same looper the location callbacks are delivered
     * on.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Vector methods are synchronized. Each startLocating clears and refills these lists, and the
     * getters return these same objects.
     */
    private final Vector<CellIDInfo> mCells = new Vector<>();
    private final Vector<WifiInfo> mWifis = new Vector<>();
    private volatile double mLatitude;
    private volatile double mLongitude;
    private LocatorListener mListener;
    private Runnable mTimeout;

    private MSDKLocationService(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized void Init(String seqID, Activity activity) {
        // The check compares references: a later Init from another activity of the same app keeps
        // the existing instance and its state.
        if (sInstance == null || sInstance.mContext != activity.getApplicationContext()) {
            MSDKLog.d("[ " + seqID + " ] MSDKLocationService init");
            sInstance = new MSDKLocationService(activity);
        }
    }

    public static synchronized MSDKLocationService getInstance() {
        return sInstance;
    }

    @SuppressLint("MissingPermission")
    public void startLocating(final MSDKBaseParams params, LocatorListener listener) {
        mListener = listener;
        readCells();
        readWifis();
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // Network is preferred over GPS. With both on, the network provider is used; with only GPS
        // on, GPS is used; with neither, the listener gets failure code 2.
        String provider = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER
                : manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER : null;
        if (provider == null) {
            listener.onFail(2, params);
            return;
        }
        final MyLocationListener locationListener = new MyLocationListener(this, manager, params.seqID, params.methodID);
        final LocationManager locationManager = manager;
        try {
            // A minimum time and distance of zero ask for every update. A missing location
            // permission surfaces here as a SecurityException and becomes failure code 0.
            manager.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
        } catch (SecurityException e) {
            listener.onFail(0, params);
            return;
        }
        // Unless onSuccess removes it first, this runs after 30000 ms, unregisters the location
        // listener and reports failure code 1.
        mTimeout = new Runnable() {
            @Override
            public void run() {
                locationManager.removeUpdates(locationListener);
                mListener.onFail(1, params);
            }
        };
        mHandler.postDelayed(mTimeout, TIMEOUT_MS);
    }

    /** The fix arrived (MyLocationListener). */
    public void onSuccess(int resultCode, MSDKBaseParams params) {
        // Removing the pending timeout keeps a fix that is followed later by the timeout from
        // reporting both success and failure.
        mHandler.removeCallbacks(mTimeout);
        mListener.onSuccess(resultCode, params);
    }

    @SuppressLint("MissingPermission")
    private void readCells() {
        mCells.clear();
        try {
            List<CellInfo> infos = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getAllCellInfo();
            // getAllCellInfo may return null, which is treated as no cells.
            for (CellInfo info : infos == null ? java.util.Collections.<CellInfo>emptyList() : infos) {
                CellIDInfo cell = new CellIDInfo();
                // LTE cells store their cell identity and tracking area code in the cell-id and
                // area fields, while GSM cells use cid and lac.
                if (info instanceof CellInfoLte) {
                    CellIdentityLte id = ((CellInfoLte) info).getCellIdentity();
                    cell.cellId = id.getCi();
                    cell.locationAreaCode = id.getTac();
                    cell.mobileCountryCode = id.getMcc();
                    cell.mobileNetworkCode = id.getMnc();
                    cell.rssi = ((CellInfoLte) info).getCellSignalStrength().getDbm();
                } else if (info instanceof CellInfoGsm) {
                    CellIdentityGsm id = ((CellInfoGsm) info).getCellIdentity();
                    cell.cellId = id.getCid();
                    cell.locationAreaCode = id.getLac();
                    cell.mobileCountryCode = id.getMcc();
                    cell.mobileNetworkCode = id.getMnc();
                    cell.rssi = ((CellInfoGsm) info).getCellSignalStrength().getDbm();
                } else {
                    // Cell types other than LTE and GSM, such as WCDMA, are skipped.
                    continue;
                }
                mCells.add(cell);
            }
        } catch (Exception e) {
            // Any failure, such as a missing permission, is logged, and cells added before it stay
            // in the list.
            MSDKLog.e("cells not readable : " + e.getMessage());
        }
    }

    private void readWifis() {
        mWifis.clear();
        try {
            List<ScanResult> results = ((WifiManager) mContext.getSystemService(Context.WIFI_SERVICE)).getScanResults();
            for (ScanResult result : results == null ? java.util.Collections.<ScanResult>emptyList() : results) {
                WifiInfo wifi = new WifiInfo();
                wifi.mac = result.BSSID;
                // ScanResult.level is the signal in dBm, stored as the access point's rssi.
                wifi.rssi = result.level;
                mWifis.add(wifi);
            }
        } catch (Exception e) {
            MSDKLog.e("Wi-Fi not readable : " + e.getMessage());
        }
    }

    /**
     * Returns the live vector, not a snapshot; the next startLocating clears and refills it.
     */
    public Vector<CellIDInfo> getCellInfoList() {
        return mCells;
    }

    public Vector<WifiInfo> getWifiInfoList() {
        return mWifis;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }
}
