/*
 * Reads and writes integers in one private SharedPreferences file: one entry per domain key, plus
 * one under a fixed version key. Reads fall back to QccError defaults when there is no context or
 * no stored entry. Writes commit at once and return silently when the context is null.
 */
package com.tencent.gcloud.apm;

import android.content.Context;
import android.content.SharedPreferences;

public class QccCache {

    private Context mContext;

    public QccCache(Context context){
        mContext = context;
    }

    public int readQccValueCache(final String domain){
        // Returned unchanged when the context is null or the domain has no stored entry, so
        // callers compare against QCC_DEFAULT_VALUE to detect a miss.
        int cacheNumber = QccError.QCC_DEFAULT_VALUE;

        if(mContext != null) {
            SharedPreferences sp = mContext.getSharedPreferences(Constant.QCC_CACHE_FILE_SP, Context.MODE_PRIVATE);
            if(sp != null){
                cacheNumber = sp.getInt(domain,QccError.QCC_DEFAULT_VALUE);
            }
        }

        return cacheNumber;
    }

    public int readQccVersionCache(){
        // Stays 0 until writeQccVersionCache has stored a version.
        int cacheNumber = QccError.QCC_DEFAULT_VERSION;

        if(mContext != null) {
            SharedPreferences sp = mContext.getSharedPreferences(Constant.QCC_CACHE_FILE_SP, Context.MODE_PRIVATE);
            if(sp != null){
                cacheNumber = sp.getInt(Constant.QCC_CACHE_VERSION_KEY,QccError.QCC_DEFAULT_VERSION);
            }
        }
        return cacheNumber;
    }

    public void writeQccValueCache(final String domain, int value){

        // A null domain is dropped here before any key is written.
        if(mContext == null || domain == null){
            return;
        }

        SharedPreferences sp = mContext.getSharedPreferences(Constant.QCC_CACHE_FILE_SP, Context.MODE_PRIVATE);
        if(sp != null) {
            SharedPreferences.Editor spEdit = sp.edit();
            if(spEdit !=  null){
                spEdit.putInt(domain, value);
                // commit blocks until the write finishes; its boolean result is ignored.
                spEdit.commit();
                HawkLogger.d("writeQualityCache");
            }
        }else{
            HawkLogger.e("writeQualityCache error");
        }
        return;
    }

    public void writeQccVersionCache(int version){

        if(mContext == null){
            return;
        }

        SharedPreferences sp = mContext.getSharedPreferences(Constant.QCC_CACHE_FILE_SP, Context.MODE_PRIVATE);
        if(sp != null) {
            SharedPreferences.Editor spEdit = sp.edit();
            if(spEdit != null){
                spEdit.putInt(Constant.QCC_CACHE_VERSION_KEY, version);
                spEdit.commit();
                HawkLogger.d("writeQualityCache");
            }
        }else{
            HawkLogger.e("writeQualityCache error");
        }

        return;
    }
}
