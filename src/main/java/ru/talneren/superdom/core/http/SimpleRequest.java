package ru.talneren.superdom.core.http;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import ru.talneren.superdom.core.MyApplication;

/**
 * One HTTP request sent through the graph's OkHttpClient, so it carries the app's headers. The
 * answer reaches the listener on the main thread, after the call to execute() has returned, so the
 * listener may be set after execute(). A request that got no answer hands on null.
 */
public class SimpleRequest {

	private String method = "GET";
	private String url;
	private RequestBody body;
	private OnPostExecute onPostExecute;

	public void load(String url) {
		this.url = url;
	}

	public void load(String method, String url) {
		this.method = method;
		this.url = url;
	}

	public void setStringBody(String json) {
		body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
	}

	public void setMultipartFile(File file) {
		body = new MultipartBody.Builder()
			.setType(MultipartBody.FORM)
			.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file))
			.build();
	}

	public void setOnPostExecute(OnPostExecute onPostExecute) {
		this.onPostExecute = onPostExecute;
	}

	public void execute() {
		Request request = new Request.Builder().url(url).method(method, body).build();
		MyApplication.getAppComponent().okHttpClient().newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				post(null);
			}

			@Override
			public void onResponse(Call call, okhttp3.Response response) throws IOException {
				post(new Response(response.body().string(), response));
			}
		});
	}

	private void post(Response response) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (onPostExecute != null) {
				onPostExecute.onPostExecute(response);
			}
		});
	}

	public interface OnPostExecute {
		void onPostExecute(Response response);
	}

	public static class Response {

		private final String result;
		private final okhttp3.Response headers;

		Response(String result, okhttp3.Response headers) {
			this.result = result;
			this.headers = headers;
		}

		/**
		 * The body text.
		 */
		public String getResult() {
			return result;
		}

		/**
		 * The answer's status line and headers; code() is the HTTP status.
		 */
		public okhttp3.Response getHeaders() {
			return headers;
		}
	}
}
