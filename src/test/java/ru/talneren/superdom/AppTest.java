package ru.talneren.superdom;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.security.KeyStore;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.talneren.superdom.core.MyApplication;

/**
 * Robolectric creates MyApplication from the manifest before each test. Local HTTPS servers carry a
 * certificate for 127.0.0.1 and the upload host, which the JVM's trust store settings make trusted.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	private static HeldCertificate certificate;

	protected final MyApplication app = MyApplication.getInstance();

	/**
	 * Robolectric keeps library statics between tests, and Picasso takes its singleton only once.
	 */
	@After
	public void resetPicasso() throws Exception {
		Field singleton = Picasso.class.getDeclaredField("singleton");
		singleton.setAccessible(true);
		singleton.set(null, null);
	}

	/**
	 * A started HTTPS server; with tunnel it serves as the https proxy, answering CONNECT first.
	 */
	protected static MockWebServer httpsServer(boolean tunnel) throws Exception {
		if (certificate == null) {
			certificate = new HeldCertificate.Builder()
				.addSubjectAlternativeName("127.0.0.1")
				.addSubjectAlternativeName("uploads.app.example")
				.build();
			KeyStore trustStore = KeyStore.getInstance("PKCS12");
			trustStore.load(null, null);
			trustStore.setCertificateEntry("local", certificate.certificate());
			File file = File.createTempFile("truststore", ".p12");
			file.deleteOnExit();
			try (FileOutputStream out = new FileOutputStream(file)) {
				trustStore.store(out, "secret".toCharArray());
			}
			System.setProperty("javax.net.ssl.trustStore", file.getPath());
			System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
			System.setProperty("javax.net.ssl.trustStorePassword", "secret");
		}
		MockWebServer server = new MockWebServer();
		server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), tunnel);
		server.start();
		return server;
	}

	/**
	 * A started HTTPS server that the app takes as its API host.
	 */
	protected MockWebServer apiServer() throws Exception {
		MockWebServer server = httpsServer(false);
		app.setAPI("127.0.0.1:" + server.getPort());
		return server;
	}

	/**
	 * Runs the main looper until done holds, as the app's answers arrive there.
	 */
	protected static void awaitMain(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("no answer reached the main thread", done.getAsBoolean());
	}
}
