package stubs.catalogue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Stand-in for the background catalogue server and its image hosts, which cannot be had: a small
 * HTTP server on the loopback address that answers from the catalogue in stubs/catalogue.
 * GET /catalogue/{rev} lists the entries added after that revision that still stand, the ids
 * removed after it and the current revision; /images/{name} and /thumbs/{name} serve the image
 * files, 404 for a name it lacks. The app's api_url, bg_big_url and bg_small_url point at it.
 */
public class CatalogueServer {

	public static final int PORT = 18765;

	private static final File DIR = new File("stubs/catalogue");

	private static HttpServer server;

	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		try {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
		} catch (BindException e) {
			// another run in this machine already serves the catalogue
			return;
		}
		server.createContext("/catalogue/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				int rev = Integer.parseInt(path.substring(path.lastIndexOf('/') + 1));
				send(exchange, 200, changesSince(rev).getBytes(StandardCharsets.UTF_8));
			}
		});
		server.createContext("/images/", new FileHandler("images"));
		server.createContext("/thumbs/", new FileHandler("thumbs"));
		server.start();
	}

	static String changesSince(int rev) throws IOException {
		int current = 0;
		StringBuilder data = new StringBuilder();
		StringBuilder deleted = new StringBuilder();
		for (String line : catalogue()) {
			String[] entry = line.split(" ");
			int added = Integer.parseInt(entry[1]);
			int removed = entry[2].equals("-") ? 0 : Integer.parseInt(entry[2]);
			current = Math.max(current, Math.max(added, removed));
			if (removed == 0 && added > rev)
				append(data, "{\"id\":\"" + entry[0] + "\",\"media_name\":\"" + entry[3] + "\",\"thumb_media_name\":\"" + entry[4] + "\"}");
			if (removed > rev)
				append(deleted, "{\"id\":\"" + entry[0] + "\"}");
		}
		return "{\"revision\":\"" + current + "\",\"data\":[" + data + "],\"deleted\":[" + deleted + "]}";
	}

	private static List<String> catalogue() throws IOException {
		List<String> lines = Files.readAllLines(new File(DIR, "catalogue.txt").toPath(), StandardCharsets.UTF_8);
		lines.removeIf(line -> line.isEmpty() || line.startsWith("#"));
		return lines;
	}

	private static void append(StringBuilder list, String item) {
		if (list.length() > 0)
			list.append(',');
		list.append(item);
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static class FileHandler implements HttpHandler {

		private final File dir;

		FileHandler(String dir) {
			this.dir = new File(DIR, dir);
		}

		@Override
		public void handle(HttpExchange exchange) throws IOException {
			String path = exchange.getRequestURI().getPath();
			File file = new File(dir, path.substring(path.lastIndexOf('/') + 1));
			if (file.isFile())
				send(exchange, 200, Files.readAllBytes(file.toPath()));
			else
				send(exchange, 404, new byte[0]);
		}
	}
}
