/*
 * Mutable holder for the data passed to the notification service. Progress is shown as progressX
 * out of progressY.
 */
package com.renlara.sdk.other;

import android.app.Notification;

/** 通知数据实体类，该传递给通知服务的数据 */
public class NotificationData {
	public Notification notification;
	public String title;
	public String content;
	/** 进度的当前值 */
	public float progressX;
	/** 进度的最大值 */
	public float progressY;
	public boolean showWhen;
	public boolean ongoing;
	public boolean autoCancel;
	public int smallIcon;
	/** 优先级,0或者不设置为默认 正数级别更高 负数更低 */
	public int priority;
	/**时间戳*/
	public long timestamp;
}
