/*
 * Base class for API calls. Its Gson-annotated fields carry the app key, platform code, app
 * version and UI language, and subclasses supply the URL, HTTP method, response class and body.
 * buildUri turns every serialized field, including subclass fields, into a query parameter on the
 * server's API path.
 */
package com.dravedex.guias.alpelupe.api.dto;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.dravedex.guias.alpelupe.util.AppUtils;
import com.dravedex.guias.murciaenfamilia.R;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiRequest {

	@SerializedName("keyapp")
	public String keyApp = "YOUR_APP_KEY";

	@SerializedName("os")
	public String platform = "2";

	@SerializedName("ver")
	public String version = AppUtils.getVersionName();

	@SerializedName("ln")
	public String language = getDefaultLanguage();


	private String getDefaultLanguage() {
		return AppUtils.getAppContext().getString(R.string.language);
	}

	/**
	 * The server's address. The JVM system property "guide.server" points the app at another one.
	 */
	public static String getServer() {
		return System.getProperty("guide.server", "https://admin.guides.example");
	}

	public abstract String getUrl();

	public abstract int getHttpMethod();

	public abstract Class getResponseClass();

	public abstract JSONObject getBody();


	public Uri.Builder buildUri(String method) {
		// path() replaces any path in the server address with the API prefix plus the method name.
		Uri.Builder uriBuilder = Uri.parse(getServer()).buildUpon();
		uriBuilder.path("/admin/admin/api/" + method);
		try {
			// Every serialized field of the request becomes a query parameter
			String json = new Gson().toJson(this);
			JSONObject jsonObject = new JSONObject(json);
			Iterator<String> keys = jsonObject.keys();
			while (keys.hasNext()) {
				String name = keys.next();
				// Non-string values are added in their text form, so nested objects appear as JSON
				// text.
				String value = jsonObject.get(name).toString();
				uriBuilder.appendQueryParameter(name, value);
			}
		} catch (JSONException e) {
			// If the JSON round-trip fails, only the parameters appended below remain.
			e.printStackTrace();
		}
		uriBuilder.appendQueryParameter("keyapp", keyApp);
		uriBuilder.appendQueryParameter("os", "2");
		uriBuilder.appendQueryParameter("ver", version);
		uriBuilder.appendQueryParameter("ln", language);
		return uriBuilder;
	}

}
