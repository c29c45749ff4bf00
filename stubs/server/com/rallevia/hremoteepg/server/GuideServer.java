package com.rallevia.hremoteepg.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Replacement for the app's guide/update server (a server at a fixed address that can't be had
 * here). It builds its own guide database for this week with sqlite3 and answers every call the
 * app makes from its own data: versions are compared with the one the client sends, the guide's
 * md5 and size are those of the real file, messages and channel-key changes are those after the
 * id or version sent. Start it with main(port) or start(port).
 */
public class GuideServer {
	public static final int GUIDE_VERSION = 1;
	public static final int LIB_VERSION = 9;
	static final String[] TYPES = { "电影", "电视剧", "综艺", "体育", "新闻", "少儿", "纪录片", "财经" };
	static final int CHANNELS = 14;
	static final int[] OPERATORS = { 5, 6, 7, 8 };
	/** Channel-key change sets, by version: operator, channel, key, action. */
	static final Object[][][] KEY_CHANGES = {
			{ { 5, 1, 101, "update" }, { 5, 2, 0, "delete" }, { 9, 1, 901, "add" } },
			{ { 5, 3, 303, "update" } } };
	/** The hot programmes: the guide's tb_hot_program and the updatehotprogram answer. */
	static final String[] HOT = { "电影1", "新闻2", "体育1" };
	static final String[][] MESSAGES = { { "1", "欢迎使用", "节目单已更新到本周" }, { "2", "新功能", "支持换台后自动加OK键" } };

	private final HttpServer http;
	private final File dir;
	private final String base;
	/** Fault switches for tests: a wrong md5 in the guide answer, or errors for every call. */
	public volatile boolean wrongMd5 = false;
	public volatile boolean failAll = false;
	public volatile int guideDownloads = 0;
	/** The newest app version the server offers. */
	public volatile String appVersion = "1.3.0";

	public static void main(String[] args) throws Exception {
		GuideServer server = start(Integer.parseInt(args[0]));
		System.out.println("guide server at " + server.base);
	}

	public static GuideServer start(int port) throws Exception {
		return new GuideServer(port);
	}

