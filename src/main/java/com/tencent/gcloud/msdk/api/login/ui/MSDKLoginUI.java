/*
 * Drives an in-game login screen built from Android views, hosted either as views added over the
 * activity's content (the non-UE4 path, logged as Unity) or inside a full-screen transparent
 * dialog when the extra JSON sets isUE4Engine. openLoginUI records the sequence id, reads the
 * countdown and engine flag, registers for activity lifecycle events, builds the screen and then
 * either starts auto-login behind a progress bar or shows the mobile/email and channel panels.
 * Panel listeners report clicks back here; each click swaps panels, changes the title and
 * back/close buttons, or shows the progress bar. Results come in through checkHandleInUI and
 * checkHandleAccountRetInUI, which hide the progress bar and then close, rebuild or redirect the
 * screen. destroyLoginUIView clears every view field and isLoginUIOpen, so a later open builds
 * everything again.
 */
package com.tencent.gcloud.msdk.api.login.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.api.login.MSDKLoginParams;
import com.tencent.gcloud.msdk.api.login.MSDKLoginRet;
import com.tencent.gcloud.msdk.core.R;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

/**
 * Listens to activity lifecycle events, its own close/back buttons and every child panel, so all
 * screen changes run through one object; its view fields are null between destroyLoginUIView and
 * the next initLoginUIView.
 */
public class MSDKLoginUI implements Application.ActivityLifecycleCallbacks,View.OnClickListener,MSDKLoginUIMobileEmailLayout.OnClickListener,MSDKLoginUIChannelsLayout.OnClickListener,MSDKLoginUIMoreChannelsListLayout.OnClickListener,MSDKLoginUIRegisterLayout.OnClickListener,MSDKLoginUIForgetPasswordLayout.OnClickListener,MSDKLoginUISwitchAccountLayout.OnClickListener{

    private ViewGroup mLoginUIContainerLayout;
    /**
     * Used on the non-UE4 path only: the view added to mParentLayout, set to the container in
     * initLoginUIView and shown again when the channel list is cancelled.
     */
    private ViewGroup mCurrentView;
    /**
     * Used on the non-UE4 path only: the full channel list, added beside mCurrentView on the
     * content view.
     */
    private ViewGroup mSecondView;
    /**
     * The activity's android.R.id.content view, looked up only on the non-UE4 path.
     */
    private ViewGroup mParentLayout;
    private Activity mActivity;
    /**
     * True from initLoginUIView until destroyLoginUIView; while false, checkHandleInUI ignores
     * everything except wakeup (119) results and checkHandleAccountRetInUI ignores all results.
     */
    private boolean isLoginUIOpen = false;
    /**
     * Read from the extra JSON in openLoginUI and kept between opens when a later call passes no
     * extra JSON; it chooses between dialog and view hosting in every method here.
     */
    private boolean isUE4Engine = false;
    /**
     * Passed with each result this class sends through IT.onPluginRetCallback; destroyLoginUIView
     * leaves it in place.
     */
    private String mSeqId;
    private TextView mLoginUITitle;
    private RelativeLayout mLoginUICloseButton;
    private RelativeLayout mLoginUIBackButton;
    private MSDKLoginUIMobileEmailLayout mMobileEmailLayout;
    private MSDKLoginUIChannelsLayout mChannelsLayout;
    private MSDKLoginUIMoreChannelsListLayout mMoreChannelsListLayout;
    private MSDKLoginUIRegisterLayout mRegisterAccountLayout;
    private MSDKLoginUIForgetPasswordLayout mForgetPasswordLayout;
    private MSDKLoginUISwitchAccountLayout mSwitchAccountLayout;
    private ViewGroup mProgressBarLayout;
    private TextView mProgressBarTextView;
    /**
     * Used on the UE4 path only: the non-cancelable dialog that hosts either the container or the
     * full channel list.
     */
    private MSDKLoginUIDialog mLoginUIContainerDialog;

    //BEGIN -- begin with MSDK_LOGIN_UI
    public static final String MSDK_LOGIN_UI_CHANNELS_LIST = "MSDK_LOGIN_UI_CHANNELS_LIST";
    //END -- begin with MSDK_LOGIN_UI
    // BEGIN -- begin with MSDK_LOGIN_UI
    private String mChannelsList ;
    // END  -- begin with MSDK_LOGIN_UI
    private int mCountDownTime = MSDK_LOGIN_UI_COUNT_DOWN_DEFAULT_TIME; //默认60
    public static final String MSDK_LOGIN_UI_KEY_COUNT_DOWN_TIME = "countDownTime";
    public static final String MSDK_LOGIN_UI_IS_UE4_ENGINE = "isUE4Engine";
    public static final int MSDK_LOGIN_UI_COUNT_DOWN_DEFAULT_TIME = 60; //(倒数时间秒)

