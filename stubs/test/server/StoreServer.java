/*
 * Stand-in for the store's backend, which cannot be had. A small working server on the JDK's
 * com.sun.net.httpserver that answers the addresses the app's own code builds (AppConfig,
 * ApiClient, HomeActivity) from the data files beside it (apps.tsv, game_types.tsv), on
 * 127.0.0.1 only. Lists are filtered, ordered and paged; users are registered and checked;
 * likes, devices and install reports are stored. Billing always answers unpaid: only a Java
 * call to markPaid(payer, appId) (from a test) makes a purchase paid. Every reply is ASCII.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StoreServer {

	/** The 14 category lists of AppConfig.businessListUrl .. bookListUrl; games are under list=game&type=<id>. */
	static final String[] CATEGORIES = { "business", "entertainment", "education", "health", "life",
			"music", "social", "news", "photography", "shopping", "sport", "tool", "travel", "book" };
	static final int PAGE_SIZE = 10;
	static final int MAX_APK = 3 * 1024 * 1024;
	/** SMS prices and their short codes (8x77). */
	static final int[] SMS_TIERS = { 500, 1000, 2000, 3000, 4000, 5000, 10000, 15000 };

	static final class App {
		String id, name, category, gameType, packageName, provider, price, version, size;
		double rating;
		long downloads;
	}

	static final class User {
		String id, name, pass, email;
	}

	private final List<App> apps = new ArrayList<App>();
	private final Map<String, App> appsById = new HashMap<String, App>();
	private final Set<String> gameTypes = new HashSet<String>();

	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Set<String> paid = new HashSet<String>();
	private final Map<String, Set<String>> likes = new HashMap<String, Set<String>>();
	/** Install reports: name (the user), app_id, imei, referrer. */
	private final List<String[]> installed = new ArrayList<String[]>();
	/** Devices by imei: token, user_id, referrer, model, os. */
	private final Map<String, String[]> devices = new HashMap<String, String[]>();
	/** Coin transactions by id: user, money, state. */
	private final Map<String, String[]> transactions = new HashMap<String, String[]>();

	private String versionName = "1.0";
	private String[] uninstallPackages = new String[0];
	/** homeData "region": the uninstall prompt's button acts only when it is 1. */
	public int region = 1;

	private HttpServer server;
	private ExecutorService executor;
	private int port;

	public StoreServer() {
		for (Map<String, String> row : readTable("apps.tsv")) {
			App app = new App();
			app.id = row.get("id");
			app.name = row.get("name");
			app.category = row.get("category");
			app.gameType = row.get("gametype");
			app.packageName = row.get("package");
			app.provider = row.get("provider");
			app.price = row.get("price");
			app.rating = Double.parseDouble(row.get("rating"));
			app.downloads = Long.parseLong(row.get("downloads"));
			app.version = row.get("version");
			app.size = row.get("size");
			apps.add(app);
			appsById.put(app.id, app);
		}
		for (Map<String, String> row : readTable("game_types.tsv"))
			gameTypes.add(row.get("id"));
	}

	/** Starts on 127.0.0.1 (port 0 = a free port) and returns the port. */
	public synchronized int start(int port) {
		try {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		} catch (IOException e) {
			throw new IllegalStateException("cannot listen on 127.0.0.1:" + port + ": " + e);
		}
		server.createContext("/", new Handler());
		executor = Executors.newFixedThreadPool(4);
		server.setExecutor(executor);
		server.start();
		this.port = server.getAddress().getPort();
		return this.port;
	}

	public synchronized void stop() {
		if (server != null)
			server.stop(0);
		if (executor != null)
			executor.shutdownNow();
		server = null;
		executor = null;
	}

	/** The address to put in AppConfig.serverUrl. */
	public String baseUrl() {
		return "http://127.0.0.1:" + port + "/";
	}

	/** The only way anything becomes paid; payer is a user, or the link id (app id + "." + device hash) that the screens send. */
	public synchronized void markPaid(String payer, String appId) {
		paid.add(payer + "\n" + appId);
	}

	/** homeData offers this store version (the app is "1.0"; the default offers nothing newer). */
	public synchronized void offerVersion(String name) {
		versionName = name;
	}

	/** What the device registration of this imei stored: token, user_id, referrer, model, os; or null. */
	public synchronized String[] device(String imei) {
		return devices.get(imei);
	}

	/** homeData asks the app to uninstall these packages (none by default). */
	public synchronized void askUninstall(String... packages) {
		uninstallPackages = packages.clone();
	}

	private List<Map<String, String>> readTable(String name) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		try {
			InputStream in = StoreServer.class.getResourceAsStream(name);
			if (in == null)
				in = new FileInputStream("stubs/server/" + name);
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String[] header = null;
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().length() == 0)
					continue;
				String[] cells = line.split("\t", -1);
				if (header == null) {
					header = cells;
					continue;
				}
				Map<String, String> row = new HashMap<String, String>();
				for (int i = 0; i < header.length; i++)
					row.put(header[i].trim(), i < cells.length ? cells[i].trim() : "");
				rows.add(row);
			}
			reader.close();
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + name + ": " + e);
		}
		return rows;
	}

	/** Orders of the lists: newest (id desc), mostdownload, favorite, top-left and top-right (both of free apps). */
	static final class Order implements Comparator<App> {
		private final String list;

		Order(String list) {
			this.list = list;
		}

		public int compare(App a, App b) {
			int c = 0;
			if (list.equals("mostdownload") || list.equals("top-right"))
				c = Long.compare(b.downloads, a.downloads);
			else if (list.equals("favorite"))
				c = Double.compare(b.rating, a.rating);
			else if (list.equals("top-left"))
				c = Double.compare(b.rating * Math.log10(1 + b.downloads), a.rating * Math.log10(1 + a.downloads));
			return c != 0 ? c : Integer.parseInt(b.id) - Integer.parseInt(a.id);
		}
	}

	final class Handler implements HttpHandler {
		public void handle(HttpExchange exchange) throws IOException {
			try {
				Map<String, String> p = params(exchange);
				String path = exchange.getRequestURI().getPath();
				if (path.equals("/api/apps"))
					appList(exchange, p);
				else if (path.equals("/api/banners"))
					banners(exchange, p);
				else if (path.equals("/api/icon"))
					icon(exchange, p);
				else if (path.equals("/api/home"))
					send(exchange, 200, "application/json", home());
				else if (path.equals("/api/download"))
					download(exchange, p);
				else if (path.startsWith("/api/")) {
					String json = account(path.substring(5), p);
					if (json == null)
						json = billing(path.substring(5), p);
					if (json == null)
						send(exchange, 404, "text/plain", "not found");
					else
						send(exchange, 200, "application/json", json);
				} else
					send(exchange, 404, "text/plain", "not found");
			} catch (Exception e) {
				send(exchange, 500, "text/plain", "error: " + e.getClass().getName());
			} finally {
				exchange.close();
			}
		}
	}

	/** Query string and form body (UTF-8) together; a body value wins over the query's. */
	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		parseForm(exchange.getRequestURI().getRawQuery(), p);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = exchange.getRequestBody();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0)
			body.write(buffer, 0, n);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (body.size() > 0 && (type == null || type.contains("x-www-form-urlencoded")))
			parseForm(new String(body.toByteArray(), "UTF-8"), p);
		return p;
	}

	private static void parseForm(String text, Map<String, String> p) throws IOException {
		if (text == null)
			return;
		for (String pair : text.split("&")) {
			if (pair.length() == 0)
				continue;
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				p.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			} catch (IllegalArgumentException e) {
				p.put(key, value);
			}
		}
	}

	private static String get(Map<String, String> p, String key) {
		String value = p.get(key);
		return value == null ? "" : value.trim();
	}

	private static void send(HttpExchange exchange, int code, String type, String text) throws IOException {
		send(exchange, code, type + "; charset=UTF-8", text.getBytes("UTF-8"));
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	// ---------------------------------------------------------------- lists, icons, home

	private void appList(HttpExchange exchange, Map<String, String> p) throws IOException {
		String list = get(p, "list");
		List<App> result = new ArrayList<App>();
		if (list.equals("game")) {
			if (!gameTypes.contains(get(p, "type"))) {
				send(exchange, 404, "text/plain", "unknown game type");
				return;
			}
			for (App app : apps)
				if (app.category.equals("game") && app.gameType.equals(get(p, "type")))
					result.add(app);
			list = "newest";
		} else if (isCategory(list)) {
			for (App app : apps)
				if (app.category.equals(list))
					result.add(app);
			list = "newest";
		} else if (list.equals("newest") || list.equals("mostdownload") || list.equals("favorite")) {
			result.addAll(apps);
		} else if (list.equals("top-left") || list.equals("top-right")) {
			for (App app : apps)
				if (app.price.equals("0"))
					result.add(app);
		} else {
			send(exchange, 404, "text/plain", "unknown list");
			return;
		}
		Collections.sort(result, new Order(list));
		if (p.containsKey("page")) {
			int page;
			try {
				page = Integer.parseInt(get(p, "page"));
			} catch (NumberFormatException e) {
				page = -1;
			}
			if (page < 0) {
				send(exchange, 400, "text/plain", "bad page");
				return;
			}
			int from = (int) Math.min(result.size(), (long) page * PAGE_SIZE);
			result = result.subList(from, Math.min(result.size(), from + PAGE_SIZE));
		}
		send(exchange, 200, "text/xml", appsXml(result, false));
	}

	private static boolean isCategory(String list) {
		for (String category : CATEGORIES)
			if (category.equals(list))
				return true;
		return false;
	}

	/** The first three apps of a home list; icon is the banner image. */
	private void banners(HttpExchange exchange, Map<String, String> p) throws IOException {
		String list = get(p, "list");
		if (!list.equals("newest") && !list.equals("mostdownload") && !list.equals("favorite")) {
			send(exchange, 404, "text/plain", "unknown list");
			return;
		}
		List<App> result = new ArrayList<App>(apps);
		Collections.sort(result, new Order(list));
		send(exchange, 200, "text/xml", appsXml(result.subList(0, Math.min(3, result.size())), true));
	}

	private String appsXml(List<App> list, boolean banner) {
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<apps>\n");
		for (App a : list) {
			b.append("<app");
			attr(b, "id", a.id);
			attr(b, "name", a.name);
			attr(b, "icon", iconUrl(a.id) + (banner ? "&banner=1" : ""));
			attr(b, "price", a.price);
			attr(b, "averageRating", String.valueOf(a.rating));
			attr(b, "downloadCount", String.valueOf(a.downloads));
			attr(b, "provider", a.provider);
			attr(b, "packageName", a.packageName);
			attr(b, "version", a.version);
			attr(b, "contentSize", a.size);
			b.append(" />\n");
		}
		return b.append("</apps>\n").toString();
	}

	private static void attr(StringBuilder b, String name, String value) {
		b.append(' ').append(name).append("=\"");
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c < 0x20 || c > 0x7e || "&<>\"'".indexOf(c) >= 0)
				b.append("&#").append((int) c).append(';');
			else
				b.append(c);
		}
		b.append('"');
	}

	/** Already holds '?': callers append "&width=128". */
	private String iconUrl(String id) {
		return baseUrl() + "api/icon?id=" + id;
	}

	/** A plain PNG in one colour taken from the id; width (default 64) and banner=1 (3:8) shape it. */
	private void icon(HttpExchange exchange, Map<String, String> p) throws IOException {
		String id = get(p, "id");
		if (!appsById.containsKey(id) && !(id.startsWith("g") && gameTypes.contains(id.substring(1)))) {
			send(exchange, 404, "text/plain", "unknown icon");
			return;
		}
		boolean banner = get(p, "banner").equals("1");
		int width = banner ? 320 : 64;
		try {
			if (p.containsKey("width"))
				width = Math.max(1, Math.min(512, Integer.parseInt(get(p, "width"))));
		} catch (NumberFormatException e) {
		}
		int height = banner ? Math.max(1, width * 3 / 8) : width;
		int hash = id.hashCode() * 0x9E3779B1;
		int rgb = 0x404040 | (hash & 0xBFBFBF);
		send(exchange, 200, "image/png", png(width, height, rgb));
	}

	static byte[] png(int width, int height, int rgb) throws IOException {
		byte[] raw = new byte[(1 + width * 3) * height];
		for (int y = 0; y < height; y++) {
			int row = y * (1 + width * 3);
			for (int x = 0; x < width; x++) {
				raw[row + 1 + x * 3] = (byte) (rgb >> 16);
				raw[row + 2 + x * 3] = (byte) (rgb >> 8);
				raw[row + 3 + x * 3] = (byte) rgb;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		while (!deflater.finished())
			idat.write(buffer, 0, deflater.deflate(buffer));
		deflater.end();
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		DataOutputStream h = new DataOutputStream(header);
		h.writeInt(width);
		h.writeInt(height);
		h.write(new byte[] { 8, 2, 0, 0, 0 });
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", header.toByteArray());
		chunk(out, "IDAT", idat.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		d.writeInt(data.length);
		byte[] name = type.getBytes("US-ASCII");
		d.write(name);
		d.write(data);
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(data);
		d.writeInt((int) crc.getValue());
	}

	/** The home tab's JSON: {"id", "region", "uninstall": [..], "version": {..}}. */
	private synchronized String home() {
		String link = baseUrl() + "api/download?id=store&key=store.update&user=";
		StringBuilder uninstall = new StringBuilder("[");
		for (int i = 0; i < uninstallPackages.length; i++)
			uninstall.append(i > 0 ? "," : "").append(q(uninstallPackages[i]));
		Raw version = new Raw(json("name", versionName, "linkenable", "0", "linkdownload", link,
				"downloadUrl", link));
		return json("id", "cstore-" + versionName, "region", region, "uninstall",
				new Raw(uninstall.append("]").toString()), "version", version);
	}

	/** A zip of roughly the app's size (at most MAX_APK); a paid app only for a user marked paid. */
	private void download(HttpExchange exchange, Map<String, String> p) throws IOException {
		String id = get(p, "id");
		App app = appsById.get(id);
		if (app == null && !id.equals("store")) {
			send(exchange, 404, "text/plain", "unknown app");
			return;
		}
		if (!get(p, "key").startsWith(id + ".")) {
			send(exchange, 403, "text/plain", "bad key");
			return;
		}
		if (app != null && !isFree(app) && !isPaid(get(p, "user"), id) && !isPaid(get(p, "key"), id)) {
			send(exchange, 402, "text/plain", "not paid");
			return;
		}
		String packageName = app == null ? "vn.ca.cstore.client" : app.packageName;
		String version = app == null ? versionName : app.version;
		double megabytes = 1.5;
		try {
			if (app != null)
				megabytes = Double.parseDouble(app.size.replace("MB", "").trim());
		} catch (NumberFormatException e) {
		}
		int target = (int) Math.max(4096, Math.min(MAX_APK, megabytes * 1024 * 1024));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(target + 1024);
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.setLevel(Deflater.NO_COMPRESSION);
		zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
		zip.write(("<manifest package=\"" + packageName + "\" android:versionName=\"" + version + "\" />\n")
				.getBytes("UTF-8"));
		zip.closeEntry();
		zip.putNextEntry(new ZipEntry("classes.dex"));
		byte[] filler = new byte[Math.max(0, target - 400)];
		new Random(id.hashCode()).nextBytes(filler);
		zip.write(filler);
		zip.closeEntry();
		zip.close();
		send(exchange, 200, "application/vnd.android.package-archive", bytes.toByteArray());
	}

	private static boolean isFree(App app) {
		return app.price.equals("0") || app.price.length() == 0;
	}

	private synchronized boolean isPaid(String user, String appId) {
		return paid.contains(user + "\n" + appId);
	}

	/** Paid by any user: the link-only calls (balance) name no user. */
	private synchronized boolean isPaidByAnyone(String appId) {
		for (String key : paid)
			if (key.endsWith("\n" + appId))
				return true;
		return false;
	}

	// ---------------------------------------------------------------- accounts

	private synchronized String account(String name, Map<String, String> p) {
		String user = get(p, "user");
		if (name.equals("register")) {
			String email = get(p, "email");
			if (user.length() == 0 || get(p, "pass").length() == 0 || email.indexOf('@') < 1)
				return json("result", 2);
			for (User u : users.values())
				if (u.name.equals(user) || u.email.equalsIgnoreCase(email))
					return json("result", 0);
			User u = new User();
			u.id = String.valueOf(users.size() + 1);
			u.name = user;
			u.pass = get(p, "pass");
			u.email = email;
			users.put(u.name, u);
			return json("result", 1, "user", userJson(u));
		} else if (name.equals("login")) {
			if (user.length() == 0 || get(p, "pass").length() == 0)
				return json("result", 2);
			User u = users.get(user);
			if (u == null || !u.pass.equals(get(p, "pass")))
				return json("result", 0);
			return json("result", 1, "user", userJson(u));
		} else if (name.equals("user_apps")) {
			User u = users.get(user);
			String list = get(p, "list");
			if (u == null || !(list.equals("1") || list.equals("2")))
				return json("result", 0, "count", 0, "app", new Raw("[]"));
			Set<String> ids = new LinkedHashSet<String>();
			if (list.equals("2")) {
				if (likes.containsKey(user))
					ids.addAll(likes.get(user));
			} else {
				for (String[] report : installed) {
					String[] device = devices.get(report[2]);
					if (report[0].equals(user) || (device != null && device[1].equals(u.id)))
						ids.add(report[1]);
				}
			}
			StringBuilder array = new StringBuilder("[");
			for (String id : ids) {
				App a = appsById.get(id);
				array.append(array.length() > 1 ? "," : "").append(json("id", a.id, "name", a.name,
						"icon", iconUrl(a.id), "provider", a.provider, "price", a.price));
			}
			return json("result", 1, "count", ids.size(), "app", new Raw(array.append("]").toString()));
		}
		String appId = get(p, "app_id");
		boolean known = users.containsKey(user) && appsById.containsKey(appId);
		Set<String> liked = likes.get(user);
		if (name.equals("like")) {
			if (!known)
				return json("result", 0);
			if (liked == null)
				likes.put(user, liked = new LinkedHashSet<String>());
			liked.add(appId);
			return json("result", 1);
		} else if (name.equals("unlike")) {
			if (known && liked != null)
				liked.remove(appId);
			return json("current", liked != null && liked.contains(appId) ? 1 : 0);
		} else if (name.equals("like_state")) {
			return json("current", liked != null && liked.contains(appId) ? 1 : 0);
		} else if (name.equals("device")) {
			devices.put(get(p, "imei"), new String[] { get(p, "token"), get(p, "user_id"), get(p, "referrer"),
					get(p, "model"), get(p, "os") });
			return json("result", 1);
		} else if (name.equals("installed")) {
			if (!appsById.containsKey(appId))
				return json("result", 0);
			installed.add(new String[] { get(p, "name"), appId, get(p, "imei"), get(p, "referrer") });
			return json("result", 1);
		}
		return null;
	}

	private static Raw userJson(User u) {
		return new Raw(json("id", u.id, "name", u.name, "email", u.email));
	}

	private User userById(String id) {
		for (User u : users.values())
			if (u.id.equals(id))
				return u;
		return null;
	}

	// ---------------------------------------------------------------- billing (always unpaid)

	/** The app id of a link_id ("<app id>.<md5 of the device>") when it is sent, else app_id. */
	private static String appOf(Map<String, String> p) {
		String link = get(p, "link_id");
		int dot = link.indexOf('.');
		return dot > 0 ? link.substring(0, dot) : get(p, "app_id");
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.replace(",", "").trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** The smallest SMS price that covers money, or -1. */
	private static int smsTier(int money) {
		for (int tier : SMS_TIERS)
			if (money >= 0 && tier >= money)
				return tier;
		return -1;
	}

	private static String shortCode(int tier) {
		for (int i = 0; i < SMS_TIERS.length; i++)
			if (SMS_TIERS[i] == tier)
				return "8" + i + "77";
		return "";
	}

	private synchronized String billing(String name, Map<String, String> p) {
		String appId = appOf(p);
		App app = appsById.get(appId);
		String user = get(p, "user");
		boolean userPaid = app != null && (isPaid(user, appId) || isPaid(get(p, "link_id"), appId));
		if (name.equals("payment_status")) {
			return json("status", app == null ? 0 : userPaid ? 1 : 2);
		} else if (name.equals("balance")) {
			return json("status", app != null && isPaidByAnyone(appId) ? 1 : 0, "balance", 0);
		} else if (name.equals("account")) {
			return json("status", userById(get(p, "user_id")) != null ? 2 : 0);
		} else if (name.equals("money_app")) {
			int price = Math.max(0, toInt(get(p, "price")));
			boolean known = userById(get(p, "user_id")) != null;
			return json("status", known ? (price == 0 ? 1 : 2) : 0, "user_id", Math.max(0, toInt(get(p, "user_id"))),
					"money_app", price, "amount", 0, "msg", known ? "Balance 0 Coin, the app costs " + price
							+ " Coin" : "Unknown account");
		} else if (name.equals("purchase")) {
			return json("status", app == null ? 0 : userPaid ? 1 : 3);
		} else if (name.equals("sms_purchase")) {
			// The request is taken (the SMS is then sent); the payment stays unpaid until marked paid.
			return json("status", app == null ? 4 : smsTier(toInt(get(p, "price"))) < 0 ? 5 : 1);
		} else if (name.equals("sms_code")) {
			int tier = smsTier(toInt(get(p, "price")));
			String code = shortCode(tier);
			int status = app == null ? 0 : tier < 0 ? 2 : 1;
			return json("status", status, "msg", status == 1 ? "Send the SMS to " + code + " to pay for "
					+ app.name : "No SMS number for this price", "syntax", "CS " + appId + " "
					+ get(p, "link_id"), "telnumber", code, "telmoney", Math.max(0, tier), "amount", 0);
		} else if (name.equals("transfer")) {
			return json("status", userPaid ? 1 : 2);
		} else if (name.equals("coin")) {
			return json("status", userById(get(p, "user_id")) != null ? 1 : 0, "coin", 0);
		} else if (name.equals("coin_sms")) {
			int tier = smsTier(toInt(get(p, "money")));
			String id = get(p, "transaction_id");
			if (tier <= 0 || id.length() == 0 || !users.containsKey(user))
				return json("status", 0, "syntax", "", "telnumber", "", "telmoney", 0);
			transactions.put(id, new String[] { user, String.valueOf(tier), "pending" });
			return json("status", 1, "syntax", "CS NAP " + user + " " + id, "telnumber", shortCode(tier),
					"telmoney", tier);
		} else if (name.equals("coin_transaction")) {
			String id = get(p, "app_id");
			if (!users.containsKey(user) || toInt(get(p, "money")) <= 0)
				return json("status", 0);
			transactions.put(id, new String[] { user, get(p, "money"), "pending" });
			return json("status", 1);
		} else if (name.equals("coin_sms_status")) {
			// No SMS is ever confirmed: a known transaction (coin_sms stores "<id>.<md5>",
			// coin_transaction "<id>") stays pending (0), an unknown one is 2.
			String id = get(p, "transaction_id");
			boolean known = transactions.containsKey(id)
					|| (id.indexOf('.') > 0 && transactions.containsKey(id.substring(0, id.indexOf('.'))));
			return json("status", known ? 0 : 2);
		} else if (name.equals("card")) {
			// A Megacard (MGC) has no serial.
			if (get(p, "card_number").length() == 0 || (get(p, "card_serial").length() == 0
					&& !get(p, "card_type").equals("MGC")))
				return json("result", 2, "massage", "Card number and serial are required");
			return json("result", 0, "massage", "The " + get(p, "card_type") + " card with serial "
					+ get(p, "card_serial") + " was not accepted");
		}
		return null;
	}

	// ---------------------------------------------------------------- JSON text

	/** JSON text that goes in as it is (an object or array). */
	static final class Raw {
		final String text;

		Raw(String text) {
			this.text = text;
		}
	}

	/** An object from key, value pairs: String quoted, Raw as it is, numbers as numbers. */
	static String json(Object... pairs) {
		StringBuilder b = new StringBuilder("{");
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			if (i > 0)
				b.append(',');
			b.append(q((String) pairs[i])).append(':');
			Object value = pairs[i + 1];
			if (value instanceof Raw)
				b.append(((Raw) value).text);
			else if (value instanceof String)
				b.append(q((String) value));
			else
				b.append(value);
		}
		return b.append('}').toString();
	}

	static String q(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\')
				b.append('\\').append(c);
			else if (c < 0x20 || c > 0x7e)
				b.append(String.format("\\u%04x", (int) c));
			else
				b.append(c);
		}
		return b.append('"').toString();
	}
}
