/*
 * Holds the profile screen's server calls and the current user's display data, and reports each
 * asynchronous outcome through one listener per operation. Each request method builds a
 * SimpleRequest, starts it and attaches a completion callback that parses the response with
 * org.json and picks the success or error method of the matching listener. All methods share the
 * User taken from MyApplication when the model is created, so avatar changes and logout write
 * straight into that object and the getters read from it. Listener fields are optional and are
 * read when a callback runs, not when its call starts.
 */
package ru.talneren.superdom.presentation.model;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.talneren.superdom.R;
import ru.talneren.superdom.core.MyApplication;
import ru.talneren.superdom.core.http.SimpleRequest;
import ru.talneren.superdom.data.api.API;
import ru.talneren.superdom.data.db.User;

public class ProfileModel {

    private OnLogoutCompleteListener onLogoutCompleteListener;
    private OnAvatarDeleteCompleteListener onAvatarDeleteCompleteListener;
    private OnSendFileCompleteListener onSendFileCompleteListener;
    private OnCheckPubliczoneCompleteListener onCheckPubliczoneCompleteListener;

    /**
     * Looked up once per model instance; every later call reuses this same object instead of
     * fetching the user again.
     */
    private User user = MyApplication.getInstance().getUser();

    public ProfileModel() {
    }

    private OnUpdateUserInfoListener onUpdateUserInfoListener;

    public void setOnUpdateUserInfoListener(OnUpdateUserInfoListener onUpdateUserInfoListener) {
        this.onUpdateUserInfoListener = onUpdateUserInfoListener;
    }

    /**
     * Hands the refresh to the user object and turns its success and failure callbacks into
     * onUpdate and onError; the photo-data callback is registered on the same user afterwards and
     * forwards its flag unchanged.
     */
    public void updateUserInfo() {
        this.user.updateUserInfo(() -> {
            if (onUpdateUserInfoListener != null) {
                onUpdateUserInfoListener.onUpdate();
            }
        }, () -> {
            if (onUpdateUserInfoListener != null) {
                onUpdateUserInfoListener.onError();
            }
        });
        this.user.setOnPhotoDataUpdated((updated) -> {
            if (onUpdateUserInfoListener != null) {
                onUpdateUserInfoListener.onPhotoDataUpdated(updated);
            }
        });
    }