    /**
     * Reads the channel list config once, defaulting to an empty string, so every screen this
     * instance builds passes the same list to the channel panel and the full channel list.
     */
    public MSDKLoginUI(){
        // BEGIN -- begin with MSDK_LOGIN_UI
        mChannelsList = IT.getConfig(MSDK_LOGIN_UI_CHANNELS_LIST, "");
        //END -- begin with MSDK_LOGIN_UI
    }


    /**
     * Tears down what the current engine path built: it removes the views from the content view
     * and empties them, or dismisses the dialog, then releases each panel and nulls every view
     * field and mActivity. The keyboard step runs first because mActivity is nulled further down.
     * Because the container becomes null, the next openLoginUI calls initLoginUIView again.
     */
    private void destroyLoginUIView(){
        //hide the keyboard first
        if(mActivity!=null)
        {
            InputMethodManager inputMgr = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMgr != null) {
                inputMgr.hideSoftInputFromWindow(mActivity.getWindow().getDecorView().getWindowToken(), 0);
            }
        }

        // The same flag that chose the host in initLoginUIView picks the teardown here, so it must
        // keep its value while the screen is open.
        if(!isUE4Engine){
            MSDKLog.d("destroyLoginUIView - Unity implementation");
            if(mParentLayout!=null){
                // The views are detached from the content view before their children are emptied,
                // so both the container and the full channel list leave the screen.
                mParentLayout.removeView(mCurrentView);
                mParentLayout.removeView(mSecondView);
            }
            if(mCurrentView!=null)
                mCurrentView.removeAllViews();

            if(mSecondView != null)
                mSecondView.removeAllViews();
        }else{
            MSDKLog.d("destroyLoginUIView - UE4 implementation");
            if(mLoginUIContainerDialog != null)
                mLoginUIContainerDialog.dismiss();
        }

        mLoginUITitle = null;
        mLoginUICloseButton = null;
        mLoginUIBackButton = null;
        mProgressBarTextView = null;

        mProgressBarLayout = null;


        // Each panel frees its own views before its field is nulled; a null field means that panel
        // was never created during this open.
        if(mMobileEmailLayout != null) {
            mMobileEmailLayout.destoryView();
            mMobileEmailLayout = null;
        }

        if(mChannelsLayout != null) {
            mChannelsLayout.destroyView();
            mChannelsLayout = null;
        }

        if(mRegisterAccountLayout != null) {
            mRegisterAccountLayout.destoryView();
            mRegisterAccountLayout = null;
        }

        if(mForgetPasswordLayout != null){
            mForgetPasswordLayout.destoryView();
            mForgetPasswordLayout = null;
        }

        if(mSwitchAccountLayout != null) {
            mSwitchAccountLayout.destroyView();
            mSwitchAccountLayout = null;
        }

        if(mMoreChannelsListLayout != null){
            mMoreChannelsListLayout.destroyView();
            mMoreChannelsListLayout = null;
        }

