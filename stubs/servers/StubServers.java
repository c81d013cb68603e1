/*
 * Stand-in for the remote servers the program calls (geolocation, browser release lists,
 * certified-workstation list, sign-in service, datacenter hosts, download, DSLS and version hosts)
 * and for an authenticating HTTP proxy. Not part of the program.
 *
 *   java StubServers.java https KEYSTORE PASSWORD WWW OVERLAY ANY  HTTPS on 127.0.0.1:443
 *   java StubServers.java proxy PORT USER PASSWORD                 proxy on 127.0.0.1:PORT
 *
 * The HTTPS server answers GET and HEAD with the file WWW/<host>/<path> (OVERLAY/<host>/<path>
 * first, then ANY/<path> for any host that has a folder in WWW or OVERLAY), 404 for what is missing; a folder
 * answers 200 with no body. Query strings are ignored.
 * The proxy tunnels CONNECT and forwards plain requests, and answers 407 with
 * "Proxy-Authenticate: Basic" unless the Proxy-Authorization header carries USER:PASSWORD.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Base64;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServers {

	public static void main(String[] args) throws Exception {
		if (args[0].equals("https")) {
			https(args[1], args[2], Path.of(args[3]), Path.of(args[4]), Path.of(args[5]));
		} else {
			proxy(Integer.parseInt(args[1]), args[2] + ":" + args[3]);
		}
	}

	static void https(String keystore, String password, Path www, Path overlay, Path any) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keystore)) {
			ks.load(in, password.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", exchange -> {
			try (exchange) {
				serve(exchange, www, overlay, any);
			}
		});
		server.start();
	}

	static void serve(HttpExchange exchange, Path www, Path overlay, Path any) throws java.io.IOException {
		String host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "").toLowerCase();
		String path = exchange.getRequestURI().getPath().replaceAll("^/+", "");
		Path file = null;
		if (Files.isDirectory(www.resolve(host)) || Files.isDirectory(overlay.resolve(host))) {
			for (Path root : new Path[] { overlay.resolve(host), www.resolve(host), any }) {
				if (Files.exists(root.resolve(path))) {
					file = root.resolve(path);
					break;
				}
			}
		}
		if (file == null) {
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		boolean head = exchange.getRequestMethod().equals("HEAD") || Files.isDirectory(file);
		exchange.sendResponseHeaders(200, head ? -1 : Files.size(file));
		if (!head) {
			try (OutputStream out = exchange.getResponseBody()) {
				Files.copy(file, out);
			}
		}
	}

	static void proxy(int port, String credentials) throws Exception {
		String expected = "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
		try (ServerSocket listener = new ServerSocket(port, 50, java.net.InetAddress.getByName("127.0.0.1"))) {
			while (true) {
				Socket client = listener.accept();
				new Thread(() -> handle(client, expected)).start();
			}
		}
	}

	static void handle(Socket client, String expected) {
		try (client) {
			InputStream in = client.getInputStream();
			String head = readHead(in);
			String[] request = head.split("\r\n")[0].split(" ");
			boolean authorized = head.lines().anyMatch(l -> l.toLowerCase().startsWith("proxy-authorization:")
					&& l.substring(l.indexOf(':') + 1).trim().equals(expected));
			OutputStream out = client.getOutputStream();
			if (!authorized) {
				out.write(("HTTP/1.1 407 Proxy Authentication Required\r\nProxy-Authenticate: Basic realm=\"stub\"\r\n"
						+ "Content-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
				return;
			}
			java.net.URI target = request[0].equals("CONNECT") ? new java.net.URI("tcp://" + request[1]) : new java.net.URI(request[1]);
			try (Socket server = new Socket(target.getHost(), target.getPort() > 0 ? target.getPort() : 80)) {
				if (request[0].equals("CONNECT")) {
					out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				} else {
					server.getOutputStream().write(head.replaceFirst(" \\S+ ", " " + target.getRawPath() + " ").getBytes(StandardCharsets.ISO_8859_1));
				}
				new Thread(() -> pipe(in, socketOut(server))).start();
				pipe(server.getInputStream(), out);
			}
		} catch (Exception e) {
			System.err.println("proxy: " + e);
		}
	}

	static OutputStream socketOut(Socket socket) {
		try {
			return socket.getOutputStream();
		} catch (java.io.IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	static String readHead(InputStream in) throws java.io.IOException {
		StringBuilder head = new StringBuilder();
		int c;
		while ((c = in.read()) != -1) {
			head.append((char) c);
			if (head.toString().endsWith("\r\n\r\n")) {
				break;
			}
		}
		return head.toString();
	}

	static void pipe(InputStream in, OutputStream out) {
		byte[] buffer = new byte[8192];
		try {
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
				out.flush();
			}
		} catch (java.io.IOException e) {
			// the other side closed
		}
	}
}
