/*
 * Stand-in for the paddle club's server at http://www.paddleclub.example/, which can't be had here.
 * It is no part of the app: the tests and the start run it on 127.0.0.1 in the JDK's own HTTP server,
 * and the JVM's http.proxyHost and http.proxyPort send the app's unchanged URLs to it. Members
 * (number;password;e-mail), kayaks and news are the data files beside it; bookings and the codes
 * that SendKode makes are kept in memory. A mail is printed to standard output. As a web service
 * whose member number is a whole number, it answers a Medlemsnr that is none with status 500.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ClubServer {
	static final DateTimeFormatter TID = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm");
	static final Path DATA = Path.of("stubs");
	static HttpServer server;

	record Booking(String medlemsnr, String kajak, LocalDateTime start, int timer) {
		LocalDateTime slut() { return start.plusHours(timer); }
		public String toString() { return start.format(TID) + ", " + timer + " timer: " + kajak + " (medlem " + medlemsnr + ")"; }
	}

	final Map<String, String[]> medlemmer = new HashMap<>();
	final List<String> kajakker;
	final List<String> nyheder;
	final Map<String, String> koder = new HashMap<>();
	final List<Booking> bookinger = new ArrayList<>();
	final SecureRandom random = new SecureRandom();

	ClubServer() throws IOException {
		for (String line : Files.readAllLines(DATA.resolve("medlemmer.txt"))) {
			String[] m = line.split(";");
			medlemmer.put(m[0], m);
		}
		kajakker = Files.readAllLines(DATA.resolve("kajakker.txt"));
		nyheder = Files.readAllLines(DATA.resolve("nyheder.txt"));
	}

	/** Starts the stand-in once, on a free port of 127.0.0.1, and points the JVM's HTTP proxy at it. */
	public static synchronized void start() throws IOException {
		if (server == null) {
			ClubServer club = new ClubServer();
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", club::handle);
			server.start();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		int status = HttpURLConnection.HTTP_OK;
		String body;
		try {
			if (q.containsKey("Medlemsnr"))
				Integer.parseInt(q.get("Medlemsnr"));
			switch (path.substring(path.lastIndexOf('/') + 1)) {
			case "CheckBruger" -> body = svar(checkBruger(q.get("Medlemsnr"), q.get("Kodeord")) ? "1" : "0");
			case "SendKode" -> body = svar(sendKode(q.get("Medlemsnr")));
			case "GetKlubKajakNavneNotBooked" -> {
				StringBuilder sb = new StringBuilder("<DataSet xmlns=\"http://tempuri.org/\">");
				for (String kajak : ledige(LocalDateTime.parse(q.get("StartTid"), TID), Integer.parseInt(q.get("Timer"))))
					sb.append("<Kajak>").append(esc(kajak)).append("</Kajak>");
				body = sb.append("</DataSet>").toString();
			}
			case "ReserverKajak" -> body = svar(reserver(q.get("Medlemsnr"), q.get("Kajak"),
					LocalDateTime.parse(q.get("StartTid"), TID), Integer.parseInt(q.get("Timer"))));
			case "AMinebookninger.aspx" -> body = checkBruger(q.get("Medlemsnr"), q.get("Kodeord"))
					? side("Mine bookninger", bookinger.stream().filter(b -> b.medlemsnr().equals(q.get("Medlemsnr"))).toList())
					: side("Forkert medlemsnr eller kodeord", List.of());
			case "AVisbookninger.aspx" -> body = side("Alle bookninger", bookinger);
			case "AViskalender.aspx" -> {
				Map<String, List<Booking>> dage = new TreeMap<>();
				for (Booking b : bookinger)
					dage.computeIfAbsent(b.start().toLocalDate().toString(), d -> new ArrayList<>()).add(b);
				StringBuilder sb = new StringBuilder("<html><body><h1>Kalender</h1>");
				dage.forEach((dag, liste) -> sb.append("<h2>").append(dag).append("</h2>").append(liste(liste)));
				body = sb.append("</body></html>").toString();
			}
			case "AVisnyheder.aspx" -> body = side("Nyheder", nyheder);
			default -> {
				status = HttpURLConnection.HTTP_NOT_FOUND;
				body = "Ukendt adresse: " + esc(path);
			}
			}
		} catch (RuntimeException e) {
			status = HttpURLConnection.HTTP_INTERNAL_ERROR;
			body = esc(String.valueOf(e));
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", (body.startsWith("<html>") ? "text/html" : "text/xml") + "; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	boolean checkBruger(String medlemsnr, String kodeord) {
		String[] m = medlemmer.get(medlemsnr);
		return m != null && kodeord != null && (kodeord.equals(m[1]) || kodeord.equals(koder.get(medlemsnr)));
	}

	String sendKode(String medlemsnr) {
		String[] m = medlemmer.get(medlemsnr);
		if (m == null)
			return "";
		String kode = String.valueOf(100000 + random.nextInt(900000));
		koder.put(medlemsnr, kode);
		System.out.println("Mail til " + m[2] + ": din nye kode er " + kode);
		return m[2];
	}

	List<String> ledige(LocalDateTime start, int timer) {
		List<String> frie = new ArrayList<>();
		for (String kajak : kajakker)
			if (timer >= 1 && bookinger.stream().noneMatch(b -> b.kajak().equals(kajak)
					&& b.start().isBefore(start.plusHours(timer)) && start.isBefore(b.slut())))
				frie.add(kajak);
		return frie;
	}

	/** 0: booked; 1: unknown member; 2: unknown kayak; 3: no hours; 4: the kayak is booked then. */
	String reserver(String medlemsnr, String kajak, LocalDateTime start, int timer) {
		if (!medlemmer.containsKey(medlemsnr))
			return "1";
		if (!kajakker.contains(kajak))
			return "2";
		if (timer < 1)
			return "3";
		if (!ledige(start, timer).contains(kajak))
			return "4";
		bookinger.add(new Booking(medlemsnr, kajak, start, timer));
		bookinger.sort(Comparator.comparing(Booking::start));
		return "0";
	}

	static String svar(String tekst) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<string xmlns=\"http://tempuri.org/\">" + esc(tekst) + "</string>";
	}

	static String side(String titel, List<?> punkter) {
		return "<html><body><h1>" + esc(titel) + "</h1>" + liste(punkter) + "</body></html>";
	}

	static String liste(List<?> punkter) {
		StringBuilder sb = new StringBuilder("<ul>");
		for (Object p : punkter)
			sb.append("<li>").append(esc(p.toString())).append("</li>");
		return sb.append("</ul>").toString();
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
