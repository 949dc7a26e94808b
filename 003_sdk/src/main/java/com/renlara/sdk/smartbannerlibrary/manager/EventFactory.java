/*
 * Builds the AdEvent for each reported action. Every app event carries the ad's token and uses its
 * billing mode as the validation mode. Completion, install and activation events add the package
 * name, and the install event also adds the app id.
 */
package com.renlara.sdk.smartbannerlibrary.manager;

import com.renlara.sdk.other.AdEvent;
import com.renlara.sdk.other.AdEventType;
import com.renlara.sdk.other.AdItem;

public class EventFactory {

    
    static AdEvent activatedEvent(AdItem app) {
        // adBillingMode is unboxed with intValue, so an AdItem whose billing mode is null throws
        // NullPointerException here and in the other app-based builders.
        AdEvent event = new AdEvent(AdEventType.APP_ACTIVATED.code, app.adToken);
        event.setValidationMode(app.adBillingMode.intValue());
        event.putExtra("app_package_name", app.appPackageName);
        return event;
    }
    
    static AdEvent installedEvent(AdItem app) {
        AdEvent event = new AdEvent(AdEventType.APP_INSTALLED.code, app.adToken);
        event.setValidationMode(app.adBillingMode.intValue());
        event.putExtra("app_id", app.appId);
        event.putExtra("app_package_name", app.appPackageName);
        return event;
    }
    
    static AdEvent downloadStartEvent(AdItem app) {
        AdEvent event = new AdEvent(AdEventType.APP_DOWNLOAD_START.code, app.adToken);
        event.setValidationMode(app.adBillingMode.intValue());
        return event;
    }
    
    static AdEvent downloadCompletedEvent(AdItem app) {
        AdEvent event = new AdEvent(AdEventType.APP_DOWNLOAD_COMPLETED.code, app.adToken);
        event.setValidationMode(app.adBillingMode.intValue());
        event.putExtra("app_package_name", app.appPackageName);
        return event;
    }
    
    static AdEvent installOpenEvent(AdItem app) {
        AdEvent event = new AdEvent(AdEventType.APP_INSTALL_OPEN.code, app.adToken);
        event.setValidationMode(app.adBillingMode.intValue());
        return event;
    }
    
    /**
     * Not tied to an ad, so it has no token and validation mode 0. Negative durations are clamped,
     * e.g. -300 becomes 0 while 4200 stays 4200.
     */
    static AdEvent launchDurationEvent(int duration) {
        AdEvent event = new AdEvent(AdEventType.APP_LAUNCH_DURATION.code);
        event.setValidationMode(0);
        event.putExtra("duration", duration <= 0 ? 0 : duration);
        return event;
    }
    
    public static AdEvent adDisplayStartEvent(AdItem app) {
        AdEvent event = new AdEvent(AdEventType.AD_DISPLAY_START.code, app.adToken);
        event.setValidationMode(app.adBillingMode.intValue());
        return event;
    }
    
    /**
     * Display duration is clamped the same way but kept as a long, e.g. -1 gives 0L.
     */
    public static AdEvent adDisplayEndEvent(AdItem app, long duration) {
        AdEvent event = new AdEvent(AdEventType.AD_DISPLAY_END.code, app.adToken);
        event.setValidationMode(app.adBillingMode.intValue());
        event.putExtra("duration", duration <= 0 ? 0L : duration);
        return event;
    }
    
    public static AdEvent adClickEvent(AdItem app) {
        AdEvent event = new AdEvent(AdEventType.AD_CLICK.code, app.adToken);
        event.setValidationMode(app.adBillingMode.intValue());
        return event;
    }
}
