/*
 * Stand-in for the statistics collector that DataSender posts to (https, a fixed host), which can't
 * be had here. The app reaches it through the JVM's https.proxyHost/https.proxyPort settings: it
 * answers the CONNECT, then speaks TLS inside that socket with the key in the PKCS12 store that the
 * build makes with keytool (the JVM trusts it through javax.net.ssl.trustStore). It reads the POST's
 * Msg field (URL-encoded Base64 of deflated JSON), says which parts it holds, and answers JSON with
 * a UID: a new number when the payload's UID is 0 or less, else the same one.
 */
package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.json.JSONObject;

public final class CollectorServer extends LoopbackServer {
	/** Every payload received, in order. */
	public final List<JSONObject> payloads = new CopyOnWriteArrayList<JSONObject>();
	private final SSLContext tls;
	private int lastUid = 0;

	private CollectorServer() throws Exception {
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			store.load(in, password);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, password);
		tls = SSLContext.getInstance("TLS");
		tls.init(keys.getKeyManagers(), null, null);
	}

	/** Starts the server on 127.0.0.1:port. */
	public static CollectorServer start(int port) throws Exception {
		CollectorServer stub = new CollectorServer();
		stub.listen(port, "collector-stand-in");
		return stub;
	}

	void serve(Socket socket) throws Exception {
		String host = readLine(socket.getInputStream()).split(" ")[1].split(":")[0];
		while (!readLine(socket.getInputStream()).isEmpty()) {
			// 跳过请求头
		}
		// A real proxy would open a tunnel to the named host after this reply; here the tunnel
		// ends at this server, and the host is used only as the peer name handed to createSocket.
		socket.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
		SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(socket, host, 443, true);
		secure.setUseClientMode(false);
		InputStream in = secure.getInputStream();
		readLine(in);
		int length = 0;
		for (String header; !(header = readLine(in)).isEmpty();) {
			if (header.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(header.substring(15).trim());
		}
		byte[] reply = receive(new String(in.readNBytes(length), StandardCharsets.US_ASCII)).getBytes(StandardCharsets.UTF_8);
		OutputStream out = secure.getOutputStream();
		out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + reply.length
				+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
		out.write(reply);
		out.flush();
		secure.close();
	}

	private String receive(String form) throws Exception {
		String msg = URLDecoder.decode(form.substring(form.indexOf("Msg=") + 4), "UTF-8");
		ByteArrayOutputStream json = new ByteArrayOutputStream();
		try (InputStream in = new InflaterInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(msg)))) {
			in.transferTo(json);
		}
		JSONObject payload = new JSONObject(new String(json.toByteArray(), StandardCharsets.UTF_8));
		payloads.add(payload);
		int uid = payload.optInt("UID");
		synchronized (this) {
			if (uid <= 0) uid = ++lastUid + 1000;
		}
		System.out.println("collector stand-in: UID " + payload.optInt("UID") + " sent"
				+ (payload.has("Profile") ? " Profile" : "")
				+ (payload.has("Events") ? " Events " + payload.getString("Events") : "")
				+ (payload.has("Profile") || payload.has("Events") ? "" : " the session") + "; answers UID " + uid);
		return new JSONObject().put("UID", uid).toString();
	}
}
