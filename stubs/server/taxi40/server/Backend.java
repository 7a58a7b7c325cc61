// Stands in for the taxi40 PHP backend (baseUrl.php and the services/*.php scripts), for Google's directions and
// reverse-geocoding web APIs, and for the GCM and mail servers: one in-process HTTP server (JDK com.sun.net.httpserver)
// on 127.0.0.1 with in-memory state. Pushes and mails are kept per recipient and read back through the hooks below; what a
// person does in the backend's admin panel (approving a driver, rejecting documents) is a method too. The app never calls those.
package taxi40.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class Backend {
	/** A request's parameters (query string and form or multipart body) and uploaded files. */
	static final class Req {
		final Map<String, String> params = new HashMap<>();
		final Map<String, byte[]> files = new HashMap<>();
		final Map<String, String> fileNames = new HashMap<>();

		/** The first non-empty value among the names, trimmed, or "". */
		String get(String... names) {
			for (String n : names) {
				String v = params.get(n);
				if (v != null && !v.trim().isEmpty()) {
					return v.trim();
				}
			}
			return "";
		}
	}

	/** A reply that is not JSON: HTML pages and images. */
	record Raw(int status, String type, byte[] body) {
	}

	private final HttpServer server;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final State st;
	private final Accounts accounts;
	private final Map<String, Function<Req, Object>> routes = new HashMap<>();

	private Backend(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		st = new State("http://127.0.0.1:" + server.getAddress().getPort() + "/");
		accounts = new Accounts(st);
		accounts.routes(routes);
		new Trips(st).routes(routes);
		new Payments(st).routes(routes);
		server.createContext("/", this::handle);
		server.setExecutor(pool);
	}

	/** Starts a backend on the port (0 = a free one), bound to 127.0.0.1. */
	public static Backend start(int port) {
		try {
			Backend b = new Backend(port);
			b.server.start();
			return b;
		} catch (IOException e) {
			throw new IllegalStateException("Cannot start the backend on port " + port, e);
		}
	}

	/** "http://127.0.0.1:PORT/" */
	public String url() {
		return st.url;
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) {
		Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8040);
		System.out.println(b.url());
	}

	/** The admin panel approving a driver: UserAdminStatus "1", every uploaded document accepted. */
	public void approveDriver(String email) {
		synchronized (st) {
			accounts.approve(known(email));
		}
	}

	/**
	 * The admin panel rejecting a driver's documents with a comment: the named FileTypes (OFF, REC, TAR, LIA, CIR), or every
	 * document not yet accepted when none is named. The driver's UserDocumentStatus becomes "2" and UserAdminStatus "2".
	 */
	public void rejectDocuments(String email, String comment, String... fileTypes) {
		synchronized (st) {
			accounts.reject(known(email), comment, fileTypes);
		}
	}

	/** Pushes sent to a GCM registration id so far (maps with title, msg, type, data), oldest first. */
	public List<Map<String, String>> pushesFor(String gcmRegId) {
		synchronized (st) {
			return new ArrayList<>(st.pushes.getOrDefault(gcmRegId, List.of()));
		}
	}

	/** Like pushesFor, and forgets them. */
	public List<Map<String, String>> takePushes(String gcmRegId) {
		synchronized (st) {
			List<Map<String, String>> l = st.pushes.remove(gcmRegId);
			return l == null ? new ArrayList<>() : l;
		}
	}

	/** Bodies of the mails sent to the address, oldest first. */
	public List<String> mailsTo(String email) {
		synchronized (st) {
			return new ArrayList<>(st.mails.getOrDefault(email.toLowerCase(Locale.ROOT), List.of()));
		}
	}

	private State.User known(String email) {
		State.User u = st.byEmail(email);
		if (u == null) {
			throw new IllegalArgumentException("No user " + email);
		}
		return u;
	}

	private void handle(HttpExchange ex) throws IOException {
		try (ex) {
			Object out;
			try {
				Req r = parse(ex);
				String path = ex.getRequestURI().getPath();
				if (path.endsWith("/maps/api/directions/json")) {
					out = Google.directions(r);
				} else if (path.endsWith("/maps/api/geocode/json")) {
					out = Google.geocode(r, st);
				} else if (path.startsWith("/images/")) {
					byte[] img;
					synchronized (st) {
						img = st.images.get(path.substring(8));
					}
					out = img == null ? new Raw(404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8))
							: new Raw(200, path.endsWith(".png") ? "image/png" : "image/jpeg", img);
				} else if (path.endsWith(".php")) {
					String name = r.get("method");
					if (name.isEmpty()) {
						name = path.substring(path.lastIndexOf('/') + 1, path.length() - 4);
					}
					Function<Req, Object> f = name.equals("baseUrl") ? x -> baseUrl() : routes.get(name);
					if (f == null) {
						out = Json.res("0", "Unknown method " + name);
					} else {
						synchronized (st) {
							out = f.apply(r);
						}
					}
				} else {
					out = new Raw(404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
				out = new Raw(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			}
			Raw raw = out instanceof Raw ? (Raw) out
					: out instanceof String ? new Raw(200, "text/html; charset=utf-8", ((String) out).getBytes(StandardCharsets.UTF_8))
							: new Raw(200, "application/json; charset=utf-8", Json.write(out).getBytes(StandardCharsets.UTF_8));
			ex.getResponseHeaders().set("Content-Type", raw.type());
			ex.sendResponseHeaders(raw.status(), raw.body().length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(raw.body());
			}
		}
	}

	private Map<String, Object> baseUrl() {
		String img = st.url + "images/", page = st.url + "services/page.php?name=";
		return Json.res("1", "Service urls", "web_service_links", Json.obj("webServicesDirectory", st.url + "services/",
				"userImage", img, "vehicleImage", img, "userDocumentImages", img, "driverLicenceImages", img,
				"vehicleInsuranceImage", img, "vehicleRegistrationImage", img, "termsHtmlPage", page + "terms",
				"privacyHtmlPage", page + "privacy", "helpHtmlPage", page + "help", "supportHtmlPage", page + "support",
				"supportEmailAddress", "support@taxi40.example"),
				"position_services_info", Json.obj("CallServiceId", "1", "IdealPassenger", 120, "IdealDriver", 300,
						"ConnectPassenger", 20, "ConnectDriver", 20, "CalculateDistance", 5),
				"OpenPayApiKey", Json.obj("OpenPayMerchantId", "mtaxi40sandbox", "OpenPayApiKey", "pk_taxi40_sandbox", "ProductionMode", "0"),
				"CardAmount", "10", "VisaMasterAmount", "10", "AmexAmount", "15", "CityCardAmount", Accounts.CITY_CARD_AMOUNT);
	}

	private static Req parse(HttpExchange ex) throws IOException {
		Req r = new Req();
		String q = ex.getRequestURI().getRawQuery();
		if (q != null) {
			// checkExistEmail.php?email_address= carries the e-mail unencoded, so a '+' in the query is a plus sign
			form(r, q.replace("+", "%2B"), StandardCharsets.UTF_8);
		}
		byte[] body;
		try (InputStream in = ex.getRequestBody()) {
			body = in.readAllBytes();
		}
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
		if (type.toLowerCase(Locale.ROOT).startsWith("multipart/") && m.find()) {
			multipart(r, body, m.group(1));
		} else if (body.length > 0) {
			// Apache's UrlEncodedFormEntity encodes in ISO-8859-1 unless given a charset, and then names none
			Matcher cs = Pattern.compile("(?i)charset=\"?([\\w.:-]+)").matcher(type);
			form(r, new String(body, StandardCharsets.ISO_8859_1), cs.find() && Charset.isSupported(cs.group(1)) ? Charset.forName(cs.group(1)) : null);
		}
		return r;
	}

	private static void form(Req r, String s, Charset cs) {
		for (String pair : s.split("&")) {
			if (!pair.isEmpty()) {
				int i = pair.indexOf('=');
				r.params.put(dec(i < 0 ? pair : pair.substring(0, i), cs), i < 0 ? "" : dec(pair.substring(i + 1), cs));
			}
		}
	}

	/** Percent-decodes in the charset, or when none is named, as UTF-8 if the bytes are UTF-8, else ISO-8859-1. */
	private static String dec(String s, Charset cs) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length() && s.substring(i + 1, i + 3).matches("\\p{XDigit}{2}")) {
				out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				out.writeBytes(String.valueOf(c == '+' ? ' ' : c).getBytes(StandardCharsets.UTF_8));
			}
		}
		return cs == null ? text(out.toByteArray()) : new String(out.toByteArray(), cs);
	}

	/** Text whose charset is not named (httpmime's parts name none): UTF-8 if the bytes are UTF-8, else ISO-8859-1. */
	private static String text(byte[] b) {
		try {
			return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(b)).toString();
		} catch (CharacterCodingException e) {
			return new String(b, StandardCharsets.ISO_8859_1);
		}
	}

	private static void multipart(Req r, byte[] body, String boundary) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0 && pos + delim.length + 2 <= body.length && body[pos + delim.length] != '-') {
			int head = pos + delim.length + 2;
			int data = indexOf(body, crlf2, head);
			int next = data < 0 ? -1 : indexOf(body, delim, data + 4);
			if (next < 0) {
				return;
			}
			String headers = new String(body, head, data - head, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, data + 4, Math.max(data + 4, next - 2));
			String name = attr(headers, "name"), file = attr(headers, "filename");
			if (name != null && file != null) {
				r.files.put(name, content);
				r.fileNames.put(name, file);
			} else if (name != null) {
				r.params.put(name, text(content));
			}
			pos = next;
		}
	}

	private static String attr(String headers, String key) {
		Matcher m = Pattern.compile("(?i)[;\\s]" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
