/*
 * Lists download failure kinds, each pairing a numeric code with a message shown to the user.
 */
package com.renlara.sdk.other;

// 下载错误枚举
public enum DownloadErrorCode{
  NETWORK_DISCONNECTED(6, "网络还未打开哦。"),
  NOT_ENOUGH_SPACE(4, "存储空间不足。"),
  ERROR_SERVICE(1, "哎呀，网络不给力。"),
  UNKNOWN_TOTAL_SIZE(2, "下载文件异常。"), 
  UNREADABLE_FILE_BLOCK(5, "下载文件异常，不完整。"),
  UNKOWN(-1, "未知异常。");
  
  public int code;
  public String message;;
  
  private DownloadErrorCode(int code, String message){
    this.code=code;
    this.message=message;
  }

  /**
   * Scans the values in order; any code not listed falls back to UNKOWN, so for example 3 gives
   * UNKOWN.
   */
  public static DownloadErrorCode fromCode(int code){
    for(DownloadErrorCode ec : DownloadErrorCode.values()){
      if(ec.code==code)
        return ec;
    }
      
    return DownloadErrorCode.UNKOWN;
  }
}