        // openLoginUI checks this field to decide whether to rebuild, so nulling it forces a fresh
        // build next time.
        mLoginUIContainerLayout = null;
        mActivity = null;
        isLoginUIOpen = false;
        // The host references are cleared last, after the panels, for the same engine path that
        // was torn down above.
        if(!isUE4Engine){
            MSDKLog.d("destroyLoginUIView - Unity implementation");
            mCurrentView = null;
            mParentLayout = null;
            mSecondView = null;
        }else{
            MSDKLog.d("destroyLoginUIView - UE4 implementation");
            mLoginUIContainerDialog = null;
        }


    }

    /**
     * Builds the screen on the platform's current activity. It inflates the container if none
     * exists, attaches it as a view or wraps it in a dialog, wires the close and back buttons,
     * hides the progress bar and creates the mobile/email and channel panels from their ViewStubs.
     * It needs mActivity to be non-null after setActivity and, on the non-UE4 path, a window with
     * a content view.
     */
    private void initLoginUIView(){
        MSDKLog.d("initLoginUIView invoked");
        // set current activity
        setActivity(MSDKPlatform.getActivityCur());

        // The screen is marked open here rather than in openLoginUI because checkHandleInUI also
        // rebuilds it through this method after destroyLoginUIView has cleared the flag.
        isLoginUIOpen = true;
        LayoutInflater inflater;
        if(!isUE4Engine){
            MSDKLog.d("initLoginUIView - Unity implementation");
            // The non-UE4 path inflates with the activity's own inflater and reuses the content
            // view as the parent across opens.
            inflater = LayoutInflater.from(mActivity);
            if(mParentLayout == null)
                mParentLayout = (ViewGroup) ((ViewGroup) mActivity.getWindow().getDecorView()).findViewById(android.R.id.content);

        }else{
            MSDKLog.d("initLoginUIView - UE4 implementation");
            // The UE4 path takes the inflater service from the activity, because the container
            // will live in a dialog, not in the content view.
            inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        if(mLoginUIContainerLayout == null)
            mLoginUIContainerLayout =(ViewGroup) inflater.inflate(R.layout.msdk_login_ui_container,null,false);

        //Disable click event to avoid accidental operation
        mLoginUIContainerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        if(!isUE4Engine){
            MSDKLog.d("initLoginUIView - Unity implementation");
            mCurrentView = mLoginUIContainerLayout;
            // Added last, so it draws over the existing content of the activity.
            mParentLayout.addView(mCurrentView);
        }
        else{
            MSDKLog.d("initLoginUIView - UE4 implementation");
            //let loginUIContainerdialog as a full view above ue4 activity
            mLoginUIContainerDialog = new MSDKLoginUIDialog(mActivity,R.style.DialogTransparentFullScreen);
            // Marked non-cancelable, so the dialog stays up until this class dismisses it.
            mLoginUIContainerDialog.setCancelable(false);
            mLoginUIContainerDialog.setContentView(mLoginUIContainerLayout);
            mLoginUIContainerDialog.show();
            // A dim amount of 0 keeps the dialog window from darkening the activity behind it.
            mLoginUIContainerDialog.getWindow().setDimAmount(0);
        }



        mLoginUIContainerLayout.setVisibility(View.VISIBLE);

        //close button,back button,title of the loginUI
        mLoginUICloseButton = (RelativeLayout) mLoginUIContainerLayout.findViewById(R.id.msdk_login_ui_close);
        mLoginUICloseButton.setOnClickListener(MSDKLoginUI.this);
        mLoginUIBackButton  = (RelativeLayout) mLoginUIContainerLayout.findViewById(R.id.msdk_login_ui_back);
        mLoginUIBackButton.setOnClickListener(MSDKLoginUI.this);
        mLoginUITitle = (TextView) mLoginUIContainerLayout.findViewById(R.id.msdk_login_ui_title);

        //find create progressbar
        if(mProgressBarLayout ==null) {
            mProgressBarLayout = (ViewGroup) mLoginUIContainerLayout.findViewById(R.id.msdk_login_ui_progressbar_layout);
            mProgressBarTextView = (TextView)mLoginUIContainerLayout.findViewById(R.id.msdk_login_ui_progressbar_text);
        }
        // The progress bar starts hidden with empty text; later clicks show it and incoming
        // results hide it.
        setProgressBarVisibilityWithText(View.GONE,"");



        //find or create mobile email layout
        if(mMobileEmailLayout == null) {
            // Panels are built from ViewStubs inside the container, so they can only exist after
            // the container is inflated.
            ViewStub loginUIMobileEmailViewStub = (ViewStub) mLoginUIContainerLayout.findViewById(R.id.msdk_login_ui_mobile_email_viewstub);
            mMobileEmailLayout = new MSDKLoginUIMobileEmailLayout(mActivity, loginUIMobileEmailViewStub);
            mMobileEmailLayout.setListener(MSDKLoginUI.this);
            mMobileEmailLayout.setVisibility(ViewStub.VISIBLE);
        }else{
            mMobileEmailLayout.setVisibility(View.VISIBLE);
        }


        //find or create channels
        if (mChannelsLayout == null) {
            ViewStub viewStub = (ViewStub) mLoginUIContainerLayout.findViewById(R.id.msdk_login_ui_channels_viewstub);
            // The channel panel receives the configured channel list string read in the
            // constructor.
            mChannelsLayout = new MSDKLoginUIChannelsLayout(mActivity, viewStub,mChannelsList);
            mChannelsLayout.setListener(MSDKLoginUI.this);
            mChannelsLayout.setVisibility(ViewStub.VISIBLE);
        } else {
            mChannelsLayout.setVisibility(View.VISIBLE);
        }



    }

    /**
     * Turns the screen into an account picker. It hides close, back and both login panels, then
     * shows the switch-account panel, creating it from its stub only when the container exists.
     * checkHandleInUI calls it right after initLoginUIView for a wakeup that needs an account
     * choice.
     */
    private void initSwitchAccountView(){
        MSDKLog.d("initSwitchAccountView invoked");
        if(mLoginUICloseButton!=null)
            mLoginUICloseButton.setVisibility(View.GONE);
        if(mLoginUIBackButton!=null)
            mLoginUIBackButton.setVisibility(View.GONE);
        if(mMobileEmailLayout!=null)
            mMobileEmailLayout.setVisibility(View.GONE);
        if(mChannelsLayout!=null)
            mChannelsLayout.setVisibility(View.GONE);



        // A null container leaves mSwitchAccountLayout null, so in that case nothing is shown.
        if(mSwitchAccountLayout == null) {
            if (mLoginUIContainerLayout != null) {
                ViewStub viewStub = (ViewStub) mLoginUIContainerLayout.findViewById(R.id.msdk_login_ui_switch_account_viewstub);
                mSwitchAccountLayout = new MSDKLoginUISwitchAccountLayout(mActivity, viewStub);
                mSwitchAccountLayout.setListener(MSDKLoginUI.this);
                mSwitchAccountLayout.setVisibility(View.VISIBLE);

            }
        }else{
            mSwitchAccountLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same as setProgressBarVisibilityWithText, but the label comes from a string resource id;
     * each part is skipped when its view is null, as both are after destroyLoginUIView.
     */
    private void setProgressBarVisibilityWithId(int visibility,int id)
    {
        if(mProgressBarLayout!=null)
            mProgressBarLayout.setVisibility(visibility);
        if(mProgressBarTextView!=null)
            mProgressBarTextView.setText(id);
    }

    /**
     * Each view is skipped when null, so callers may use this before the screen is built or after
     * teardown.
     */
    private void setProgressBarVisibilityWithText(int visibility,String text)
    {
        if(mProgressBarLayout!=null)
            mProgressBarLayout.setVisibility(visibility);
        if(mProgressBarTextView!=null)
            mProgressBarTextView.setText(text);

    }


    /**
     * Only stores the reference; initLoginUIView overwrites it with the platform's current
     * activity.
     */
    public void setActivity(Activity activity){
        mActivity = activity;
    }


    /**
     * Entry point for a login request. With non-empty extra JSON, the countdown and the UE4 flag
     * are read from it; without it, the default countdown is used and isUE4Engine keeps its
     * earlier value. If a screen is already built it is reused, and only the auto-login or panel
     * display below changes.
     */
    public void openLoginUI(String seqId, MSDKLoginParams msdkLoginParams){
        MSDKLog.d("[ " +seqId + "] MSDKLoginUI - loginUI invoked");
        mSeqId = seqId;
        int countDownTime = MSDK_LOGIN_UI_COUNT_DOWN_DEFAULT_TIME;
        if(msdkLoginParams!=null && msdkLoginParams.extraJson.length()>0) {
            //解析倒数时间
            countDownTime = IT.getJsonInt(msdkLoginParams.extraJson, MSDK_LOGIN_UI_KEY_COUNT_DOWN_TIME);
            isUE4Engine = IT.getJsonBoolean(msdkLoginParams.extraJson, MSDK_LOGIN_UI_IS_UE4_ENGINE);

        }

        // Clamped so the countdown is never below the default: 30 gives 60, 60 stays 60 and 90
        // stays 90. The value is passed to the register and forget-password panels when they are
        // created.
        mCountDownTime = countDownTime <= MSDK_LOGIN_UI_COUNT_DOWN_DEFAULT_TIME ? MSDK_LOGIN_UI_COUNT_DOWN_DEFAULT_TIME : countDownTime;

        // registerActivityLifecycleCallbacks exists only from API 14. Below that level the UE4
        // dialog is not hidden on pause, and the UI is not closed when the activity is destroyed.
        // Unregistered first, so that each open leaves exactly one registration.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            MSDKPlatform.getActivity().getApplication().unregisterActivityLifecycleCallbacks(this);
            MSDKPlatform.getActivity().getApplication().registerActivityLifecycleCallbacks(this);
        }

        // Builds only when no container exists; destroyLoginUIView nulls it, so each open after a
        // teardown starts fresh.
        if(mLoginUIContainerLayout == null)
            initLoginUIView();

        //try auto-login first,
        // if success return loginSuccess ret from checkHandle
        //else login failed return loginFailed ret from checkhHandle
        if (IT.isNonEmpty(MSDKPlatform.Login.getLoginRet().openID)) {
            // A stored openID means an earlier login exists. The panels are hidden, the progress
            // bar shows the auto-login text, and checkHandleInUI hides the bar again when a login
            // result arrives.
            MSDKLog.d("get login ret success, start auto login");
            mMobileEmailLayout.setVisibility(View.GONE);
            mChannelsLayout.setVisibility(View.GONE);
            setProgressBarVisibilityWithId(View.VISIBLE,R.string.auto_login_in_progress);
            MSDKPlatform.Login.autoLogin();
        }else {
            // With no stored openID the user must choose a method, so the container and both
            // panels are shown and the progress bar is hidden.
            mLoginUIContainerLayout.setVisibility(View.VISIBLE);
            mMobileEmailLayout.setVisibility(View.VISIBLE);
            mChannelsLayout.setVisibility(View.VISIBLE);
            setProgressBarVisibilityWithText(View.GONE,"");
        }
    }

    /**
     * Reacts to a login-side result and returns a flag to the caller. While the screen is closed
     * it returns false for anything but wakeup (119), and every result that gets past that check
     * hides the progress bar. A login or auto-login success rewrites methodNameID to 123 and
     * closes the screen, while a failure reopens it. Result 123 closes the screen, 117 returns
     * true with no change, and wakeup codes rebuild the screen in different states. Any other id,
     * or an unlisted wakeup code, returns false.
     */
    public boolean checkHandleInUI(MSDKLoginRet msdkLoginRet, String methodName){
        MSDKLog.d("[ "+ methodName +" ] recieve loginRet retCode: "+msdkLoginRet.retCode + " methodId: "+msdkLoginRet.methodNameID);
        if(!isLoginUIOpen && msdkLoginRet.methodNameID != 119)//if loginUI not open ,we should return directly
            return false;

        if(mProgressBarLayout != null) //for all situation,after we get the loginRet ,set the progress hidden
            setProgressBarVisibilityWithText(View.GONE,"");

        // The log names 112 and 111 as login and auto-login.
        if(msdkLoginRet.methodNameID == 112 || msdkLoginRet.methodNameID == 111) {
            MSDKLog.d("[" + methodName + "] checkHandleInUI methodID is MSDK_METHOD_LOGIN or MSDK_METHOD_AUTOLOGIN");
            if(mProgressBarLayout!=null)
                mProgressBarLayout.setVisibility(View.GONE);

            if (msdkLoginRet.retCode == 0) {
                // login success
                MSDKLog.d("[" + methodName + "] checkHandleInUI methodID is MSDK_METHOD_LOGIN or MSDK_METHOD_AUTOLOGIN - SUCCESS");
                // The id is changed on the caller's own object before the screen closes, so the
                // caller sees 123 in place of the login id. Example: retCode 0 with methodNameID
                // 112 leaves the object at 123, closes the screen and returns false.
                msdkLoginRet.methodNameID = 123;
                destroyLoginUIView();
                return false;
            } else {
                MSDKLog.d("[" + methodName + "] checkHandleInUI methodID is MSDK_METHOD_LOGIN or MSDK_METHOD_AUTOLOGIN - FAILED");
                // login failed,if switch failed,return to the LoginUI to let user know that switch failed
                //default is not in "switch state"
                if(mSwitchAccountLayout!=null && mSwitchAccountLayout.isVisible()) {
                    MSDKLog.d("[" + methodName + "] checkHandleInUI methodID is MSDK_METHOD_LOGIN or MSDK_METHOD_AUTOLOGIN - Switch failed - open LoginUI");
                    mSwitchAccountLayout.destroyView();
                    mSwitchAccountLayout = null;
                    destroyLoginUIView();
                    initLoginUIView();
                } else {
                    //login failed, logout and show the LoginUI again with the error message
                    MSDKPlatform.Login.logout(msdkLoginRet.channel, "", false);
                    destroyLoginUIView();
                    initLoginUIView();
                    // The toast must come after initLoginUIView, because destroyLoginUIView nulls
                    // mActivity and only the rebuild sets it again. retCode 9999 shows thirdMsg;
                    // any other failing code shows retMsg.
                    if (msdkLoginRet.retCode == 9999) {
                        MSDKLoginUIToast.getInstance().showToast(mActivity, msdkLoginRet.thirdMsg);
                    } else {
                        MSDKLoginUIToast.getInstance().showToast(mActivity, msdkLoginRet.retMsg);
                    }
                    return true;
                }

                //switch failed, dont return to sample,wait for login success
                return false;
            }
        }else if(msdkLoginRet.methodNameID == 123){
            // Result 123 closes the screen without rebuilding it.
            destroyLoginUIView();
            return false;
        }
        else if(msdkLoginRet.methodNameID == 117){
            //loginUI do nothing ，just return sample immediately
            return true;
        }
        else if(msdkLoginRet.methodNameID == 119){
            // Wakeup results are handled even while the screen is closed. Each case that rebuilds
            // calls destroyLoginUIView first, so any leftover screen is removed before a new one
            // is made.
            MSDKLog.d("[" + methodName + "] checkHandleInUI methodID is MSDK_METHOD_WAKEUP");
            switch (msdkLoginRet.retCode){
                case 0 :
                    //wakeup success, return false if there are extras
                    MSDKLog.d("[" + methodName + "] checkHandleInUI methodID is MSDK_METHOD_WAKEUP - SUCCESS");
                    // A successful wakeup is sent on to the login observer as 123 with the stored
                    // seqId and leaves the screen as it is. It returns false when extraJson has
                    // content and true when it is empty.
                    msdkLoginRet.methodNameID = 123;
                    IT.onPluginRetCallback(MSDKPlatform.OBSERVER_LOGIN,msdkLoginRet,mSeqId);

                    if(msdkLoginRet.extraJson.length()>0)
                        return false;
                    else
                        return true;
                case 1011:
                    //SDK will login directly, we only tell user: loginNow..
                    MSDKLog.d("[" + methodName + "] checkHandleInUI methodID is MSDK_METHOD_WAKEUP - LOGIN_URL_USER_LOGIN");
                    // After teardown the container is null, so the block below rebuilds the screen
                    // with the login panels hidden and the auto-login progress text shown; this
                    // case always returns false.
                    destroyLoginUIView();

                    if(mLoginUIContainerLayout == null)
                    {
                        initLoginUIView();
                        mMobileEmailLayout.setVisibility(View.GONE);
                        mChannelsLayout.setVisibility(View.GONE);
                        if(mProgressBarLayout ==null) {
                            mProgressBarLayout = (ViewGroup) mLoginUIContainerLayout.findViewById(R.id.msdk_login_ui_progressbar_layout);
                            mProgressBarTextView = (TextView) mLoginUIContainerLayout.findViewById(R.id.msdk_login_ui_progressbar_text);
                            setProgressBarVisibilityWithId(View.VISIBLE, R.string.auto_login_in_progress);
                        }
                        setProgressBarVisibilityWithId(View.VISIBLE, R.string.auto_login_in_progress);
                    }

                    return false;
                case 1012:
                    //Wakeup need login, return false if there are extras
                    MSDKLog.d("[" + methodName + "] checkHandleInUI methodID is MSDK_METHOD_WAKEUP - NEED_LOGIN");

                    // The screen is rebuilt with its normal panels, and the return value follows
                    // extraJson as in the success case.
                    destroyLoginUIView();
                    initLoginUIView();

                    if(msdkLoginRet.extraJson.length()>0)
                        return false;
                    else return true;

                case 1013:
                    //Wakeup need select account, return false if there are extras
                    MSDKLog.d("[" + methodName + "] checkHandleInUI methodID is MSDK_METHOD_WAKEUP - NEED_SELECT_ACCOUNT");
                    destroyLoginUIView();

                    initLoginUIView();
                    // The switch-account view is applied on top of a fresh build, because it hides
                    // the panels that initLoginUIView has just made.
                    initSwitchAccountView();

                    if(msdkLoginRet.extraJson.length()>0)
                        return false;
                    else return true;
                default:
                    //do nothing,will go to the bottom of switch case,return statement
                    break;
            }

        }

        return false;
    }


    /**
     * Reacts to account-side results such as verification codes and password resets. It returns
     * false only when the screen is closed; every other result, including unlisted ids, hides the
     * progress bar and returns true.
     */
    public boolean checkHandleAccountRetInUI(MSDKRet msdkRet,String methodName){
        MSDKLog.d("[" + methodName +"] checkHandleAccountRetInUI invoked");
        if(!isLoginUIOpen)
            return false;

        //enter here ,disable progress bar
        setProgressBarVisibilityWithText(View.GONE,"");

        // A zero retCode shows thirdMsg, the service's message; non-zero shows retMsg.
        if(msdkRet.methodNameID == 1311 ){
            // The log names 1311 as the verification-code request; the toast is the only change to
            // the screen.
            MSDKLog.d("[" + methodName +"] checkHandleAccountRetInUI methodID is MSDK_ACCOUNT_VERIFY_CODE");

            if(msdkRet.retCode==0){
                MSDKLog.d("[" + methodName +"] checkHandleAccountRetInUI methodID is MSDK_ACCOUNT_VERIFY_CODE - SUCCESS");
                MSDKLoginUIToast.getInstance().showToast(mActivity, msdkRet.thirdMsg);
            } else {
                MSDKLog.d("[" + methodName +"] checkHandleAccountRetInUI methodID is MSDK_ACCOUNT_VERIFY_CODE - FAILED");
                MSDKLoginUIToast.getInstance().showToast(mActivity, msdkRet.retMsg);
            }

            return true;
        } else if(msdkRet.methodNameID == 1312 ){
            // The log names 1312 as password reset. On success the form is cleared and hidden, and
            // the screen returns to the main login state: both panels shown, back hidden, close
            // shown and the login title restored.
            if(msdkRet.retCode == 0){
                MSDKLog.d("[" + methodName +"] checkHandleAccountRetInUI methodID is MSDK_ACCOUNT_RESET_PASSWORD - SUCCESS");
                if(mForgetPasswordLayout !=null) {
                    mForgetPasswordLayout.clearAllEditTextContents();
                    mForgetPasswordLayout.setVisibility(View.GONE);
                }
                if(mMobileEmailLayout!=null)
                    mMobileEmailLayout.setVisibility(View.VISIBLE);
                if(mChannelsLayout!=null)
                    mChannelsLayout.setVisibility(View.VISIBLE);
                if(mLoginUIBackButton!=null)
                    mLoginUIBackButton.setVisibility(View.GONE);
                if(mLoginUICloseButton!=null)
                    mLoginUICloseButton.setVisibility(View.VISIBLE);
                if(mLoginUITitle!=null)
                    mLoginUITitle.setText(R.string.login_tencent_game_passport);

                // The toast text is looked up by resource name through ResourceUtil, which needs
                // mActivity, and mActivity is set while the screen is open.
                int stringId = ResourceUtil.getStringId(mActivity,"reset_password_success");
                String result = mActivity.getResources().getString(stringId);
                MSDKLoginUIToast.getInstance().showToast(mActivity, result);
            }
            else{
                MSDKLog.d("[" + methodName +"] checkHandleAccountRetInUI methodID is MSDK_ACCOUNT_RESET_PASSWORD - FAILED");
                int stringId = ResourceUtil.getStringId(mActivity,"reset_password_failed");
                String result = mActivity.getResources().getString(stringId);
                MSDKLoginUIToast.getInstance().showToast(mActivity, result);
            }
            return true;
        }
        //do nothing,
        return true;
    }


    /**
     * Handles the container's own close and back buttons; clicks with any other id are ignored.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.msdk_login_ui_close){
            MSDKLog.d("MSDKLoginUI - close button clicked");
            //close loginUI,return cancels loginRet to sample
            IT.onPluginRetCallback(MSDKPlatform.OBSERVER_LOGIN,new MSDKLoginRet(123,
                    2, 2,"the login ui is closed by user."),mSeqId);
            // The cancel result goes to the login observer with the stored seqId before teardown,
            // so the caller learns that the user closed the screen.
            destroyLoginUIView();

        }

        else if(id == R.id.msdk_login_ui_back){
            // The register and forget-password screens make back visible; this restores the same
            // main state that a successful password reset sets.
            MSDKLog.d("MSDKLoginUI - back button clicked");
            //click back button ,view switch to mobile & email layout
            //and this view ,only exist when user clicked button ,so gone when click back button
            if(mForgetPasswordLayout!=null)
                mForgetPasswordLayout.setVisibility(View.GONE);
            if(mRegisterAccountLayout!=null)
                mRegisterAccountLayout.setVisibility(View.GONE);

            mMobileEmailLayout.setVisibility(View.VISIBLE);
            mChannelsLayout.setVisibility(View.VISIBLE);
            mLoginUIBackButton.setVisibility(View.GONE);
            mLoginUICloseButton.setVisibility(View.VISIBLE);
            mLoginUITitle.setText(R.string.login_tencent_game_passport);
        }

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity){

        // Only the UE4 dialog is shown again on resume; the non-UE4 views sit in the activity's
        // own content view.
        if(isUE4Engine){
            MSDKLog.d("onActivityResumed - UE4 implementation");
            if(mLoginUIContainerDialog != null && !mLoginUIContainerDialog.isVisible())
                mLoginUIContainerDialog.show();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // The UE4 dialog is hidden, not dismissed, while the activity is paused, so the same
        // dialog and its panels come back on resume.
        if(isUE4Engine){
            MSDKLog.d("onActivityPaused - UE4 implementation");
            if(mLoginUIContainerDialog != null && mLoginUIContainerDialog.isVisible())
                mLoginUIContainerDialog.hide();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only the destruction of the current activity closes an open UI. The result is sent before
        // destroyLoginUIView, which does not clear mSeqId.
        if(isLoginUIOpen && activity!=null && activity == MSDKPlatform.getActivityCur()){
            MSDKLog.d("MSDKLoginUI - close by activity lifecycle");
            IT.onPluginRetCallback(MSDKPlatform.OBSERVER_LOGIN,new MSDKLoginRet(123, 2,
                    2,"the login ui is closed by lifecycle."),mSeqId);
            destroyLoginUIView();
        }
    }

    /**
     * A "more" click swaps the container for the full channel list; any other channel only shows
     * the progress bar with empty text.
     */
    @Override
    public void onChannelButtonClicked(String channel) {
        MSDKLog.d("channel button clicked");

        if(channel!=null && "more".equals(channel)) { //click more
            //init loginUIMoreChannelsList
            mLoginUIContainerLayout.setVisibility(View.GONE);
            // The full list is built once per open; later clicks only show it again until
            // destroyLoginUIView releases it.
            if (mMoreChannelsListLayout == null) {
                //add more channels view
                mMoreChannelsListLayout = new MSDKLoginUIMoreChannelsListLayout(mActivity,mChannelsList);
                mMoreChannelsListLayout.setListener(MSDKLoginUI.this);
                if(!isUE4Engine) {
                    MSDKLog.d("onChannelButtonClicked - Unity implementation");
                    // On the non-UE4 path the list is added as a second child of the content view,
                    // next to the hidden container.
                    mSecondView = mMoreChannelsListLayout;
                    mSecondView.setVisibility(View.VISIBLE);
                    mParentLayout.addView(mSecondView);
                }
                else {
                    MSDKLog.d("onChannelButtonClicked - UE4 implementation");
                    mMoreChannelsListLayout.setVisibility(View.VISIBLE);
                    // On the UE4 path the dialog's content is replaced by the list, and
                    // onCancelButtonClicked puts the container back.
                    mLoginUIContainerDialog.setContentView(mMoreChannelsListLayout);
                }

            } else {
                //show the more channels view directly
                if(!isUE4Engine) {
                    MSDKLog.d("onChannelButtonClicked - Unity implementation");
                    mSecondView.setVisibility(View.VISIBLE);
                }else {
                    MSDKLog.d("onChannelButtonClicked - UE4 implementation");
                    mLoginUIContainerDialog.setContentView(mMoreChannelsListLayout);
                    mMoreChannelsListLayout.setVisibility(View.VISIBLE);
                }

            }
        }else{
            //show progress bar
            setProgressBarVisibilityWithText(View.VISIBLE,"");
        }
    }



    /**
     * Shows the progress bar with empty text; checkHandleInUI hides it when the login result
     * arrives.
     */
    @Override
    public void onOriginalAccountButtonClicked() {
        //show progress bar
        //sample will enter loginSuccess or loginFailed later
        MSDKLog.d("original account button clicked");
        setProgressBarVisibilityWithText(View.VISIBLE,"");
    }

    /**
     * Shows the same empty progress bar as the original-account choice; the result handling hides
     * it.
     */
    @Override
    public void onSwitchAccountButtonClicked() {
        //sample will enter loginSuccess or loginFailed later
        MSDKLog.d("switch account button clicked");
        setProgressBarVisibilityWithText(View.VISIBLE,"");
    }

    /**
     * Shows the empty progress bar while the mobile/email login is pending.
     */
    @Override
    public void onLoginButtonClick() {
        //sample will enter loginSuccess or loginFailed later
        MSDKLog.d("onLoginButtonClick");
        setProgressBarVisibilityWithText(View.VISIBLE,"");

    }

    /**
     * Switches to the register screen: the main panels are hidden, back is shown in place of
     * close, and the title changes. The register panel is made from its stub once per open with
     * the clamped countdown; later clicks only show it again.
     */
    @Override
    public void onRegisterButtonClick() {
        //initRegisterView
        MSDKLog.d("onRegisterButtonClick");

        mMobileEmailLayout.setVisibility(View.GONE);
        mChannelsLayout.setVisibility(View.GONE);
        mLoginUIBackButton.setVisibility(View.VISIBLE);
        mLoginUICloseButton.setVisibility(View.GONE);

        mLoginUITitle.setText(R.string.login_tencent_game_passport_register_account);

        if (mRegisterAccountLayout == null) {
            ViewStub viewStub = (ViewStub) mLoginUIContainerLayout.findViewById(R.id.msdk_login_ui_register_account_viewstub);
            mRegisterAccountLayout = new MSDKLoginUIRegisterLayout(mActivity, viewStub,mCountDownTime);
            mRegisterAccountLayout.setListener(MSDKLoginUI.this);
        } else {
            mRegisterAccountLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does the same screen switch as registration, but for the reset-password panel, which also
     * receives the clamped countdown.
     */
    @Override
    public void onForgetPasswordClick() {
        MSDKLog.d("onForgetPasswordClick");
        mMobileEmailLayout.setVisibility(View.GONE);
        mChannelsLayout.setVisibility(View.GONE);
        mLoginUIBackButton.setVisibility(View.VISIBLE);
        mLoginUICloseButton.setVisibility(View.GONE);

        mLoginUITitle.setText(R.string.login_tencent_game_passport_reset_password);

        if (mForgetPasswordLayout == null) {
            ViewStub viewStub = (ViewStub) mLoginUIContainerLayout.findViewById(R.id.msdk_login_ui_forgot_password_viewstub);
            mForgetPasswordLayout = new MSDKLoginUIForgetPasswordLayout(mActivity, viewStub,mCountDownTime);
            mForgetPasswordLayout.setListener(MSDKLoginUI.this);
        } else {
            mForgetPasswordLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Shows the empty progress bar; checkHandleAccountRetInUI hides it when an account result
     * arrives.
     */
    @Override
    public void onRegisterAccountButtonClick() {
        //setProgressBar
        MSDKLog.d("registe account button clicked");
        setProgressBarVisibilityWithText(View.VISIBLE,"");
    }

    /**
     * Shows the empty progress bar until the reset result reaches checkHandleAccountRetInUI.
     */
    @Override
    public void onResetPasswordButtonClick() {
        //setProgressBar
        MSDKLog.d("reset password button clicked");
        setProgressBarVisibilityWithText(View.VISIBLE,"");
    }

    /**
     * Shows the progress bar with the sending-code text, which checkHandleAccountRetInUI hides
     * when the verification result arrives.
     */
    @Override
    public void onSendVerificationButtonClick() {
        //setProgressBar
        MSDKLog.d("send verification button clicked");
        setProgressBarVisibilityWithId(View.VISIBLE,R.string.send_verification_code_ing);
    }

    /**
     * Undoes the "more" swap. On the non-UE4 path mCurrentView is the container, so hiding
     * mSecondView and showing it brings the login panels back; on UE4 the container is set back as
     * the dialog's content.
     */
    @Override
    public void onCancelButtonClicked() {
        //click more channelsList`s cancel button,
        if(!isUE4Engine){
            MSDKLog.d("onCancelButtonClicked - Unity implementation");
            mSecondView.setVisibility(View.GONE);
            if(mCurrentView!=null)
                mCurrentView.setVisibility(View.VISIBLE);
        }
        else{
            MSDKLog.d("onCancelButtonClicked - UE4 implementation");
            mMoreChannelsListLayout.setVisibility(View.GONE);
            if(mLoginUIContainerLayout!=null){
                mLoginUIContainerDialog.setContentView(mLoginUIContainerLayout);
                mLoginUIContainerLayout.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Same progress display as onSendVerificationButtonClick, but raised by a different panel's
     * listener.
     */
    @Override
    public void onSendVerificationCodeButtonClick() {
        MSDKLog.d("send verification code button clicked");
        setProgressBarVisibilityWithId(View.VISIBLE,R.string.send_verification_code_ing);
        //setProgressBar
    }

}
