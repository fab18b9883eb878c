/*
 * Puts a privacy-consent page and a runtime-permission request in front of the activity named by
 * this activity's manifest metadata. onCreate builds the list of configured permissions that the
 * manifest also declares, sets up the policy layout, and then calls shouldShowPolicyLayout. If
 * consent was stored earlier or the configured result file exists, that method shows the
 * permission layout or goes straight to the target; otherwise the user is left on the policy
 * layout. Confirming consent stores it and moves to the permission layout, and a denied system
 * request brings up a second layout with retry, settings and quit buttons. mPermissions is the
 * shared list of still-pending permissions; it shrinks as grants are seen, and each step reports a
 * TDM event.
 */
package com.tencent.gcloud.msdk.core.policy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;

import com.tencent.gcloud.msdk.core.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import static com.tencent.gcloud.msdk.core.policy.MSDKPolicyHelper.MSDK_POLICY_ACTIVITY_TAG;

/**
 * 授权页面
 */
public class MSDKPolicyActivity extends Activity {

    // 获取授权信息sp的key
    private static final String MSDK_POLICY_PREFERENCES = "MSDK_POLICY_PREFERENCES";
    // 用户是否允许了隐私授权的sp的key
    private static final String MSDK_POLICY_ALLOWED_KEY = "MSDK_POLICY_ALLOWED";
    // 隐私授权页面的html文件，该文件存在asset文件夹下
    private static final String MSDK_POLICY_CONTENT_FILE = "msdk_policy_content.html";
    /**
     * HTML asset shown in both the first and the second permission layout, loaded through
     * readFromHtml.
     */
    private static final String MSDK_PERMISSION_CONTENT_FILE = "msdk_permission_content.html";

    // 结果文件名的元数据key，该文件存在时视为已同意隐私授权
    private static final String MSDK_RESULT_FILE_NAME_KEY = "MSDK_RESULT_FILE_NAME";
    // 授权后需要到达的界面的元素据key
    private static final String MSDK_POLICY_TARGET_ACTIVITY_KEY = "MSDK_POLICY_TARGET_ACTIVITY";

    //隐私授权页面
    MSDKPolicyLayout mPolicyLayout;
    //授权后的申请权限页面
    MSDKPermissionLayout mPermissionlayout;
    //授权后的二次申请权限页面
    private MSDKPermissionLayoutSecond mPermissionlayoutSecond;


    // TDM 上报用的 srcId 和事件名
    private static final int TDM_REPORT_SRC_ID = 2003;
    private static final String MSDK_POLICY_ACTIVITY_EVENT = "MSDK_POLICY_ACTIVITY_EVENT";

    // 记录需要授权的权限
    private ArrayList<String> mPermissions;
    // 授权后就要跳转到到达的页面
    private String targetActivity;

    /**
     * Holds the last result of checkPermissionAllGranted made through requestPermissions. The
     * second layout's confirm handler reads it right after calling requestPermissions to decide
     * whether to show a toast. The local of the same name in onRequestPermissionsResult does not
     * write this field.
     */
    private boolean isAllGranted = false;

