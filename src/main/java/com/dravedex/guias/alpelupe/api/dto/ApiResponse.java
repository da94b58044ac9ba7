/*
 * Base class for server replies. Gson fills the status flag and the errors list, and the static
 * helpers interpret a response that may be null.
 */
package com.dravedex.guias.alpelupe.api.dto;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.dravedex.guias.alpelupe.model.MyApplication;
import com.dravedex.guias.murciaenfamilia.R;

import java.util.ArrayList;
import java.util.List;

public class ApiResponse {

	@SerializedName("status")
	public boolean success;

	@SerializedName("errors")
	public List<ApiError> errors = new ArrayList<>();

	/**
	 * Returns null when the response or its errors list is null. Otherwise it returns the first
	 * non-empty message, falling back to the connection_error string, even when the list is empty.
	 */
	public static String getErrorMessage(ApiResponse response) {
		String errorMessage = null;
		if (response != null && response.errors != null) {
			for (ApiError error : response.errors) {
				if (!TextUtils.isEmpty(error.message)) {
					errorMessage = error.message;
					break;
				}
			}
			if (TextUtils.isEmpty(errorMessage)) {
				errorMessage = MyApplication.context.getString(R.string.connection_error);
			}
		}
		return errorMessage;
	}

	public static boolean isSuccess(ApiResponse response) {
		return response != null && response.success;
	}
}