    /**
     * Any response whose body parses as a JSON object counts as complete, because the HTTP status
     * is not checked here, unlike the avatar and logout calls; a missing response or a body that
     * is not a JSON object ends in onError.
     */
    public void checkPubliczone() {
        SimpleRequest request = new SimpleRequest();
        request.load(API.getBaseUrl()+"publiczone");
        request.execute();
        request.setOnPostExecute(response -> {
            if(response != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response.getResult());
                    if(onCheckPubliczoneCompleteListener != null) {
                        onCheckPubliczoneCompleteListener.onComplete(jsonObject);
                    }
                } catch (JSONException e) {
                    if(onCheckPubliczoneCompleteListener != null) {
                        onCheckPubliczoneCompleteListener.onError();
                    }
                    e.printStackTrace();
                }
            } else if(onCheckPubliczoneCompleteListener != null) {
                onCheckPubliczoneCompleteListener.onError();
            }
        });
    }

    public void setOnCheckPubliczoneCompleteListener(OnCheckPubliczoneCompleteListener onCheckPubliczoneCompleteListener) {
        this.onCheckPubliczoneCompleteListener = onCheckPubliczoneCompleteListener;
    }

    /**
     * Sends the avatar URL to the current customer record with a PUT scoped by the user's current
     * place and building, and a null url is the delete case; the listener receives one of two
     * wordings so the view can say whether the avatar was deleted or updated.
     */
    public void setupAvatar(String url) {
        JSONObject params = new JSONObject();
        try {
            params.put("image", url);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // error_res holds the wording for failure and d_res the wording for success; both are
        // assigned once, so the callback lambda below can capture them.
        String error_res;
        String d_res;
        if (url == null) {
            error_res = "удалить";
            d_res = "удалена";
        } else {
            error_res = "обновить";
            d_res = "обновлена";
        }
        SimpleRequest request = new SimpleRequest();
        request.load("PUT", API.getBaseUrl()+"currentcustomer?placeId="+user.getCurrentPlace()+"&buildingId="+user.getCurrentBuilding());
        request.setStringBody(params.toString());
        request.execute();
        request.setOnPostExecute(response -> {
            // Success needs a 2xx status plus a data object with an image field; the image stored
            // on the user is the value the server returns, not the url argument, and a missing
            // field falls into the JSONException branch.
            if(response != null && (response.getHeaders().code() >= 200 && response.getHeaders().code() < 300)) {
                try {
                    JSONObject jsonObject = new JSONObject(response.getResult()).getJSONObject("data");
                    // сохраняем новую аватарку
                    user.setAvatar(jsonObject.getString("image"));
                    if(onAvatarDeleteCompleteListener != null) {
                        onAvatarDeleteCompleteListener.onSuccess(d_res);
                    }
                } catch (JSONException e) {
                    if(onAvatarDeleteCompleteListener != null) {
                        onAvatarDeleteCompleteListener.onError(error_res);
                    }
                    e.printStackTrace();
                }
            } else if(onAvatarDeleteCompleteListener != null) {
                onAvatarDeleteCompleteListener.onError(error_res);
            }
        });
    }

    public void setOnAvatarDeleteCompleteListener(OnAvatarDeleteCompleteListener onAvatarDeleteCompleteListener) {
        this.onAvatarDeleteCompleteListener = onAvatarDeleteCompleteListener;
    }

    /**
     * Uploads the file as a multipart POST to a fixed upload host, not the API base URL, and
     * passes the stored name on success.
     */
    public void sendFileToServer(File file) {
        // отправляем на сервер
        SimpleRequest request = new SimpleRequest();
        request.load("POST", "https://uploads.app.example");
        request.setMultipartFile(file);
        request.execute();
        request.setOnPostExecute(response -> {
            if(response != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response.getResult());
                    // Example: {"status":"OK","items":[{"success":"true","name":"a.jpg"}]} gives
                    // onSuccess("a.jpg"); any other status, a success other than "true", an empty
                    // items array (getJSONObject(0) throws) or a missing response all end in
                    // onError().
                    if(jsonObject.getString("status").equals("OK")) {
                        JSONObject img = jsonObject.getJSONArray("items").getJSONObject(0);
                        if(img.getString("success").equals("true")) {
                            if(onSendFileCompleteListener != null) {
                                onSendFileCompleteListener.onSuccess(img.getString("name"));
                            }
                        } else if(onSendFileCompleteListener != null) {
                            onSendFileCompleteListener.onError();
                        }
                    } else if(onSendFileCompleteListener != null) {
                        onSendFileCompleteListener.onError();
                    }
                } catch (JSONException e) {
                    if(onSendFileCompleteListener != null) {
                        onSendFileCompleteListener.onError();
                    }
                    e.printStackTrace();
                }
            } else if(onSendFileCompleteListener != null) {
                onSendFileCompleteListener.onError();
            }
        });
    }

    public void setOnSendFileCompleteListener(OnSendFileCompleteListener onSendFileCompleteListener) {
        this.onSendFileCompleteListener = onSendFileCompleteListener;
    }

    /**
     * Ends the server session with DELETE on auth; only a 2xx response clears the local user
     * before onSuccess, so a failed logout leaves the user data in place.
     */
    public void sendLogOut() {
        SimpleRequest request = new SimpleRequest();
        request.load("DELETE", API.getBaseUrl()+"auth");
        request.execute();
        request.setOnPostExecute(response -> {
            if(response != null && (response.getHeaders().code() >= 200 && response.getHeaders().code() < 300)) {
                user.clearUser();
                if(onLogoutCompleteListener != null) {
                    onLogoutCompleteListener.onSuccess();
                }
            } else {
                // A non-2xx body is expected to carry userTitle and userMessages, which go to the
                // two-argument onError; if either is missing or the body is not JSON, the
                // one-argument onError gets the connection error string, as it does when there is
                // no response at all.
                if(response != null) {
                    try {
                        if(onLogoutCompleteListener != null) {
                            onLogoutCompleteListener.onError(new JSONObject(response.getResult()).getString("userTitle"), new JSONObject(response.getResult()).getJSONArray("userMessages"));
                        }
                    } catch (JSONException e) {
                        if(onLogoutCompleteListener != null) {
                            onLogoutCompleteListener.onError(MyApplication.getContext().getResources().getString(R.string.connection_error));
                        }
                        e.printStackTrace();
                    }
                } else if(onLogoutCompleteListener != null) {
                    onLogoutCompleteListener.onError(MyApplication.getContext().getResources().getString(R.string.connection_error));
                }
            }
        });
    }

    public void setOnLogoutCompleteListener(OnLogoutCompleteListener onLogoutCompleteListener) {
        this.onLogoutCompleteListener = onLogoutCompleteListener;
    }

    /**
     * Joins first and last name with one space; by Java string concatenation a null part shows up
     * as the text "null".
     */
    public String getUserName() {
        return user.getFirstName() + " " + user.getLastName();
    }
    public String getUserPhone() {
        return user.getPhone();
    }
    public String getUserEmail() {
        return user.getEmail();
    }
    public String getUserBirthDate() {
        return user.getBirthDate();
    }
    public String getUserAvatar() {
        return user.getAvatar();
    }

    /**
     * Serves both deleting and replacing the avatar; the message is the wording chosen in
     * setupAvatar.
     */
    public interface OnAvatarDeleteCompleteListener {
        void onSuccess(String message);
        void onError(String message);
    }

    public interface OnSendFileCompleteListener {
        void onSuccess(String body);
        void onError();
    }

    /**
     * The single-string onError covers connection and parse failures; the title-plus-array form
     * carries the server's own explanation.
     */
    public interface OnLogoutCompleteListener {
        void onSuccess();
        void onError(String err);
        void onError(String title, JSONArray msgs);
    }

    public interface OnCheckPubliczoneCompleteListener {
        void onComplete(JSONObject object);
        void onError();
    }

    public interface OnUpdateUserInfoListener {
        void onUpdate();

        /**
         * Receives the flag reported by the User's photo-data callback.
         */
        void onPhotoDataUpdated(boolean updated);

        void onError();
    }
}
