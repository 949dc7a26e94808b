package com.renlara.sdk.other;

import java.util.List;

public final class RequestFilter {

    public RequestFilter() {
    }

    @JsonField(value = "effective")
    public List<String> effectiveList;

    @JsonField(value = "ineffective")
    public List<String> ineffectiveList;

}
