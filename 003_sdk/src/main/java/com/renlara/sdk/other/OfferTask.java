package com.renlara.sdk.other;

/**
 * Asks for the offer wall's offers: an ad request (102) with the offer wall's ad type 3; the
 * answer is the offer wall's data source.
 */
public class OfferTask extends ApiTask<AdRequest> {

	@Override
	RequestPacket createRequest() {
		AdRequest body = new AdRequest();
		body.adType = 3;
		body.offset = 0;
		body.count = 20;
		body.updateNetworkState(ConfigManager.getInstance().getContext());

		RequestPacket request = new RequestPacket((short) 102, (byte) 1);
		request.setBody(body);
		return request;
	}
}
