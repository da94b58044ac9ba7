/*
 * GET request that sends a scanned QR code. buildUri adds the qr field as a query parameter on the
 * qr endpoint, and the reply is parsed as a DetailResponse.
 */
package com.dravedex.guias.alpelupe.api.dto;

import com.android.volley.Request;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class QrRequest extends DeviceInfo {

	@SerializedName("qr")
	public String qrCode;

	public QrRequest(String qrCode) {
		this.qrCode = qrCode;
	}

	@Override
	public String getUrl() {
		return buildUri("qr").build().toString();
	}

	@Override
	public int getHttpMethod() {
		return Request.Method.GET;
	}

	@Override
	public Class getResponseClass() {
		return DetailResponse.class;
	}

	@Override
	public JSONObject getBody() {
		return null;
	}


}
