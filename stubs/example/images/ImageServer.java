/*
 * Serves files under root at /wallpapers on 127.0.0.1. A request for listimagefiles.php in an
 * existing folder gets that folder's entry names, one per line, and any other missing path gets
 * 404.
 */
package example.images;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the image server images.example: serves a folder as /wallpapers on 127.0.0.1. A
 * request for listimagefiles.php lists the names in its folder, one a line, its own name among
 * them; any other path is that file, or 404 when it is missing. The app reaches it through the
 * JVM's http.proxyHost=127.0.0.1 and http.proxyPort settings.
 * Run on its own: java -cp target/classes example.images.ImageServer [folder] [port]
 */
public class ImageServer implements HttpHandler {

	private final File root;

	public ImageServer(File root) {
		this.root = root;
	}

	/** Starts serving root on the port, or on a free one when it is 0. */
	public static HttpServer start(File root, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/wallpapers", new ImageServer(root));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(new File(args.length > 0 ? args[0] : "stubs/images"),
				args.length > 1 ? Integer.parseInt(args[1]) : 8080);
		System.out.println("images.example stand-in on 127.0.0.1:" + server.getAddress().getPort());
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		File file = new File(root, exchange.getRequestURI().getPath().substring("/wallpapers".length()));
		byte[] body;
		if (file.getName().equals("listimagefiles.php") && file.getParentFile().isDirectory()) {
			StringBuilder list = new StringBuilder("listimagefiles.php\n");
			for (String name : file.getParentFile().list())
				list.append(name).append('\n');
			body = list.toString().getBytes("UTF-8");
		} else if (file.isFile()) {
			body = Files.readAllBytes(file.toPath());
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

}
