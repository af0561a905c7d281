// Stand-in for the app's back end: a small in-memory JSON server (JDK HttpServer + fastjson) for tests and local runs.
package com.dorlanor.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.dream.api.entity.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

public class ApiServer {
	interface H { Result<Object> run(Parameter p); }

	/** A handler failure: answered as code 0 with this message. */
	static final class Fail extends RuntimeException {
		Fail(String m) { super(m, null, false, false); }
	}

	// ***************************状态 (tests read these)****************************//
	public final Map<String, Members> members = new LinkedHashMap<>();
	public final Map<String, MemberDeliveryAddress> addresses = new LinkedHashMap<>();
	public final Map<String, Orders> drafts = new LinkedHashMap<>();
	public final Map<String, Orders> orders = new LinkedHashMap<>();
	public final Map<String, Notes> notes = new LinkedHashMap<>();
	public final List<MemberAdvice> advices = new ArrayList<>();
	public final Map<String, Device> devices = new LinkedHashMap<>();
	public final Map<String, String> cards = new HashMap<>(); // memberId -> idCard
	public final Map<String, Products> products = new LinkedHashMap<>();
	public final Map<String, Integer> stock = new HashMap<>();
	public final Map<String, List<Messages>> messages = new HashMap<>(); // owner (memberId/deviceId) -> his copies
	public final Map<String, String> plans = new HashMap<>(); // owner -> plan type id
	public final Map<String, TreeMap<String, int[]>> daily = new HashMap<>(); // owner -> yyyy-MM-dd -> {sport, drink}

	private final Map<String, H> handlers = new HashMap<>();
	private final Map<String, String> codes = new HashMap<>(), pending = new HashMap<>(), msgDay = new HashMap<>();
	private final Map<String, String> centerSupplier = new HashMap<>(), companySupplier = new HashMap<>();
	private final Map<String, UserSuppliers> suppliers = new HashMap<>();
	private final Map<String, int[]> targets = new HashMap<>();
	private final AtomicLong seq = new AtomicLong(1000), orderSeq = new AtomicLong(10001);
	private final Random random = new Random();
	private List<ProductCategories> categories;
	private List<Company> companies;
	private List<HealthPlanType> planTypes;
	private List<Messages> templates;
	private JSONObject seed;
	private int sportKcal;
	private HttpServer http;
	private ExecutorService executor;
	private int port;

