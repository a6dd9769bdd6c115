/*
 * Loads the data file into memory once, then answers each HTTP request: paths under /vi/ get a
 * thumbnail, four named paths pick or search videos by tag and reply with a JSON array of vid and
 * title, and any other path gets 404. Each exchange is closed after handling.
 */
package videoserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import javax.imageio.ImageIO;

/**
 * Stand-in for the app's video server and for the thumbnail host i.ytimg.com, which are not here.
 * It answers from the videos of a data file (stubs/videos.tsv): vid, title, comma-separated tags,
 * view count and creation date, one video a line.
 *
 * Run it alone with: java stubs/server/videoserver/VideoServer.java [port [data file]]
 */
public class VideoServer {
	static final String[] CUPS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L"};

	static class Video {
		String vid, title, created;
		List<String> tags;
		long views;
	}

	final List<Video> videos = new ArrayList<Video>();
	final Random random = new Random();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8923;
		start(port, args.length > 1 ? args[1] : "stubs/videos.tsv");
		System.out.println("video server on port " + port);
	}

	public static HttpServer start(int port, String dataFile) throws IOException {
		final VideoServer server = new VideoServer();
		for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			if (line.startsWith("#") || line.trim().isEmpty()) continue;
			String[] f = line.split("\t");
			Video v = new Video();
			v.vid = f[0];
			v.title = f[1];
			v.tags = List.of(f[2].split(","));
			v.views = Long.parseLong(f[3]);
			v.created = f[4];
			server.videos.add(v);
		}
		HttpServer http = HttpServer.create(new InetSocketAddress(port), 0);
		http.createContext("/", exchange -> {
			try {
				server.handle(exchange);
			} finally {
				exchange.close();
			}
		});
		http.start();
		return http;
	}

	void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		if (path.startsWith("/vi/")) {
			thumbnail(exchange, path.split("/")[2]);
			return;
		}
		List<Video> answer;
		switch (path) {
		case "/random":
			answer = new ArrayList<Video>(videos);
			Collections.shuffle(answer, random);
			answer = answer.subList(0, Math.min(answer.size(), Integer.parseInt(query.getOrDefault("count", "10"))));
			break;
		case "/randcups":
			answer = new ArrayList<Video>();
			for (String cup : CUPS) answer.addAll(pick(tagged("cup" + cup)));
			break;
		case "/randtag":
			answer = pick(tagged(query.get("tag")));
			break;
		case "/searchtag":
			answer = tagged(query.get("tag"));
			answer.sort("createtime".equals(query.get("orderby"))
					? Comparator.comparing((Video v) -> v.created).reversed()
					: Comparator.comparingLong((Video v) -> v.views).reversed());
			answer = answer.subList(0, Math.min(answer.size(), Integer.parseInt(query.getOrDefault("max", "50"))));
			break;
		default:
			send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		StringBuilder json = new StringBuilder("[");
		for (Video v : answer) {
			if (json.length() > 1) json.append(',');
			json.append("{\"vid\":\"").append(escape(v.vid)).append("\",\"title\":\"").append(escape(v.title)).append("\"}");
		}
		send(exchange, 200, "application/json; charset=utf-8", json.append(']').toString().getBytes(StandardCharsets.UTF_8));
	}

	List<Video> tagged(String tag) {
		List<Video> found = new ArrayList<Video>();
		for (Video v : videos) if (v.tags.contains(tag)) found.add(v);
		return found;
	}

	/** One video picked at random, or none when the list is empty. */
	List<Video> pick(List<Video> list) {
		return list.isEmpty() ? list : List.of(list.get(random.nextInt(list.size())));
	}

	/** A small JPEG of one colour made from the vid, for a vid that the data holds. */
	void thumbnail(HttpExchange exchange, String vid) throws IOException {
		boolean known = false;
		for (Video v : videos) known |= v.vid.equals(vid);
		if (!known) {
			send(exchange, 404, "text/plain", "no such video".getBytes(StandardCharsets.UTF_8));
			return;
		}
		// Unlike i.ytimg.com, which serves a picture from the video, each thumbnail here is a
		// plain 120 by 90 rectangle coloured from the low 24 bits of the vid's hash, so one vid
		// always gets one colour.
		BufferedImage image = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(vid.hashCode() & 0xFFFFFF));
		g.fillRect(0, 0, 120, 90);
		g.dispose();
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", jpeg);
		send(exchange, 200, "image/jpeg", jpeg.toByteArray());
	}

	static Map<String, String> query(String raw) {
		Map<String, String> map = new HashMap<String, String>();
		if (raw == null) return map;
		for (String pair : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return map;
	}

	static String escape(String s) {
		return s.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
