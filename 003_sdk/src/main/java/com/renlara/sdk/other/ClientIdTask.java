/*
 * Builds a packet from 101 and 0 carrying a newly populated InitResponse. ApiClient also uses the
 * static builder when it refreshes the client id, so both paths send the same packet.
 */
package com.renlara.sdk.other;

import com.renlara.sdk.offerwalllibrary.entity.InitResponse;

public class ClientIdTask extends ApiTask<InitResponse>  {

	@Override
	RequestPacket createRequest() {
		return buildClientIdRequest() ;
	}

	 static RequestPacket buildClientIdRequest() {
		RequestPacket request = new RequestPacket((short) 101, (byte) 0);
		InitResponse apiData = new InitResponse();
		apiData.populate() ;
		
		request.setData(apiData);
		return request;
	}
	
	
}
