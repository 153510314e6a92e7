package hiscores;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the game's high-score server on this machine. GET /fbxfeast/hiscore.txt returns
 * the stored table (404 while there is none); a POST to /cgi/fbfwrite.pl stores the table it is
 * sent. The table is kept in the data file it is given.
 * Usage: hiscoreServer port datafile
 */
public class hiscoreServer {
	public static HttpServer start(int port, Path table) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/fbxfeast/hiscore.txt", ex -> {
			synchronized(table) {
				if(Files.exists(table)) reply(ex, 200, Files.readAllBytes(table));
				else reply(ex, 404, new byte[0]);
			}
		});
		server.createContext("/cgi/fbfwrite.pl", ex -> {
			if(!ex.getRequestMethod().equals("POST")) { reply(ex, 405, new byte[0]); return; }
			synchronized(table) { Files.write(table, ex.getRequestBody().readAllBytes()); }
			reply(ex, 200, "ok\n".getBytes());
		});
		server.start();
		return server;
	}

	static void reply(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", "text/plain");
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try(OutputStream out = ex.getResponseBody()) { out.write(body); }
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
		System.out.println("high-score stand-in on port " + server.getAddress().getPort() + ", table in " + args[1]);
	}
}