	// ***************************启动****************************//
	public static ApiServer start(int port) {
		System.setProperty("java.awt.headless", "true");
		ApiServer s = new ApiServer();
		try {
			s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		s.port = s.http.getAddress().getPort();
		s.load();
		s.routes();
		s.http.createContext("/", s::serve);
		s.executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "api-server");
			t.setDaemon(true);
			return t;
		});
		s.http.setExecutor(s.executor);
		s.http.start();
		return s;
	}

	public static void main(String[] args) throws InterruptedException {
		ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(s.getUrl());
		Thread.currentThread().join();
	}

	public int getPort() { return port; }
	public String getUrl() { return "http://127.0.0.1:" + port + "/"; }
	public synchronized String getCode(String mobile) { return codes.get(mobile); }

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	private void load() {
		try (InputStream in = ApiServer.class.getResourceAsStream("seed.json")) {
			seed = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{url}", getUrl()));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		categories = seed.getJSONArray("categories").toJavaList(ProductCategories.class);
		categories.sort(Comparator.comparingInt(ProductCategories::getSorted));
		companies = seed.getJSONArray("companies").toJavaList(Company.class);
		planTypes = seed.getJSONArray("planTypes").toJavaList(HealthPlanType.class);
		templates = seed.getJSONArray("messages").toJavaList(Messages.class);
		sportKcal = seed.getIntValue("sportKcal");
		for (Object o : seed.getJSONArray("planTypes")) {
			JSONObject t = (JSONObject) o;
			targets.put(t.getString("id"), new int[]{t.getIntValue("calorie"), t.getIntValue("drink")});
		}
		// 每个供应商一份目录：商品 id = 供应商id*1000 + 分类id*100 + 序号
		for (Object o : seed.getJSONArray("suppliers")) {
			JSONObject s = (JSONObject) o;
			UserSuppliers u = s.toJavaObject(UserSuppliers.class);
			suppliers.put(u.getId(), u);
			if (s.containsKey("center")) centerSupplier.put(s.getString("center"), u.getId());
			if (s.containsKey("company")) companySupplier.put(s.getString("company"), u.getId());
			for (Object c : seed.getJSONArray("categories")) {
				JSONObject cat = (JSONObject) c;
				JSONArray items = cat.getJSONArray("items");
				int k = items.size();
				for (int i = 1; i <= cat.getIntValue("count"); i++) {
					JSONObject it = items.getJSONObject((i - 1) % k);
					String id = String.valueOf(Integer.parseInt(u.getId()) * 1000 + cat.getIntValue("id") * 100 + i);
					double extra = (i - 1) / k;
					Products p = new Products();
					p.setId(id);
					p.setName(it.getString("name") + (i > k ? " " + i : ""));
					p.setDescription(it.getString("description"));
					p.setUnit(it.getString("unit"));
					p.setPrice(it.getDoubleValue("price") + extra);
					p.setMktPrice(it.getDoubleValue("mktPrice") + extra);
					p.setDiscount(p.getMktPrice() > p.getPrice() ? Math.round(p.getPrice() * 100 / p.getMktPrice()) / 10.0 : 0.0);
					p.setThumbnails("t" + id);
					p.setLargeImage("l" + id);
					p.setSupplierId(u.getId());
					p.setCategoryId(cat.getString("id"));
					products.put(id, p);
					stock.put(id, i <= k ? it.getIntValue("stock") : 50);
				}
			}
		}
	}

	// ***************************HTTP****************************//
	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring(1);
			if (path.equals("image/show.do")) {
				image(ex);
				return;
			}
			H h = handlers.get(path);
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
			String out;
			synchronized (this) {
				Result<Object> r;
				try {
					if (h == null) throw new Fail("未知方法: " + path);
					Parameter p = body.isEmpty() ? null : JSON.parseObject(body, Parameter.class);
					r = h.run(p == null ? new Parameter() : p);
				} catch (Fail e) {
					r = res(0, e.getMessage(), null);
				} catch (RuntimeException e) {
					r = res(0, "请求格式错误", null);
				}
				out = JSON.toJSONString(r, SerializerFeature.DisableCircularReferenceDetect);
			}
			send(ex, h == null ? 404 : 200, "application/json;charset=UTF-8", out.getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}

	/** 纯色 PNG：颜色由 id 的 hash 决定 */
	private static void image(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String kv : raw == null ? new String[0] : raw.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
		int w = 100, h = 100;
		try {
			String[] s = q.get("size").split("_");
			int a = Integer.parseInt(s[0].trim()), b = Integer.parseInt(s[1].trim());
			w = Math.max(1, Math.min(2048, a));
			h = Math.max(1, Math.min(2048, b));
		} catch (RuntimeException e) {
			w = h = 100;
		}
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Arrays.fill(((DataBufferInt) img.getRaster().getDataBuffer()).getData(), String.valueOf(q.get("id")).hashCode() & 0xFFFFFF);
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ImageIO.write(img, "png", bo);
		send(ex, 200, "image/png", bo.toByteArray());
	}

	// ***************************工具****************************//
	private static Result<Object> res(int code, String message, Object data) {
		Result<Object> r = new Result<>();
		r.setCode(code);
		r.setMessage(message);
		r.setData(data);
		return r;
	}

	private static Result<Object> ok(Object data) { return res(1, null, data); }

	private static <T> T data(Parameter p, Class<T> c) {
		return p.getData() == null ? null : JSON.parseObject(JSON.toJSONString(p.getData()), c);
	}

	private static <T> T need(Parameter p, Class<T> c) {
		T t = data(p, c);
		if (t == null) throw new Fail("参数错误");
		return t;
	}

	private static <T> List<T> list(Parameter p, Class<T> c) {
		return p.getData() == null ? new ArrayList<>() : JSON.parseArray(JSON.toJSONString(p.getData()), c);
	}

	private static boolean empty(String s) { return s == null || s.trim().isEmpty(); }

	/** 把 src 的非空字段（限 keys，空则全部）合并到 target 的副本 */
	@SuppressWarnings("unchecked")
	private static <T> T merge(T target, Object src, String... keys) {
		JSONObject t = (JSONObject) JSON.toJSON(target), s = (JSONObject) JSON.toJSON(src);
		for (String k : keys.length > 0 ? Arrays.asList(keys) : new ArrayList<>(s.keySet())) {
			if (s.get(k) != null) t.put(k, s.get(k));
		}
		return (T) t.toJavaObject(target.getClass());
	}

	/** 分页：current 是偏移量 */
	private static Result<Object> page(List<?> all, Parameter p) {
		int size = p.getSize() > 0 ? p.getSize() : 10, cur = Math.max(0, p.getCurrent());
		Result<Object> r = ok(new ArrayList<>(cur < all.size() ? all.subList(cur, Math.min(all.size(), cur + size)) : List.of()));
		PageInfo pi = new PageInfo();
		pi.setPageCount((all.size() + size - 1) / size);
		pi.setCurrent(cur);
		pi.setSize(size);
		pi.setTotal(all.size());
		r.setPageInfo(pi);
		return r;
	}

	private String next() { return String.valueOf(seq.incrementAndGet()); }

	private static String today() { return LocalDate.now().toString(); }

	private void on(String method, H h) { handlers.put(method, h); }

	// ***************************会员****************************//
	private Members me(Parameter p) {
		Members m = p.getMemberId() == null ? null : members.get(p.getMemberId());
		if (m == null) throw new Fail("请先登录");
		return m;
	}

	/** 回给客户端的会员：密码打码 */
	private static Members out(Members m) {
		Members c = JSON.parseObject(JSON.toJSONString(m), Members.class);
		c.setPassword(m.getPassword() == null ? null : "******");
		return c;
	}

	private Members byMobile(String mobile) {
		return members.values().stream().filter(m -> mobile != null && mobile.equals(m.getMobile())).findFirst().orElse(null);
	}

	private Members byThird(String type, String id) {
		return members.values().stream().filter(m -> id.equals(third(m, type))).findFirst().orElse(null);
	}

	private static String third(Members m, String type) {
		return "2".equals(type) ? m.getWechat() : "3".equals(type) ? m.getQq() : "4".equals(type) ? m.getWeibo() : null;
	}

	private static void third(Members m, String type, String v) {
		if ("2".equals(type)) m.setWechat(v);
		if ("3".equals(type)) m.setQq(v);
		if ("4".equals(type)) m.setWeibo(v);
	}

	private Members newMember(String mobile) {
		Members m = new Members();
		m.setId(next());
		m.setMobile(mobile);
		m.setCreated(new Date());
		members.put(m.getId(), m);
		return m;
	}

	/** 验证码一次有效 */
	private void useCode(Passport pp) {
		String mobile = pp.getLoginName();
		if (mobile == null || pp.getCheckCode() == null || !pp.getCheckCode().equals(pending.get(mobile))) throw new Fail("验证码错误");
		pending.remove(mobile);
	}

	private Result<Object> login(Parameter p) {
		Passport pp = need(p, Passport.class);
		Members m = byMobile(pp.getLoginName());
		if (m == null || m.getPassword() == null || !m.getPassword().equals(pp.getPassword())) throw new Fail("用户名或密码错误");
		return ok(out(m));
	}

	// ***************************商城****************************//
	private Orders priced(List<OrderItems> items) {
		Orders o = new Orders();
		List<OrderItems> list = new ArrayList<>();
		BigDecimal sum = BigDecimal.ZERO;
		for (OrderItems it : items) {
			if (it.getNumber() == null || it.getNumber() <= 0) continue;
			Products pr = products.get(it.getProductId());
			if (pr == null) throw new Fail("商品不存在: " + it.getProductId());
			OrderItems x = new OrderItems();
			x.setProductId(pr.getId());
			x.setProductName(pr.getName());
			x.setDescription(pr.getDescription());
			x.setProudctThumbnails(pr.getThumbnails());
			x.setPrice(pr.getPrice());
			x.setNumber(it.getNumber());
			BigDecimal t = BigDecimal.valueOf(pr.getPrice()).multiply(BigDecimal.valueOf(it.getNumber())).setScale(2, RoundingMode.HALF_UP);
			x.setTotalPrice(t.doubleValue());
			sum = sum.add(t);
			list.add(x);
		}
		o.setOrderItems(list);
		o.setFinalPrice(sum.doubleValue());
		return o;
	}

	private List<ProductStock> shortOf(List<OrderItems> items) {
		List<ProductStock> list = new ArrayList<>();
		for (OrderItems it : items) {
			if (it.getNumber() == null || it.getNumber() <= 0) continue;
			Products pr = products.get(it.getProductId());
			int s = pr == null ? 0 : stock.getOrDefault(pr.getId(), 0);
			if (it.getNumber() > s) {
				ProductStock ps = new ProductStock();
				ps.setProductId(it.getProductId());
				ps.setProductName(pr == null ? null : pr.getName());
				ps.setStock(s);
				list.add(ps);
			}
		}
		return list;
	}

	private List<Products> catalogue(Parameter p) {
		Products f = data(p, Products.class);
		String sid = f == null ? null : f.getSupplierId();
		return products.values().stream().filter(x -> (p.getId() == null || p.getId().equals(x.getCategoryId()))
				&& (empty(sid) || sid.equals(x.getSupplierId()))).collect(Collectors.toList());
	}

	private Result<Object> supplier(String sid) {
		UserSuppliers u = sid == null ? null : suppliers.get(sid);
		return u == null ? res(2, "暂无供应商", null) : ok(u);
	}

	private List<MemberDeliveryAddress> addrs(String memberId) {
		return addresses.values().stream().filter(a -> a.getMemberId().equals(memberId) && !"true".equals(a.getDeleted())).collect(Collectors.toList());
	}

	/** 新的默认地址：该会员的其它地址取消默认 */
	private void keepDefault(MemberDeliveryAddress a) {
		if ("true".equals(a.getRecommend())) {
			for (MemberDeliveryAddress o : addrs(a.getMemberId())) if (!o.getId().equals(a.getId())) o.setRecommend("false");
		}
	}

	private Orders myOrder(Parameter p, Map<String, Orders> from) {
		Members m = me(p);
		Orders o = p.getId() == null ? null : from.get(p.getId());
		if (o == null || !m.getId().equals(o.getMemberId())) throw new Fail("订单不存在");
		return o;
	}

	// ***************************健康****************************//
	private String owner(Parameter p) {
		return members.containsKey(p.getMemberId()) ? p.getMemberId() : p.getDeviceId() != null ? p.getDeviceId() : "guest";
	}

	/** 消息模板按人复制；新的一天恢复模板的激活状态 */
	private List<Messages> msgs(String o) {
		List<Messages> l = messages.computeIfAbsent(o, k -> JSON.parseArray(JSON.toJSONString(templates), Messages.class));
		if (!today().equals(msgDay.put(o, today()))) {
			for (int i = 0; i < l.size(); i++) l.get(i).setActived(templates.get(i).isActived());
		}
		return l;
	}

	/** 每日运动/喝奶次数；新用户预置几天历史 */
	private TreeMap<String, int[]> days(String o) {
		TreeMap<String, int[]> t = daily.computeIfAbsent(o, k -> {
			TreeMap<String, int[]> m = new TreeMap<>();
			JSONArray h = seed.getJSONArray("history");
			for (int i = 0; i < h.size(); i++) {
				m.put(LocalDate.now().minusDays(i + 1).toString(), new int[]{h.getJSONArray(i).getIntValue(0), h.getJSONArray(i).getIntValue(1)});
			}
			return m;
		});
		t.computeIfAbsent(today(), k -> new int[2]);
		return t;
	}

	private HealthPlanFinished figures(String o, String day, int[] n) {
		String type = plans.getOrDefault(o, "1");
		int[] tg = targets.get(type);
		int kcal = n[0] * sportKcal, cp = Math.min(100, kcal * 100 / tg[0]), ip = Math.min(100, n[1] * 100 / tg[1]);
		HealthPlanFinished f = new HealthPlanFinished();
		f.setId(day.replace("-", ""));
		f.setPlanType(type);
		f.setCalorie(tg[0]);
		f.setCalorieFinsh(kcal);
		f.setCaloriePlan(cp);
		f.setIngestionPlan(ip);
		f.setTotalPlan((cp + ip) / 2);
		f.setFinishDate(Date.from(LocalDate.parse(day).atStartOfDay(ZoneId.systemDefault()).toInstant()));
		return f;
	}

	private Result<Object> count(Parameter p, String category, int k) {
		String o = owner(p);
		Messages msg = msgs(o).stream().filter(x -> x.getId().equals(p.getId())).findFirst().orElse(null);
		if (msg == null || !category.equals(msg.getCategory())) throw new Fail("消息不存在");
		boolean active = msg.isActived();
		if (active) {
			msg.setCount((msg.getCount() == null ? 0 : msg.getCount()) + 1);
			msg.setActived(false);
			days(o).get(today())[k]++;
		}
		JSONObject r = new JSONObject();
		r.put("id", next());
		r.put("messageId", msg.getId());
		r.put("counted", msg.getCount());
		return res(active ? 1 : 2, active ? null : "已完成", r);
	}

	// ***************************方法表****************************//
	private void routes() {
		// 通行证
		on("passport/sendCode.do", p -> {
			Passport pp = need(p, Passport.class);
			String mobile = pp.getLoginName();
			if (mobile == null || !mobile.matches("1\\d{10}")) throw new Fail("手机号格式错误");
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(mobile, code);
			pending.put(mobile, code);
			System.out.println("SMS to " + mobile + ": " + code);
			Passport r = new Passport();
			r.setLoginName(mobile);
			return ok(r);
		});
		on("passport/check.do", p -> {
			Passport pp = need(p, Passport.class);
			useCode(pp);
			Members m = byMobile(pp.getLoginName());
			return ok(out(m != null ? m : newMember(pp.getLoginName())));
		});
		on("passport/register.do", p -> {
			Passport pp = need(p, Passport.class);
			if (empty(pp.getPassword())) throw new Fail("请输入密码");
			if (byMobile(pp.getLoginName()) != null) throw new Fail("该手机号已注册");
			useCode(pp);
			Members m = newMember(pp.getLoginName());
			m.setPassword(pp.getPassword());
			Passport r = new Passport();
			r.setId(next());
			r.setMemberId(m.getId());
			r.setLoginName(m.getMobile());
			r.setLoginType("1");
			return ok(r);
		});
		on("passport/login.do", this::login);
		on("passport/passwordLogin.do", this::login);
		on("passport/releateLogin.do", p -> {
			Passport pp = need(p, Passport.class);
			String t = pp.getLoginType(), id = pp.getLoginName();
			if (!Arrays.asList("2", "3", "4").contains(t) || empty(id)) throw new Fail("登录方式错误");
			Members m = byThird(t, id);
			if (m == null) {
				m = newMember(null);
				third(m, t, id);
			}
			return ok(out(m));
		});
		on("passport/bindMobile.do", p -> {
			Members m = me(p);
			Passport pp = need(p, Passport.class);
			useCode(pp);
			Members other = byMobile(pp.getLoginName());
			if (other != null && other != m) {
				// 手机号已有会员：第三方账号并过去
				for (String t : new String[]{"2", "3", "4"}) {
					if (third(m, t) != null) {
						third(other, t, third(m, t));
						third(m, t, null);
					}
				}
				if (m.getMobile() == null) members.remove(m.getId());
				return ok(out(other));
			}
			m.setMobile(pp.getLoginName());
			return ok(out(m));
		});
		on("account/changePassword.do", p -> {
			Members m = me(p);
			Passport pp = need(p, Passport.class);
			if (empty(pp.getPassword())) throw new Fail("请输入新密码");
			if (m.getMobile() != null && !m.getMobile().equals(pp.getLoginName())) throw new Fail("手机号与账号不符");
			useCode(pp);
			m.setPassword(pp.getPassword());
			return ok(out(m));
		});
		String[][] binds = {{"account/bindWechat.do", "2"}, {"account/bindQQ.do", "3"}, {"account/bindWeibo.do", "4"}};
		for (String[] b : binds) {
			on(b[0], p -> {
				Members m = me(p);
				String id = need(p, Passport.class).getLoginName();
				if (empty(id)) throw new Fail("账号错误");
				Members o = byThird(b[1], id);
				if (o != null && o != m) throw new Fail("该账号已绑定其他用户");
				third(m, b[1], id);
				return ok(out(m));
			});
		}
		on("member/update.do", p -> {
			Members m = merge(me(p), need(p, Members.class), "userName", "sex", "company", "companyName", "province", "city", "country", "area");
			members.put(m.getId(), m);
			return ok(out(m));
		});

		// 商城
		on("supplier/dependCenter.do", p -> supplier(centerSupplier.get(p.getId())));
		on("supplier/dependCompany.do", p -> {
			String cid = p.getCompanyId() != null ? p.getCompanyId() : members.containsKey(p.getMemberId()) ? members.get(p.getMemberId()).getCompany() : null;
			return supplier(companySupplier.get(cid));
		});
		on("productCategory/list.do", p -> ok(categories));
		on("product/list.do", p -> page(catalogue(p), p));
		on("product/recommend.do", p -> {
			List<Products> l = catalogue(p);
			return l.isEmpty() ? res(2, "暂无推荐", null) : ok(l.subList(0, 1));
		});
		on("product/checkStock.do", p -> {
			List<ProductStock> s = shortOf(list(p, OrderItems.class));
			return s.isEmpty() ? ok(s) : res(2, "库存不足", s);
		});
		on("cart/checkPrice.do", p -> ok(priced(list(p, OrderItems.class))));
		on("address/list.do", p -> ok(addrs(me(p).getId())));
		on("address/recommend.do", p -> {
			MemberDeliveryAddress a = addrs(me(p).getId()).stream().filter(x -> "true".equals(x.getRecommend())).findFirst().orElse(null);
			return a == null ? res(2, "没有默认地址", null) : ok(a);
		});
		on("address/create.do", p -> {
			MemberDeliveryAddress a = need(p, MemberDeliveryAddress.class);
			if (a.getMemberId() == null) a.setMemberId(p.getMemberId());
			if (!members.containsKey(a.getMemberId())) throw new Fail("请先登录");
			a.setId(next());
			if (a.getDeleted() == null) a.setDeleted("false");
			a.setRecommend(addrs(a.getMemberId()).isEmpty() || "true".equals(a.getRecommend()) ? "true" : "false");
			keepDefault(a);
			addresses.put(a.getId(), a);
			return ok(a);
		});
		on("address/update.do", p -> {
			MemberDeliveryAddress a = need(p, MemberDeliveryAddress.class);
			String mid = a.getMemberId() != null ? a.getMemberId() : p.getMemberId();
			if (!members.containsKey(mid)) throw new Fail("请先登录");
			MemberDeliveryAddress old = a.getId() == null ? null : addresses.get(a.getId());
			if (old == null || !old.getMemberId().equals(mid)) throw new Fail("地址不存在");
			a.setMemberId(mid);
			MemberDeliveryAddress n = merge(old, a);
			addresses.put(n.getId(), n);
			keepDefault(n);
			return ok(n);
		});
		on("company/list.do", p -> {
			Company c = data(p, Company.class);
			Integer center = c == null ? null : c.getCenter();
			List<Company> l = companies.stream().filter(x -> x.getCenter().equals(center)).collect(Collectors.toList());
			return l.isEmpty() ? res(2, "该区域暂无单位", null) : ok(l);
		});
		on("order/create.do", p -> {
			Members m = me(p);
			Orders d = need(p, Orders.class);
			Orders o = priced(d.getOrderItems() == null ? List.of() : d.getOrderItems());
			if (o.getOrderItems().isEmpty()) throw new Fail("订单为空");
			List<ProductStock> s = shortOf(o.getOrderItems());
			if (!s.isEmpty()) return res(2, "库存不足: " + s.get(0).getProductName(), null);
			o.setId(String.valueOf(orderSeq.getAndIncrement()));
			o.setMemberId(m.getId());
			o.setCompany(d.getCompany());
			o.setReceiveUser(d.getReceiveUser());
			o.setMobile(d.getMobile());
			o.setProvince(d.getProvince());
			o.setCity(d.getCity());
			o.setCountry(d.getCountry());
			o.setArea(d.getArea());
			o.setPayment(d.getPayment() == null ? 1 : d.getPayment());
			o.setPayStatus(1);
			o.setCreated(new Date());
			for (OrderItems it : o.getOrderItems()) {
				it.setId(next());
				it.setOrderId(o.getId());
			}
			drafts.put(o.getId(), o);
			return ok(o);
		});
		on("order/insert.do", p -> {
			Orders o = myOrder(p, drafts);
			if (!shortOf(o.getOrderItems()).isEmpty()) return res(2, "库存不足", o);
			for (OrderItems it : o.getOrderItems()) stock.merge(it.getProductId(), -it.getNumber(), Integer::sum);
			drafts.remove(o.getId());
			orders.put(o.getId(), o);
			return ok(o);
		});
		on("order/list.do", p -> {
			String mid = me(p).getId();
			List<Orders> l = orders.values().stream().filter(o -> mid.equals(o.getMemberId())).collect(Collectors.toList());
			Collections.reverse(l);
			return page(l, p);
		});
		on("order/detail.do", p -> ok(myOrder(p, orders)));

		// 首页与健康
		on("message/list.do", p -> ok(msgs(owner(p))));
		on("healthSport/sport.do", p -> count(p, "3", 0));
		on("healthDrink/drink.do", p -> count(p, "4", 1));
		on("healthPlan/typeList.do", p -> ok(planTypes));
		on("healthPlan/update.do", p -> {
			if (!targets.containsKey(p.getId())) throw new Fail("方案不存在");
			plans.put(owner(p), p.getId());
			HealthPlan hp = new HealthPlan();
			hp.setId(owner(p));
			hp.setMemberId(members.containsKey(p.getMemberId()) ? p.getMemberId() : null);
			hp.setPlanType(p.getId());
			return ok(hp);
		});
		on("healthPlanFinished/current.do", p -> {
			String o = owner(p);
			return ok(figures(o, today(), days(o).get(today())));
		});
		on("healthPlanFinished/history.do", p -> {
			String o = owner(p);
			List<HealthPlanFinished> l = new ArrayList<>();
			days(o).headMap(today(), false).descendingMap().forEach((d, n) -> l.add(figures(o, d, n)));
			return page(l, p);
		});
		on("healthPlanFinished/average.do", p -> {
			String o = owner(p);
			HealthPlanFinished f = figures(o, today(), days(o).get(today()));
			f.setTotalPlan((int) Math.round(days(o).entrySet().stream().mapToInt(e -> figures(o, e.getKey(), e.getValue()).getTotalPlan()).average().orElse(0)));
			return ok(f);
		});
		on("weather/getWeatherInfo.do", p -> {
			Weather w = data(p, Weather.class);
			String city = w == null || empty(w.getCity()) ? seed.getString("defaultCity") : w.getCity();
			JSONArray a = seed.getJSONObject("weather").getJSONArray(city);
			if (a == null) a = seed.getJSONArray("defaultWeather");
			Weather r = new Weather();
			r.setCity(city);
			r.setWeather(a.getString(0));
			r.setTemperature(a.getString(1));
			return ok(r);
		});
		on("device/checkDevice.do", p -> {
			Device d = need(p, Device.class);
			if (d.getId() == null) d.setId(p.getDeviceId());
			if (d.getId() == null) throw new Fail("设备号为空");
			Device old = devices.get(d.getId());
			d.setCreated(old != null ? old.getCreated() : System.currentTimeMillis());
			devices.put(d.getId(), d);
			return ok(d);
		});
		on("version/check.do", p -> ok(seed.getObject("version", Version.class)));
		on("activity/list.do", p -> ok(seed.getJSONArray("activities").toJavaList(Activities.class)));

		// 笔记、意见、会员卡
		on("note/list.do", p -> {
			String mid = me(p).getId();
			Notes q = data(p, Notes.class);
			String t = q == null || empty(q.getTitle()) ? null : q.getTitle();
			List<Notes> l = notes.values().stream().filter(n -> mid.equals(n.getMemberId())
					&& (t == null || String.valueOf(n.getTitle()).contains(t) || String.valueOf(n.getContent()).contains(t)))
					.sorted(Comparator.comparing(Notes::getRemindTime, Comparator.nullsFirst(Comparator.<Date>naturalOrder()))
							.thenComparing(Notes::getCreated).reversed())
					.collect(Collectors.toList());
			return page(l, p);
		});
		on("note/create.do", p -> {
			Members m = me(p);
			Notes n = need(p, Notes.class);
			if (empty(n.getTitle()) || empty(n.getContent())) throw new Fail("标题和内容不能为空");
			n.setId(next());
			n.setMemberId(m.getId());
			n.setCreated(new Date());
			notes.put(n.getId(), n);
			return ok(n);
		});
		on("note/update.do", p -> {
			Members m = me(p);
			Notes n = need(p, Notes.class);
			Notes old = n.getId() == null ? null : notes.get(n.getId());
			if (old == null || !m.getId().equals(old.getMemberId())) throw new Fail("笔记不存在");
			old = merge(old, n, "title", "content", "remindTime");
			notes.put(old.getId(), old);
			return ok(old);
		});
		on("advice/create.do", p -> {
			MemberAdvice a = need(p, MemberAdvice.class);
			if (empty(a.getRemark())) throw new Fail("请填写意见");
			a.setId(next());
			a.setMemberId(members.containsKey(p.getMemberId()) ? p.getMemberId() : p.getDeviceId());
			a.setCreated(new Date());
			advices.add(a);
			return ok(a);
		});
		on("card/bind.do", p -> {
			Members m = me(p);
			String no = need(p, Card.class).getIdCard();
			if (empty(no)) throw new Fail("卡号错误");
			if (cards.entrySet().stream().anyMatch(e -> e.getValue().equals(no) && !e.getKey().equals(m.getId()))) throw new Fail("该卡已被绑定");
			cards.put(m.getId(), no);
			return ok(card(m));
		});
		on("card/info.do", p -> ok(card(me(p))));
		on("card/service.do", p -> ok(seed.getJSONArray("services").toJavaList(ServiceSuppliers.class)));
	}

	private Card card(Members m) {
		Card c = new Card();
		c.setId(m.getId());
		c.setIdCard(cards.computeIfAbsent(m.getId(), k -> String.format("8800%012d", Long.parseLong(k))));
		c.setMember(out(m));
		return c;
	}
}