    static {
        try {
            // Runs once, when the class is first initialised; any Throwable, including a failed
            // native link, is only printed, so the activity class still loads.
            System.loadLibrary("TDataMaster");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // 检查权限是否全部已授予，已授予的权限从待申请列表中移除
    private boolean checkPermissionAllGranted(String[] permissions) {
        // Starts from true and flips to false on any permission not yet granted, while removing
        // each granted one from mPermissions. Example: input [A, B] with only A granted leaves
        // mPermissions as [B] and returns false. An empty array returns true and changes nothing.
        MSDKPolicyLog.d(this, MSDK_POLICY_ACTIVITY_TAG, "checkPermissionAllGranted: " + Arrays.toString(permissions));
        boolean allGranted = true;
        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
            } else {
                mPermissions.remove(perm);
            }
        }
        // The report carries the pending list after pruning, so it shows exactly what is still to
        // be asked.
        Map<String, String> evtMap = MSDKPolicyTDMHelper.getEventInfoMap("action", "checkPermissionAllGranted");
        evtMap.put("permissionsPending", mPermissions.toString());
        MSDKPolicyTDMHelper.reportEvent(MSDKPolicyActivity.this, TDM_REPORT_SRC_ID, MSDK_POLICY_ACTIVITY_EVENT, evtMap);
        return allGranted;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Metadata is read before super.onCreate. getMetaDataInActivity returns an empty Bundle on
        // failure, so targetActivity can be null; navigation then only logs the error and the
        // activity finishes.
        Bundle metaData = MSDKPolicyHelper.getMetaDataInActivity(this);
        this.targetActivity = metaData.getString(MSDK_POLICY_TARGET_ACTIVITY_KEY);
        MSDKPolicyLog.d(this, MSDK_POLICY_ACTIVITY_TAG, "" + MSDK_POLICY_TARGET_ACTIVITY_KEY + " : " + this.targetActivity);
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // From API 28 on, content may extend into the display cutout and is laid out full-screen
        // behind the system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            this.getWindow().setAttributes(lp);
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        // The content view must be set before the init methods call findViewById for the three
        // layouts.
        setContentView(R.layout.activity_msdk_policy);

        // TDM is initialised before the first reportEvent call; initTDM also keeps device-info
        // collection off until consent is known.
        initTDM();
        MSDKPolicyTDMHelper.reportEvent(MSDKPolicyActivity.this, TDM_REPORT_SRC_ID, MSDK_POLICY_ACTIVITY_EVENT
                , MSDKPolicyTDMHelper.getEventInfoMap("action", "onCreate"));

        // Order matters: the permission list must exist before the policy listener and
        // shouldShowPolicyLayout use it. The policy layout must also exist before
        // shouldShowPolicyLayout, so that initPermissionLayout can hide it.
        initPermissionsList();
        initPolicyLayout();
        shouldShowPolicyLayout();
    }

    @Override
    protected void onDestroy() {
        MSDKPolicyLog.i(MSDKPolicyActivity.this, MSDK_POLICY_ACTIVITY_TAG, "onDestroy");
        MSDKPolicyTDMHelper.reportEvent(MSDKPolicyActivity.this, TDM_REPORT_SRC_ID, MSDK_POLICY_ACTIVITY_EVENT
                , MSDKPolicyTDMHelper.getEventInfoMap("action", "onDestroy"));
        super.onDestroy();

        // Each layout is torn down only if it was created, and the references are then cleared.
        if (mPolicyLayout != null)
            mPolicyLayout.onDestroy();
        if (mPermissionlayout != null)
            mPermissionlayout.onDestroy();
        if (mPermissionlayoutSecond != null)
            mPermissionlayoutSecond.onDestroy();

        mPolicyLayout = null;
        mPermissionlayout = null;
        mPermissionlayoutSecond = null;
    }

    private void initTDM() {
        // 初始化 TDM
        MSDKPolicyTDMHelper.initTDM(this.getApplicationContext());
        // Device info stays off until consent: it is turned on when consent is already stored or
        // is given, and off again on reject.
        MSDKPolicyTDMHelper.enableDeviceInfo(MSDKPolicyActivity.this, false);
        MSDKPolicyTDMHelper.enableReport(MSDKPolicyActivity.this, true);
    }

