/*
 * Gson-bound entry from a response's errors list, holding an error code, a message and a reason.
 */
package com.dravedex.guias.alpelupe.api.dto;

import com.google.gson.annotations.SerializedName;

public class ApiError {

	@SerializedName("error")
	public String error;

	@SerializedName("msg")
	public String message;

	@SerializedName("reason")
	public String reason;

}
