/*
 * Checks and requests a fixed list of runtime permissions for an Activity and reports the outcome
 * through a PermissionListener. requestMultiPermissions scans twice for missing permissions, split
 * by whether Android would show a rationale, and requests the first non-empty group under request
 * code 100. The Activity must forward its onRequestPermissionsResult here. A batch with every
 * permission granted loops back into requestMultiPermissions, so the next group is requested until
 * nothing is missing and onStatus(100) fires. Any denial gives onStatus(-1) plus a dialog leading
 * to the app's settings page.
 */
package com.allevex.json;

import android.Manifest.permission;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionUtils {
    public interface PermissionListener {
        /**返回提示信息{@code msg}*/
        public void onMessage(String msg);
        /**检查结束{@code permissionFlag}
         *= 100&nbsp;&nbsp所有权限通过检查
         *= -1 &nbsp;&nbsp有权限未授予
         **/
        public void onStatus(int permissionFlag);
    }
    private final static String TAG = "PermissionUtils";
    /**返回需要验证的权限，数组中的下标是返回值onStatus的int值*/
    private final static String[] requiredPermissions = new String[]{
            permission.ACCESS_NETWORK_STATE,
            permission.READ_PHONE_STATE,
            permission.CALL_PHONE,
            permission.READ_EXTERNAL_STORAGE,permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * 返回尚未授权的Permissions
     * @param isShouldRationalePermissionsCheck boolean
     * @return ArrayList 尚未授权的权限，检查发生异常时返回null
     */
    public static ArrayList<String> getNoGrantedPermissions(Activity activity,
                                                            boolean isShouldRationalePermissionsCheck,
                                                            PermissionListener mListener) {
        final PermissionListener listener = mListener;
        ArrayList<String> needRequestPermissionList = new ArrayList<String>();
        // Android 6.0以下不需要
        if (Build.VERSION.SDK_INT < 23) {
            Logger.logMessage("[模块Logger] "+"Api Version:"+Build.VERSION.SDK_INT);
            listener.onMessage("Api Version:"+Build.VERSION.SDK_INT);
            // Below API 23 permissions are granted at install, so the empty list makes
            // requestMultiPermissions report onStatus(100).
            return needRequestPermissionList;
        }
        // 验证权限
        for(int i=0;i<requiredPermissions.length;i++)
        {
            String perm = requiredPermissions[i];
            int ret = 0;
            try{
                ret = ActivityCompat.checkSelfPermission(activity, perm);
            }catch(RuntimeException ee)
            {
                listener.onMessage("checkSelfPermission发生运行时异常:"+ee.getMessage());
                Logger.logWithTag(TAG,"getNoGrantedPermission checkSelfPermission发生运行时异常:"+ee.getMessage());
                // Returning null rather than a partial list tells requestMultiPermissions to stop
                // without calling onStatus.
                return null;
            }
            if (ret != PackageManager.PERMISSION_GRANTED) {
                Logger.logWithTag(TAG,"getNoGrantedPermission ActivityCompat.checkSelfPermission != PackageManager.PERMISSION_GRANTED:"+perm);
                // Android returns false both for a permission that was never requested and for one
                // denied with "don't ask again". Each missing permission therefore lands in
                // exactly one of the two scans' lists. For example, with READ_PHONE_STATE denied
                // once and CALL_PHONE never requested, the false-flag scan gives [CALL_PHONE] and
                // the true-flag scan gives [READ_PHONE_STATE].
                boolean c2 = ActivityCompat.shouldShowRequestPermissionRationale(activity, perm);
                if(c2){
                    Logger.logWithTag(TAG,"shouldShowRequestPermissionRationale if");
                    if(isShouldRationalePermissionsCheck==true){
                        needRequestPermissionList.add(perm);
                    }
                }
                else{
                    if(!isShouldRationalePermissionsCheck){
                        needRequestPermissionList.add(perm);
                    }
                    Logger.logWithTag(TAG,"shouldShowRequestPermissionRationale else");
                }
            }
        }
        return needRequestPermissionList;
    }
    /**在Activity或者Fragment中的{@code public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,@NonNull int[] grantResults)}方法中调用*/
    public static void onRequestPermissionsResult(Activity activity,int requestCode,@NonNull String[] permissions,@NonNull int[] grantResults,PermissionListener mListener){
        final Activity mActivity = activity;
        final PermissionListener listener = mListener;
        if(mActivity == null){
            return;
        }
        // 请求结束后
        if(requestCode == 100){
            handleBatchResult(mActivity,permissions,grantResults,listener);
            return;
        }
        // 检查合法性
        if( requestCode < 0 || requestCode >=  requiredPermissions.length){
            Logger.logWithTag(TAG, "requestPermissionsResult illegal requestCode:" + requestCode);
            return;
        }
        Logger.logWithTag(TAG, "onRequestPermissionsResult requestCode:" + requestCode + ",permissions:" + permissions.length + ",grantResults:" + grantResults.length);
        // A single-permission result must have exactly one entry. Any other count counts as
        // denied. For example, requestCode 1 granted reports onStatus(1), meaning
        // READ_PHONE_STATE.
        boolean isPermissionGranted = grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (isPermissionGranted) {
            listener.onStatus(requestCode);
        } else {
            listener.onStatus(-1);
            String msg = "需要开启权限：" + requiredPermissions[requestCode];
            showSettingsDialog(mActivity,msg);
        }
    }
    /**在Activity或者Fragment中调用*/
    public static void requestMultiPermissions(Activity activity,PermissionListener mLisenner){
        final Activity mActivity = activity;
        final PermissionListener listener = mLisenner;
        // 返回数据
        List<String> permissionsList = getNoGrantedPermissions(mActivity, false,listener);;
        List<String> shouldRationalePermissionsList = getNoGrantedPermissions(mActivity, true,listener);
        if(permissionsList == null || shouldRationalePermissionsList == null){
            return;
        }
        Logger.logWithTag(TAG,"requestMultiPermissions 批量申请权限前的检查结果：" +
                "permissionsList:" + permissionsList.size() +
                ", shouldRationalePermissionsList:" + shouldRationalePermissionsList.size());
        if(permissionsList.size() > 0)
        {
            // Request code 100 routes the system's answer to handleBatchResult through
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(mActivity, (String[]) permissionsList.toArray(new String[permissionsList.size()]), 100);
            Logger.logWithTag(TAG,"开始批量申请权限... permissionsList");
        }
        else if(shouldRationalePermissionsList.size() > 0)
        {
            ActivityCompat.requestPermissions(mActivity, (String[]) shouldRationalePermissionsList.toArray(new String[shouldRationalePermissionsList.size()]),100);
            Logger.logWithTag(TAG,"开始批量申请权限... shouldRationalePermissionsList");
        }
        else {
            // Reached only when both scans find nothing missing.
            listener.onStatus(100);
        }
    }
    /**显示提示框*/
    private static void showSettingsDialog(final Activity activity,
                                           String message){
        // The positive button opens this app's details page in system Settings, where the user can
        // grant permissions by hand. The negative button only dismisses the dialog.
        showDialog(activity,message,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        // 打开本应用的设置详情页
                        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Logger.logWithTag(TAG,"进入应用设置页面：getPackageName(): " + activity.getPackageName());
                        // The "package" URI with this app's package name selects which app's
                        // details page opens.
                        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                });
    }
    private static void showDialog(Activity activity,String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("立即授权", okListener)
                .setNegativeButton("取 消", null)
                .create()
                .show();
    }
    /**处理批量授权请求的结果*/
    private static void handleBatchResult(Activity activity,
                                          String[] permissions,int grantResult[],
                                          PermissionListener mListener){
        final Activity mActivity = activity;
        final PermissionListener listener = mListener;
        if(mActivity == null){
            return;
        }
        // 返回结果
        Logger.logWithTag(TAG, "onRequestPermissionsResult 批量授权个数:" + permissions.length);
        Map<String, Integer> perms = new HashMap<String, Integer>();
        // 未授权的权限
        ArrayList<String> notGrantedPermissions = new ArrayList<String>();
        // Results are paired with permissions by index, so grantResult must be at least as long as
        // permissions.
        for (int i=0;i<permissions.length;i++) {
            Logger.logWithTag(TAG,
                    String.format("批量授权结果明细：permissions[%d]=%s, grantResults[%d]=%d",
                            i, permissions[i], i, grantResult[i]));
            perms.put(permissions[i], grantResult[i]);
            if (grantResult[i] != PackageManager.PERMISSION_GRANTED) {
                notGrantedPermissions.add(permissions[i]);
            }
        }
        // 都通过授权
        if (grantResult.length > 0 && notGrantedPermissions.size() == 0) {
            // Rescanning instead of reporting 100 lets a rationale group skipped by the first
            // request be requested next. When both groups are empty, the rescan itself reports
            // onStatus(100).
            requestMultiPermissions(mActivity, listener);
            return;
        }
        // 展示“去设置”的弹窗
        else {
            listener.onStatus(-1);
            String msg = "部分访问权限需要打开";
            showSettingsDialog(mActivity,msg);
        }
    }
}
