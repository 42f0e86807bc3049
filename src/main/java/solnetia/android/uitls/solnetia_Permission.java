/*
 * Checks runtime permissions on an Activity and asks for those still missing, all under one
 * request code, which the Activity's result callback passes on to onRequestPermissionsResult.
 * Below API 23 permissions are granted at install, so the check always succeeds there.
 */
package solnetia.android.uitls;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import solnetia.tools.android.logs.Logs;

public class solnetia_Permission {
	private static final String Log_tag = "solnetia_Permission >> ";
	public static final int REQUEST_CODE_ASK_PERMISSIONS = 1101101;

	/**
	 * 检查是否拥有指定的所有权限
	 * @param act
	 * 		activity
	 * @param permissions
	 * 		权限数组
	 * @return
	 * 		true 表示获得权限
	 * 		false 表示没有获得权限
	 */
	public static boolean checkPermission(Activity act, String... permissions){
		// Returns false whenever a request was made, so the caller must wait for the result
		// callback instead of going on; with no permissions passed, it returns true.
		boolean success = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// 版本号大于等于 23（Android 6.0）
			List<String> missing = new ArrayList<String>();

			for (String permission : permissions) {
				int grant = act.checkCallingOrSelfPermission(permission);
				if (grant != PackageManager.PERMISSION_GRANTED) {
					missing.add(permission);
				}
			}
			String[] missingPermissions = new String[missing.size()];
			int i = 0;
			for(String permission :missing){
				missingPermissions[i] = permission;
				i++;
			}
			Logs.i("info",Log_tag+" size = "+missingPermissions.length);

			if(missingPermissions.length > 0){
				RequestPermissions(act, missingPermissions);
				success = false;
			}
		}else {
			// 在Android 6.0之后才有权限申请的功能
			success = true;
		}
		return success;
	}


	/**
	 * 申请权限
	 * @param act
	 * 		activity
	 * @param permissions
	 * 		申请的权限
	 * @return
	 * 		true 表示用户曾拒绝过，已再次申请
	 * 		false 表示第一次申请，或选择了禁止
	 */
	private static boolean RequestPermissions( Activity act, String... permissions) {
		// Exactly one request is sent either way: the rationale helper sends it itself when any
		// permission needs a rationale, and otherwise it is sent here.
		if (!shouldShowRequestPermissionRationale(act, permissions)) {
			act.requestPermissions(permissions, REQUEST_CODE_ASK_PERMISSIONS);
			Logs.i("info",Log_tag+" ShowRequest = ");
			return false;
		}
		return true;
	}


	/**
	 * 如果用户已经拒绝过权限申请，则再次申请
	 * @param activity
	 * 		activity
	 * @param permissions
	 * 		权限数组
	 * @return
	 * 		true 用户曾拒绝过，已再次申请权限
	 * 		false 第一次申请权限
	 */
	private static boolean shouldShowRequestPermissionRationale
			(Activity activity, String... permissions) {
		boolean needsRationale = false;
		for (String permission : permissions) {
			// Android returns true here for a permission the user denied before without choosing
			// not to be asked again; one such permission is enough to request the whole array.
			if (activity.shouldShowRequestPermissionRationale(permission)) {
				needsRationale = true;
			}
		}
		if(needsRationale){
			activity.requestPermissions(permissions, REQUEST_CODE_ASK_PERMISSIONS);
			return true;
		}
		return false;
	}


	/**
	 * 申请权限后， 回调的方法
	 * 在要申请权限的activity中，重写 onRequestPermissionsResult 方法，调用该方法
	 * @param requestCode
	 * 		请求码
	 * @param permission
	 * 		申请过的权限（同意的权限可能是申请过的权限的子集）
	 * @param grantResults
	 * 		权限返回结果
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults) {
		// Results for other request codes are ignored.
		if(requestCode != REQUEST_CODE_ASK_PERMISSIONS){
			return;
		}
		for (int i=0;i<permission.length; i++) {

			int granted = grantResults[i];

		}
	}


	
}
