/*
 * Drives ProfileModel against local HTTPS servers and checks its listener calls, the requests it
 * sends and what it leaves in the user's preferences. Each test starts with a signed-in user in
 * place 5 and building 9, and with listeners that turn each callback into a string in events.
 * answers waits on the main looper for a set number of strings and then clears them, so each
 * request is checked on its own. Uploads go to another host through a tunnelling proxy.
 */
package ru.talneren.superdom.presentation.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import ru.talneren.superdom.AppTest;
import ru.talneren.superdom.R;

public class ProfileModelTest extends AppTest {

	private final SharedPreferences prefs = app.getSharedPreferences("LocalPrefs", Context.MODE_PRIVATE);
	private final List<String> events = new ArrayList<>();
	private MockWebServer server;
	private ProfileModel model;

	@Before
	public void startServer() throws Exception {
		server = apiServer();
		// These become the Authorization, placeId and buildingId headers and the query of the
		// currentcustomer requests expected below.
		prefs.edit().putString("token", "Bearer abc").putString("currentPlace", "5").putString("currentBuilding", "9").apply();
		model = new ProfileModel();
		model.setOnUpdateUserInfoListener(new ProfileModel.OnUpdateUserInfoListener() {
			public void onUpdate() { events.add("update"); }
			public void onPhotoDataUpdated(boolean f) { events.add("photo " + f); }
			public void onError() { events.add("error"); }
		});
		model.setOnCheckPubliczoneCompleteListener(new ProfileModel.OnCheckPubliczoneCompleteListener() {
			public void onComplete(JSONObject object) { events.add(object.toString()); }
			public void onError() { events.add("error"); }
		});
		model.setOnAvatarDeleteCompleteListener(new ProfileModel.OnAvatarDeleteCompleteListener() {
			public void onSuccess(String message) { events.add(message); }
			public void onError(String message) { events.add("error " + message); }
		});
		model.setOnSendFileCompleteListener(new ProfileModel.OnSendFileCompleteListener() {
			public void onSuccess(String body) { events.add(body); }
			public void onError() { events.add("error"); }
		});
		model.setOnLogoutCompleteListener(new ProfileModel.OnLogoutCompleteListener() {
			public void onSuccess() { events.add("logged out"); }
			public void onError(String err) { events.add("error " + err); }
			public void onError(String title, JSONArray msgs) { events.add("error " + title + " " + msgs); }
		});
	}

	/**
	 * The proxy properties set by uploadHost are JVM-wide, so they are cleared here rather than
	 * carried into later tests.
	 */
	@After
	public void stopServer() throws Exception {
		server.shutdown();
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
	}

	/**
	 * Waits for the listener calls that one request gives, and hands them on.
	 */
	private List<String> answers(int count) throws Exception {
		// Fails after about ten seconds (500 rounds of 20 ms) if fewer than count strings arrived.
		// Extra strings are returned too, so an assert on the list also catches surplus callbacks.
		awaitMain(() -> events.size() >= count);
		List<String> answers = new ArrayList<>(events);
		events.clear();
		return answers;
	}

	private void answer(int code, String body) {
		server.enqueue(new MockResponse().setResponseCode(code).setBody(body));
	}

	@Test
	public void updateUserInfoFillsTheUserFromTheServer() throws Exception {
		answer(200, "{\"data\":{\"id\":42,\"phone\":\"+79990001122\",\"firstName\":\"Иван\",\"lastName\":\"Петров\","
			+ "\"email\":\"ivan@mail.test\",\"birthDate\":\"1990-01-31\",\"image\":\"https://img.test/a.png\"}}");

		model.updateUserInfo();

		// One answer gives two callbacks, update and then the photo flag. It is true here because
		// the avatar went from unset to a URL.
		assertEquals(Arrays.asList("update", "photo true"), answers(2));
		RecordedRequest request = server.takeRequest();
		assertEquals("GET /currentcustomer?placeId=5&buildingId=9 HTTP/1.1", request.getRequestLine());
		assertEquals("Иван Петров", model.getUserName());
		assertEquals("+79990001122", model.getUserPhone());
		assertEquals("ivan@mail.test", model.getUserEmail());
		assertEquals("1990-01-31", model.getUserBirthDate());
		assertEquals("https://img.test/a.png", model.getUserAvatar());
		assertEquals("42", app.getUser().getId());
	}

	@Test
	public void updateUserInfoFailsWithoutACustomer() throws Exception {
		// Covers three cases: a 500 status, a 2xx body with no data object, and an answer with the
		// same avatar that still updates but reports no photo change.
		answer(500, "{\"data\":{\"id\":42}}");
		model.updateUserInfo();
		assertEquals(Collections.singletonList("error"), answers(1));

		answer(200, "{\"id\":42}");
		model.updateUserInfo();
		assertEquals(Collections.singletonList("error"), answers(1));

		// The same avatar again is no photo change.
		app.getUser().setAvatar("https://img.test/a.png");
		answer(200, "{\"data\":{\"id\":42,\"image\":\"https://img.test/a.png\"}}");
		model.updateUserInfo();
		assertEquals(Arrays.asList("update", "photo false"), answers(2));
	}

	@Test
	public void checkPubliczoneHandsOnTheJsonObject() throws Exception {
		answer(200, "{\"publiczone\":true}");

		model.checkPubliczone();

		assertEquals(Collections.singletonList("{\"publiczone\":true}"), answers(1));
		assertEquals("/publiczone", server.takeRequest().getPath());
	}

	@Test
	public void checkPubliczoneFailsWithoutAJsonObject() throws Exception {
		answer(200, "[true]");
		model.checkPubliczone();
		assertEquals(Collections.singletonList("error"), answers(1));

		// With the server shut down no answer comes at all, and that must also reach onError.
		server.shutdown();
		model.checkPubliczone();
		assertEquals(Collections.singletonList("error"), answers(1));
	}

