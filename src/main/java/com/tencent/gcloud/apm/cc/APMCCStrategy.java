/*
 * Holds on/off switches and sampling intervals for monitoring features, passes itself to
 * TApmNative.initNativeCCStrategy while being built, then answers feature and module checks from
 * those fields. In the shown Java the fields are written only by the constructor's false default
 * for external flash and by setJavaPssIntervals, so every other value comes from outside this
 * class, such as that native call. The constructor logs every field's value and the three
 * intervals once the native call returns.
 */
package com.tencent.gcloud.apm.cc;

import com.tencent.gcloud.apm.HawkLogger;
import com.tencent.gcloud.apm.TApmNative;

import java.lang.reflect.Field;

public class APMCCStrategy extends CCStrategyTemplate {
    private boolean mEnabledInitFunc;
    private boolean mEnabledLevelFunc;
    private boolean mEnabledDCLSFunc;
    private boolean mEnabledTagFunc;
    private boolean mEnabledModule;
    private boolean mEnabledDyeingEventFunc;
    private int mPssIntervals;
    private int mBatteryIntervals;
    private int mNetTrafficIntervals;
    private int mJavaPssIntervals;
    private boolean mEnabledStepEventFunc;
    private boolean mEnabledPostValueXXFunc;
    private boolean mEnabledPostFrameFunc;
    private boolean mEnabledExternalFlashFunc;
    private boolean mEnabledDebugModeFunc;
    private boolean mEnabledLifeCycle;

    private boolean mEnabledBroadcastReceiver;
    private boolean mEnabledLaunchMsg;

    public APMCCStrategy() {
        // Set before the native call, so external flash starts off unless that call changes it.
        mEnabledExternalFlashFunc=false;
        TApmNative.initNativeCCStrategy(this);
        // Every field is a primitive, so get returns a boxed value and toString cannot hit null.
        // The read runs inside this class, so the private fields need no setAccessible.
        Field[] fields = APMCCStrategy.class.getDeclaredFields();
        if(fields != null){
            for(Field field:fields){
                try{
                    HawkLogger.d("CC VLAUE: "+field.getName()+"  "+field.get(this).toString());
                }catch (IllegalAccessException e){
                    e.printStackTrace();
                }
            }
        }

        HawkLogger.i("intervals: "+mPssIntervals+" "+mBatteryIntervals+" "+mNetTrafficIntervals);
    }

    public int getBatteryIntervals() {
        return mBatteryIntervals;
    }

    public int getNetTrafficIntervals() {
        return mNetTrafficIntervals;
    }

    public void setJavaPssIntervals(int interval){
        mJavaPssIntervals = interval;
    }

    public int getJavaPssIntervals(){
        return mJavaPssIntervals;
    }

    /**
     * Maps a feature name to its switch, and several names share one switch. A fixed group of
     * names is always on, while DETECH_IN_TIMEOUT and SET_SERVERINFO are always off. Any unlisted
     * name returns false. For example, "MARK_LEVEL_FIN" returns mEnabledLevelFunc. A null name
     * throws NullPointerException from the string switch.
     */
    @Override
    public boolean isFeatureEnabled(String funcName) {
        boolean enabled = false;
        switch (funcName) {
            case "INIT":
                enabled = mEnabledInitFunc; break;
            case "MARK_LEVEL_LOAD":
            case "MARK_LEVEL_LOAD_COMPLETED":
            case "MARK_LEVEL_FIN":
                enabled = mEnabledLevelFunc; break;
            case "CHECK_DECLS_BY_QCC":
            case "CHECK_DECLS_BY_QCC_SYNC":
                enabled = mEnabledDCLSFunc; break;
            case "TAG_FUNC":
                enabled = mEnabledTagFunc; break;
            case "POST_EVENT":
                enabled = mEnabledDyeingEventFunc; break;
            case "POST_STEP_EVENT":
                enabled = mEnabledStepEventFunc; break;
            case "POST_VALUE_XX":
                enabled = mEnabledPostValueXXFunc; break;
            case "POST_FRAME":
                enabled = mEnabledPostFrameFunc; break;
            case "SET_OPENID":
            case "SET_QUALITY":
            case "POST_NETWORK_LATENCY":
            case "POST_TRACK_STATE":
            case "DEF_DCLS"://TODO: add DCLS des function supported or not
            case "SET_VERSION_IDEN":
                enabled = true;
                break;
            case "DETECH_IN_TIMEOUT":
                enabled = false;
                break;
            case "ENABLED_DEBUG_MODE": enabled = mEnabledDebugModeFunc;
            break;
            case "SET_SERVERINFO": enabled = false; break;
            case "LIFE_CYCLE":
                enabled = mEnabledLifeCycle;
                break;
            case "EXTERNAL_FLASH_SZ":
                enabled = mEnabledExternalFlashFunc;
                break;
            case "BOARDCAST_RECEIVER":
                enabled = mEnabledBroadcastReceiver;
                break;
            case "LAUNCH_MSG":
                enabled = mEnabledLaunchMsg;
                break;
            default:
                break;
        }
        return enabled;
    }

    /**
     * Returns the module-wide switch, which the per-feature names do not check.
     */
    @Override
    public boolean checkModuleEnabled() {
        return mEnabledModule;
    }
}
