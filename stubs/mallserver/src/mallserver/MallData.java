/*
 * Part of the mall stand-in (see MallServer.java): the back end's answers, computed from the
 * data file. Written for this project.
 */
package mallserver;

import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * The mall's data (mall.json) and what the app's calls do with it: the API answers (JSON),
 * the web pages (HTML) and the upgrade query. Changes (members, follows) live in memory until reset().
 */
class MallData {
	static final ObjectMapper JSON = new ObjectMapper();
	static final String VERSION_PREFIX = "smartmallhappyfamily_android_p_";

	private final File file;
	private ObjectNode root;

	MallData(File file) throws IOException {
		this.file = file;
		reset();
	}

	synchronized void reset() throws IOException {
		root = (ObjectNode) JSON.readTree(file);
	}

	ObjectNode root() {
		return root;
	}

	/** &a=<name>: the answer as JSON text. */
	synchronized String api(String a, Map<String, String> p) throws IOException {
		return JSON.writeValueAsString(answer(a == null ? "" : a, p));
	}

	private JsonNode answer(String a, Map<String, String> p) throws IOException {
		ObjectNode r = JSON.createObjectNode();
		r.put("code", "success");
		if (a.equals("index")) {
			ArrayNode special = r.putArray("special"), sale = r.putArray("sale");
			for (JsonNode s : byText(items("specials"), "ctime")) {
				ObjectNode o = copy(s, "id", "main_title", "vice_title", "begin_time", "tags", "cover_path", "end_time", "ctime");
				o.put("begin_time_ago", ago(s.path("begin_time").asText()));
				special.add(o);
			}
			for (JsonNode s : byText(items("sales"), "ctime"))
				sale.add(copy(s, "id", "main_title", "vice_title", "begin_time", "cover_path", "end_time", "ctime", "type"));
		} else if (a.equals("floor")) {
			ArrayNode data = r.putArray("data");
			for (JsonNode f : items("floors"))
				data.add(copy(f, "id", "name", "logo", "right_logo", "explains"));
		} else if (a.equals("category") && "brand".equals(p.get("type"))) {
			List<JsonNode> rows = new ArrayList<JsonNode>();
			for (JsonNode b : items("brands"))
				if (!p.containsKey("floorid") || p.get("floorid").equals(b.path("floor_id").asText()))
					rows.add(brandRow(b));
			page(r, rows, p, 1000);
		} else if (a.equals("category")) {
			ArrayNode data = r.putArray("data");
			for (JsonNode c : items("categories"))
				data.add(copy(c, "id", "name", "logo"));
		} else if (a.equals("seach") && "2".equals(p.get("type"))) {
			List<JsonNode> rows = new ArrayList<JsonNode>();
			for (JsonNode b : items("brands"))
				if (has(b, p.get("keyword")))
					rows.add(brandRow(b));
			page(r, rows, p, 10);
		} else if (a.equals("CaProList") || a.equals("seach") || a.equals("eventProList") || a.equals("brandProList")) {
			List<JsonNode> rows = new ArrayList<JsonNode>();
			for (JsonNode g : items("goods")) {
				boolean keep = a.equals("CaProList") ? g.path("category_id").asText().equals(p.get("typeId"))
						: a.equals("seach") ? has(g, p.get("keyword"))
						: a.equals("brandProList") ? g.path("brand_id").asText().equals(p.get("brandId"))
						: contains(g.path("events"), p.get("id"));
				if (keep)
					rows.add(g);
			}
			page(r, goodsRows(sortGoods(rows, p.get("order"))), p, 10);
		} else if (a.equals("attentionList")) {
			JsonNode m = member(p.get("u_id"));
			if (m == null)
				return fail("会员不存在");
			List<JsonNode> rows = new ArrayList<JsonNode>();
			for (JsonNode id : m.path("follows"))
				if (byId("goods", id.asText()) != null)
					rows.add(byId("goods", id.asText()));
			page(r, goodsRows(rows), p, 10);
		} else if (a.equals("ProductNotice")) {
			JsonNode g = byId("goods", p.get("id"));
			if (g == null)
				return fail("商品不存在");
			JsonNode b = byId("brands", g.path("brand_id").asText()), m = member(p.get("uid"));
			ObjectNode d = r.putObject("data");
			d.put("brand_id", b.path("id").asInt());
			d.put("brand_name", b.path("name").asText());
			d.put("name", g.path("name").asText());
			d.put("click_count", g.path("click_count").asText());
			d.put("attention", String.valueOf(followers(g.path("id").asText())));
			d.put("price", g.path("price").asText());
			d.put("sale_price", g.path("sale_price").asText());
			d.put("brand_logo", b.path("logo").asText());
			d.put("pic_path", g.path("pic_path"));
			d.put("content", g.path("content").asText());
			d.put("isAttention", m != null && contains(m.path("follows"), p.get("id")) ? "y" : "n");
			d.put("is_price", g.path("is_price").asInt());
			d.put("tel", b.path("tel").asText());
		} else if (a.equals("attention")) {
			JsonNode m = member(p.get("u_id")), g = byId("goods", p.get("p_id"));
			if (m == null)
				return fail("请先登录会员");
			if (g == null)
				return fail("商品不存在");
			ArrayNode follows = (ArrayNode) m.path("follows");
			boolean follow = "attention".equals(p.get("type")), had = contains(follows, p.get("p_id"));
			if (follow && had)
				return fail("您已关注过该商品");
			if (!follow && !had)
				return fail("您还没有关注该商品");
			if (follow)
				follows.insert(0, g.path("id").asInt());
			else
				for (int i = follows.size() - 1; i >= 0; i--)
					if (follows.get(i).asText().equals(p.get("p_id")))
						follows.remove(i);
			r.put("msg", follow ? "关注成功" : "取消关注成功");
		} else if (a.equals("magazine")) {
			List<JsonNode> rows = "click_count".equals(p.get("type")) ? byInt(items("magazines"), "click_count") : byText(items("magazines"), "ctime");
			List<JsonNode> out = new ArrayList<JsonNode>();
			for (JsonNode g : rows)
				out.add(copy(g, "id", "main_title", "vice_title", "cover_path", "ctime", "click_count"));
			page(r, out, p, 10);
		} else if (a.equals("scorePrizeList")) {
			List<JsonNode> out = new ArrayList<JsonNode>();
			for (JsonNode g : items("prizes"))
				out.add(copy(g, "id", "name", "pic_path", "content", "explains", "score", "pic_path2", "pic_path3"));
			page(r, out, p, 10);
		} else if (a.equals("loadPic")) {
			r.put("data", copy(root.path("startImage"), "img_path", "is_show"));
		} else if (a.equals("version")) {
			ObjectNode d = JSON.createObjectNode();
			d.put("appurl", MallServer.BASE + "/upgrade/" + apkName());
			d.put("description", root.path("app").path("description").asText());
			d.put("version", root.path("app").path("version").asText());
			r.put("data", JSON.writeValueAsString(d)); // the app re-parses data as text
		} else if (a.equals("install_log")) {
			r.put("msg", "OK");
		} else if (a.equals("vaserviceList") || a.equals("customerserviceList")) {
			r.remove("code");
			ObjectNode info = r.putObject("ResponseInfo");
			info.put("Code", "100");
			info.put("Message", "");
			page(r, items(a.equals("vaserviceList") ? "vaservices" : "contacts"), p, 10);
		} else if (a.equals("login") || a.equals("register") || a.equals("editUser") || a.equals("getSale") || a.equals("getSaleItem")) {
			return memberCall(a, p);
		} else {
			return fail("未知接口: " + a);
		}
		return r;
	}

