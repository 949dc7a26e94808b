package com.renlara.sdk.other;

import java.util.List;

public class AppListRequest extends BaseDeviceInfo {

    @JsonField(value = "list")
    public List<InstalledApp> apps;
}
