/*
 * Event kinds the SDK reports, each pairing a numeric code with the same digits as a string. Each
 * Chinese doc comment describes the constant that follows it, not the one it trails.
 */
package com.renlara.sdk.other;

public enum EventType {
	APP_LAUNCH_DURATION("1", 1), /** 广告获取 **/
	AD_FETCHED("100", 100), /** 开始请求广告 **/
	AD_REQUEST_START("101", 101), /** 广告素材缓存完毕 **/
	AD_RES_DOWNLOADED("102", 102), /** 开始展示 **/
	AD_DISPLAY_START("200", 200), /** 展示结束 **/
	AD_DISPLAY_END("201", 201), /** 广告点击 **/
	AD_CLICK("300", 300), /** 打开浏览器 **/
	AD_OPEN_BROWSER(
			"301",
			301),
	/** 浏览器加载完成 **/
	AD_BROWSER_LOADED(
			"302",
			302),
	/** 浏览器关闭 **/
	AD_BROWSER_CLOSE(
			"303",
			303),
	/** App下载开始 **/
	APP_DOWNLOAD_START(
			"400",
			400),
	/** App下载完成 **/
	APP_DOWNLOAD_COMPLETED(
			"401",
			401),
	/** App安装完毕 **/
	APP_INSTALLED(
			"500",
			500),
	/** 安装后并打开App **/
	APP_INSTALL_OPEN(
			"501",
			501),
	/** App被激活 **/
	APP_ACTIVATED(
			"600",
			600),
	/** 开屏打开 **/
	AD_SCREEN_OPEN(
			"700",
			700),
	/** 开屏列表广告被点击 **/
	AD_DETAIL_SCREEN_OPEN(
			"701",
			701),
	/** 开屏关闭 **/
	AD_SCREEN_CLOSED(
			"800",
			800),
	/** 开屏列表广告关闭 **/
	AD_DETAIL_SCREEN_CLOSED(
			"801",
			801),
	/** 未知事件 **/
	UNKOWN("-1", -1);

	public int code;
	public String value;

	/**
	 * The arguments come value first, then code, so ("100", 100) gives value "100" and code 100.
	 */
	private EventType(String value, int code) {
		this.code = code;
		this.value = value;
	}

	/**
	 * Scans values() in declaration order. A code with no match, such as 999, returns UNKOWN
	 * rather than null, so callers always get a constant.
	 */
	public static EventType fromCode(int code) {
		for (EventType t : EventType.values()) {  
            if (t.code == code) {  
                return t;  
            }  
        }  
		return UNKOWN;
	}

}