	/** Member calls: errMessage "OK" or the reason. */
	private JsonNode memberCall(String a, Map<String, String> p) {
		if (a.equals("login")) {
			String card = p.get("cardno"), idno = p.get("idno");
			if (empty(card) || empty(idno))
				return err("请输入卡号和证件号");
			for (JsonNode m : items("members"))
				if ((card.equals(m.path("no").asText()) || card.equals(m.path("username").asText()))
						&& (idno.equals(m.path("idno").asText()) || idno.equals(m.path("password").asText())))
					return cardResult(m);
			return err("卡号或证件号错误");
		}
		if (a.equals("register")) {
			boolean simple = p.containsKey("username"); // RegisterActivity; else RegisterTwoActivity
			String[] need = simple ? new String[] { "username", "password", "truename" }
					: new String[] { "name", "gender", "birthday", "phone", "email", "idno" };
			for (String k : need)
				if (empty(p.get(k)))
					return err("请将信息填写完整");
			int openid = 0;
			long no = 0;
			for (JsonNode m : items("members")) {
				if (simple && p.get("username").equals(m.path("username").asText()))
					return err("用户名已存在");
				if (!simple && p.get("idno").equals(m.path("idno").asText()))
					return err("该证件号已办理会员卡");
				openid = Math.max(openid, m.path("openid").asInt());
				no = Math.max(no, Long.parseLong(m.path("no").asText()));
			}
			ObjectNode m = ((ArrayNode) root.path("members")).addObject();
			m.put("openid", openid + 1);
			m.put("no", String.valueOf(no + 1));
			m.put("idno", simple ? "" : p.get("idno"));
			m.put("username", simple ? p.get("username") : "");
			m.put("password", simple ? p.get("password") : "");
			m.put("name", simple ? p.get("truename") : p.get("name"));
			m.put("gender", simple ? "1" : p.get("gender"));
			m.put("birthday", simple ? "" : p.get("birthday"));
			m.put("tel", simple ? "" : p.get("phone"));
			m.put("email", simple ? "" : p.get("email"));
			m.put("workunit", "");
			m.put("homeaddress", "");
			m.put("level", "普卡");
			m.put("credit", "0");
			m.put("card_img", "card/normal.png");
			m.putArray("follows");
			m.putArray("purchases");
			return cardResult(m);
		}
		JsonNode m = null;
		for (JsonNode x : items("members"))
			if (x.path("no").asText().equals(p.get("cardno"))
					&& (empty(p.get("openid")) || x.path("openid").asText().equals(p.get("openid"))))
				m = x;
		if (m == null)
			return err("会员不存在");
		if (a.equals("editUser")) {
			String[][] fields = { { "phone", "tel" }, { "email", "email" }, { "workunit", "workunit" }, { "homeaddress", "homeaddress" } };
			for (String[] f : fields)
				if (p.containsKey(f[0]))
					((ObjectNode) m).put(f[1], p.get(f[0]));
			return err("OK");
		}
		ObjectNode r = err("OK");
		ArrayNode sales = r.putObject("result").putArray("saleData");
		if (a.equals("getSale")) {
			String from = day(p.get("startdate")), to = day(p.get("enddate"));
			for (JsonNode s : byText(items(m.path("purchases")), "procDate")) {
				String d = day(s.path("procDate").asText());
				if ((from.isEmpty() || d.compareTo(from) >= 0) && (to.isEmpty() || d.compareTo(to) <= 0))
					sales.add(copy(s, "comCode", "comName", "procDate", "saleAmt"));
			}
			return r;
		}
		for (JsonNode s : m.path("purchases"))
			if (s.path("procDate").asText().equals(p.get("saledate")) && s.path("comCode").asText().equals(p.get("comcode"))) {
				for (JsonNode item : s.path("items"))
					sales.add(copy(item, "saleQty", "spName", "saleAmt"));
				return r;
			}
		return err("无此消费记录");
	}

