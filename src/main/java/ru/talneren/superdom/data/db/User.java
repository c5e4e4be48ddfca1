package ru.talneren.superdom.data.db;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Objects;

import ru.talneren.superdom.core.MyApplication;
import ru.talneren.superdom.core.http.SimpleRequest;
import ru.talneren.superdom.data.api.API;

/**
 * The current user. Its values live in the app's preferences and are read there on every call, so
 * they survive a restart and the request interceptor sees each change. The login and place screens
 * write token, currentPlace and currentBuilding.
 */
public class User {

	/**
	 * The keys of the customer's fields, the same in the server's answer and in the preferences.
	 */
	private static final String[] CUSTOMER_FIELDS = {"id", "phone", "firstName", "lastName", "email", "birthDate", "image"};

	private final SharedPreferences prefs = MyApplication.getContext().getSharedPreferences("LocalPrefs", Context.MODE_PRIVATE);

	private OnPhotoDataUpdated onPhotoDataUpdated;

	/**
	 * The header values below are never null: OkHttp rejects a null header.
	 */
	public String getToken() {
		return prefs.getString("token", "");
	}

	public String getCurrentPlace() {
		return prefs.getString("currentPlace", "");
	}

	public String getCurrentBuilding() {
		return prefs.getString("currentBuilding", "");
	}

	public String getId() {
		return prefs.getString("id", null);
	}

	public String getPhone() {
		return prefs.getString("phone", null);
	}

	public String getFirstName() {
		return prefs.getString("firstName", null);
	}

	public String getLastName() {
		return prefs.getString("lastName", null);
	}

	public String getEmail() {
		return prefs.getString("email", null);
	}

	public String getBirthDate() {
		return prefs.getString("birthDate", null);
	}

	public String getAvatar() {
		return prefs.getString("image", null);
	}

	public void setAvatar(String avatar) {
		prefs.edit().putString("image", avatar).apply();
	}

	public void setAuthorized(boolean authorized) {
		prefs.edit().putBoolean("authorized", authorized).apply();
	}

	public void clearUser() {
		SharedPreferences.Editor editor = prefs.edit();
		for (String key : CUSTOMER_FIELDS) {
			editor.remove(key);
		}
		editor.remove("token").remove("currentPlace").remove("currentBuilding").remove("authorized").apply();
	}

	public void setOnPhotoDataUpdated(OnPhotoDataUpdated onPhotoDataUpdated) {
		this.onPhotoDataUpdated = onPhotoDataUpdated;
	}

	/**
	 * Fetches the current customer and keeps its fields. onError runs when no answer came, the
	 * status is outside 2xx or the body holds no data object. After onSuccess the photo listener
	 * learns whether the avatar changed.
	 */
	public void updateUserInfo(Runnable onSuccess, Runnable onError) {
		SimpleRequest request = new SimpleRequest();
		request.load(API.getBaseUrl() + "currentcustomer?placeId=" + getCurrentPlace() + "&buildingId=" + getCurrentBuilding());
		request.execute();
		request.setOnPostExecute(response -> {
			if (response == null || response.getHeaders().code() < 200 || response.getHeaders().code() >= 300) {
				onError.run();
				return;
			}
			try {
				JSONObject data = new JSONObject(response.getResult()).getJSONObject("data");
				String avatar = getAvatar();
				SharedPreferences.Editor editor = prefs.edit();
				for (String key : CUSTOMER_FIELDS) {
					editor.putString(key, data.isNull(key) ? null : data.getString(key));
				}
				editor.apply();
				onSuccess.run();
				if (onPhotoDataUpdated != null) {
					onPhotoDataUpdated.onPhotoDataUpdated(!Objects.equals(avatar, getAvatar()));
				}
			} catch (JSONException e) {
				onError.run();
			}
		});
	}

	public interface OnPhotoDataUpdated {
		void onPhotoDataUpdated(boolean updated);
	}
}
