/*
 * Both getters return the same black constant from PopupConstants.
 */
package com.renlara.sdk.other;

public final class DefaultColors {

  public static int getDefaultTextColor(){
    return PopupConstants.COLOR_BLACK;
  }
  
  public static int getBlackColor(){
    return PopupConstants.COLOR_BLACK;
  }
  
}