    /**
     * 判断是否需要弹隐私授权界面
     * 用户已同意隐私授权或结果文件存在时跳过隐私授权界面：
     * 权限未全部授予则显示申请权限界面，否则直接跳转目标页面
     */
    private void shouldShowPolicyLayout() {
        MSDKPolicyLog.i(this, MSDK_POLICY_ACTIVITY_TAG, "shouldShowPolicyLayout");

        // Reads the flag written when the user confirms the policy layout; it defaults to false on
        // a first launch.
        SharedPreferences preferences = this.getApplicationContext().getSharedPreferences(MSDK_POLICY_PREFERENCES, Context.MODE_PRIVATE);
        boolean isPolicyAllowed = preferences.getBoolean(MSDK_POLICY_ALLOWED_KEY, false);
        if (isPolicyAllowed) MSDKPolicyTDMHelper.enableDeviceInfo(MSDKPolicyActivity.this, true);

        Bundle metaData = MSDKPolicyHelper.getMetaDataInActivity(this);
        String msdk_result_fileName_in_asset_flag = metaData.getString(MSDK_RESULT_FILE_NAME_KEY);
        MSDKPolicyLog.d(this, MSDK_POLICY_ACTIVITY_TAG, MSDK_RESULT_FILE_NAME_KEY + " : " + msdk_result_fileName_in_asset_flag);

        // A missing or empty metadata name counts as no file. Otherwise the helper checks the name
        // as a path first, then under the app's files directory.
        boolean exists = false;
        if (msdk_result_fileName_in_asset_flag != null && msdk_result_fileName_in_asset_flag.length() > 0)
            exists = MSDKPolicyHelper.isFileExist(MSDKPolicyActivity.this, msdk_result_fileName_in_asset_flag);
        MSDKPolicyLog.d(this, MSDK_POLICY_ACTIVITY_TAG, "policy allowed: " + isPolicyAllowed + ", file exists: " + exists);

        MSDKPolicyTDMHelper.reportEvent(MSDKPolicyActivity.this, TDM_REPORT_SRC_ID, MSDK_POLICY_ACTIVITY_EVENT
                , MSDKPolicyTDMHelper.getEventInfoMap("action", "shouldShowPolicyLayout"));

        // When neither consent source holds, nothing more happens here and the user must act on
        // the policy layout.
        if ((isPolicyAllowed || exists)) {
        	//是否显示权限弹窗
            String[] permissionsArray = mPermissions.toArray(new String[mPermissions.size()]);
            // An empty list skips the check and navigates at once. A non-empty list is pruned by
            // the check, so the permission layout later asks only for what is still missing.
            if (!mPermissions.isEmpty() && !checkPermissionAllGranted(permissionsArray)) {
                MSDKPolicyLog.d(this, MSDK_POLICY_ACTIVITY_TAG, "shouldShowPolicyLayout - not all permission granted, go to permission layout");
                initPermissionLayout();
            }
            // 已经授权了隐私合规政策，并且权限申请都已经达成，则跳过所有授权弹窗。
            else {
                MSDKPolicyLog.d(this, MSDK_POLICY_ACTIVITY_TAG, "shouldShowPolicyLayout - all permission already granted");
                navigateTargetActivity();
            }
        }
    }

    /**
     * 初始化申请权限界面
     */
    private void initPermissionLayout() {
        MSDKPolicyLog.i(this, MSDK_POLICY_ACTIVITY_TAG, "initPermissionLayout");
        MSDKPolicyTDMHelper.reportEvent(MSDKPolicyActivity.this, TDM_REPORT_SRC_ID, MSDK_POLICY_ACTIVITY_EVENT
                , MSDKPolicyTDMHelper.getEventInfoMap("action", "initPermissionLayout"));

        // Hides the policy layout in case the user came here from its confirm button or the check
        // above.
        if (mPolicyLayout != null) {
            mPolicyLayout.setVisibility(View.INVISIBLE);
        }

        mPermissionlayout = (MSDKPermissionLayout) findViewById(R.id.msdk_perimission_layout);
        mPermissionlayout.setVisibility(View.VISIBLE);
        mPermissionlayout.setOnClickListener(new MSDKPermissionLayout.OnClickListener() {
            @Override
            public void onConfirmBtnClick() {
                MSDKPolicyLog.i(MSDKPolicyActivity.this, MSDK_POLICY_ACTIVITY_TAG, "initPermissionLayout - user click confirm button");
                MSDKPolicyTDMHelper.reportEvent(MSDKPolicyActivity.this, TDM_REPORT_SRC_ID, MSDK_POLICY_ACTIVITY_EVENT
                        , MSDKPolicyTDMHelper.getEventInfoMap("action", "PermissionLayout-onConfirmBtnClick"));

                // Uses the current pending list, which earlier checks and results may already have
                // shortened.
                String[] permissionsArray = mPermissions.toArray(new String[mPermissions.size()]);
                requestPermissions(permissionsArray);
            }
        });


        // The HTML text comes from the assets folder, not from a string resource.
        String htmlPermissionContent = readFromHtml(MSDKPolicyActivity.this, MSDK_PERMISSION_CONTENT_FILE);
        mPermissionlayout.setPermissionContentWithHtml(htmlPermissionContent);
    }

