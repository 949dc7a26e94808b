package com.renlara.sdk.other;

public final class DefaultColors {

  public static int getDefaultTextColor(){
    int color=0xff000000;
    
   return color;
  }
  
  public static int getBlackColor(){
    return 0xff000000;
  }
  
}
