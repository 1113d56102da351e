/*
 * Base of the stand-ins in this folder: a server socket on 127.0.0.1, served one connection at a
 * time in a daemon thread.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

abstract class LoopbackServer implements Runnable {
	private ServerSocket server;

	final void listen(int port, String name) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(this, name);
		thread.setDaemon(true);
		thread.start();
	}

	public void close() throws IOException {
		server.close();
	}

	abstract void serve(Socket socket) throws Exception;

	public final void run() {
		while (!server.isClosed()) {
			try (Socket socket = server.accept()) {
				serve(socket);
			} catch (Exception e) {
				if (!server.isClosed()) e.printStackTrace();
			}
		}
	}

	static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1 && b != '\n') {
			if (b != '\r') line.write(b);
		}
		return new String(line.toByteArray(), StandardCharsets.UTF_8);
	}
}
