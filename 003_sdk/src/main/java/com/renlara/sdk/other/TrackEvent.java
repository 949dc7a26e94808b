/*
 * Tracking event types, each carrying an int code and the same digits as a string value. The
 * hundreds digit groups the lifecycle: 1xx fetching ads and resources, 2xx display, 3xx clicks and
 * browser, 4xx app download, 5xx install and open, 6xx activation, 7xx screens opening and 8xx
 * screens closing; 1 is launch duration.
 */
package com.renlara.sdk.other;

public enum TrackEvent {
	/**
	 * App 启动时长
	 */
	APP_LAUNCH_DURATION(1, "1"),
	
	/**
	 * 云端接口返回广告列表
	 */
	AD_FETCHED(100, "100"),
	
	/**
	 * 请求广告资源开始
	 */
	AD_REQUEST_START(101, "101"),
	
	/**
	 * 广告资源下载完成
	 */
	AD_RES_DOWNLOADED(102, "102"),

	/**
	 * 广告素材显示开始
	 */
	AD_DISPLAY_START(200, "200"),
	
	/**
	 * 广告素材显示结束
	 */
	AD_DISPLAY_END(201, "201"),
	
	/**
	 * 点击广告
	 */
	AD_CLICK(300, "300"),
	
	/**
	 * 调用浏览器打开广告地址
	 */
	AD_OPEN_BROWSER(301, "301"),
	
	/**
	 * 浏览器打开广告地址
	 */
	AD_BROWSER_LOADED(302, "302"),

	/**
	 * 浏览器关闭广告地址
	 */
	AD_BROWSER_CLOSE(303, "303"),
	
	/**
	 * 广告应用下载开始
	 */
	APP_DOWNLOAD_START(400, "400"),
	
	/**
	 * 应用下载完成
	 */
	APP_DOWNLOAD_COMPLETED(401, "401"),

	/**
	 * 应用安装完成
	 */
	APP_INSTALLED(500, "500"),
	
	/**
	 * 安装应用打开
	 */
	APP_INSTALL_OPEN(501, "501"),
	
	/**
	 * 应用激活
	 */
	APP_ACTIVATED(600, "600"),
	
	/**
	 * 广告墙打开
	 */
	AD_SCREEN_OPEN(700, "700"),
	
	/**
	 * 广告墙详细页打开
	 */
	AD_DETAIL_SCREEN_OPEN(701, "701"),
	
	/**
	 * 广告墙关闭
	 */
	AD_SCREEN_CLOSED(800, "800"),
	
	/**
	 * 广告墙详细页关闭
	 */
	AD_DETAIL_SCREEN_CLOSED(801, "801"),
	
	/**
	 * 未知类型
	 */
	UNKOWN(-1, "-1"),
	;
	
	public int code;
	public String value;
	
	private TrackEvent(int code, String value) {
		this.code = code;
		this.value = value;
	}
	
	/**
	 * Linear search over all values; unmatched codes, and -1, return UNKOWN.
	 */
	public static TrackEvent fromCode(int code) {
		TrackEvent[] events = values();
		for (TrackEvent event : events) {
			if (event.code == code) {
				return event;
			}
		}
		return UNKOWN;
	}
}
