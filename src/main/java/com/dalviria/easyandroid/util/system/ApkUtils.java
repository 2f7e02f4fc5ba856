package com.dalviria.easyandroid.util.system;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.dalviria.easyandroid.util.file.FileProviderUtils;

import java.io.File;

/**
 * apk文件工具
 * 
 */
public class ApkUtils {

	/**
	 * 获取安装意图
	 * 
	 * @param context 上下文
	 * @param file    apk文件
	 * @return 安装意图
	 */
	public static Intent getIntallIntent(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// A non-Activity context, such as a service or the application, can only start an activity
		// when this flag is set.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		FileProviderUtils.setIntentDataAndType(context, intent, "application/vnd.android.package-archive", file, true);
		return intent;
	}

	/**
	 * 安装应用
	 * 
	 * @param context 上下文
	 * @param file    apk文件
	 */
	public static void intallApk(Context context, File file) {
		context.startActivity(getIntallIntent(context, file));
	}

	/**
	 * 通过包名判断应用是否安装
	 * 
	 * @param context     上下文
	 * @param packageName 包名
	 * @return true:已安装
	 */
	public static boolean hasInstallApk(Context context, String packageName) {
		boolean installed = true;
		PackageManager packageManager = context.getPackageManager();
		try {
			// Any exception, including NameNotFoundException for an unknown package or one that was
			// removed but kept its data, is reported as not installed.
			packageManager.getPackageInfo(packageName, 0);
		} catch (Exception e) {
			installed = false;
		}
		return installed;
	}
}
