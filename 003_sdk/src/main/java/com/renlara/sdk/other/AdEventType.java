/*
 * Lists the event types, each with its numeric code and the same number as a string.
 */
package com.renlara.sdk.other;

public enum  AdEventType {
	APP_LAUNCH_DURATION(1, "1"),  
    AD_FETCHED(100, "100"),  
    AD_REQUEST_START(101, "101"),  
    AD_RES_DOWNLOADED(102, "102"), 
    
    AD_DISPLAY_START(200, "200"),  
    AD_DISPLAY_END(201, "201"),
    
    AD_CLICK(300, "300"),  
    AD_OPEN_BROWSER(301, "301"),
    AD_BROWSER_LOADED(302, "302"),
    AD_BROWSER_CLOSE(303, "303"),
    
    APP_DOWNLOAD_START(400, "400"),
    APP_DOWNLOAD_COMPLETED(401, "401"),
    
    APP_INSTALLED(500, "500"),  
    APP_INSTALL_OPEN(501, "501"),  
    
    APP_ACTIVATED(600, "600"),   
    
    AD_SCREEN_OPEN(700, "700"),  
    AD_DETAIL_SCREEN_OPEN(701, "701"),
    
    AD_SCREEN_CLOSED(800, "800"),  
    AD_DETAIL_SCREEN_CLOSED(801, "801"),

    UNKOWN(-1, "-1");

    public int code;
	public String value;

    AdEventType(int code, String value) {
        this.code = code;
        this.value = value;
    }

    /**
     * Searches all constants in order; a code with no match, such as 999, returns UNKOWN, so the
     * result is never null.
     */
    public static AdEventType fromCode(int code) {
        for (AdEventType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return UNKOWN;
    }
}
