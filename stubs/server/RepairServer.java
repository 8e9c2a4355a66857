/*
 * Stand-in for the repair service's HTTP server behind http://203.0.113.10/ (apimember/ and apishop/),
 * which can't be had: a small working replacement on JDK classes only. Members, sessions, orders,
 * reviews, show posts, favourites, complaints, consultations and points are kept in memory; the
 * regions, appliances, brands, banners and shops are seeded from data.txt beside this file.
 * The SMS gateway is a plain stand-in: each code is printed.
 * The app reaches it through -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>, so requests arrive
 * with absolute URLs; routing is on the path alone. Start: java -cp target/classes server.RepairServer <port>
 * Four routes play the shop's side: apishop/order/accept/<id> (1 -> 3), apishop/order/finish/<id> (3 -> 2),
 * POST apishop/consult/reply {id, reply} (answers a consultation: status 2) and
 * apishop/complain/handle/<id> (handles a complaint: status 0 -> 1).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class RepairServer {

	static final String STORE = "upload/store/", APPLIANCE = "upload/appliance/", BANNER = "image/banner/",
			ORDER = "upload/order/", AVATAR = "upload/avatar/", DOWNLOAD = "download/";
	static final Charset UTF8 = StandardCharsets.UTF_8;

	/** A stored record: field name to text. Replies copy chosen fields out of it (never the whole record). */
	static class Row extends LinkedHashMap<String, String> {
		String field(String k) {
			String v = get(k);
			return v == null ? "" : v;
		}
	}

	/** One request: its parameters (query and body together), file parts {field, file name, bytes}, session. */
	static class Req {
		String path, host, sid, memberId, newSid;
		Map<String, String> params = new HashMap<>();
		List<Object[]> files = new ArrayList<>();

		String param(String k) {
			String v = params.get(k);
			return v == null ? "" : v.trim();
		}
	}

	final Map<String, String> settings = new HashMap<>(), sessions = new HashMap<>(), sms = new HashMap<>();
	final Map<String, Row> provinces = new LinkedHashMap<>(), cities = new LinkedHashMap<>(), districts = new LinkedHashMap<>(),
			appliances = new LinkedHashMap<>(), brands = new LinkedHashMap<>(), shops = new LinkedHashMap<>(),
			members = new LinkedHashMap<>(), orders = new LinkedHashMap<>(), reviews = new LinkedHashMap<>(),
			consults = new LinkedHashMap<>();
	final List<Row> banners = new ArrayList<>(), complaints = new ArrayList<>();
	final Set<String> favourites = new LinkedHashSet<>(), upvotes = new HashSet<>(), seedImages = new HashSet<>();
	final Map<String, byte[]> files = new HashMap<>();
	final SecureRandom random = new SecureRandom();
	int seq = 100;

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		HttpServer server = start(port);
		System.out.println("RepairServer listening on 127.0.0.1:" + server.getAddress().getPort());
	}

	/** Starts a fresh server (seeded, empty state) on 127.0.0.1:port (0 picks a free port); stop it with stop(0). */
	public static HttpServer start(int port) throws IOException {
		System.setProperty("java.awt.headless", "true");
		final RepairServer repair = new RepairServer();
		repair.load();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", x -> repair.handle(x));
		server.start();
		return server;
	}

	void load() throws IOException {
		Path file = Paths.get(System.getProperty("server.data", "stubs/server/data.txt"));
		List<String> lines;
		if (Files.exists(file)) {
			lines = Files.readAllLines(file, UTF8);
		} else {
			InputStream in = RepairServer.class.getResourceAsStream("data.txt");
			if (in == null) {
				throw new FileNotFoundException(file.toString());
			}
			lines = new BufferedReader(new InputStreamReader(in, UTF8)).lines().collect(Collectors.toList());
		}
		for (String line : lines) {
			String[] f = line.trim().split("\\|", -1);
			switch (f[0]) {
			case "set":
				settings.put(f[1], f[2]);
				break;
			case "province":
				provinces.put(f[1], rowOf("id", f[1], "name", f[2]));
				break;
			case "city":
				cities.put(f[1], rowOf("id", f[1], "name", f[2], "res_province_id", f[3]));
				break;
			case "district":
				districts.put(f[1], rowOf("id", f[1], "name", f[2], "res_city_id", f[3]));
				break;
			case "appliance":
				appliances.put(f[1], rowOf("id", f[1], "appliance_name", f[2], "image", f[3]));
				seedImages.add(APPLIANCE + f[3]);
				break;
			case "brand":
				brands.put(f[1], rowOf("id", f[1], "name", f[2], "appliances", f[3]));
				break;
			case "banner":
				banners.add(rowOf("image", f[1], "to_url", f[2]));
				seedImages.add(BANNER + f[1]);
				break;
			case "shop":
				Row city = cities.get(districts.get(f[8]).field("res_city_id"));
				shops.put(f[1], rowOf("id", f[1], "store_name", f[2], "phone", f[3], "store_tel", f[4], "level", f[5], "grade", f[6],
						"order_num", f[7], "res_district_id", f[8], "res_city_id", city.field("id"), "res_province_id",
						city.field("res_province_id"), "address", f[9], "start_time", f[10], "end_time", f[11], "latitude", f[12],
						"longitude", f[13], "appliances", f[14], "brands", f[15], "flags", f[16], "image", f[17]));
				seedImages.add(STORE + f[17]);
				break;
			}
		}
		seedImages.add(AVATAR + settings.get("avatar"));
	}

	synchronized void handle(HttpExchange x) throws IOException {
		try {
			Req r = read(x);
			Object out = r.path.startsWith("apimember/") || r.path.startsWith("apishop/") ? api(r) : file(r.path);
			if (out == null) {
				send(x, 404, "text/plain", "not found".getBytes(UTF8));
			} else if (out instanceof byte[]) {
				String ext = r.path.substring(r.path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
				send(x, 200, ext.equals("png") ? "image/png" : ext.matches("jpe?g") ? "image/jpeg"
						: ext.equals("apk") ? "application/vnd.android.package-archive" : "application/octet-stream", (byte[]) out);
			} else {
				if (r.newSid != null) {
					x.getResponseHeaders().add("Set-Cookie", "sid=" + r.newSid + "; Path=/");
				}
				send(x, 200, "application/json; charset=utf-8", json(out).getBytes(UTF8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(x, 500, "application/json; charset=utf-8", json(reply("0", "server error")).getBytes(UTF8));
		} finally {
			x.close();
		}
	}

	static void send(HttpExchange x, int status, String type, byte[] body) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			x.getResponseBody().write(body);
		}
	}

	Req read(HttpExchange x) throws IOException {
		Req r = new Req();
		URI uri = x.getRequestURI();
		r.path = uri.getPath() == null ? "" : uri.getPath().replaceFirst("^/+", "");
		r.host = x.getRequestHeaders().getFirst("Host");
		form(r.params, uri.getRawQuery());
		byte[] body = x.getRequestBody().readAllBytes();
		String type = x.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
			multipart(r, body, type.replaceFirst("(?i).*boundary=\"?([^\";]+)\"?.*", "$1"));
		} else if (body.length > 0) {
			form(r.params, new String(body, UTF8));
		}
		// Lenient cookie reading: any "sid=<token>" among the ';'/',' separated pieces, attributes ignored.
		List<String> cookies = x.getRequestHeaders().get("Cookie");
		if (cookies != null) {
			for (String c : cookies) {
				for (String kv : c.split("[;,]")) {
					kv = kv.trim();
					if (kv.startsWith("sid=") && sessions.containsKey(kv.substring(4))) {
						r.sid = kv.substring(4);
						r.memberId = sessions.get(r.sid);
					}
				}
			}
		}
		return r;
	}

	static void form(Map<String, String> p, String s) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			p.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
		}
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, UTF8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	static void multipart(Req r, byte[] body, String boundary) {
		byte[] delimiter = ("--" + boundary).getBytes(UTF8), blank = "\r\n\r\n".getBytes(UTF8);
		int i = indexOf(body, delimiter, 0);
		while (i >= 0) {
			int start = i + delimiter.length + 2, next = indexOf(body, delimiter, start);
			int head = indexOf(body, blank, start);
			if (next < 0 || head < 0 || head > next) {
				break;
			}
			String headers = new String(body, start, head - start, UTF8);
			String name = attribute(headers, "[; ]name"), fileName = attribute(headers, "filename");
			byte[] content = Arrays.copyOfRange(body, head + 4, Math.max(head + 4, next - 2));
			if (fileName == null) {
				r.params.put(name, new String(content, UTF8));
			} else if (content.length > 0) {
				r.files.add(new Object[] { name, fileName, content });
			}
			i = next;
		}
	}

	static String attribute(String headers, String key) {
		Matcher m = Pattern.compile("(?i)" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	static int indexOf(byte[] a, byte[] b, int from) {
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

	/** Uploaded files first, then the seed placeholders (drawn on first use), then the app download. */
	byte[] file(String path) throws IOException {
		byte[] b = files.get(path);
		if (b == null && seedImages.contains(path)) {
			BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
			int[] pixels = new int[160 * 120];
			Arrays.fill(pixels, Color.HSBtoRGB((path.hashCode() & 255) / 255f, 0.45f, 0.9f));
			image.setRGB(0, 0, 160, 120, pixels, 0, 160);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			files.put(path, b = out.toByteArray());
		}
		if (b == null && path.equals(DOWNLOAD + settings.get("download"))) {
			b = new byte[22]; // an empty zip archive
			b[0] = 'P';
			b[1] = 'K';
			b[2] = 5;
			b[3] = 6;
		}
		return b;
	}

	Object api(Req r) throws IOException {
		String[] segments = new String[6];
		Arrays.fill(segments, "");
		String[] parts = r.path.split("/");
		System.arraycopy(parts, 0, segments, 0, Math.min(parts.length, 6));
		if (segments[0].equals("apishop")) {
			if (segments[1].equals("base") && segments[2].equals("get_pcd")) {
				return ok("", "res_province", rows(provinces.values(), "id", "name"),
						"res_city", rows(cities.values(), "id", "name", "res_province_id"),
						"res_district", rows(districts.values(), "id", "name", "res_city_id"));
			} else if (segments[1].equals("order") && segments[2].equals("accept")) {
				return move(orders.get(segments[3]), "1", "3");
			} else if (segments[1].equals("order") && segments[2].equals("finish")) {
				return move(orders.get(segments[3]), "3", "2");
			} else if (segments[1].equals("consult") && segments[2].equals("reply") && consults.containsKey(r.param("id"))) {
				consults.get(r.param("id")).put("reply", r.param("reply"));
				consults.get(r.param("id")).put("status", "2");
				return ok("回复成功");
			} else if (segments[1].equals("complain") && segments[2].equals("handle")) {
				for (Row v : complaints) {
					if (v.field("id").equals(segments[3]) && v.field("status").equals("0")) {
						v.put("status", "1");
						return ok("已处理");
					}
				}
				return reply("0", "投诉状态不符");
			}
			return null;
		}
		String resource = segments[1], action = segments[2], arg1 = segments[3], arg2 = segments[4];
		boolean open = resource.matches("get_phone_salt|register|login|forget|logout|login_check|index|recommend|search|personal|shop|version")
				|| resource.equals("frontend") && !action.equals("upvote") || resource.equals("order") && action.equals("review");
		if (!open && r.memberId == null) {
			return reply("0", "请登录");
		}
		Row me = members.get(r.memberId);
		switch (resource) {
		case "get_phone_salt": {
			String phone = r.param("phone"), type = r.param("type");
			if (!phone.matches("1\\d{10}") || !type.matches("[12]")) {
				return reply("0", "请输入正确的手机号");
			} else if (type.equals("1") && byPhone(phone) != null) {
				return reply("0", "该手机号已注册");
			} else if (type.equals("2") && byPhone(phone) == null) {
				return reply("0", "该手机号未注册");
			}
			String code = String.format("%06d", random.nextInt(1000000));
			sms.put(phone + "|" + type, code);
			System.out.println("SMS to " + phone + ": " + code);
			return ok("验证码已发送：" + code);
		}
		case "register": {
			String phone = r.param("phone");
			Map<String, Object> bad = badPassword(r, "1");
			if (bad != null) {
				return bad;
			} else if (byPhone(phone) != null) {
				return reply("0", "该手机号已注册");
			}
			Row u = rowOf("id", id(), "phone", phone, "password", r.param("password"), "real_name", "", "sex", "0", "contact", phone,
					"res_province_id", "", "res_city_id", "", "res_district_id", "", "address", "", "avatar",
					settings.get("avatar"), "points", "0.00", "sign", "");
			members.put(u.field("id"), u);
			sms.remove(phone + "|1");
			r.newSid = session(u);
			return ok("注册成功", "path", AVATAR, "data", pick(u, "id", "phone", "avatar", "points"));
		}
		case "login": {
			Row u = byPhone(r.param("phone"));
			if (u == null || !u.field("password").equals(r.param("password"))) {
				return reply("0", "手机号或密码错误");
			}
			r.newSid = session(u);
			return ok("登录成功", "path", AVATAR, "data", pick(u, "id", "phone", "avatar", "points"));
		}
		case "forget": {
			Row u = byPhone(r.param("phone"));
			Map<String, Object> bad = badPassword(r, "2");
			if (bad != null) {
				return bad;
			} else if (u == null) {
				return reply("0", "该手机号未注册");
			}
			u.put("password", r.param("password"));
			sms.remove(r.param("phone") + "|2");
			return ok("密码已重置，请登录");
		}
		case "password": {
			String pw = r.param("new_password");
			if (!me.field("password").equals(r.param("old_password"))) {
				return reply("0", "原密码错误");
			} else if (pw.length() < 6 || pw.length() > 20) {
				return reply("0", "密码长度为6-20位");
			} else if (!pw.equals(r.param("comfirm_password"))) {
				return reply("0", "两次输入的密码不一致");
			}
			me.put("password", pw);
			return ok("密码修改成功");
		}
		case "logout":
			sessions.remove(r.sid);
			return ok("退出成功");
		case "login_check":
			return me == null ? reply("0", "请登录") : ok("已登录");
		case "member":
			return member(r, me, action);
		case "frontend":
			return frontend(r, me, action, arg1, arg2);
		case "index": {
			String city = r.param("res_city_id");
			List<Object> appointed = new ArrayList<>(), show = new ArrayList<>(), personal = new ArrayList<>();
			for (Row shop : shopsIn(city, 'a')) {
				appointed.add(pick(shop, "id", "store_name", "image"));
			}
			for (Row v : shows()) {
				if (show.size() < 10) {
					show.add(showRow(v, me));
				}
			}
			List<Row> heroes = shopsIn(city, 'p');
			heroes.sort(Comparator.comparingDouble((Row x) -> num(x.field("level"))).reversed());
			for (Row shop : heroes) {
				personal.add(pick(shop, "id", "store_name"));
			}
			String today = LocalDate.now().toString();
			return ok("", "is_sign", me != null && today.equals(me.field("sign")) ? "1" : "0",
					"path", map("banner", BANNER, "appointed", STORE, "show", ORDER),
					"banner", rows(banners, "image", "to_url"), "appointed", appointed, "show", show, "personal", personal);
		}
		case "recommend":
			return ok("", "path", STORE, "data", shopRows(shopsIn(r.param("city_id"), 'r'), "id"));
		case "search": {
			List<Row> list = shopsIn(r.param("res_city_id"), ' ');
			final String appliance = r.param("appliance_id"), district = r.param("res_district_id"), word = r.param("store_name"),
					order = r.param("order");
			list.removeIf(x -> !none(appliance) && !in(x.field("appliances"), appliance)
					|| !none(district) && !x.field("res_district_id").equals(district)
					|| !none(word) && !x.field("store_name").contains(word));
			if (r.param("is_near").equals("1")) {
				final double[] at = position(r.param("member_latitude"), r.param("member_longitude"), me);
				if (at != null) {
					list.sort(Comparator.comparingDouble(x -> distance(at, x)));
				}
			} else if (order.equals("order_num") || order.equals("grade")) {
				list.sort(Comparator.comparingDouble((Row x) -> num(x.field(order))).reversed());
			}
			return ok("", "path", STORE, "data", shopRows(list, "id"));
		}
		case "personal": {
			List<Row> list = shopsIn(r.param("city_id"), 'p');
			final String word = r.param("store_name"), key = r.param("order").equals("grade") ? "grade" : "level";
			list.removeIf(x -> !none(word) && !x.field("store_name").contains(word));
			Comparator<Row> order = Comparator.comparingDouble(x -> num(x.field(key)));
			list.sort(r.param("sort").equalsIgnoreCase("DESC") ? order.reversed() : order);
			return ok("", "data", rows(list, "id", "store_name", "level", "grade", "order_num"));
		}
		case "shop": {
			Row shop = shops.get(arg1);
			if (shop == null) {
				return reply("0", "商家不存在");
			} else if (action.equals("review")) {
				List<Object> list = new ArrayList<>();
				for (Row v : reviewsOf(arg1)) {
					Row u = members.get(v.field("member_id"));
					Map<String, Object> row = pick(v, "id", "evaluation", "date_added", "content");
					row.put("image", v.field("images"));
					row.put("avatar", u.field("avatar"));
					row.put("phone", u.field("phone").replaceFirst("^(\\d{3})\\d{4}", "$1****"));
					list.add(row);
				}
				return ok("", "path_order", ORDER, "path_avatar", AVATAR, "review", list);
			} else if (!action.equals("info")) {
				return null;
			}
			Map<String, Object> store = pick(shop, "id", "store_name", "phone", "store_tel", "grade", "level", "order_num",
					"address", "start_time", "end_time", "image");
			store.put("path", STORE);
			names(store, shop);
			List<Object> appliance = new ArrayList<>(), special = new ArrayList<>();
			for (String id : shop.field("appliances").split(",")) {
				appliance.add(pick(appliances.get(id), "id", "appliance_name"));
			}
			for (String id : shop.field("brands").split(",")) {
				special.add(map("id", id, "manufacturer_name", brands.get(id).field("name")));
			}
			List<Row> list = reviewsOf(arg1);
			return ok("", "store", store, "is_favorites", favourite(me, arg1), "review_total", String.valueOf(list.size()),
					"review", rows(list, "id", "content", "evaluation", "date_added"), "appliance", appliance, "special", special);
		}
		case "favorites": {
			String key = me.field("id") + "|" + arg1;
			if (action.equals("action")) {
				if (!shops.containsKey(arg1)) {
					return reply("0", "商家不存在");
				} else if (arg2.equals("1") || !arg2.equals("2") && !favourites.contains(key)) {
					favourites.add(key);
					return reply("1", "收藏成功");
				}
				favourites.remove(key);
				return reply("3", "已取消收藏");
			}
			List<Row> list = new ArrayList<>();
			for (String k : favourites) {
				if (k.startsWith(me.field("id") + "|")) {
					list.add(0, shops.get(k.substring(k.indexOf('|') + 1)));
				}
			}
			return ok("", "path", STORE, "data", shopRows(list, "store_id"));
		}
		case "maintenance": {
			List<Object> list = new ArrayList<>();
			for (Row o : orders.values()) {
				if (o.field("member_id").equals(me.field("id")) && o.field("status").equals(action) && (arg1.isEmpty() || o.field("is_review").equals(arg1))) {
					list.add(0, orderRow(o, me));
				}
			}
			return ok("", "path", STORE, "data", list);
		}
		case "order":
			return order(r, me, action, arg1);
		case "complain": {
			if (action.equals("action")) {
				Row o = orders.get(r.param("maintenance_id"));
				String store = !none(r.param("store_id")) ? r.param("store_id") : o != null ? o.field("store_id") : "";
				if (r.param("description").isEmpty()) {
					return reply("0", "请输入投诉内容");
				} else if (!shops.containsKey(store)) {
					return reply("0", "商家不存在");
				}
				complaints.add(rowOf("id", id(), "member_id", me.field("id"), "maintenance_id", r.param("maintenance_id"), "store_id", store,
						"type", r.param("type"), "description", r.param("description"), "status", "0", "date_added", now()));
				return ok("投诉已提交");
			}
			List<Object> list = new ArrayList<>();
			for (Row v : complaints) {
				if (v.field("member_id").equals(me.field("id"))) {
					Map<String, Object> row = pick(v, "id", "maintenance_id", "store_id", "type", "description", "status", "date_added");
					row.put("store_name", shops.get(v.field("store_id")).field("store_name"));
					list.add(0, row);
				}
			}
			return ok("", "data", list);
		}
		case "consult": {
			String id = action.equals("info") ? arg1 : r.param("id");
			Row v = consults.get(id);
			boolean mine = v != null && v.field("member_id").equals(me.field("id"));
			if (action.equals("action")) {
				if (!r.param("type").matches("[1-4]") || r.param("content").isEmpty()) {
					return reply("0", "请输入咨询内容");
				}
				id = id();
				consults.put(id, rowOf("id", id, "member_id", me.field("id"), "type", r.param("type"), "content", r.param("content"),
						"status", "1", "reply", "", "date_added", now()));
				return ok("咨询已提交");
			} else if (action.equals("info")) {
				return mine ? ok("", "data", pick(v, "id", "type", "date_added", "content", "status", "reply")) : reply("2", "咨询不存在");
			} else if (action.equals("delete")) {
				if (!mine) {
					return reply("0", "咨询不存在");
				}
				consults.remove(id);
				return ok("删除成功");
			}
			List<Object> list = new ArrayList<>();
			for (Row x : consults.values()) {
				if (x.field("member_id").equals(me.field("id"))) {
					list.add(0, pick(x, "id", "type", "date_added", "content", "status"));
				}
			}
			return ok("", "data", list);
		}
		case "version":
			return ok("", "version", System.getProperty("server.version", settings.get("version")),
					"download", "http://" + (r.host == null ? "203.0.113.10" : r.host) + "/" + DOWNLOAD + settings.get("download"));
		}
		return null;
	}

	/** The SMS code of (phone, type) and the new password with its confirmation; null when all is well. */
	Map<String, Object> badPassword(Req r, String type) {
		String code = sms.get(r.param("phone") + "|" + type), pw = r.param("password");
		if (code == null || !code.equals(r.param("sms_salt"))) {
			return reply("0", "验证码错误");
		} else if (pw.length() < 6 || pw.length() > 20) {
			return reply("0", "密码长度为6-20位");
		} else if (!pw.equals(r.param("confirm_password"))) {
			return reply("0", "两次输入的密码不一致");
		}
		return null;
	}

	Object member(Req r, Row me, String action) throws IOException {
		if (action.equals("update")) {
			if (r.param("real_name").isEmpty()) {
				return reply("0", "姓名不能为空");
			}
			me.put("real_name", r.param("real_name"));
			if (r.param("sex").matches("[012]")) {
				me.put("sex", r.param("sex"));
			}
			if (!r.param("contact_way").isEmpty()) {
				me.put("contact", r.param("contact_way"));
			}
			for (String k : new String[] { "res_province_id", "res_city_id", "res_district_id" }) {
				me.put(k, none(r.param(k)) ? "" : r.param(k));
			}
			me.put("address", r.param("address"));
			for (Object[] f : r.files) {
				if (f[0].equals("avatar")) {
					me.put("avatar", save(AVATAR, f));
				}
			}
			return ok("保存成功", "path", AVATAR, "avatar", me.field("avatar"));
		} else if (action.equals("points")) {
			return ok("", "path", AVATAR, "data", pick(me, "points", "avatar"));
		} else if (action.equals("sign")) {
			String today = LocalDate.now().toString(), points = settings.get("sign_points");
			if (today.equals(me.field("sign"))) {
				return reply("0", "今天已经签到过了");
			}
			me.put("sign", today);
			me.put("points", twoDecimals(num(me.field("points")) + num(points)));
			return ok("签到成功，积分+" + points);
		}
		Map<String, Object> data = pick(me, "id", "real_name", "sex", "res_province_id", "res_city_id", "res_district_id",
				"address", "avatar", "points");
		data.put("phone", me.field("contact"));
		data.put("name", me.field("real_name"));
		names(data, me);
		return action.equals("address") ? ok("", "data", data) : action.isEmpty() ? ok("", "path", AVATAR, "data", data) : null;
	}

	Object frontend(Req r, Row me, String action, String arg1, String arg2) {
		List<Object> list = new ArrayList<>();
		if (action.equals("set_location")) {
			String city = r.param("res_city_id"), lat = r.param("latitude"), lon = r.param("longitude").isEmpty() ? r.param("lontitude") : r.param("longitude");
			if (me != null && number(lat) && number(lon)) {
				me.put("latitude", lat);
				me.put("longitude", lon);
			}
			for (Row x : districts.values()) {
				if (x.field("res_city_id").equals(city)) {
					list.add(pick(x, "id", "name"));
				}
			}
			return ok("", "data", list);
		} else if (action.equals("get_appliance")) {
			String store = r.param("store_id");
			Row shop = shops.get(store);
			for (Row x : appliances.values()) {
				if (none(store) || shop != null && in(shop.field("appliances"), x.field("id"))) {
					list.add(pick(x, "id", "appliance_name", "image"));
				}
			}
			return ok("", "path", APPLIANCE, "data", list);
		} else if (action.equals("get_manufacturer")) {
			String appliance = r.param("appliance_id"), word = r.param("manufacturer_name");
			for (Row x : brands.values()) {
				if ((none(appliance) || in(x.field("appliances"), appliance)) && (none(word) || x.field("name").contains(word))) {
					list.add(pick(x, "id", "name"));
				}
			}
			return ok("", "data", list);
		} else if (action.equals("show") && arg1.equals("list")) {
			for (Row v : shows()) {
				list.add(showRow(v, me));
			}
			return ok("", "path", ORDER, "show", list);
		}
		String id = action.equals("show") && arg1.equals("info") ? arg2 : action.equals("upvote") ? arg1 : null;
		if (id == null) {
			return null;
		}
		Row v = reviews.get(id);
		if (v == null || !v.field("shown").equals("1")) {
			return reply("2", "晒单不存在");
		} else if (action.equals("upvote")) {
			if (!upvotes.add(id + "|" + me.field("id"))) {
				return reply("2", "不能重复点赞");
			}
			v.put("count", String.valueOf(Integer.parseInt(v.field("count")) + 1));
			return ok("点赞成功");
		}
		Row o = orders.get(v.field("order_id"));
		return ok("", "id", id, "store_name", shops.get(v.field("store_id")).field("store_name"), "content", v.field("content"),
				"date_added", v.field("date_added"), "order_sn", o.field("order_sn"), "appliance_name", o.field("appliance_name"),
				"manufacturer_name", o.field("manufacturer_name"), "fix_way", o.field("fix_way"), "count", v.field("count"),
				"path", ORDER, "image", v.field("images"), "is_upvote", upvoted(v, me));
	}

	Object order(Req r, Row me, String action, String arg1) throws IOException {
		if (action.equals("action")) {
			Row shop = shops.get(r.param("store_id")), appliance = appliances.get(r.param("appliance_id")), brand = brands.get(r.param("manufacturer_id"));
			if (shop == null) {
				return reply("0", "请选择商家");
			} else if (r.param("address").isEmpty() || r.param("phone").isEmpty()) {
				return reply("0", "请填写地址和联系电话");
			}
			String id = id();
			orders.put(id, rowOf("id", id, "order_sn", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + id,
					"member_id", me.field("id"), "store_id", shop.field("id"), "appliance_id", r.param("appliance_id"),
					"appliance_name", appliance == null ? "" : appliance.field("appliance_name"), "manufacturer_id", r.param("manufacturer_id"),
					"manufacturer_name", brand == null ? "" : brand.field("name"), "fix_way", r.param("fix_way").equals("1") ? "1" : "0",
					"res_province_id", r.param("res_province_id"), "res_city_id", r.param("res_city_id"), "res_district_id",
					r.param("res_district_id"), "address", r.param("address"), "phone", r.param("phone"), "name", r.param("member_name"),
					"status", "1", "is_review", "0", "date_added", now()));
			return ok("预约成功", "order_id", id);
		} else if (action.equals("review")) {
			return review(r);
		} else if (action.equals("show")) {
			Row v = reviews.get(arg1);
			if (v == null || !v.field("member_id").equals(me.field("id"))) {
				return reply("0", "评价不存在");
			}
			v.put("shown", "1");
			return ok("晒单成功");
		}
		Row o = orders.get(arg1);
		if (o == null || !o.field("member_id").equals(me.field("id"))) {
			return reply("0", "订单不存在", "is_favorties", "0");
		} else if (action.equals("cancel")) {
			if (!o.field("status").equals("1")) {
				return reply("0", "订单已受理，不能取消");
			}
			o.put("status", "4");
			return ok("订单已取消");
		} else if (action.equals("complete")) {
			return move(o, "3", "2");
		} else if (!action.equals("info")) {
			return null;
		}
		Map<String, Object> data = orderRow(o, me);
		data.put("name", o.field("name"));
		data.put("user_phone", o.field("phone"));
		Map<String, Object> res = ok("", "is_favorties", data.get("is_favorites"), "path", STORE, "data", data);
		for (Row v : reviews.values()) {
			if (v.field("order_id").equals(o.field("id"))) {
				res.put("review", pick(v, "id", "content", "evaluation", "date_added"));
			}
		}
		return res;
	}

	/** A new review of a finished order (review_id "0"), or more pictures for an existing one. */
	Object review(Req r) throws IOException {
		Row o = orders.get(r.param("maintenance_id"));
		String id = r.param("review_id");
		if (o == null || r.memberId != null && !r.memberId.equals(o.field("member_id"))) {
			return reply("0", "订单不存在");
		}
		Row v = reviews.get(id);
		if (none(id)) {
			if (!o.field("status").equals("2") || o.field("is_review").equals("1")) {
				return reply("0", "该订单不能评价");
			} else if (r.param("content").isEmpty()) {
				return reply("0", "请输入评价内容");
			}
			v = rowOf("id", id(), "order_id", o.field("id"), "member_id", o.field("member_id"), "store_id", o.field("store_id"),
					"content", r.param("content"), "images", "", "date_added", now(), "shown", "0", "count", "0");
			double sum = 0;
			for (String k : new String[] { "velocity", "attitude", "quality", "price" }) {
				long e = Math.max(0, Math.min(5, Math.round(num(r.param("evaluation_" + k)))));
				v.put("evaluation_" + k, String.valueOf(e));
				sum += e;
			}
			v.put("evaluation", twoDecimals(sum / 4));
			reviews.put(v.field("id"), v);
			o.put("is_review", "1");
			sum = 0;
			List<Row> list = reviewsOf(o.field("store_id"));
			for (Row x : list) {
				sum += num(x.field("evaluation"));
			}
			shops.get(o.field("store_id")).put("grade", twoDecimals(sum / list.size()));
		} else if (v == null || !v.field("order_id").equals(o.field("id"))) {
			return reply("0", "评价不存在");
		} else if (r.files.isEmpty()) {
			return reply("0", "请上传图片");
		}
		for (Object[] f : r.files) {
			if (f[0].toString().startsWith("image")) {
				String name = save(ORDER, f);
				v.put("images", v.field("images").isEmpty() ? name : v.field("images") + "," + name);
			}
		}
		return ok(none(id) ? "评价成功" : "图片上传成功", "review_id", v.field("id"));
	}

	/** An order step played by the shop (or the member's confirmation): from -> to; a finished order counts for the shop. */
	Object move(Row o, String from, String to) {
		if (o == null || !o.field("status").equals(from)) {
			return reply("0", "订单状态不符");
		}
		o.put("status", to);
		if (to.equals("2")) {
			Row shop = shops.get(o.field("store_id"));
			shop.put("order_num", String.valueOf((int) num(shop.field("order_num")) + 1));
		}
		return ok("");
	}

	String save(String dir, Object[] f) {
		String ext = f[1].toString().replaceFirst(".*\\.", "").toLowerCase(Locale.ROOT);
		String name = System.currentTimeMillis() + "_" + id() + "." + (ext.matches("png|jpe?g|gif|webp") ? ext : "jpg");
		files.put(dir + name, (byte[]) f[2]);
		return name;
	}

	String session(Row u) {
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder token = new StringBuilder();
		for (byte x : b) {
			token.append(String.format("%02x", x));
		}
		sessions.put(token.toString(), u.field("id"));
		return token.toString();
	}

	Row byPhone(String phone) {
		for (Row u : members.values()) {
			if (u.field("phone").equals(phone)) {
				return u;
			}
		}
		return null;
	}

	List<Row> shopsIn(String city, char flag) {
		List<Row> list = new ArrayList<>();
		for (Row x : shops.values()) {
			if ((none(city) || x.field("res_city_id").equals(city)) && (flag == ' ' || x.field("flags").indexOf(flag) >= 0)) {
				list.add(x);
			}
		}
		return list;
	}

	List<Object> shopRows(List<Row> list, String idKey) {
		List<Object> rows = new ArrayList<>();
		for (Row x : list) {
			Map<String, Object> row = pick(x, "store_name", "image", "order_num", "grade", "level");
			row.put(idKey, x.field("id"));
			rows.add(row);
		}
		return rows;
	}

	Map<String, Object> orderRow(Row o, Row me) {
		Map<String, Object> row = pick(o, "id", "order_sn", "store_id", "appliance_id", "appliance_name", "manufacturer_id",
				"manufacturer_name", "fix_way", "address", "status", "is_review", "date_added");
		row.putAll(pick(shops.get(o.field("store_id")), "store_name", "image", "phone", "store_tel", "level", "order_num"));
		row.put("is_favorites", favourite(me, o.field("store_id")));
		return row;
	}

	List<Row> shows() {
		List<Row> list = new ArrayList<>();
		for (Row v : reviews.values()) {
			if (v.field("shown").equals("1")) {
				list.add(0, v);
			}
		}
		return list;
	}

	Map<String, Object> showRow(Row v, Row me) {
		Map<String, Object> row = pick(v, "id", "content", "date_added");
		row.put("store_name", shops.get(v.field("store_id")).field("store_name"));
		row.put("image", v.field("images").split(",")[0]);
		row.put("is_upvote", upvoted(v, me));
		return row;
	}

	List<Row> reviewsOf(String store) {
		List<Row> list = new ArrayList<>();
		for (Row v : reviews.values()) {
			if (v.field("store_id").equals(store)) {
				list.add(0, v);
			}
		}
		return list;
	}

	String favourite(Row me, String store) {
		return me != null && favourites.contains(me.field("id") + "|" + store) ? "1" : "0";
	}

	String upvoted(Row v, Row me) {
		return me != null && upvotes.contains(v.field("id") + "|" + me.field("id")) ? "1" : "0";
	}

	void names(Map<String, Object> out, Row src) {
		Row p = provinces.get(src.field("res_province_id")), c = cities.get(src.field("res_city_id")), d = districts.get(src.field("res_district_id"));
		out.put("res_province_name", p == null ? "" : p.field("name"));
		out.put("res_city_name", c == null ? "" : c.field("name"));
		out.put("res_district_name", d == null ? "" : d.field("name"));
	}

	/** The position given, else the member's last one from set_location; null when neither is known. */
	static double[] position(String lat, String lon, Row me) {
		if (number(lat) && number(lon)) {
			return new double[] { num(lat), num(lon) };
		}
		return me != null && number(me.field("latitude")) ? new double[] { num(me.field("latitude")), num(me.field("longitude")) } : null;
	}

	static double distance(double[] at, Row x) {
		double dy = num(x.field("latitude")) - at[0], dx = (num(x.field("longitude")) - at[1]) * Math.cos(Math.toRadians(at[0]));
		return dx * dx + dy * dy;
	}

	String id() {
		return String.valueOf(++seq);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String twoDecimals(double v) {
		return String.format(Locale.ROOT, "%.2f", v);
	}

	/** "", "null" and "0" mean "no filter". */
	static boolean none(String v) {
		return v.isEmpty() || v.equals("null") || v.equals("0");
	}

	static boolean in(String csv, String id) {
		return Arrays.asList(csv.split(",")).contains(id);
	}

	static boolean number(String v) {
		return v.matches("-?\\d+(\\.\\d+)?");
	}

	static double num(String v) {
		return number(v) ? Double.parseDouble(v) : 0;
	}

	static Row rowOf(String... kv) {
		Row m = new Row();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	static Map<String, Object> pick(Row src, String... keys) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (String k : keys) {
			m.put(k, src == null ? "" : src.field(k));
		}
		return m;
	}

	static List<Object> rows(Collection<Row> list, String... keys) {
		List<Object> rows = new ArrayList<>();
		for (Row x : list) {
			rows.add(pick(x, keys));
		}
		return rows;
	}

	static Map<String, Object> reply(String code, String message, Object... kv) {
		Map<String, Object> m = map("code", code, "message", message);
		m.putAll(map(kv));
		return m;
	}

	static Map<String, Object> ok(String message, Object... kv) {
		return reply("1", message, kv);
	}

	/** JSON of maps, lists and text; every value is a string, non-ASCII written as \\u escapes. */
	static String json(Object o) {
		StringBuilder b = new StringBuilder();
		write(b, o);
		return b.toString();
	}

	static void write(StringBuilder b, Object o) {
		if (o instanceof Map) {
			b.append('{');
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				b.append(b.charAt(b.length() - 1) == '{' ? "" : ",");
				write(b, e.getKey());
				b.append(':');
				write(b, e.getValue());
			}
			b.append('}');
		} else if (o instanceof List) {
			b.append('[');
			for (Object x : (List<?>) o) {
				b.append(b.charAt(b.length() - 1) == '[' ? "" : ",");
				write(b, x);
			}
			b.append(']');
		} else {
			b.append('"');
			for (char c : String.valueOf(o == null ? "" : o).toCharArray()) {
				if (c == '"' || c == '\\') {
					b.append('\\').append(c);
				} else if (c < 0x20 || c > 0x7e) {
					b.append(String.format("\\u%04x", (int) c));
				} else {
					b.append(c);
				}
			}
			b.append('"');
		}
	}
}
