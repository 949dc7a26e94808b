package com.renlara.sdk.other;

import com.renlara.sdk.offerwalllibrary.entity.DeviceAppsRequest;

public class ProfileTask extends ApiTask<DeviceAppsRequest>  {

	private DeviceAppsRequest item;
	@Override
	ApiRequest createRequest() {
		ApiRequest request = new ApiRequest((short) 104, (byte) 1) ;
		// With no item set, the request goes out with no data attached.
		if (item!=null) {
			request.setData(item) ;
		}
		return request;
	}
	
}