	/** c=page&a=<name>: a small HTML page, or null when there is none. */
	synchronized String page(String a, Map<String, String> p) {
		JsonNode n;
		String title, text, img;
		if ("contact".equals(a) || "about".equals(a) || "advices".equals(a)) {
			n = root.path("pages").path(a);
			title = n.path("title").asText();
			text = n.path("text").asText();
			img = n.path("img").asText();
			JsonNode m = member(p.get("u_id"));
			if ("advices".equals(a) && m != null)
				text = m.path("name").asText() + "，您好！" + text;
		} else if ("sl".equals(a)) {
			n = root.path("sl").path(String.valueOf(p.get("pagId")));
			if (n.isMissingNode())
				return null;
			title = n.path("title").asText();
			text = n.path("text").asText();
			img = n.path("img").asText();
		} else if ("goods".equals(a)) {
			if ((n = byId("goods", p.get("id"))) == null)
				return null;
			title = n.path("name").asText();
			text = n.path("content").asText() + " 价格：￥" + n.path("sale_price").asText();
			img = n.path("pic_path").path(0).asText();
		} else {
			String key = "activity".equals(a) ? "specials" : "noactivity".equals(a) ? "sales" : "magazine".equals(a) ? "magazines" : null;
			if (key == null || (n = byId(key, p.get("id"))) == null)
				return null;
			title = n.path("main_title").asText();
			text = n.path("vice_title").asText() + "。" + n.path("content").asText();
			img = n.path("cover_path").asText();
		}
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
				+ esc(title) + "</h1><p>" + esc(text) + "</p><img src=\"/upload/" + esc(img) + "\"></body></html>";
	}

