package com.renlara.sdk.other;

public class InstalledApp {

    @JsonField(value = "package_name")
    public String packageName;

    @JsonField(value = "app_name")
    public String appName;

    @JsonField(value = "version")
    public String version;

    @JsonField(value = "version_code")
    public Integer versionCode;

    @JsonField(value = "is_system_app")
    public Integer isSystemApp;

    @JsonField(value = "has_sdk")
    public Integer hasSdk;

    public String renlaraId;

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof InstalledApp) {
            InstalledApp other = (InstalledApp) o;
            if (packageName != null && version != null) {
                return packageName.equals(other.packageName) && version.equals(other.version);
            }
        }
        return false;
    }
}
