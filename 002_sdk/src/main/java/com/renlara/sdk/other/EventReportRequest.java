package com.renlara.sdk.other;

import java.util.List;

public class EventReportRequest extends BaseDeviceInfo {

    public int count;

    @JsonField(value = "list")
    public List<AdEvent> events;

}
