/*
 * Pairs each ad state with a numeric code and a user-facing message; codes 101 to 103 track
 * preparation and 1001 to 1007 report failures.
 */
package com.renlara.sdk.other;

public enum AdStatus
{
	UNPREPARED(101, "还未准备广告，请先调用准备广告的接口。"),
	PREPARING(102, "广告正在准备中。"),
	PREPARED(103, "广告准备完成。"),
	NETWORK_DISCONNECTED(1001, "无网络连接。"),
	RESPONSE_ERROR(1002, "服务器应答错误。"),
	PARSE_DATA_ERROR(1003, "数据解析错误。"),
	NET_IO_ERROR(1004, "网络通信异常。"),
	NO_AD_DATA(1005, "无广告数据。"),
	AD_SWITCH_CLOSE(1006, "您已在开发者后台关闭广告展示。"),
	UNKOWN(1007, "未知异常。");

	public int code;
	public String message;

	private AdStatus(int code, String message)
	{
		this.code = code;
		this.message = message;
	}
}
