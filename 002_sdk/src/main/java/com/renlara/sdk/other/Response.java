/*
 * Reads a server reply: a result code, then a body of the declared length. The body is decrypted
 * only for a successful encrypted request.
 */
package com.renlara.sdk.other;

import java.io.DataInputStream;
import java.io.IOException;

/** 服务器应答：结果码(int) + 包体长度(int) + JSON 包体（请求加密时成功应答的包体也加密） */
public class Response {
	private ResultCode resultCode;
	private String body;

	public static Response parse(RequestPacket request, DataInputStream in) throws IOException {
		Response response = new Response();
		response.resultCode = ResultCode.fromCode(in.readInt());
		// Allocates the declared body length; readFully throws EOFException if the stream ends
		// early.
		byte[] data = new byte[in.readInt()];
		in.readFully(data);
		// Decryption happens only when the request was encrypted, the result is SUCCESS and the
		// body is non-empty. A failed decryption returns DATA_DECRYPT_FAILURE with a null body.
		if (request.encryptMode == 1 && response.resultCode == ResultCode.SUCCESS
				&& data.length > 0) {
			try {
				data = TripleDesCipher.decrypt(data);
			} catch (Exception e) {
				return fromResultCode(ResultCode.DATA_DECRYPT_FAILURE);
			}
		}
		response.body = new String(data, "UTF-8");
		return response;
	}

	/** HTTP 出错时的应答：能读出结果码就用它，否则视为服务器错误 */
	public static Response parseError(RequestPacket request, DataInputStream in) {
		try {
			return parse(request, in);
		} catch (IOException e) {
			// An unreadable error stream becomes SERVER_ERROR.
			return fromResultCode(ResultCode.SERVER_ERROR);
		}
	}

	/**
	 * Responses built from a code alone carry a null body.
	 */
	public static Response fromResultCode(ResultCode resultCode) {
		Response response = new Response();
		response.resultCode = resultCode;
		return response;
	}

	public static Response fromResult(ResultCode resultCode) {
		return fromResultCode(resultCode);
	}

	public ResultCode getResultCode() {
		return resultCode;
	}

	public String getBody() {
		return body;
	}

	public String getData() {
		return body;
	}
}
