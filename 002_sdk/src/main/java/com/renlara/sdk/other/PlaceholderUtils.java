/*
 * Names the manifest meta-data key that AppInfoCache reads from each installed package as its ad
 * id.
 */
package com.renlara.sdk.other;

public final class PlaceholderUtils {
	
	/** 读取广告id所用的 Meta-data 键 */
    public final static String META_PLACEHOLDER_NAME_AD_ID = "renlara_id";
  
}