	private GuideServer(int port) throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort();
		dir = Files.createTempDirectory("guide-server").toFile();
		buildGuide(new File(dir, "epg.db"));
		write("remote_box_1007.xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<remote name=\"remote_box_1007\" protocol=\"dvb_pan_7051\" />\n");
		write("dvb_pan_7051.xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<protocol name=\"dvb_pan_7051\" carrier=\"38000\" version=\"" + LIB_VERSION + "\" />\n");
		http.createContext("/", this::handle);
		http.start();
	}

	public String url() {
		return base;
	}

	public void stop() {
		http.stop(0);
	}

	private void write(String name, String text) throws IOException {
		Files.write(new File(dir, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** The guide: this week's Monday as its date, every hour of days 1-7 on every channel. */
	private void buildGuide(File db) throws Exception {
		Calendar monday = Calendar.getInstance();
		monday.setFirstDayOfWeek(Calendar.MONDAY);
		monday.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		StringBuilder sql = new StringBuilder("BEGIN;\n");
		sql.append("CREATE TABLE tb_program_type (_id INTEGER PRIMARY KEY, program_type_name TEXT, program_type_name_en TEXT, program_type_img TEXT);\n");
		sql.append("CREATE TABLE tb_channel_type (_id INTEGER PRIMARY KEY, channel_type_name TEXT, channel_type_name_en TEXT);\n");
		sql.append("CREATE TABLE tb_channel (_id INTEGER PRIMARY KEY, channel_name TEXT, channel_type TEXT, channel_img TEXT, description TEXT);\n");
		sql.append("CREATE TABLE tb_operator_channel (_id INTEGER PRIMARY KEY AUTOINCREMENT, operator_id INTEGER, channel_id INTEGER, channel_key INTEGER);\n");
		sql.append("CREATE TABLE tb_program_detail (_id INTEGER PRIMARY KEY, program_name TEXT, program_type TEXT, program_info TEXT, program_des TEXT, program_img TEXT, program_presenter TEXT);\n");
		sql.append("CREATE TABLE tb_program_sche (_id INTEGER PRIMARY KEY AUTOINCREMENT, channel_id INTEGER, program_id INTEGER, day INTEGER, program_name TEXT, start_time TEXT, end_time TEXT, per_des TEXT);\n");
		sql.append("CREATE TABLE tb_program_sum (_id INTEGER PRIMARY KEY, date TEXT, status INTEGER, version INTEGER);\n");
		sql.append("CREATE TABLE tb_TV_operator (operator_id INTEGER, province TEXT, city TEXT, domain TEXT, operator_name TEXT, channel_count INTEGER, description TEXT);\n");
		sql.append("CREATE TABLE tb_hot_program (_id INTEGER PRIMARY KEY AUTOINCREMENT, hotitem TEXT);\n");
		for (int t = 1; t <= TYPES.length; t++) {
			sql.append(String.format("INSERT INTO tb_program_type VALUES (%d, '%s', 'type%d', '/program/type%d.png');\n", t, TYPES[t - 1], t, t));
			for (int n = 1; n <= 2; n++) {
				int id = t * 10 + n;
				sql.append(String.format("INSERT INTO tb_program_detail VALUES (%d, '%s%d', '%d', '%s第%d期', '%s第%d期的介绍<BR>第二段', '%s/files/picture/%d.png', '主持人%d');\n",
						id, TYPES[t - 1], n, t, TYPES[t - 1], n, TYPES[t - 1], n, base, id, id));
			}
		}
		sql.append("INSERT INTO tb_channel_type VALUES (1, '央视', 'CCTV'), (2, '卫视', 'Satellite');\n");
		for (int c = 1; c <= CHANNELS; c++) {
			sql.append(String.format("INSERT INTO tb_channel VALUES (%d, '频道%d', '%d', '/channel/channel%d.png', '');\n", c, c, c <= 7 ? 1 : 2, (c - 1) % 6 + 1));
			for (int op : OPERATORS) {
				sql.append(String.format("INSERT INTO tb_operator_channel (operator_id, channel_id, channel_key) VALUES (%d, %d, %d);\n", op, c, op == 5 ? c : op * 100 + c));
			}
		}
		for (int day = 1; day <= 7; day++) {
			for (int c = 1; c <= CHANNELS; c++) {
				for (int h = 0; h < 24; h++) {
					// channels 1-11 show films; the others go through the other types hour by hour
					int type = c <= 11 ? 1 : 2 + (h + c) % (TYPES.length - 1);
					int program = type * 10 + 1 + (h + day) % 2;
					String end = h == 23 ? "23:59" : String.format("%02d:01", h + 1);
					sql.append(String.format("INSERT INTO tb_program_sche (channel_id, program_id, day, program_name, start_time, end_time, per_des) VALUES (%d, %d, %d, '%s%d', '%02d:00', '%s', '第%d集');\n",
							c, program, day, TYPES[type - 1], program % 10, h, end, h + 1));
				}
			}
		}
		sql.append(String.format("INSERT INTO tb_program_sum VALUES (1, '%s', 1, %d);\n",
				new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(monday.getTime()), GUIDE_VERSION));
		sql.append("INSERT INTO tb_TV_operator VALUES (5, '北京', '北京', 'bj', '歌华有线', " + CHANNELS + ", '');\n");
		for (String hot : HOT) {
			sql.append("INSERT INTO tb_hot_program (hotitem) VALUES ('" + hot + "');\n");
		}
		sql.append("COMMIT;\n");
		Process p = new ProcessBuilder("sqlite3", db.getAbsolutePath()).redirectErrorStream(true).start();
		OutputStream in = p.getOutputStream();
		in.write(sql.toString().getBytes(StandardCharsets.UTF_8));
		in.close();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (p.waitFor() != 0 || !out.isEmpty()) {
			throw new IOException("sqlite3: " + out);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		if (failAll) {
			send(ex, 500, "text/plain", "server error".getBytes(StandardCharsets.UTF_8));
			return;
		}
		try {
			if (path.startsWith("/files/")) {
				file(ex, path.substring("/files/".length()));
				return;
			}
			String answer = answer(path.replaceAll("/+$", ""), q, new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			if (answer == null) {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private String answer(String path, Map<String, String> q, String body) throws Exception {
		switch (path) {
		case "/remotecontrol/updatehotprogram":
			return "{\"count\":" + HOT.length + ",\"results\":[\"" + String.join("\",\"", HOT) + "\"]}";
		case "/remotecontrol/getProgramImg": {
			int id = Integer.parseInt(q.get("program_id"));
			return id / 10 >= 1 && id / 10 <= TYPES.length && id % 10 >= 1 && id % 10 <= 2 ? base + "/files/picture/" + id + ".png" : "";
		}
		case "/remotecontrol/getNewVersion":
		case "/everycontrol/getNewVersion": {
			boolean newer = compare(appVersion, q.getOrDefault("version", "")) > 0;
			return "{\"new_version\":\"" + appVersion + "\",\"url\":\"" + base + "/files/HRemote_V" + appVersion
					+ ".apk\",\"flag\":" + (newer ? 1 : 0) + ",\"update_log\":\"1. 节目单按运营商显示\\n2. 修正换台\"}";
		}
		case "/remotecontrol/getEPGChannelVersionUpdate": {
			int version = Integer.parseInt(q.getOrDefault("version", "0"));
			if (version >= KEY_CHANGES.length) {
				return "{\"version\":0,\"log\":\"\",\"operatorchannelupdate\":[]}";
			}
			StringBuilder s = new StringBuilder("{\"version\":" + (version + 1) + ",\"log\":\"频道键值更新\",\"operatorchannelupdate\":[");
			for (Object[] change : KEY_CHANGES[version]) {
				s.append(String.format("{\"operator_id\":%s,\"channel_id\":%s,\"channel_key\":%s,\"action\":\"%s\"},", change));
			}
			return s.substring(0, s.length() - 1) + "]}";
		}
		case "/everycontrol/checkEPGCodeVersionByApp":
			return "{\"hasVersion\":" + (LIB_VERSION > Integer.parseInt(q.getOrDefault("version", "0")) ? 1 : 0) + "}";
		case "/everycontrol/getEPGUpgradePolicy": {
			int current = Integer.parseInt(body.replaceAll("(?s).*\"currentVersion\"\\s*:\\s*\"?(\\d+).*", "$1"));
			if (current >= LIB_VERSION) {
				return "{\"version\":" + LIB_VERSION + ",\"count\":0,\"results\":[]}";
			}
			return "{\"version\":" + LIB_VERSION + ",\"count\":2,\"results\":["
					+ "{\"file_name\":\"remote_box_1007.xml\",\"file_path\":\"" + base + "/files/remote_box_1007.xml\",\"file_type\":\"code\",\"action\":\"add\"},"
					+ "{\"file_name\":\"dvb_pan_7051.xml\",\"file_path\":\"" + base + "/files/dvb_pan_7051.xml\",\"file_type\":\"protocol\",\"action\":\"\"}]}";
		}
		case "/everycontrol/getNewEpg": {
			if (GUIDE_VERSION <= Integer.parseInt(q.getOrDefault("version", "0"))) {
				return "{\"version\":" + GUIDE_VERSION + ",\"count\":0,\"results\":[]}";
			}
			File db = new File(dir, "epg.db");
			String md5 = wrongMd5 ? "00000000000000000000000000000000" : md5(db);
			return "{\"version\":" + GUIDE_VERSION + ",\"count\":1,\"results\":[{\"dbname\":\"epg.db\",\"dburl\":\"" + base
					+ "/files/epg.db\",\"md5\":\"" + md5 + "\",\"filesize\":\"" + (db.length() + 1023) / 1024 + "KB\"}]}";
		}
		case "/everycontrol/getPublicMessage": {
			int after = Integer.parseInt(q.getOrDefault("id", "0"));
			List<String> items = new ArrayList<String>();
			for (String[] m : MESSAGES) {
				if (Integer.parseInt(m[0]) > after) {
					items.add(String.format("{\"id\":%s,\"title\":\"%s\",\"message\":\"%s\",\"datetime\":\"2026-12-01 08:00\"}", (Object[]) m));
				}
			}
			return "{\"count\":" + items.size() + ",\"results\":[" + String.join(",", items) + "]}";
		}
		default:
			return null;
		}
	}

	private void file(HttpExchange ex, String name) throws IOException {
		if (name.startsWith("picture/")) {
			int id = Integer.parseInt(name.substring("picture/".length()).replace(".png", ""));
			// Pictures are not stored files but solid 160x120 PNGs coloured from the id, so for
			// example id 11 gives the colour (151, 233, 71). A name that is not a number after
			// "picture/" makes parseInt throw, which handle() turns into a 500.
			send(ex, 200, "image/png", png(160, 120, id * 37 % 256, id * 91 % 256, id * 53 % 256));
			return;
		}
		if (name.equals("HRemote_V" + appVersion + ".apk")) {
			// The download body is only the text "apk " plus the version, so unlike a real app
			// update it cannot be installed; the test only sees that the name and the version
			// match.
			send(ex, 200, "application/vnd.android.package-archive", ("apk " + appVersion).getBytes(StandardCharsets.UTF_8));
			return;
		}
		File f = new File(dir, name);
		if (name.contains("/") || !f.isFile()) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (name.equals("epg.db")) {
			guideDownloads++;
		}
		send(ex, 200, "application/octet-stream", Files.readAllBytes(f.toPath()));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				map.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		}
		return map;
	}

	/** Dotted versions compared number by number, e.g. 1.3.0 > 1.2.0. */
	static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = num(x, i) - num(y, i);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static int num(String[] parts, int i) {
		try {
			return i < parts.length ? Integer.parseInt(parts[i]) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String md5(File f) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(f.toPath()));
		StringBuilder s = new StringBuilder();
		for (byte b : digest) {
			s.append(String.format("%02x", b));
		}
		return s.toString();
	}

	/** A solid-colour PNG: the programme's still picture. */
	static byte[] png(int w, int h, int r, int g, int b) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				raw.write(r);
				raw.write(g);
				raw.write(b);
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw.toByteArray());
		deflater.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		while (!deflater.finished()) {
			z.write(buf, 0, deflater.deflate(buf));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", new byte[] { 0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0 });
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.write(new byte[] { (byte) (data.length >> 24), (byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length });
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		long c = crc.getValue();
		out.write(new byte[] { (byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c });
	}
}