    /**
     * 初始化授权界面
     */
    private void initPolicyLayout() {
        MSDKPolicyLog.i(this, MSDK_POLICY_ACTIVITY_TAG, "initPolicyLayout");

        mPolicyLayout = (MSDKPolicyLayout) findViewById(R.id.msdk_policy_layout);
        mPolicyLayout.setOnClickListener(new MSDKPolicyLayout.OnClickListener() {
            @Override
            public void onConfirmBtnClick() {
                // Consent switches device-info collection on before the confirm event is reported.
                MSDKPolicyTDMHelper.enableDeviceInfo(MSDKPolicyActivity.this, true);
                MSDKPolicyLog.i(MSDKPolicyActivity.this, MSDK_POLICY_ACTIVITY_TAG, "initPolicyLayout - user click confirm button");
                MSDKPolicyTDMHelper.reportEvent(MSDKPolicyActivity.this, TDM_REPORT_SRC_ID, MSDK_POLICY_ACTIVITY_EVENT
                        , MSDKPolicyTDMHelper.getEventInfoMap("action", "PolicyLayout-onConfirmBtnClick"));

                // apply writes in the background; the stored flag lets the next launch skip the
                // policy page in shouldShowPolicyLayout.
                SharedPreferences preferences = getApplicationContext().getSharedPreferences(MSDK_POLICY_PREFERENCES, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean(MSDK_POLICY_ALLOWED_KEY, true);
                editor.apply();

                // With no permission to ask for, there is no permission page: go straight on.
                if (mPermissions.isEmpty()) {
                    navigateTargetActivity();
                    return;
                }
                if (mPolicyLayout != null) {
                    mPolicyLayout.setLayoutVisibility(View.INVISIBLE);
                }
                // The permission layout is created lazily: it is reused if shouldShowPolicyLayout
                // already built it, and built here otherwise.
                if (mPermissionlayout != null) {
                    mPermissionlayout.setLayoutVisibility(View.VISIBLE);
                } else {
                    initPermissionLayout();
                    mPermissionlayout.setLayoutVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onRejectBtnClick() {
                MSDKPolicyTDMHelper.enableDeviceInfo(MSDKPolicyActivity.this, false);
                MSDKPolicyLog.i(MSDKPolicyActivity.this, MSDK_POLICY_ACTIVITY_TAG, "initPolicyLayout - user click reject button");
                MSDKPolicyTDMHelper.reportEvent(MSDKPolicyActivity.this, TDM_REPORT_SRC_ID, MSDK_POLICY_ACTIVITY_EVENT
                        , MSDKPolicyTDMHelper.getEventInfoMap("action", "PolicyLayout-onRejectBtnClick"));
                // Rejecting stores nothing, so unless the result file exists, the next launch
                // shows the policy page again; no target activity is started.
                MSDKPolicyActivity.this.mPolicyLayout.onDestroy();
                MSDKPolicyActivity.this.finish();
            }
        });

        String htmlPolicyContent = readFromHtml(MSDKPolicyActivity.this, MSDK_POLICY_CONTENT_FILE);
        mPolicyLayout.setPolicyContentWithHtml(htmlPolicyContent);
    }

    private void initPermissionsList() {
        MSDKPolicyLog.i(this, MSDK_POLICY_ACTIVITY_TAG, "initPermissionsList");

        // 读取配置的权限列表
        String[] config_permission = getResources().getStringArray(R.array.msdk_permission_list);
        // Copied into an ArrayList because the list from Arrays.asList is fixed-size and remove
        // would throw on it.
        mPermissions = new ArrayList<>(Arrays.asList(config_permission));
        MSDKPolicyLog.d(this, MSDK_POLICY_ACTIVITY_TAG, "initPermissionsList with configured permission: " + mPermissions);

        // 去掉 manifest 中未声明的权限
        for (String permission : config_permission) {
            // Loops over the original array while removing from the copy, so the list being
            // changed is never the one being iterated.
            if (!MSDKPolicyHelper.hasPermissionInManifest(this, permission)) {
                mPermissions.remove(permission);
            }
        }
        MSDKPolicyLog.d(this, MSDK_POLICY_ACTIVITY_TAG, "initPermissionList permissions after filter: " + mPermissions);
    }

    /**
     * 申请权限：已全部授予则跳转目标页面，否则向系统申请未授予的权限
     *
     * @param permissions
     */
    private void requestPermissions(String[] permissions) {
        MSDKPolicyLog.d(this, MSDK_POLICY_ACTIVITY_TAG, "requestPermissions: " + Arrays.toString(permissions));
        // An empty array returns without navigating; callers reach this only with a non-empty
        // mPermissions.
        if (permissions.length == 0) {
            return;
        }
        // The check prunes granted entries first, so the system request below asks only for those
        // still pending, not for the whole argument.
        isAllGranted = checkPermissionAllGranted(permissions);
        if (isAllGranted) {// 所有权限已经授权
            navigateTargetActivity();
        } else {
            // The answer arrives in onRequestPermissionsResult under this request code.
            ActivityCompat.requestPermissions(this, mPermissions.toArray(new String[mPermissions.size()]), MSDK_PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * 用户处理完授权和权限后跳转目标页面，目标页面由元数据中配置的activity类名决定
     */
    private void navigateTargetActivity() {
        MSDKPolicyTDMHelper.reportEvent(MSDKPolicyActivity.this, TDM_REPORT_SRC_ID, MSDK_POLICY_ACTIVITY_EVENT
                , MSDKPolicyTDMHelper.getEventInfoMap("action", "navigateTargetActivity"));
        // Passes the extras of the intent that launched this activity on to the target. Finishing
        // removes this page from the back stack even if starting the target failed.
        MSDKPolicyHelper.gotoActivityByName(this,
                this.targetActivity,
                getIntent());
        this.finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        MSDKPolicyLog.d(this, MSDK_POLICY_ACTIVITY_TAG, "onRequestPermissionsResult: " + requestCode
                + " , " + Arrays.toString(permissions) + " , " + Arrays.toString(grantResults));
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for any other request code are left to the superclass.
        if (requestCode == MSDK_PERMISSION_REQUEST_CODE) {

            boolean isAllGranted = true;
            // An empty result array is treated as a denial.
            if (grantResults.length > 0) {
                int i = 0;
                // i pairs each result with permissions[i], and granted entries are removed so a
                // retry asks only for denied ones. Example: [CAMERA, RECORD_AUDIO] with results
                // [GRANTED, DENIED] leaves mPermissions as [RECORD_AUDIO] and opens the second
                // layout.
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        isAllGranted = false;
                    } else {
                        mPermissions.remove(permissions[i]);
                    }
                    ++i;
                }
            } else {
                isAllGranted = false;
            }

            Map<String, String> evtMap = MSDKPolicyTDMHelper.getEventInfoMap("action", "onRequestPermissionsResult");
            evtMap.put("permissionsPending", mPermissions.toString());
            MSDKPolicyTDMHelper.reportEvent(MSDKPolicyActivity.this, TDM_REPORT_SRC_ID, MSDK_POLICY_ACTIVITY_EVENT, evtMap);

            if (isAllGranted) {
                MSDKPolicyLog.d(this, MSDK_POLICY_ACTIVITY_TAG, "onRequestPermissionsResult - all permission granted");
                // 成功则直接跳转目标页面
                navigateTargetActivity();
            } else {
                MSDKPolicyLog.d(this, MSDK_POLICY_ACTIVITY_TAG, "onRequestPermissionsResult - not all permission granted, go to PermissionLayoutSecond");
                // The second layout is built on the first denial and reused after that.
                if(mPermissionlayoutSecond != null) {
                    mPermissionlayoutSecond.setLayoutVisibility(View.VISIBLE);
                } else {
                    initPermissionSecondLayout();
                    mPermissionlayoutSecond.setLayoutVisibility(View.VISIBLE);
                }
                // Re-enables the confirm button that the second layout disables on each tap, so
                // the user can retry after another denial.
                mPermissionlayoutSecond.enableConfirmButton(true);
                if (mPermissionlayout != null) {
                    mPermissionlayout.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Request code sent at the ActivityCompat call and matched in onRequestPermissionsResult.
     */
    private static final int MSDK_PERMISSION_REQUEST_CODE = 10000;

     /**
     * 用来加载html使用样式
     *
     * @param context
     * @param fileName
     * @return
     */
    private String readFromHtml(Context context, String fileName) {
        MSDKPolicyLog.d(context, MSDK_POLICY_ACTIVITY_TAG, "readFromHtml with filename: " + fileName);
        // The bytes are decoded with the platform default charset.
        byte[] result = MSDKPolicyHelper.readFileFromAssets(context, fileName);
        return new String(result);
    }
    
	private void initPermissionSecondLayout() {
		MSDKPolicyLog.i(this, MSDK_POLICY_ACTIVITY_TAG, "initPermissionSecondLayout");
		mPermissionlayoutSecond = (MSDKPermissionLayoutSecond) findViewById(R.id.msdk_perimission_layout_second);
		mPermissionlayoutSecond.setVisibility(View.VISIBLE);
		mPermissionlayoutSecond.setOnClickListener(new MSDKPermissionLayoutSecond.OnClickListener() {
			@Override
			public void onConfirmBtnClick() {
				MSDKPolicyLog.i(MSDKPolicyActivity.this, MSDK_POLICY_ACTIVITY_TAG, "initPermissionSecondLayout - user click confirm button");
				// The button stays disabled until onRequestPermissionsResult reports another
				// denial.
				mPermissionlayoutSecond.enableConfirmButton(false);

				MSDKPolicyTDMHelper.reportEvent(MSDKPolicyActivity.this, TDM_REPORT_SRC_ID, MSDK_POLICY_ACTIVITY_EVENT
						, MSDKPolicyTDMHelper.getEventInfoMap("action", "PermissionSecondLayout-onConfirmBtnClick"));

				String[] permissionsArray = mPermissions.toArray(new String[mPermissions.size()]);
				// requestPermissions sets isAllGranted synchronously from the current grant state,
				// before any system dialog answers. So the toast shows whenever something is still
				// pending at the moment of the tap. With an empty list, the field keeps its
				// previous value.
				requestPermissions(permissionsArray);
				String secondRequestPermissionMsg = getResources().getString(R.string.msdk_permission_layout_second_request_permission_msg);
				if (!isAllGranted) MSDKPolicyHelper.showToast(MSDKPolicyActivity.this, secondRequestPermissionMsg);
			}

			@Override
			public void onSettingBtnClick() {
				MSDKPolicyLog.i(MSDKPolicyActivity.this, MSDK_POLICY_ACTIVITY_TAG, "initPermissionSecondLayout - user click setting button");
				MSDKPolicyTDMHelper.reportEvent(MSDKPolicyActivity.this, TDM_REPORT_SRC_ID, MSDK_POLICY_ACTIVITY_EVENT
						, MSDKPolicyTDMHelper.getEventInfoMap("action", "PermissionSecondLayout-onSettingBtnClick"));

				// Opens this package's app-details page in system settings, where the user can
				// grant permissions by hand.
				final Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				intent.setData(Uri.fromParts("package", getPackageName(), null));
				MSDKPolicyActivity.this.startActivity(intent);
			}

			@Override
			public void onQuitBtnClick() {
				MSDKPolicyLog.i(MSDKPolicyActivity.this, MSDK_POLICY_ACTIVITY_TAG, "initPermissionSecondLayout - user click quit button");
				MSDKPolicyTDMHelper.reportEvent(MSDKPolicyActivity.this, TDM_REPORT_SRC_ID, MSDK_POLICY_ACTIVITY_EVENT
						, MSDKPolicyTDMHelper.getEventInfoMap("action", "PermissionSecondLayout-onQuitBtnClick"));
				// Quitting finishes without starting the target activity.
				MSDKPolicyActivity.this.mPermissionlayoutSecond.onDestroy();
				MSDKPolicyActivity.this.finish();
			}
		});

		// Shows the same permission HTML as the first permission layout.
		String htmlPermissionContent = readFromHtml(MSDKPolicyActivity.this, MSDK_PERMISSION_CONTENT_FILE);
		mPermissionlayoutSecond.setPermissionContentWithHtml(htmlPermissionContent);

	}
    
	
}
