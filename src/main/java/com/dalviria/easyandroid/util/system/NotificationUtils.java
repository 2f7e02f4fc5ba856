package com.dalviria.easyandroid.util.system;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

/**
 * 通知工具
 * 
 */
public class NotificationUtils {
	public static String NOTIFICATION_TAG = "NewMessage";

	/**
	 * 普通通知
	 * 
	 * @param context           上下文
	 * @param tag               tag标识
	 * @param largeIcon         大图标
	 * @param smallIcon         小图标
	 * @param ticker            通知出现在状态栏上显示的信息
	 * @param contentTitle      在通知中设置标题
	 * @param contentText       在通知中设置内容
	 * @param autoCancel        是否点击后自动删除
	 * @param ongoing           是否是常驻通知
	 * @param className         点击通知之后所打开的Activity
	 */
	public static void notifySimpleNotification(Context context, String tag, int largeIcon, int smallIcon, String ticker, String contentTitle, String contentText, boolean autoCancel, boolean ongoing, Class<?> className) {
		// Request code 0 and flags 0 mean that calls for the same Activity class get back the same
		// PendingIntent. NEW_TASK with CLEAR_TASK makes the opened Activity the root of a fresh
		// task.
		notifySimpleNotification(context, tag, largeIcon, smallIcon, ticker, contentTitle, contentText, autoCancel, ongoing, PendingIntent.getActivity(context, 0, new Intent(context, className).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK), 0));
	}

	/**
	 * 普通通知
	 * 
	 * @param context           上下文
	 * @param tag               tag标识
	 * @param largeIcon         大图标
	 * @param smallIcon         小图标
	 * @param ticker            通知出现在状态栏上显示的信息
	 * @param contentTitle      在通知中设置标题
	 * @param contentText       在通知中设置内容
	 * @param autoCancel        是否点击后自动删除
	 * @param ongoing           是否是常驻通知
	 * @param pendingIntent     点击通知之后所打开的界面Intent
	 */
	public static void notifySimpleNotification(Context context, String tag, int largeIcon, int smallIcon, String ticker, String contentTitle, String contentText, boolean autoCancel, boolean ongoing, PendingIntent pendingIntent) {
		// buildNewNotification skips the empty subText and contentInfo, so those fields stay
		// unset.
		notifyNewNotification(context, tag, largeIcon, smallIcon, ticker, contentTitle, contentText, "", "", autoCancel, ongoing, null, pendingIntent);
	}
	
	/**
	 * 新通知样式
	 * 
	 * @param context           上下文
	 * @param tag               tag标识
	 * @param largeIcon         大图标
	 * @param smallIcon         小图标
	 * @param ticker            通知出现在状态栏上显示的信息
	 * @param contentTitle      在通知中设置标题
	 * @param contentText       在通知中设置内容
	 * @param subText        	在通知中设置副文本
	 * @param contentInfo          在通知中设置右方字段
	 * @param autoCancel        是否点击后自动删除
	 * @param ongoing           是否是常驻通知
	 * @param style             通知样式
	 * @param pendingIntent     点击通知之后所打开的界面Intent
	 * @param actions           动作按钮
	 */
	public static void notifyNewNotification(Context context, String tag, int largeIcon, int smallIcon, String ticker, String contentTitle, String contentText, String subText, String contentInfo, boolean autoCancel, boolean ongoing, NotificationCompat.Style style, PendingIntent pendingIntent, NotificationCompat.Action... actions) {
		// A max of 0 means no progress bar.
		notify(context, tag, buildNewNotification(context, largeIcon, smallIcon, ticker, contentTitle, contentText,  subText, contentInfo, 0, 0, Notification.DEFAULT_ALL, autoCancel, ongoing, style, pendingIntent, actions));
	}
	
	/**
	 * 带进度条通知
	 * 
	 * @param context           上下文
	 * @param tag               tag标识
	 * @param largeIcon         大图标
	 * @param smallIcon         小图标
	 * @param ticker            通知出现在状态栏上显示的信息
	 * @param contentTitle      在通知中设置标题
	 * @param contentText       在通知中设置内容
	 * @param max               最大值
	 * @param progress          当前进度值
	 * @param autoCancel        是否点击后自动删除
	 * @param ongoing           是否是常驻通知
	 * @param pendingIntent     点击通知之后所打开的界面Intent
	 */
	public static void notifyProgressNotification(Context context, String tag, int largeIcon, int smallIcon, String ticker, String contentTitle, String contentText, int max, int progress, boolean autoCancel, boolean ongoing, PendingIntent pendingIntent) {
		// Each progress update uses only the default lights, with no default sound or vibration.
		notify(context, tag, buildNewNotification(context, largeIcon, smallIcon, ticker, contentTitle, contentText, "", "", max, progress, Notification.DEFAULT_LIGHTS, autoCancel, ongoing, null, pendingIntent));
	}

	/**
	 * 远程View通知
	 * 
	 * @param context           上下文
	 * @param tag               tag标识
	 * @param smallIcon         小图标
	 * @param ticker            通知出现在状态栏上显示的信息
	 * @param remoteViews       远程layout
	 * @param autoCancel        是否点击后自动删除
	 * @param ongoing           是否是常驻通知
	 * @param defaults          通知默认行为
	 * @param pendingIntent     点击通知之后所打开的界面Intent
	 */
	public static void notifyRemoteNotification(Context context, String tag, int smallIcon, String ticker, RemoteViews remoteViews, boolean autoCancel, boolean ongoing, int defaults, PendingIntent pendingIntent) {
		notify(context, tag, buildRemoteNotification(context, smallIcon, ticker, remoteViews, autoCancel, ongoing, defaults, pendingIntent));
	}

	/**
	 * 创建通知
	 */
	@SuppressWarnings("deprecation")
	public static Notification buildNewNotification(Context context, int largeIcon, int smallIcon, String ticker, String contentTitle, String contentText, String subText, String contentInfo, int max, int progress, int defaults, boolean autoCancel, boolean ongoing, NotificationCompat.Style style, PendingIntent pendingIntent, NotificationCompat.Action... actions) {
		Resources res = context.getResources();
		// A largeIcon of 0 or less gives no large icon. The timestamp is the build time, so every
		// rebuild moves it.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setLargeIcon(largeIcon > 0 ? BitmapFactory.decodeResource(res, largeIcon) : null)
				.setSmallIcon(smallIcon)
				.setTicker(ticker)
				.setContentTitle(contentTitle)
				.setAutoCancel(autoCancel)
				.setDefaults(defaults)
				.setOngoing(ongoing)
				.setContentIntent(pendingIntent)
				.setStyle(style)
				.setWhen(System.currentTimeMillis());
		// An empty or null string leaves the field unset instead of setting it to an empty value.
		if (!TextUtils.isEmpty(contentText)) {
			builder.setContentText(contentText);
		}
		if (!TextUtils.isEmpty(subText)) {
			builder.setSubText(subText);
		}
		if (!TextUtils.isEmpty(contentInfo)) {
			builder.setContentInfo(contentInfo);
		}
		// The bar shows progress out of max. With a max of 0 or less there is no bar.
		if (max > 0) {
			builder.setProgress(max, progress, false);
		}
		
		//添加动作按钮
		if (actions != null && actions.length > 0) {
			for (int i = 0; i < actions.length; i++) {
				builder.addAction(actions[i].icon, actions[i].title, actions[i].actionIntent);
			}
		}
		
		return builder.build();
	}

	/**
	 * 创建远程通知
	 */
	@SuppressWarnings("deprecation")
	public static Notification buildRemoteNotification(Context context, int smallIcon, String ticker, RemoteViews remoteViews, boolean autoCancel, boolean ongoing, int defaults, PendingIntent pendingIntent) {
		// Title and text are set empty, and the shown content comes from remoteViews.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(smallIcon)
				.setTicker(ticker)
				.setContentTitle("")
				.setContentText("")
				.setContent(remoteViews)
				.setAutoCancel(autoCancel)
				.setDefaults(defaults)
				.setOngoing(ongoing)
				.setContentIntent(pendingIntent);
		return builder.build();
	}

	/**
	 * 发送通知，以tag作为标识
	 */
	public static void notify(Context context, String tag, Notification notification) {
		// The id is tag.hashCode(), so a null tag throws NullPointerException. Notifying again
		// with the same tag replaces the earlier notification.
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(tag, tag.hashCode(), notification);
	}

	/**
	 * 通过tag,删除这条通知
	 * 
	 * @param context 上下文
	 * @param tag     从那个tag创建的通知
	 */
	public static void cancel(Context context, String tag) {
		// This uses the same tag and id pair as notify, so only a notification posted with this
		// tag is removed.
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(tag, tag.hashCode());
	}
}
