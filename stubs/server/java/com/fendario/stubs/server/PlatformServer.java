// Stand-in for the learning platform's server: a small working replacement on 127.0.0.1 (see README).
package com.fendario.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the learning platform's server (see SERVER.md): answers the app's calls on
 * 127.0.0.1 under /suite from platform-data.json, read afresh at each start. What the calls
 * change (passwords, phone, email, bindings, sessions, sent codes) stays in memory.
 */
public class PlatformServer implements HttpHandler {
	private static final String CONTEXT = "/suite";
	private static final String TIME = "yyyy-MM-dd HH:mm:ss";
	private static final String[] TEACHER_COUNTS = {"testCount", "taskCount", "assignCount", "questionCount"};
	private final HttpServer server;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final JSONObject data;
	private final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
	/** JSESSIONID -> userKey */
	private final Map<String, String> sessions = new HashMap<String, String>();
	private final SecureRandom random = new SecureRandom();

	private PlatformServer(int port) throws IOException, JSONException {
		byte[] json = read("platform-data.json");
		if (json == null) {
			throw new IOException("platform-data.json is not on the class path");
		}
		data = new JSONObject(new String(json, StandardCharsets.UTF_8));
		for (JSONObject u : list(data, "users")) {
			users.put(u.getString("userKey"), u);
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(CONTEXT, this);
		server.setExecutor(pool);
		server.start();
	}

	/** Starts a server on 127.0.0.1; port 0 takes any free port. */
	public static PlatformServer start(int port) throws IOException {
		try {
			return new PlatformServer(port);
		} catch (JSONException e) {
			throw new IOException("platform-data.json: " + e.getMessage(), e);
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The address the app keeps as its server site. */
	public String site() {
		return "http://127.0.0.1:" + getPort() + CONTEXT;
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		PlatformServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(s.site());
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring(CONTEXT.length()).replaceFirst("^/+", "");
			String method = ex.getRequestMethod();
			if ("POST".equals(method) && path.endsWith(".do")) {
				Map<String, String> p = params(ex);
				JSONObject reply;
				synchronized (this) {
					reply = call(path.substring(0, path.length() - 3), p, ex);
				}
				if (reply == null) {
					send(ex, 404, "text/plain", new byte[0]);
				} else {
					send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
				}
			} else if ("GET".equals(method) || "HEAD".equals(method)) {
				serveFile(ex, path);
			} else {
				send(ex, 405, "text/plain", new byte[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	/** One call of SERVER.md's table; null for a call the platform does not have. */
	private JSONObject call(String name, Map<String, String> p, HttpExchange ex) throws JSONException {
		String key = p.get("userKey");
		JSONObject u = users.get(key);
		String role = role(p.containsKey("identity") ? p.get("identity") : u == null ? null : u.getString("identity"));
		switch (name) {
		case "android/testConn":
			return obj("customName", data.getString("customName"));
		case "android/login":
			return login(p, ex);
		case "android/bindIMEI":
			u = u != null ? u : byLogin(p.get("loginName"));
			if (u == null) {
				return obj("result", "nouser");
			}
			u.put("bindStatus", 1).put("imei", p.get("imeiCode"));
			return obj("result", "success");
		case "android/productInfo": {
			JSONObject all = data.getJSONObject("productInfo");
			String identity = p.get("identity");
			JSONObject info = identity != null && all.has(identity) ? all.getJSONObject(identity) : all.optJSONObject(role);
			return info == null ? obj("productInfo", new JSONArray(), "version", data.getString("serverVersion"))
					: obj("productInfo", info.getJSONArray("products"), "version", info.opt("version"));
		}
		case "android/version": {
			JSONObject app = data.getJSONObject("app");
			String latest = app.getString("version");
			String error;
			try {
				String sent = p.get("APPversion");
				error = compare(sent, app.getString("minVersion")) < 0 ? "4" : compare(sent, latest) < 0 ? "1" : "-1";
			} catch (RuntimeException e) {
				error = "2";
			}
			return obj("SystemError", error, "ServerVersion", latest,
					"updateAddress", site() + "/appDownload/androidSuiteV" + latest + ".apk",
					"versionDesc", "1".equals(error) || "4".equals(error) ? app.getString("desc") : "");
		}
		case "android/getUserDetailInfo": {
			if (u == null) {
				return new JSONObject();
			}
			String file = data.getJSONObject("blobs").optString(u.optString("face"));
			return obj("userFaceKey", u.optString("face"), "userFaceName", file.substring(file.lastIndexOf('/') + 1),
					"signature", u.optString("signature"), "academyTitle", u.optString("academy"),
					"mobile", u.optString("phone"), "email", u.optString("email"), "gender", u.optString("gender", "null"),
					"userName", u.getString("userName"), "loginName", u.getString("loginName"));
		}
		case "android/savePhoneAndEmail":
			if (u == null) {
				return obj("result", "nouser");
			}
			if (!u.getString("password").equals(p.get("password"))) {
				return obj("result", "pwd");
			}
			if (p.containsKey("phoneInfo")) {
				u.put("phone", p.get("phoneInfo"));
			}
			if (p.containsKey("emailInfo")) {
				u.put("email", p.get("emailInfo"));
			}
			return obj("result", "success");
		case "android/modifyPassword":
			if (u == null) {
				return obj("result", "nouser");
			}
			if (!u.getString("password").equals(p.get("oldPassword"))) {
				return obj("result", "oldPasswordError");
			}
			if (p.get("password") == null) {
				return obj("result", "error");
			}
			u.put("password", p.get("password"));
			return obj("result", "success");
		case "android/logOut":
			sessions.values().removeAll(Collections.singleton(key));
			return obj("result", "success");
		case "android/validateUser":
			u = byLogin(p.get("loginName"));
			return u == null ? obj("error", "nouser") : obj("userKey", u.getString("userKey"), "userName", u.getString("userName"),
					"userPhone", u.optString("phone"), "userEmail", u.optString("email"));
		case "android/sendCode":
			return sendCode(u, p);
		case "android/resetPassword":
			if (u == null) {
				return obj("result", "nouser");
			}
			// only within 5 minutes of a code sent to the user's phone
			if (System.currentTimeMillis() - u.optLong("codeTime") > 5 * 60 * 1000 || p.get("password") == null) {
				return obj("result", "codeExpired");
			}
			u.put("password", p.get("password")).remove("codeTime");
			return obj("result", "success");
		case "android/annouceList": {
			JSONArray news = new JSONArray();
			for (JSONObject a : list(data, "announcements")) {
				if (a.getString("product").equals(p.get("product")) && has(a.getJSONArray("roles"), role)) {
					news.put(obj("title", a.getString("title")));
				}
			}
			return obj("publishedNews", news);
		}
		case "android/contactList": {
			JSONObject rows = new JSONObject();
			for (String k : strings(u == null ? null : u.optJSONArray("contacts"))) {
				JSONObject c = users.get(k);
				rows.put(String.valueOf(rows.length()), new JSONArray(Arrays.asList(k, c.getString("userName"), c.optString("phone"),
						c.optString("email"), c.optString("academy"), c.getString("identity"), c.optString("face"))));
			}
			return rows;
		}
		case "android/messageList": {
			JSONObject rows = new JSONObject();
			for (JSONObject m : list(data, "messages")) {
				if (m.getString("to").equals(key)) {
					rows.put(String.valueOf(rows.length()), new JSONArray(Arrays.asList(m.getString("from"),
							users.get(m.getString("from")).getString("userName"), m.getString("title"), m.getString("content"), m.getString("time"))));
				}
			}
			return rows;
		}
		case "appUser/shouldChangePassword": {
			JSONObject s = sessionUser(ex);
			return s == null ? obj("success", false, "msg", "用户未登录") : obj("success", true, "data", simple(s.getString("password")));
		}
		case "appConf/get": {
			JSONObject module = data.getJSONObject("appConf").optJSONObject(String.valueOf(p.get("module")));
			String conf = String.valueOf(p.get("name"));
			return module != null && module.has(conf) ? obj("success", true, "data", module.get(conf)) : obj("success", false, "msg", "没有该配置项");
		}
		case "appUser/changePassword": {
			u = u != null ? u : sessionUser(ex);
			String old = base64(p.get("oldPassword"));
			String now = base64(p.get("newPassword"));
			if (u == null) {
				return obj("success", false, "msg", "用户不存在");
			}
			if (!u.getString("password").equals(old)) {
				return obj("success", false, "msg", "原密码错误");
			}
			if (now == null || now.isEmpty()
					|| simple(now) && data.getJSONObject("appConf").getJSONObject("security").optInt("simplePasswordCheck") > 0) {
				return obj("success", false, "msg", "新密码过于简单");
			}
			u.put("password", now);
			return obj("success", true);
		}
		case "androidAdvert/getAdvertList":
			return obj("advertList", adverts(p.get("productType"), p.get("top"), false));
		case "weChat/nativeAdvertising":
			return obj("adverArr", adverts("app", null, true));
		case "androidSkills/getLearningCourses": {
			JSONArray courses = new JSONArray();
			for (JSONObject k : list(data, "classes")) {
				if (has(k.getJSONArray("students"), key)) {
					JSONObject c = course(k.getString("course"));
					courses.put(obj("image", c.getString("image"), "title", c.getString("title"),
							"classKey", k.getString("key"), "courseKey", c.getString("key")));
				}
			}
			// a student without courses gets no courseList (the app's no-course notice)
			return courses.length() == 0 ? new JSONObject() : obj("courseList", courses);
		}
		case "androidSkills/getTeachingCourses": {
			JSONArray courses = new JSONArray();
			for (JSONObject c : list(data, "courses")) {
				JSONArray classes = new JSONArray();
				for (JSONObject k : list(data, "classes")) {
					if (k.getString("teacher").equals(key) && k.getString("course").equals(c.getString("key"))) {
						classes.put(obj("title", k.getString("title"), "classKey", k.getString("key"),
								"courseKey", c.getString("key"), "publishTime", k.getString("published")));
					}
				}
				if (classes.length() > 0) {
					courses.put(obj("title", c.getString("title"), "courseKey", c.getString("key"), "classList", classes));
				}
			}
			return obj("courseList", courses);
		}
		case "androidSkills/getWaitDoWork": {
			JSONObject sum = new JSONObject();
			for (String n : TEACHER_COUNTS) {
				int count = 0;
				for (JSONObject k : list(data, "classes")) {
					count += k.getString("teacher").equals(key) ? k.getJSONObject("todo").optInt(n) : 0;
				}
				sum.put(n, count);
			}
			return sum;
		}
		case "androidSkills/getTrainListNoHtml": {
			JSONArray train = new JSONArray();
			for (JSONObject t : list(data, "trainings")) {
				if (has(t.getJSONArray("members"), key)) {
					train.put(obj("title", t.getString("title"), "startTime", t.getString("start"), "endTime", t.getString("end"),
							"creator", users.get(t.getString("creator")).getString("userName"), "trainingClassKey", t.getString("key")));
				}
			}
			return train.length() == 0 ? new JSONObject() : obj("train", train);
		}
		case "androidSkills/onlineLearningDownloadCourse":
			return download(p.get("courseKey"), p.get("resKey"));
		case "androidHippo/hippoHome":
			if (u == null) {
				return new JSONObject();
			}
			if ("parent".equals(role)) {
				JSONObject children = new JSONObject();
				for (String k : strings(u.optJSONArray("children"))) {
					JSONObject c = users.get(k);
					children.put(String.valueOf(children.length()), practice(c).put("userName", c.getString("userName")).put("userKey", k));
				}
				return children;
			}
			return practice(u);
		case "weChat/myNativeApplication":
			return obj("menuList", appMenus(u, role));
		case "weChat/waitToDo": {
			JSONArray items = new JSONArray();
			for (JSONObject t : list(data, "waitToDo")) {
				if (has(t.getJSONArray("roles"), role)) {
					items.put(obj("title", t.getString("title"), "action", t.getString("action"), "feature", t.getString("feature"),
							"icon", t.getString("icon"), "key", t.getString("key"), "count", String.valueOf(count(u, t.getString("key")))));
				}
			}
			return obj("wtdMenus", items);
		}
		case "weChat/myAllLives":
			return obj("menuLive", lives(key, role));
		default:
			return null;
		}
	}

	private JSONObject login(Map<String, String> p, HttpExchange ex) throws JSONException {
		JSONObject u = byLogin(p.get("loginName"));
		String password = p.get("password");
		// from server version 3.6 on the app sends the password Base64-encoded
		if (password != null && compare(data.getString("serverVersion"), "3.5") > 0) {
			password = base64(password);
		}
		if (u == null || !u.getString("password").equals(password)) {
			return obj("error", "loginError");
		}
		if (u.optBoolean("audit")) {
			return obj("error", "userAudit");
		}
		String session = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
		sessions.put(session, u.getString("userKey"));
		ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=" + CONTEXT);
		return obj("userKey", u.getString("userKey"), "userName", u.getString("userName"),
				"identity", u.getString("identity"), "bindStatus", u.getInt("bindStatus"));
	}

	private JSONObject sendCode(JSONObject u, Map<String, String> p) throws JSONException {
		if (u == null) {
			return obj("errorTitle", "用户不存在");
		}
		if ("1".equals(p.get("validateType"))) {
			String email = u.optString("email");
			return email.isEmpty() ? obj("errorTitle", "该账号没有绑定邮箱") : obj("succTitle", "重置密码的邮件已发送至" + email);
		}
		String phone = u.optString("phone");
		if (phone.isEmpty()) {
			return obj("errorTitle", "该账号没有绑定手机");
		}
		if (!phone.equals(p.get("mobile"))) {
			return obj("errorTitle", "手机号码与账号绑定的手机不一致");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		u.put("code", code).put("codeTime", System.currentTimeMillis());
		return obj("validateCode", code, "validateDate", new SimpleDateFormat(TIME).format(new Date()));
	}

	private JSONArray adverts(String product, String top, boolean imageOnly) throws JSONException {
		int max = top == null || !top.matches("\\d+") ? Integer.MAX_VALUE : Integer.parseInt(top);
		JSONArray list = new JSONArray();
		for (JSONObject a : list(data, "adverts")) {
			if (a.getString("product").equals(product) && list.length() < max) {
				list.put(imageOnly ? obj("imageKey", a.getString("image"))
						: obj("key", a.getString("key"), "imgUrl", a.getString("image"), "title", a.getString("title")));
			}
		}
		return list;
	}

	/** A course's sections, contents and files, or one resource when no course has the key. */
	private JSONObject download(String courseKey, String resKey) throws JSONException {
		JSONObject resources = data.getJSONObject("resources");
		JSONObject c = course(courseKey);
		if (c != null) {
			JSONArray sections = new JSONArray();
			for (JSONObject s : list(c, "sections")) {
				JSONArray contents = new JSONArray();
				for (JSONObject t : list(s, "contents")) {
					JSONArray files = new JSONArray();
					for (String r : strings(t.getJSONArray("files"))) {
						files.put(obj("resKey", r, "file", site() + "/blob?key=" + r, "fileName", resources.getJSONObject(r).getString("name")));
					}
					contents.put(obj("contentKey", t.getString("key"), "contentTitle", t.getString("title"), "fileUrl", files));
				}
				sections.put(obj("sectionKey", s.getString("key"), "sectionTitle", s.getString("title"), "section", contents));
			}
			return obj("data", obj("courseKey", courseKey, "courseImage", site() + "/" + c.getString("image"),
					"courseTitle", c.getString("title"), "course", sections));
		}
		JSONObject r = resources.optJSONObject(String.valueOf(resKey));
		return r == null ? new JSONObject() : obj("resKey", resKey, "fileName", r.getString("name"), "file", site() + "/blob?key=" + resKey);
	}

	/** The practice part of hippoHome: result, postName, and for "success" the menu keys with a count each. */
	private JSONObject practice(JSONObject u) throws JSONException {
		JSONObject pr = u.optJSONObject("practice");
		if (pr == null) {
			return obj("result", "0", "postName", "");
		}
		JSONObject o = obj("result", pr.getString("result"), "postName", pr.optString("postName"));
		if ("success".equals(pr.getString("result"))) {
			o.put("practiceKey", pr.getString("key")).put("menu", pr.getJSONArray("menu"));
			for (String m : strings(pr.getJSONArray("menu"))) {
				o.put(m, String.valueOf(count(u, m)));
			}
		}
		return o;
	}

	private JSONArray appMenus(JSONObject u, String role) throws JSONException {
		JSONArray menus = new JSONArray();
		for (JSONObject g : list(data, "appMenus")) {
			if (!has(g.getJSONArray("roles"), role)) {
				continue;
			}
			JSONObject pr = g.optBoolean("practice") && u != null ? u.optJSONObject("practice") : null;
			String result = !g.optBoolean("practice") ? "success" : pr == null ? "0" : pr.getString("result");
			JSONObject o = obj("title", g.getString("title"), "result", result);
			if ("success".equals(result)) {
				JSONArray items = new JSONArray();
				for (JSONObject i : list(g, "menu")) {
					int count = count(u, i.getString("key"));
					items.put(new JSONObject(i.toString()).put("tip", count > 0 ? String.valueOf(count) : ""));
				}
				o.put("menu", items);
				if (pr != null) {
					o.put("practiceKey", pr.getString("key")).put("quotaItemTypeKey", pr.optString("quotaItemTypeKey"));
				}
			} else if ("-1".equals(result) || "-2".equals(result)) {
				o.put("practicePost", pr.optString("postName"));
			} else if ("-3".equals(result)) {
				o.put("testList", pr.getJSONArray("tests")).put("practiceActivityKey", pr.optString("activityKey"));
			}
			menus.put(o);
		}
		return menus;
	}

	/** Lives by menu; the user's own lives come first, under "我的直播", with the push address. */
	private JSONArray lives(String key, String role) throws JSONException {
		Map<String, JSONArray> groups = new LinkedHashMap<String, JSONArray>();
		groups.put("我的直播", new JSONArray());
		String now = new SimpleDateFormat(TIME).format(new Date());
		for (JSONObject l : list(data, "lives")) {
			boolean mine = l.getString("liver").equals(key);
			if (!mine && !has(l.getJSONArray("roles"), role)) {
				continue;
			}
			String start = l.getString("start");
			String end = l.getString("end");
			JSONObject o = obj("key", l.getString("key"), "title", l.getString("title"), "imageKey", l.optString("image", null),
					"startTime", start, "endTime", end, "status", now.compareTo(start) < 0 ? "nostart" : now.compareTo(end) > 0 ? "finish" : "living",
					"liverKey", l.getString("liver"), "liver", users.get(l.getString("liver")).getString("userName"));
			if (mine) {
				o.put("serviceAddress", data.getString("rtmpBase"));
			}
			String title = mine ? "我的直播" : l.getString("menu");
			if (!groups.containsKey(title)) {
				groups.put(title, new JSONArray());
			}
			groups.get(title).put(o);
		}
		JSONArray menu = new JSONArray();
		for (Map.Entry<String, JSONArray> e : groups.entrySet()) {
			if (e.getValue().length() > 0) {
				menu.put(obj("title", e.getKey(), "lives", e.getValue()));
			}
		}
		return menu;
	}

	/** GET/HEAD of a blob, an icon, a course image or the update package, with byte ranges. */
	private void serveFile(HttpExchange ex, String path) throws IOException, JSONException {
		String file = null;
		if ("blob".equals(path)) {
			Matcher m = Pattern.compile("(?:^|&)key=([^&]*)").matcher(String.valueOf(ex.getRequestURI().getRawQuery()));
			String key = m.find() ? decode(m.group(1)) : "";
			JSONObject r = data.getJSONObject("resources").optJSONObject(key);
			file = r != null ? r.getString("path") : data.getJSONObject("blobs").optString(key, null);
		} else if (path.equals("appDownload/androidSuiteV" + data.getJSONObject("app").getString("version") + ".apk")) {
			file = data.getJSONObject("app").getString("file");
		} else {
			JSONObject dirs = data.getJSONObject("staticDirs");
			for (Iterator<String> it = dirs.keys(); it.hasNext(); ) {
				String dir = it.next();
				if (path.startsWith(dir) && path.substring(dir.length()).matches("[\\w-]+\\.\\w+")) {
					file = dirs.getString(dir) + path.substring(dir.length());
				}
			}
		}
		byte[] body = file == null ? null : read(file);
		if (body == null) {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		String ext = file.substring(file.lastIndexOf('.') + 1);
		String type = ext.equals("png") ? "image/png" : ext.equals("pdf") ? "application/pdf" : ext.equals("txt") ? "text/plain; charset=utf-8"
				: ext.equals("apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range == null ? "" : range);
		if (!m.find()) {
			send(ex, 200, type, body);
			return;
		}
		long from = Long.parseLong(m.group(1));
		long to = m.group(2).isEmpty() ? body.length - 1 : Math.min(body.length - 1, Long.parseLong(m.group(2)));
		if (from >= body.length || from > to) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
			send(ex, 416, type, new byte[0]);
			return;
		}
		ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
		send(ex, 206, type, Arrays.copyOfRange(body, (int) from, (int) to + 1));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.getResponseHeaders().set("Content-Type", type);
		if (head) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
		}
		ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
		if (!head && body.length > 0) {
			ex.getResponseBody().write(body);
		}
	}

	/** Form fields of the query and the body: url-encoded or multipart. */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		form(ex.getRequestURI().getRawQuery(), p);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(ex.getRequestBody(), out);
		byte[] body = out.toByteArray();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (type.startsWith("multipart/") && b.find()) {
			String text = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : text.split(Pattern.quote("--" + b.group(1)))) {
				int split = part.indexOf("\r\n\r\n");
				Matcher n = Pattern.compile("name=\"([^\"]*)\"").matcher(split < 0 ? "" : part.substring(0, split));
				if (n.find() && !part.substring(0, split).contains("filename=")) {
					String value = part.substring(split + 4).replaceFirst("\r\n$", "");
					p.put(n.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
				}
			}
		} else {
			form(new String(body, StandardCharsets.UTF_8), p);
		}
		return p;
	}

	private static void form(String text, Map<String, String> p) throws UnsupportedEncodingException {
		if (text == null) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
			}
		}
	}

	/** A form value as a server reads it: '+' is a space, %XX a byte, UTF-8. */
	private static String decode(String s) throws UnsupportedEncodingException {
		return URLDecoder.decode(s, "UTF-8");
	}

	private JSONObject sessionUser(HttpExchange ex) {
		Matcher m = Pattern.compile("JSESSIONID=([^;\\s]+)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Cookie")));
		return m.find() ? users.get(sessions.get(m.group(1))) : null;
	}

	private JSONObject byLogin(String loginName) throws JSONException {
		for (JSONObject u : users.values()) {
			if (u.getString("loginName").equals(loginName)) {
				return u;
			}
		}
		return null;
	}

	private JSONObject course(String key) throws JSONException {
		for (JSONObject c : list(data, "courses")) {
			if (c.getString("key").equals(key)) {
				return c;
			}
		}
		return null;
	}

	private static int count(JSONObject u, String key) {
		JSONObject counts = u == null ? null : u.optJSONObject("counts");
		return counts == null ? 0 : counts.optInt(key);
	}

	/** The first of a comma-separated identity. */
	private static String role(String identity) {
		return identity == null ? "" : identity.split(",")[0].trim();
	}

	/** Fewer than 8 characters or only one kind of digits, capitals, small letters and signs. */
	private static boolean simple(String password) {
		int kinds = 0;
		for (String re : new String[] {".*\\d.*", ".*[A-Z].*", ".*[a-z].*", ".*[^A-Za-z0-9].*"}) {
			kinds += password.matches(re) ? 1 : 0;
		}
		return password.length() < 8 || kinds < 2;
	}

	private static String base64(String s) {
		try {
			return s == null ? null : new String(Base64.getMimeDecoder().decode(s.trim()), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/** Compares dotted version numbers part by part ("3.6.0" < "3.7"); throws on anything else. */
	private static int compare(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static JSONObject obj(Object... keysAndValues) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			o.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return o;
	}

	private static List<JSONObject> list(JSONObject o, String name) throws JSONException {
		List<JSONObject> l = new ArrayList<JSONObject>();
		JSONArray a = o.optJSONArray(name);
		for (int i = 0; a != null && i < a.length(); i++) {
			l.add(a.getJSONObject(i));
		}
		return l;
	}

	private static List<String> strings(JSONArray a) throws JSONException {
		List<String> l = new ArrayList<String>();
		for (int i = 0; a != null && i < a.length(); i++) {
			l.add(a.getString(i));
		}
		return l;
	}

	private static boolean has(JSONArray a, String value) throws JSONException {
		return strings(a).contains(value);
	}

	private static byte[] read(String name) throws IOException {
		InputStream in = PlatformServer.class.getResourceAsStream("/" + name);
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private static void copy(InputStream in, ByteArrayOutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
	}
}