	/** POST /DeviceService/QueryUpgrade with {"uid","existingVersion"}. */
	synchronized String queryUpgrade(String body) throws IOException {
		ObjectNode r = JSON.createObjectNode(), info = r.putObject("ResponseInfo");
		JsonNode req = null;
		try {
			req = JSON.readTree(body);
		} catch (IOException e) {
			// answered below
		}
		String existing = req == null ? "" : req.path("existingVersion").asText();
		if (!existing.startsWith(VERSION_PREFIX)) {
			info.put("Code", "101");
			info.put("Message", "版本号格式错误");
			return JSON.writeValueAsString(r);
		}
		String latest = root.path("app").path("version").asText();
		info.put("Code", "100");
		info.put("Message", "");
		r.put("Version", latest);
		r.put("UpgradeType", compareVersions(latest, existing.substring(VERSION_PREFIX.length())) <= 0 ? "1"
				: root.path("app").path("force").asBoolean() ? "3" : "2");
		r.put("Description", root.path("app").path("description").asText());
		r.put("FileName", apkName());
		r.put("Urls", MallServer.BASE + "/upgrade/");
		return JSON.writeValueAsString(r);
	}

	String apkName() {
		return "happyfamily-" + root.path("app").path("version").asText() + ".apk";
	}

	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int c = Integer.compare(i < x.length ? toInt(x[i]) : 0, i < y.length ? toInt(y[i]) : 0);
			if (c != 0)
				return c;
		}
		return 0;
	}

	// ---- helpers

	private List<JsonNode> items(String key) {
		return items(root.path(key));
	}

	private static List<JsonNode> items(JsonNode array) {
		List<JsonNode> list = new ArrayList<JsonNode>();
		for (JsonNode n : array)
			list.add(n);
		return list;
	}

	private JsonNode byId(String key, String id) {
		for (JsonNode n : root.path(key))
			if (n.path("id").asText().equals(id))
				return n;
		return null;
	}

	private JsonNode member(String openid) {
		for (JsonNode m : root.path("members"))
			if (m.path("openid").asText().equals(openid))
				return m;
		return null;
	}

	private int followers(String goodsId) {
		int n = 0;
		for (JsonNode m : root.path("members"))
			if (contains(m.path("follows"), goodsId))
				n++;
		return n;
	}

	private static boolean contains(JsonNode array, String value) {
		for (JsonNode n : array)
			if (n.asText().equals(value))
				return true;
		return false;
	}

	private static boolean has(JsonNode n, String keyword) {
		return keyword == null || n.path("name").asText().contains(keyword) || n.path("content").asText().contains(keyword);
	}

	private static ObjectNode copy(JsonNode from, String... keys) {
		ObjectNode o = JSON.createObjectNode();
		for (String k : keys)
			o.put(k, from.path(k));
		return o;
	}

	private ObjectNode brandRow(JsonNode b) {
		return copy(b, "id", "name", "logo", "content", "begin_time", "end_time", "cover_img");
	}

	/** One goods row for every goods list (the app reads either the logo or the price set of keys). */
	private List<JsonNode> goodsRows(List<JsonNode> goods) {
		List<JsonNode> rows = new ArrayList<JsonNode>();
		for (JsonNode g : goods) {
			JsonNode b = byId("brands", g.path("brand_id").asText());
			ObjectNode o = copy(g, "id", "name", "price", "sale_price", "is_price", "content");
			o.put("pic_path", g.path("pic_path").path(0).asText());
			o.put("logo", g.path("pic_path").path(0).asText());
			o.put("cover_img", b.path("cover_img").asText());
			o.put("begin_time", b.path("begin_time").asText());
			o.put("end_time", b.path("end_time").asText());
			rows.add(o);
		}
		return rows;
	}

	/** order a: price low to high, b: high to low, none: most clicked first. */
	private static List<JsonNode> sortGoods(List<JsonNode> goods, String order) {
		Comparator<JsonNode> c = Comparator.comparingDouble((JsonNode g) -> g.path("sale_price").asDouble());
		if ("b".equals(order))
			c = c.reversed();
		else if (!"a".equals(order))
			c = Comparator.comparingInt((JsonNode g) -> g.path("click_count").asInt()).reversed();
		goods.sort(c.thenComparingInt(g -> g.path("id").asInt()));
		return goods;
	}

	private static List<JsonNode> byText(List<JsonNode> list, String key) {
		list.sort(Comparator.comparing((JsonNode n) -> n.path(key).asText()).reversed());
		return list;
	}

	private static List<JsonNode> byInt(List<JsonNode> list, String key) {
		list.sort(Comparator.comparingInt((JsonNode n) -> n.path(key).asInt()).reversed());
		return list;
	}

	private static void page(ObjectNode r, List<JsonNode> rows, Map<String, String> p, int defaultSize) {
		int size = toInt(p.get("pageSize")), curr = Math.max(1, toInt(p.get("pageCurr")));
		if (size <= 0)
			size = defaultSize;
		ArrayNode data = r.putArray("data");
		for (int i = (curr - 1) * size; i < rows.size() && i < curr * size; i++)
			data.add(rows.get(i));
	}

	private static ObjectNode cardResult(JsonNode m) {
		ObjectNode r = err("OK"), result = r.putObject("result"), card = JSON.createObjectNode();
		result.put("openid", m.path("openid").asInt());
		card.put("workunit", m.path("workunit").asText());
		card.put("homeaddress", m.path("homeaddress").asText());
		card.put("email", m.path("email").asText());
		card.put("level", m.path("level").asText());
		card.put("no", m.path("no").asText());
		card.put("tel", m.path("tel").asText());
		card.put("credit", m.path("credit").asText());
		card.put("card_img", m.path("card_img").asText());
		result.put("card", card);
		return r;
	}

	private static ObjectNode fail(String msg) {
		ObjectNode r = JSON.createObjectNode();
		r.put("code", "error");
		r.put("msg", msg);
		return r;
	}

	private static ObjectNode err(String errMessage) {
		ObjectNode r = JSON.createObjectNode();
		r.put("errMessage", errMessage);
		return r;
	}

	/**
	 * begin_time "2024-05-01" (opening at 10:00) or "2024-05-01 19:00:00" → the hour a day before,
	 * "2024/04/30 10:00:00": the key the app stores a reminder under and AlarmReceiver looks up.
	 */
	private static String ago(String date) {
		try {
			LocalDateTime begin = date.length() > 10 ? LocalDateTime.parse(date.replace(' ', 'T')) : LocalDate.parse(date).atTime(10, 0);
			return begin.minusDays(1).format(DateTimeFormatter.ofPattern("yyyy/MM/dd HH:00:00"));
		} catch (RuntimeException e) {
			return "";
		}
	}

	/** "yyyy.MM.dd…" or "yyyy-MM-dd" → "yyyy.MM.dd". */
	private static String day(String s) {
		s = s == null ? "" : s.trim().replace('-', '.');
		return s.length() > 10 ? s.substring(0, 10) : s;
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
