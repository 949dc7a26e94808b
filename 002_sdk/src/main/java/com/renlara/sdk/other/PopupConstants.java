/*
 * Shared constants for the popup: a delay, broadcast action strings, button and margin sizes, and
 * colours.
 */
package com.renlara.sdk.other;

public final class PopupConstants {
  
  static final int FADE_DELAY=1000;
  
  // 弹出屏幕关闭事件
  static final String ACTION_CUSTOM_CLOSE="com.renlara.popup.action.close";
  
  // 定时任务标识
  static final String ACTION_TIME_TASK="com.renlara.popup.task";

  // 关闭按钮尺寸
  static final int BUTTON_CLOSE_SIZE=24;
  
  // 外边距
  static final int MAGIN_SIZE=10;

  // 黑色
  static final int COLOR_BLACK=0xff000000;

  // 白色
  static final int COLOR_WHITE=0xffffffff;

  // 提示文字颜色
  static final int COLOR_COMMERICAL_FONT=0xffff7400;
}
