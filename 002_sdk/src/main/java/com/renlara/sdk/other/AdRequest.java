package com.renlara.sdk.other;

import java.util.List;

public class AdRequest extends BaseDeviceInfo {

    @JsonField(value = "ad_type")
    public Integer adType;

    @JsonField(value = "offset")
    public Integer offset;

    @JsonField(value = "count")
    public Integer count;

    @JsonField(value = "ad_requested_list")
    public RequestFilter adRequestedList;

    @JsonField(value = "list")
    public List<AdItem> ads;
}
