/*
 * Download failure kinds, each pairing a numeric code with a message string.
 */
package com.renlara.sdk.other;

public enum DownloadError {
	/**
	 * 网络未打开
	 */
	NETWORK_DISCONNECTED(6, "网络还未打开哦。"),
	
	/**
	 * 存储空间已满
	 */
	NOT_ENOUGH_SPACE(4, "存储空间不足。"),
	
	/**
	 * 请求服务时发生错误
	 */
	ERROR_SERVICE(1, "哎呀，网络不给力。"),
	
	/**
	 * 文件大小未知
	 */
	UNKNOWN_TOTAL_SIZE(2, "下载文件异常。"),
	
	/**
	 * 文件块不可读
	 */
	UNREADABLE_FILE_BLOCK(5, "下载文件异常，不完整。"),
	
	/**
	 * 未知错误
	 */
	UNKOWN(-1, "未知异常。"),
	;
	
	public int code;
	public String message;
	
	private DownloadError(int code, String message) {
		this.code = code;
		this.message = message;
	}
	
	/**
	 * Linear search over all values; codes matching no constant, and -1 itself, give UNKOWN.
	 */
	public static DownloadError fromCode(int code) {
		DownloadError[] errors = values();
		for (DownloadError error : errors) {
			if (error.code == code) {
				return error;
			}
		}
		return UNKOWN;
	}
}