	@Test
	public void setupAvatarSavesTheServersImage() throws Exception {
		answer(200, "{\"data\":{\"image\":\"https://img.test/b.png\"}}");
		model.setupAvatar("https://img.test/b.png");
		assertEquals(Collections.singletonList("обновлена"), answers(1));
		assertEquals("https://img.test/b.png", model.getUserAvatar());
		RecordedRequest request = server.takeRequest();
		assertEquals("PUT /currentcustomer?placeId=5&buildingId=9 HTTP/1.1", request.getRequestLine());
		// The body is compared byte for byte, so the expected JSON keeps its slashes escaped as
		// \/.
		assertEquals("{\"image\":\"https:\\/\\/img.test\\/b.png\"}", request.getBody().readUtf8());
		assertEquals("Bearer abc", request.getHeader("Authorization"));

		answer(200, "{\"data\":{\"image\":\"\"}}");
		// A null avatar sends an empty object, and the server's empty image is kept as an empty
		// string, not null.
		model.setupAvatar(null);
		assertEquals(Collections.singletonList("удалена"), answers(1));
		assertEquals("", model.getUserAvatar());
		assertEquals("{}", server.takeRequest().getBody().readUtf8());
	}

	@Test
	public void setupAvatarFailsWithoutA2xxAndAnImage() throws Exception {
		// A 403 fails even with an image in the body, and a 2xx whose data lacks image fails too.
		// The error text differs by whether an avatar was given.
		answer(403, "{\"data\":{\"image\":\"https://img.test/b.png\"}}");
		model.setupAvatar("https://img.test/b.png");
		assertEquals(Collections.singletonList("error обновить"), answers(1));

		answer(200, "{\"data\":{}}");
		model.setupAvatar(null);
		assertEquals(Collections.singletonList("error удалить"), answers(1));
	}

	/**
	 * The upload host is reached through the JVM's https proxy, a local server that tunnels.
	 */
	private MockWebServer uploadHost(String... bodies) throws Exception {
		// Every proxy uses the one shared certificate, which also names the upload host, so the
		// TLS handshake inside the tunnel passes.
		MockWebServer proxy = httpsServer(true);
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(proxy.getPort()));
		// The first answer takes the CONNECT and then switches the connection to TLS, so the
		// queued bodies are served inside the tunnel, one per upload.
		proxy.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END));
		for (String body : bodies) {
			proxy.enqueue(new MockResponse().setBody(body));
		}
		return proxy;
	}

	@Test
	public void sendFileToServerHandsOnTheUploadedName() throws Exception {
		MockWebServer proxy = uploadHost("{\"status\":\"OK\",\"items\":[{\"success\":\"true\",\"name\":\"a1b2.png\"}]}");
		File file = File.createTempFile("photo", ".png");
		Files.write(file.toPath(), "picture".getBytes(StandardCharsets.UTF_8));

		model.sendFileToServer(file);

		assertEquals(Collections.singletonList("a1b2.png"), answers(1));
		// The proxy records first the CONNECT to port 443 of the upload host, then the upload as a
		// plain POST to /.
		assertEquals("CONNECT uploads.app.example:443 HTTP/1.1", proxy.takeRequest().getRequestLine());
		RecordedRequest upload = proxy.takeRequest();
		proxy.shutdown();
		assertEquals("POST / HTTP/1.1", upload.getRequestLine());
		assertTrue(upload.getHeader("Content-Type").startsWith("multipart/form-data"));
		String body = upload.getBody().readUtf8();
		assertTrue(body, body.contains("filename=\"" + file.getName() + "\"") && body.contains("picture"));
	}

	@Test
	public void sendFileToServerFailsUnlessTheFirstItemSucceeded() throws Exception {
		// Three failing answers in turn: a status other than OK, a first item whose success is the
		// string false, and an empty items list.
		MockWebServer proxy = uploadHost("{\"status\":\"ERROR\"}",
			"{\"status\":\"OK\",\"items\":[{\"success\":\"false\",\"name\":\"a1b2.png\"}]}",
			"{\"status\":\"OK\",\"items\":[]}");
		File file = File.createTempFile("photo", ".png");
		// Each send waits for its own single error before the next, since answers clears the
		// events between them.
		for (int i = 0; i < 3; i++) {
			model.sendFileToServer(file);
			assertEquals(Collections.singletonList("error"), answers(1));
		}
		proxy.shutdown();
	}

	@Test
	public void sendLogOutClearsTheUserAfterTheServerAgrees() throws Exception {
		answer(200, "{}");

		model.sendLogOut();

		assertEquals(Collections.singletonList("logged out"), answers(1));
		RecordedRequest request = server.takeRequest();
		assertEquals("DELETE /auth HTTP/1.1", request.getRequestLine());
		assertEquals("Bearer abc", request.getHeader("Authorization"));
		assertEquals("", app.getUser().getToken());
	}

	@Test
	public void sendLogOutReportsTheServersMessageOrAConnectionError() throws Exception {
		// A 401 with a title passes the title and messages to the two-argument onError and leaves
		// the token in place. The 500 below has no title, and the app's connection_error text is
		// expected.
		answer(401, "{\"userTitle\":\"Сессия истекла\",\"userMessages\":[\"Войдите снова\"]}");
		model.sendLogOut();
		assertEquals(Collections.singletonList("error Сессия истекла [\"Войдите снова\"]"), answers(1));
		assertEquals("Bearer abc", app.getUser().getToken());

		answer(500, "{\"userMessages\":[\"Войдите снова\"]}");
		model.sendLogOut();
		assertEquals(Collections.singletonList("error " + app.getString(R.string.connection_error)), answers(1));
	}
}
