package com.sf.module.weight.util.qubevu;

import com.sf.module.weight.beans.VolumeInfo;

import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Properties;

/**
 * Talks HTTP to the QubeVu volume device (a camera that measures the parcel under it).
 *
 * <p>The device is addressed as {@code http://<ip>}: ip as configured, an IP address (port 80) or
 * "host:port". Both calls are plain {@code GET}s over HTTP/1.1:
 * <ul>
 * <li>{@code GET /qubevu/capture}: the device measures what lies under it now. It answers
 * {@code 200} (body ignored) once the measurement is taken.</li>
 * <li>{@code GET /qubevu/volume}: the last measurement, {@code 200} with a
 * {@code text/plain; charset=UTF-8} body of {@code key=value} lines (java.util.Properties
 * format). A measurement: {@code status=OK}, {@code length=}, {@code width=}, {@code height=} in
 * centimetres as decimal numbers, e.g. {@code length=30.5}. No measurement (nothing under the
 * camera, not captured yet, ...): {@code status=ERROR} and {@code message=} the reason to show.</li>
 * </ul>
 * A device that cannot be reached, or answers anything but 200, makes the call throw an
 * IOException; a reply that says ERROR gives a failed VolumeInfo carrying the message.
 */
public class QubeVuUtil {

	private static final Duration TIMEOUT = Duration.ofSeconds(5);

	private static final HttpClient CLIENT = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1)
			.connectTimeout(TIMEOUT).build();

	/** Has the device at ip measure the parcel now. */
	public static void capture(String ip) throws IOException, InterruptedException {
		get(ip, "/qubevu/capture");
	}

	/** The device's last measurement. */
	public static VolumeInfo readVolume(String ip) throws IOException, InterruptedException {
		Properties reply = new Properties();
		reply.load(new StringReader(get(ip, "/qubevu/volume")));
		if (!"OK".equals(reply.getProperty("status"))) {
			return new VolumeInfo(reply.getProperty("message", "volume device " + ip + ": no measurement"));
		}
		return new VolumeInfo(number(reply, "length"), number(reply, "width"), number(reply, "height"));
	}

	private static Double number(Properties reply, String key) throws IOException {
		try {
			return Double.valueOf(reply.getProperty(key, "").trim());
		} catch (NumberFormatException e) {
			throw new IOException("volume device sent no number for " + key, e);
		}
	}

	private static String get(String ip, String path) throws IOException, InterruptedException {
		HttpRequest request = HttpRequest.newBuilder(URI.create("http://" + ip + path)).timeout(TIMEOUT).GET().build();
		HttpResponse<String> response = CLIENT.send(request, HttpResponse.BodyHandlers.ofString());
		if (response.statusCode() != 200) {
			throw new IOException("volume device " + ip + path + " answered HTTP " + response.statusCode());
		}
		return response.body();
	}
}
