// Stand-in for the app's own backend: the aims and pages it answers, computed from the state in standin.Shop.
package standin;

import standin.Server.Reply;
import standin.Server.Request;
import standin.Shop.Rec;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static standin.Server.obj;
import static standin.Server.page;

/** Every call the app makes: by path, and on the .ashx handlers by aim. */
class Aims {
	private final Shop shop;
	private final Random random = new Random();

	Aims(Shop shop) {
		this.shop = shop;
	}

	Reply answer(Request req) throws Exception {
		switch (req.path) {
			case "/json/index.ashx":
			case "/json/webjson.ashx":
			case "/json/public.ashx":
			case "/Api/App/ApiUser.ashx":
			case "/Api/ApiActivity.ashx":
			case "/Api/ApiShopAddress.ashx":
			case "/Api/PublicSendMessages.ashx":
			case "/Api/Web/WebApiUser.ashx":
				return aim(req.get("aim"), req);
			case "/customers":
				return chats(req);
			case "/JsonData/BankCode.json":
				return banks();
			case "/json/mobilepay/regfee.aspx":
				return regFee(req);
			case "/json/mobilepay/purchase.aspx":
				return upgradeTn(req);
			case "/myweixin/appUpgralPay.aspx":
				return upgradePrepay(req.get("upid"), false);
			case "/weixinpay/upgrade.aspx":
				return upgradePrepay(req.get("order_no"), true);
			case "/MDWeixinPay/apppayment.aspx":
				return orderPrepay(req);
			case "/AllinPay/Withdrawals.ashx":
				return withdraw(req);
		}
		if (req.path.startsWith("/up/sys/") && req.path.endsWith(".xml"))
			return version();
		if (shop.uploads.containsKey(req.path))
			return Reply.bytes(URLConnection.guessContentTypeFromName(req.path) == null ? "application/octet-stream"
					: URLConnection.guessContentTypeFromName(req.path), shop.uploads.get(req.path));
		if (req.path.startsWith("/images/"))
			return image(req.path);
		return Reply.code(404, "no such page: " + req.path);
	}

	private Reply aim(String aim, Request q) throws Exception {
		switch (aim) {
			// account
			case "isWeiXinLogin": return Reply.json(ok());
			case "appLogin": return appLogin(q);
			case "weixinlogin": return weixinLogin(q);
			case "checkphone": return checkPhone(q);
			case "appsendmsg": return sendSms(q);
			case "customerRegester": return register(q);
			case "findPwd": return findPwd(q);
			case "bindPhone": return bindPhone(q);
			case "modifypwd": return modifyPwd(q);
			case "checklogin": return checkLogin(q);
			case "getmyinfor": return myInfo(q);
			case "bankInfo": return bankInfo(q);
			case "modifyUserInfo": return modifyUserInfo(q);
			case "linkbos": return linkBoss(q);
			case "getupinfor": return upgradeInfo(q);
			case "upgrade": return upgrade(q);
			// goods
			case "getproduct": return products(q);
			case "useproduct": return useProduct(q);
			case "getbrand": return brands(q);
			case "getallattr": return attributes(q);
			case "updateprice": return updatePrice(q);
			case "allProduct": return allProducts(q);
			// sales, customers, orders, income, stores, news
			case "getordercount": return daily(q, "dailyOrders");
			case "getorderallpric": return daily(q, "dailyTurnover");
			case "getvisitercount": return daily(q, "dailyVisitors");
			case "customers": return customers(q);
			case "getNewOrders": return orders(q);
			case "orderdetail": return orderDetail(q);
			case "myprofit": return myProfit(q);
			case "profitList": return profitList(q);
			case "getstore": return stores(q);
			case "getStoreOrder": return storeOrders(q);
			case "massages": return news(q);
			// projects and shops
			case "getActivity": return projects(q);
			case "detail": return projectDetail(q);
			case "addActivity":
			case "modifyActivity": return saveProject(q, aim.equals("modifyActivity"));
			case "agree": return joinProject(q);
			case "cancel": return cancelProject(q);
			case "delActivity": return deleteProject(q);
			case "single": return shopDetail(q);
			case "getAddress": return myShops(q);
			case "nearby": return nearby(q);
			case "hotWords": return hotWords();
		}
		return Reply.json(fail("unknown aim: " + aim));
	}

	// ------------------------------------------------------------------ helpers

	/** status true, with empty error texts (some callers read them unconditionally). */
	private static Map<String, Object> ok(Object... more) {
		Map<String, Object> m = obj("status", true, "error", "", "errormsg", "");
		m.putAll(obj(more));
		return m;
	}

	private static Map<String, Object> fail(String msg) {
		return obj("status", false, "error", msg, "errormsg", msg);
	}

	/** A failed multipart call: the callers read the HTTP code and the urlencoded header "error". */
	private static Reply failHttp(String msg) {
		Reply r = Reply.json(fail(msg));
		r.code = 400;
		return r.header("error", URLEncoder.encode(msg, StandardCharsets.UTF_8));
	}

	private Rec user(String id) {
		return shop.find("user", "id", id);
	}

	private static String money(double d) {
		return d == Math.rint(d) ? String.valueOf((long) d) : String.format(Locale.ROOT, "%.2f", d);
	}

	private static String day(String dateTime) {
		return dateTime.length() >= 10 ? dateTime.substring(0, 10) : dateTime;
	}

	/** Dates the app sends as yyyy-M-d (or yyyy-MM-dd), or null. */
	private static LocalDate parseDay(String s) {
		String[] p = s.trim().split("[-/ ]");
		try {
			return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
		} catch (Exception e) {
			return null;
		}
	}

	private boolean codeOk(String phone, String code) {
		return !code.isEmpty() && code.equals(shop.smsCodes.get(phone));
	}

	private static boolean pwdOk(Rec user, String pwd) {
		String stored = user.s("pwd");
		return !pwd.isEmpty() && (stored.equalsIgnoreCase(pwd) || stored.equalsIgnoreCase(Shop.md5(pwd)));
	}

	private static <T> List<T> sorted(List<T> l, Comparator<T> c, boolean desc) {
		l.sort(desc ? c.reversed() : c);
		return l;
	}

	private static <T> List<T> filter(List<T> l, Predicate<T> p) {
		List<T> out = new ArrayList<>();
		for (T t : l)
			if (p.test(t))
				out.add(t);
		return out;
	}

	// ------------------------------------------------------------------ account

	private Map<String, Object> loginJson(Rec u, boolean withPassword) {
		String token = Shop.md5(u.s("id") + ":" + random.nextLong() + ":" + System.nanoTime()).substring(0, 24);
		u.put("token", token);
		boolean first = u.i("logins") == 0;
		u.put("logins", String.valueOf(u.i("logins") + 1));
		return ok("id", u.s("id"), "userType", u.i("userType"), "isDataOK", isDataOK(u), "isFirtLogin", first,
				"isPaid", u.b("isPaid"), "name", u.s("name"), "phone", u.s("phone"),
				"password", withPassword ? u.s("pwd") : "", "regFee", u.d("regFee"), "uimg", u.s("uimg"),
				"parentId", u.s("parentId"), "parentName", u.s("parentName"), "token", token);
	}

	private static boolean isDataOK(Rec u) {
		return !u.s("name").isEmpty() && !u.s("province").isEmpty() && !u.s("city").isEmpty() && !u.s("uimg").isEmpty();
	}

	private Reply appLogin(Request q) {
		Rec u = shop.find("user", "phone", q.get("phone"));
		if (u == null)
			return Reply.json(fail("该手机号未注册"));
		if (!u.s("pwd").equalsIgnoreCase(q.get("pwd")))
			return Reply.json(fail("密码错误"));
		return Reply.json(loginJson(u, true));
	}

	/** Any code starting with "wx-" stands for an authorised WeChat user: the seeded shop marked wx (no phone bound yet). */
	private Reply weixinLogin(Request q) {
		if (!q.get("code").startsWith("wx-"))
			return Reply.json(fail("微信授权失败"));
		for (Rec u : shop.all("user"))
			if (u.b("wx"))
				return Reply.json(loginJson(u, false));
		return Reply.json(fail("微信用户不存在"));
	}

	/** status true: the phone is not registered yet; false (with error): it is. */
	private Reply checkPhone(Request q) {
		if (shop.find("user", "phone", q.get("phone")) != null)
			return Reply.json(fail("该手机号已注册"));
		return Reply.json(ok());
	}

	/** Stands for the SMS gateway: the code goes to the console. */
	private Reply sendSms(Request q) {
		String phone = q.get("phone");
		if (!phone.matches("1\\d{10}"))
			return Reply.json(fail("手机号码格式不正确"));
		String code = String.format("%06d", random.nextInt(1000000));
		shop.smsCodes.put(phone, code);
		System.out.println("SMS to " + phone + ": " + code);
		return Reply.json(ok());
	}

	private Reply register(Request q) {
		String phone = q.get("phone");
		if (shop.find("user", "phone", phone) != null)
			return Reply.json(fail("该手机号已注册"));
		if (!codeOk(phone, q.get("phoneCode")))
			return Reply.json(fail("验证码错误"));
		if (q.get("pwd").isEmpty())
			return Reply.json(fail("请输入密码"));
		shop.smsCodes.remove(phone);
		Rec c = shop.config();
		shop.add("user", "id", String.valueOf(shop.next()), "phone", phone, "pwd", q.get("pwd"), "name", q.get("name"),
				"userType", "5", "isPaid", "false", "regFee", c.s("regFee"), "statu", "1", "fee", c.s("upgradeFee"),
				"upgradeId", "", "remark", "", "parentId", "", "parentName", "", "logins", "0");
		return Reply.json(ok());
	}

	private Reply findPwd(Request q) {
		Rec u = shop.find("user", "phone", q.get("phone"));
		if (u == null)
			return Reply.json(fail("该手机号未注册"));
		if (!codeOk(u.s("phone"), q.get("phoneCode")))
			return Reply.json(fail("验证码错误"));
		shop.smsCodes.remove(u.s("phone"));
		u.put("pwd", q.get("pwd"));
		return Reply.json(ok());
	}

	/** The app sends the new password in clear here; it is kept as its MD5 like every other. */
	private Reply bindPhone(Request q) {
		Rec u = user(q.get("userid"));
		String phone = q.get("phone");
		if (u == null)
			return Reply.json(fail("用户不存在"));
		Rec other = shop.find("user", "phone", phone);
		if (other != null && other != u)
			return Reply.json(fail("该手机号已被绑定"));
		if (!codeOk(phone, q.get("phoneCode")))
			return Reply.json(fail("验证码错误"));
		shop.smsCodes.remove(phone);
		u.put("phone", phone);
		if (!q.get("pwd").isEmpty())
			u.put("pwd", Shop.md5(q.get("pwd")));
		return Reply.json(ok());
	}

	private Reply modifyPwd(Request q) {
		Rec u = user(q.get("userid"));
		if (u == null)
			return Reply.json(fail("用户不存在"));
		if (!u.s("pwd").equalsIgnoreCase(q.get("oldpwd")))
			return Reply.json(fail("原密码错误"));
		if (q.get("newpwd").isEmpty())
			return Reply.json(fail("请输入新密码"));
		u.put("pwd", q.get("newpwd"));
		return Reply.json(ok());
	}

	/** The counts HomeMenuActivity turns into badges (new minus seen), and the user's token. */
	private Reply checkLogin(Request q) {
		Rec u = user(q.get("userid"));
		if (u == null)
			return Reply.json(fail("用户不存在"));
		String id = u.s("id");
		Set<String> shelf = shelf(id);
		int toShelve = 0;
		for (Rec g : shop.all("goods"))
			if (g.s("class").equals("0") && !shelf.contains(g.s("id")))
				toShelve++;
		int cart = 0;
		for (Rec c : shop.where("cart", "user", id))
			cart += c.i("num");
		return Reply.json(ok("msgNumber", shop.all("news").size(), "orderNumber", shop.where("order", "seller", id).size(),
				"userNumber", buyers(id).size(), "productNumber", toShelve, "cartNumber", cart, "token", u.s("token")));
	}

	private Reply myInfo(Request q) {
		Rec u = user(q.get("userid"));
		if (u == null)
			return Reply.json(fail("用户不存在"));
		return Reply.json(ok("data", obj("phone", u.s("phone"), "name", u.s("name"), "province", u.s("province"),
				"city", u.s("city"), "county", u.s("county"), "area", u.s("area"), "email", u.s("email"),
				"bankUser", u.s("bankUser"), "bankName", u.s("bankName"), "bankCode", u.s("bankCode"),
				"uimg", u.s("uimg"), "bankNumber", u.s("bankNumber"))));
	}

	/** Bank card: needs the SMS code sent to the user's phone. */
	private Reply bankInfo(Request q) {
		Rec u = user(q.get("userid"));
		if (u == null)
			return Reply.json(fail("用户不存在"));
		if (!codeOk(u.s("phone"), q.get("phoneCode")))
			return Reply.json(fail("验证码错误"));
		if (q.get("bname").isEmpty() || q.get("bcode").isEmpty() || q.get("buser").isEmpty())
			return Reply.json(fail("请填写完整的银行卡信息"));
		shop.smsCodes.remove(u.s("phone"));
		u.with("bankUser", q.get("buser"), "bankName", q.get("bname"), "bankCode", q.get("bcode"), "bankNumber", q.get("bankNumber"));
		return Reply.json(ok());
	}

	private String store(Request q, String field, String prefix) {
		byte[] data = q.files.get(field);
		if (data == null || data.length == 0)
			return null;
		String name = q.fileNames.get(field);
		String ext = name != null && name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".jpg";
		String path = "/upload/" + prefix + "-" + shop.next() + ext;
		shop.uploads.put(path, data);
		return path;
	}

	/** Profile (multipart, avatar as Filedata): HTTP 200 with header path = the avatar's path. */
	private Reply modifyUserInfo(Request q) {
		Rec u = user(q.get("id"));
		if (u == null)
			return failHttp("用户不存在");
		boolean bankChanged = false;
		for (String f : new String[]{"bankUser", "bankName", "bankCode", "bankNumber"})
			if (!q.get(f).isEmpty() && !q.get(f).equals(u.s(f)))
				bankChanged = true;
		if (bankChanged && !codeOk(u.s("phone"), q.get("phoneCode")))
			return failHttp("验证码错误");
		for (String f : new String[]{"name", "province", "city", "county", "area", "email", "bankUser", "bankName", "bankCode", "bankNumber"})
			if (q.params.containsKey(f) && !q.params.get(f).equals("null"))
				u.put(f, q.get(f));
		String path = store(q, "Filedata", "u" + u.s("id"));
		if (path != null)
			u.put("uimg", path);
		Reply r = Reply.json(ok("path", u.s("uimg")));
		return u.s("uimg").isEmpty() ? r : r.header("path", u.s("uimg"));
	}

	/** Binds to a boss (parent) or, with an empty parent, unbinds. */
	private Reply linkBoss(Request q) {
		Rec u = user(q.get("userid"));
		if (u == null)
			return Reply.json(fail("用户不存在"));
		String parent = q.get("parent");
		if (parent.isEmpty()) {
			u.with("parentId", "", "parentName", "");
			return Reply.json(ok("parentName", ""));
		}
		Rec p = user(parent);
		if (p == null || p == u || p.i("userType") != 4)
			return Reply.json(fail("无效的大商二维码"));
		u.with("parentId", p.s("id"), "parentName", p.s("name"));
		return Reply.json(ok("parentName", p.s("name")));
	}

	/** statu: 1 not applied, 2 waiting for review, 3 passed and waiting for payment, 4 refused. */
	private Reply upgradeInfo(Request q) {
		Rec u = user(q.get("userid"));
		if (u == null)
			return Reply.json(fail("用户不存在"));
		String fee = u.s("fee").isEmpty() ? shop.config().s("upgradeFee") : u.s("fee");
		return Reply.json(ok("statu", u.i("statu"), "userType", u.i("userType"), "fee", fee,
				"profit", shop.config().s("profit"), "upgradeId", u.s("upgradeId"), "remark", u.s("remark")));
	}

	/** Business licence (Filedata1) and ID card (Filedata2): the request waits for review. */
	private Reply upgrade(Request q) {
		Rec u = user(q.get("userid"));
		if (u == null)
			return failHttp("用户不存在");
		if (u.i("userType") == 4)
			return failHttp("您已经是大商");
		if (u.i("statu") == 2 || u.i("statu") == 3)
			return failHttp("申请已提交");
		String licence = store(q, "Filedata1", "licence" + u.s("id"));
		String card = store(q, "Filedata2", "idcard" + u.s("id"));
		if (licence == null || card == null)
			return failHttp("请上传营业执照和身份证照片");
		u.with("statu", "2", "licence", licence, "idCard", card, "upgradeId", "UP" + u.s("id"), "remark", "");
		return Reply.json(ok()).header("path", licence);
	}

	// ------------------------------------------------------------------ goods

	private Set<String> shelf(String seller) {
		Set<String> s = new LinkedHashSet<>();
		for (Rec r : shop.where("shelf", "seller", seller))
			s.addAll(r.list("goods"));
		return s;
	}

	private Rec shelfRec(String seller) {
		Rec r = shop.find("shelf", "seller", seller);
		return r != null ? r : shop.add("shelf", "seller", seller, "goods", "");
	}

	/** The goods' attributes: [attributeId, size, default price, base price]. */
	private static List<String[]> attrs(Rec g) {
		List<String[]> l = new ArrayList<>();
		int n = 0;
		for (String s : g.list("sizes")) {
			String[] p = s.split(":");
			l.add(new String[]{g.s("id") + "-" + (++n), p[0], p[1], p[2]});
		}
		return l;
	}

	/** The seller's price of one attribute (updateprice), else its default price. */
	private double price(String seller, String[] attr) {
		for (Rec p : shop.where("price", "seller", seller))
			if (p.s("attr").equals(attr[0]))
				return p.d("price");
		return Double.parseDouble(attr[2]);
	}

	private Map<String, Object> goodsJson(Rec g, String seller) {
		String[] a = attrs(g).get(0);
		return obj("id", g.s("id"), "class", g.s("class"), "productName", g.s("name"), "mainImgUrl", g.s("image"),
				"size", a[1], "_size", a[1], "_number", g.s("stock"), "_finalPrice", money(price(seller, a)),
				"_marketPrice", money(g.d("market")), "saleNum", g.i("saleNum"), "onSaleDate", g.s("onSale"), "desc", g.s("desc"));
	}

	/** The filters of getproduct and allProduct: brands, types, functions (comma lists) and a keyword. */
	private List<Rec> filterGoods(List<Rec> goods, Request q, String catParam) {
		List<String> brands = csv(q.get("brand")), types = csv(q.get(catParam)), funs = csv(q.get("functions"));
		String key = q.get("key").toLowerCase();
		List<Rec> out = new ArrayList<>();
		for (Rec g : goods) {
			if (!brands.isEmpty() && !brands.contains(g.s("brand")))
				continue;
			if (!types.isEmpty() && !types.contains(g.s("type")))
				continue;
			if (!funs.isEmpty() && Collections.disjoint(funs, g.list("functions")))
				continue;
			Rec brand = shop.find("brand", "id", g.s("brand"));
			if (!key.isEmpty() && !g.s("name").toLowerCase().contains(key)
					&& !(brand != null && brand.s("name").toLowerCase().contains(key)))
				continue;
			out.add(g);
		}
		return out;
	}

	private static List<String> csv(String s) {
		List<String> l = new ArrayList<>();
		for (String v : s.split(","))
			if (!v.trim().isEmpty())
				l.add(v.trim());
		return l;
	}

	/** Sort ids as listed by getbrand: 0 newest, 1 best selling, 2 price up, 3 price down. */
	private void sortGoods(List<Rec> goods, String orderBy, String seller) {
		switch (orderBy) {
			case "1": sorted(goods, Comparator.comparingInt(g -> g.i("saleNum")), true); break;
			case "2": sorted(goods, Comparator.comparingDouble(g -> price(seller, attrs(g).get(0))), false); break;
			case "3": sorted(goods, Comparator.comparingDouble(g -> price(seller, attrs(g).get(0))), true); break;
			default: sorted(goods, Comparator.comparing(g -> g.s("onSale")), true);
		}
	}

	/** use: "1" on the seller's shelves, "0" not on them, "" all; class "-1"/"" or allClass=1: every class. */
	private Reply products(Request q) {
		String seller = q.get("seller"), cls = q.get("class"), use = q.get("use");
		boolean allClass = q.get("allClass").equals("1");
		Set<String> shelf = shelf(seller);
		List<Rec> goods = new ArrayList<>();
		for (Rec g : shop.all("goods")) {
			if (!allClass && !cls.isEmpty() && !cls.equals("-1") && !g.s("class").equals(cls))
				continue;
			if (use.equals("1") && !shelf.contains(g.s("id")) || use.equals("0") && shelf.contains(g.s("id")))
				continue;
			goods.add(g);
		}
		goods = filterGoods(goods, q, "category");
		sortGoods(goods, q.get("orderBy"), seller);
		List<Object> list = new ArrayList<>();
		for (Rec g : page(goods, q.num("size", 24), q.num("index", 1)))
			list.add(goodsJson(g, seller));
		return Reply.json(ok("data", list, "total", goods.size()));
	}

	/** Puts goods on the user's shelves (du=add) or takes them off (du=del). */
	private Reply useProduct(Request q) {
		List<String> ids = csv(q.get("pid"));
		if (user(q.get("uid")) == null)
			return Reply.json(fail("用户不存在"));
		if (ids.isEmpty())
			return Reply.json(fail("请选择商品"));
		for (String id : ids)
			if (shop.find("goods", "id", id) == null)
				return Reply.json(fail("商品不存在: " + id));
		Set<String> shelf = shelf(q.get("uid"));
		if (q.get("du").equals("del"))
			shelf.removeAll(ids);
		else
			shelf.addAll(ids);
		shop.all("shelf").removeAll(shop.where("shelf", "seller", q.get("uid")));
		shelfRec(q.get("uid")).put("goods", String.join(",", shelf));
		return Reply.json(ok());
	}

	/** Types (with functions), brands and sort options of the goods in the class ("-1" = all). */
	private Reply brands(Request q) {
		String cls = q.get("class");
		Set<String> typeIds = new LinkedHashSet<>(), brandIds = new LinkedHashSet<>();
		for (Rec g : shop.all("goods"))
			if (cls.isEmpty() || cls.equals("-1") || g.s("class").equals(cls)) {
				typeIds.add(g.s("type"));
				brandIds.add(g.s("brand"));
			}
		List<Object> types = new ArrayList<>(), brands = new ArrayList<>();
		for (Rec t : shop.all("type"))
			if (typeIds.contains(t.s("id"))) {
				List<Object> funs = new ArrayList<>();
				for (Rec f : shop.where("function", "type", t.s("id")))
					funs.add(obj("FunName", f.s("name"), "FunId", f.s("id")));
				types.add(obj("id", t.s("id"), "name", t.s("name"), "ImagePath", t.s("image"), "Explain", t.s("explain"), "Functions", funs));
			}
		for (Rec b : shop.all("brand"))
			if (brandIds.contains(b.s("id")))
				brands.add(obj("id", b.s("id"), "name", b.s("name"), "BrandType", b.i("brandType"), "ImagePath", b.s("image")));
		List<Object> sorts = List.of(obj("id", "0", "name", "最新上架"), obj("id", "1", "name", "销量最高"),
				obj("id", "2", "name", "价格从低到高"), obj("id", "3", "name", "价格从高到低"));
		return Reply.json(ok("type", types, "brand", brands, "sort", sorts));
	}

	private Reply attributes(Request q) {
		Rec g = shop.find("goods", "id", q.get("pid"));
		if (g == null)
			return Reply.json(fail("商品不存在"));
		List<Object> attr = new ArrayList<>();
		for (String[] a : attrs(g))
			attr.add(obj("attributeId", a[0], "size", a[1], "price", price(q.get("uid"), a), "basePrice", Double.parseDouble(a[3])));
		return Reply.json(ok("data", obj("productid", g.s("id"), "name", g.s("name"), "titleimg", g.s("image"), "attr", attr)));
	}

	/** xml = <xml u="user" p="goods"><p><att>attributeId</att><prc>price</prc></p>...</xml> */
	private Reply updatePrice(Request q) {
		String xml = q.get("xml");
		Matcher head = Pattern.compile("<xml[^>]*\\bu=\"([^\"]*)\"[^>]*\\bp=\"([^\"]*)\"").matcher(xml);
		if (!head.find() || user(head.group(1)) == null)
			return Reply.json(fail("参数错误"));
		String seller = head.group(1);
		Rec g = shop.find("goods", "id", head.group(2));
		if (g == null)
			return Reply.json(fail("商品不存在"));
		Map<String, Double> prices = new LinkedHashMap<>();
		Matcher m = Pattern.compile("<att>([^<]*)</att>\\s*<prc>([^<]*)</prc>").matcher(xml);
		while (m.find())
			prices.put(m.group(1).trim(), Double.parseDouble(m.group(2).trim()));
		for (Map.Entry<String, Double> e : prices.entrySet()) {
			String[] a = null;
			for (String[] x : attrs(g))
				if (x[0].equals(e.getKey()))
					a = x;
			if (a == null)
				return Reply.json(fail("规格不存在: " + e.getKey()));
			if (e.getValue() < Double.parseDouble(a[3]))
				return Reply.json(fail("价格不能低于底价"));
		}
		for (Map.Entry<String, Double> e : prices.entrySet()) {
			shop.all("price").removeIf(p -> p.s("seller").equals(seller) && p.s("attr").equals(e.getKey()));
			shop.add("price", "seller", seller, "attr", e.getKey(), "price", money(e.getValue()));
		}
		return Reply.json(ok());
	}

	/** The whole catalogue (all classes) with the default prices. */
	private Reply allProducts(Request q) {
		List<Rec> goods = filterGoods(new ArrayList<>(shop.all("goods")), q, "category");
		sortGoods(goods, q.get("orderBy"), "");
		List<Object> list = new ArrayList<>();
		for (Rec g : page(goods, q.num("size", 24), q.num("index", 1))) {
			String[] a = attrs(g).get(0);
			list.add(obj("productId", g.s("id"), "productName", g.s("name"), "mainImgUrl", g.s("image"), "size", a[1],
					"sellNumber", g.s("saleNum"), "price", money(Double.parseDouble(a[2])), "marketPrice", money(g.d("market"))));
		}
		return Reply.json(ok("data", list));
	}

	// ------------------------------------------------------------------ sales, customers, orders

	private static double total(Rec o) {
		double t = o.d("expressPrice");
		for (String item : o.list("items")) {
			String[] p = item.split(":");
			t += Integer.parseInt(p[1]) * Double.parseDouble(p[2]);
		}
		return t;
	}

	/** size days ending today (index 1) or size days earlier per further page, oldest first. */
	private Reply daily(Request q, String name) {
		String seller = q.get("sellerid");
		int size = q.num("size", 31), index = q.num("index", 1);
		LocalDate last = LocalDate.now().minusDays((long) (index - 1) * size);
		List<String> visits = new ArrayList<>();
		for (Rec v : shop.where("visitors", "seller", seller))
			visits = v.list("counts");
		List<Object> days = new ArrayList<>();
		for (int i = size - 1; i >= 0; i--) {
			LocalDate d = last.minusDays(i);
			String date = d.format(Shop.DAY);
			double sum = 0;
			if (name.equals("dailyVisitors")) {
				int back = (int) (LocalDate.now().toEpochDay() - d.toEpochDay());
				if (back < visits.size())
					sum = Double.parseDouble(visits.get(visits.size() - 1 - back));
			} else {
				for (Rec o : shop.where("order", "seller", seller))
					if (day(o.s("date")).equals(date))
						sum += name.equals("dailyOrders") ? 1 : o.i("status") == 0 ? 0 : total(o);
			}
			days.add(obj("date", date, "sum", sum));
		}
		return Reply.json(ok(name, days));
	}

	/** The buyers of a seller, from its orders. */
	private Set<String> buyers(String seller) {
		Set<String> s = new LinkedHashSet<>();
		for (Rec o : shop.where("order", "seller", seller))
			s.add(o.s("buyer"));
		return s;
	}

	private List<Object> itemsJson(Rec o, boolean forOrder) {
		List<Object> list = new ArrayList<>();
		for (String item : o.list("items")) {
			String[] p = item.split(":");
			Rec g = shop.find("goods", "id", p[0]);
			Map<String, Object> j = obj("productId", p[0], "productName", g == null ? "" : g.s("name"),
					"productImg", g == null ? "" : g.s("image"), "size", g == null ? "" : attrs(g).get(0)[1], "type", p[3]);
			if (forOrder)
				j.putAll(obj("price", money(Double.parseDouble(p[2])), "num", Integer.parseInt(p[1]), "status", o.i("status"),
						"emsName", o.s("expressName"), "emsNum", o.s("expressNo")));
			list.add(j);
		}
		return list;
	}

	/** Customers computed from the seller's orders; moon = a day of the month they bought in. */
	private Reply customers(Request q) {
		String seller = q.get("userid"), key = q.get("key");
		LocalDate moon = parseDay(q.get("moon"));
		List<Map<String, Object>> list = new ArrayList<>();
		for (String buyer : buyers(seller)) {
			Rec c = shop.find("customer", "id", buyer);
			if (c == null || !key.isEmpty() && !c.s("name").contains(key) && !c.s("phone").contains(key))
				continue;
			List<Rec> orders = filter(shop.where("order", "seller", seller), o -> o.s("buyer").equals(buyer));
			if (moon != null && filter(orders, o -> day(o.s("date")).startsWith(moon.format(Shop.DAY).substring(0, 7))).isEmpty())
				continue;
			Rec last = Collections.max(orders, Comparator.comparing(o -> o.s("date")));
			double turnover = 0;
			for (Rec o : orders)
				if (o.i("status") != 0)
					turnover += total(o);
			Map<String, Object> j = obj("id", c.s("id"), "imgUrl", c.s("image"), "name", c.s("name"), "phone", c.s("phone"),
					"weixinNo", c.s("weixinNo"), "turnover", money(turnover), "lastDealTime", last.s("date"),
					"orderNum", orders.size(), "lastDealProducts", itemsJson(last, false));
			list.add(j);
		}
		String[] by = q.get("orderby").trim().split("\\s+");
		boolean desc = by.length < 2 || !by[1].equalsIgnoreCase("asc");
		Comparator<Map<String, Object>> c;
		if (by[0].equals("orderNum"))
			c = Comparator.comparingInt(m -> (Integer) m.get("orderNum"));
		else if (by[0].equals("total_price"))
			c = Comparator.comparingDouble(m -> Double.parseDouble((String) m.get("turnover")));
		else
			c = Comparator.comparing(m -> (String) m.get("lastDealTime"));
		sorted(list, c, desc);
		return Reply.json(ok("data", page(list, q.num("size", 24), q.num("index", 1))));
	}

	/** Order list filter (OrderTypeOut) to order statuses (OrderType). */
	private static boolean ofType(Rec o, String type) {
		int s = o.i("status");
		switch (type) {
			case "1": return s == 0;
			case "2": return s == 1;
			case "3": return s == 2;
			case "4": return s == 3 || s == 8;
			case "5": return s == 4 || s == 5 || s == 6 || s == 9;
			case "6": return s == 7;
			default: return true;
		}
	}

	private Map<String, Object> orderJson(Rec o, boolean detail) {
		Rec c = shop.find("customer", "id", o.s("buyer"));
		Map<String, Object> j = obj("id", o.s("id"), "no", orderNo(o), "buyerId", o.s("buyer"),
				"createAcc", c == null ? "" : c.s("name"), "createTime", o.s("date"), "price", money(total(o)),
				"orderType", o.i("status"), "goods", itemsJson(o, true));
		if (detail)
			j.putAll(obj("linkMan", o.s("linkMan"), "mobile", o.s("mobile"), "province", o.s("province"), "city", o.s("city"),
					"county", o.s("county"), "area", o.s("area"), "postcode", o.s("postcode"),
					"expressName", o.s("expressName"), "expressNo", o.s("expressNo"), "expressPrice", money(o.d("expressPrice"))));
		return j;
	}

	private static String orderNo(Rec o) {
		return "BS" + day(o.s("date")).replace("-", "") + o.s("id");
	}

	private Reply orders(Request q) {
		String seller = q.get("seller"), buyer = q.get("buyer"), type = q.get("type"), key = q.get("key");
		LocalDate from = parseDay(q.get("starttime")), to = parseDay(q.get("endtime"));
		List<Rec> list = new ArrayList<>();
		for (Rec o : shop.where("order", "seller", seller)) {
			LocalDate d = LocalDate.parse(day(o.s("date")));
			if (!buyer.isEmpty() && !o.s("buyer").equals(buyer) || !ofType(o, type)
					|| from != null && d.isBefore(from) || to != null && d.isAfter(to))
				continue;
			if (!key.isEmpty() && !orderNo(o).contains(key) && !Server.json(orderJson(o, true)).contains(key))
				continue;
			list.add(o);
		}
		sorted(list, Comparator.comparing(o -> o.s("date")), true);
		List<Object> json = new ArrayList<>();
		for (Rec o : page(list, q.num("size", 24), q.num("index", 1)))
			json.add(orderJson(o, false));
		return Reply.json(ok("data", json));
	}

	private Reply orderDetail(Request q) {
		Rec o = shop.find("order", "id", q.get("orderid"));
		if (o == null)
			return Reply.json(fail("订单不存在"));
		return Reply.json(ok("data", orderJson(o, true)));
	}

	// ------------------------------------------------------------------ income and stores

	/** The totals TotalIncoms reads (Gson, by field name). */
	private Reply myProfit(Request q) {
		Map<String, Double> sums = new LinkedHashMap<>();
		for (String k : new String[]{"rProfit", "rProfit_2", "pProfit", "sProfit", "myReward", "withdraw"})
			sums.put(k, 0.0);
		for (Rec r : shop.where("income", "user", q.get("userid")))
			sums.merge(r.s("kind"), r.d("money"), Double::sum);
		return Reply.json(ok("rProfit", sums.get("rProfit"), "rProfit_2", sums.get("rProfit_2"), "pProfit", sums.get("pProfit"),
				"sProfit", sums.get("sProfit"), "myReward", sums.get("myReward"), "moneyOut", sums.get("withdraw")));
	}

	private double balance(String user) {
		double b = 0;
		for (Rec r : shop.where("income", "user", user))
			b += r.i("type") == 2 ? -r.d("money") : r.d("money");
		return b;
	}

	/** type 0 all, 1 income, 2 withdrawals, 3 rewards; newest first. */
	private Reply profitList(Request q) {
		String type = q.get("type");
		List<Rec> list = filter(shop.where("income", "user", q.get("userid")), r -> type.equals("0") || type.isEmpty() || r.s("type").equals(type));
		sorted(list, Comparator.comparing(r -> r.s("date")), true);
		List<Object> json = new ArrayList<>();
		for (Rec r : page(list, q.num("pagesize", 24), q.num("pageindex", 1)))
			json.add(obj("type", r.i("type"), "money", money(r.d("money")), "date", r.s("date"), "remark", r.s("remark"), "relationName", r.s("relation")));
		return Reply.json(ok("data", json));
	}

	/** The user's direct (1) or branch (2) stores with their sales and the user's profit from them. */
	private Reply stores(Request q) {
		String type = q.get("storetype");
		List<Rec> stores = filter(shop.where("store", "owner", q.get("userid")), s -> s.s("type").equals(type));
		List<Object> json = new ArrayList<>();
		for (Rec s : page(stores, q.num("pagesize", 20), q.num("pageindex", 1))) {
			double sales = 0, profit = 0;
			for (Rec o : shop.where("order", "seller", s.s("id")))
				if (o.i("status") != 0) {
					sales += total(o);
					profit += o.d("profit");
				}
			json.add(obj("id", s.s("id"), "username", s.s("username"), "phone", s.s("phone"), "images", s.s("images"),
					"total_price", sales, "myProfit", profit));
		}
		return Reply.json(ok("storecount", stores.size(), "data", json));
	}

	private Reply storeOrders(Request q) {
		List<Rec> orders = filter(shop.where("order", "seller", q.get("userid")), o -> o.i("status") != 0);
		sorted(orders, Comparator.comparing(o -> o.s("date")), true);
		List<Object> json = new ArrayList<>();
		for (Rec o : page(orders, q.num("pagesize", 20), q.num("pageindex", 1)))
			json.add(obj("order_id", orderNo(o), "totalPrice", total(o) - o.d("expressPrice"), "expressPrice", o.d("expressPrice"),
					"myProfit", o.d("profit"), "Integral", o.i("integral")));
		return Reply.json(ok("data", json));
	}

	/** Withdrawal to the bank card: password, bank card, phone, at least 50 and at most the balance. */
	private Reply withdraw(Request q) {
		Rec u = user(q.get("uid"));
		double total;
		try {
			total = Double.parseDouble(q.get("total"));
		} catch (NumberFormatException e) {
			return Reply.json(fail("提现金额不正确"));
		}
		if (u == null)
			return Reply.json(fail("用户不存在"));
		if (!pwdOk(u, q.get("pwd")))
			return Reply.json(fail("密码错误"));
		if (u.s("bankCode").isEmpty() || u.s("bankName").isEmpty() || u.s("bankUser").isEmpty())
			return Reply.json(fail("请先填写银行卡信息"));
		if (u.s("phone").isEmpty())
			return Reply.json(fail("请先绑定手机号"));
		if (total < 50)
			return Reply.json(fail("每次提现金额不能少于50元"));
		if (total > balance(u.s("id")) + 1e-9)
			return Reply.json(fail("可提现金额为" + money(balance(u.s("id")))));
		String acc = u.s("bankCode");
		shop.add("income", "user", u.s("id"), "type", "2", "kind", "withdraw", "money", money(total), "date", Shop.now(),
				"remark", "提现到" + u.s("bankName") + "(尾号" + acc.substring(Math.max(0, acc.length() - 4)) + ")", "relation", "");
		return Reply.json(ok());
	}

	private Reply news(Request q) {
		List<Rec> list = new ArrayList<>(shop.all("news"));
		sorted(list, Comparator.comparing(n -> n.s("date")), true);
		List<Object> json = new ArrayList<>();
		for (Rec n : page(list, q.num("size", 24), q.num("index", 1)))
			json.add(obj("id", n.s("id"), "title", n.s("title"), "time", n.s("date"), "message", n.s("message"), "images", n.s("image")));
		return Reply.json(ok("data", json));
	}

	/** Chat sessions of a shopkeeper (a top-level array), newest first, 20 a page. */
	private Reply chats(Request q) {
		List<Rec> list = new ArrayList<>(shop.where("chat", "shopkeeper", q.get("shopkeeperId")));
		sorted(list, Comparator.comparing(c -> c.s("date")), true);
		List<Object> json = new ArrayList<>();
		for (Rec c : page(list, 20, q.num("pageIndex", 1))) {
			Rec cust = shop.find("customer", "id", c.s("customer"));
			long ts = java.time.LocalDateTime.parse(c.s("date"), Shop.TIME).atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
			json.add(obj("ts", ts, "newCount", c.i("newCount"), "customerId", c.i("customer"), "shopkeeperId", c.i("shopkeeper"),
					"customerName", cust == null ? "" : cust.s("name"), "msg", c.s("msg")));
		}
		return Reply.json(json);
	}

	private Reply banks() {
		List<Object> json = new ArrayList<>();
		for (Rec b : shop.all("bank"))
			json.add(obj("bankName", b.s("name"), "bankCode", b.s("code")));
		return Reply.json(json);
	}

	// ------------------------------------------------------------------ projects and shops

	private Map<String, Object> projectJson(Rec p) {
		return obj("activityId", p.s("id"), "title", p.s("title"), "originalPrice", p.i("originalPrice"),
				"presentPrice", p.i("presentPrice"), "integral", p.i("integral"), "remark", p.s("remark"),
				"images", slots(p), "startDateTime", p.s("start"), "endDateTime", p.s("end"));
	}

	/** The four image slots of a project ("" where none was given). */
	private static List<String> slots(Rec p) {
		List<String> l = new ArrayList<>(List.of(p.s("images").split(",", -1)));
		while (l.size() < 4)
			l.add("");
		return l.subList(0, 4);
	}

	/** sort 0 first date, 1 last date, 2 name, 3 price; orderBy "1" turns the order round. */
	private static void sortProjects(List<Rec> list, String sort, String orderBy) {
		Comparator<Rec> c, start = Comparator.comparing(p -> parseDay(p.s("start")),
				Comparator.nullsFirst(Comparator.naturalOrder()));
		boolean desc = false;
		switch (sort) {
			case "1": c = start; desc = true; break;
			case "2": c = Comparator.comparing(p -> p.s("title")); break;
			case "3": c = Comparator.comparingInt(p -> p.i("presentPrice")); break;
			default: c = start;
		}
		sorted(list, c, desc != orderBy.equals("1"));
	}

	private Rec joined(String project, String user) {
		for (Rec j : shop.where("join", "project", project))
			if (j.s("user").equals(user))
				return j;
		return null;
	}

	/** type 1: the user's own projects; type 0: the platform's, join 1 joined by the user, 0 not joined. */
	private Reply projects(Request q) {
		String userId = q.get("userid"), join = q.get("join");
		List<Rec> list;
		if (q.get("type").equals("1"))
			list = filter(shop.where("project", "type", "1"), p -> p.s("owner").equals(userId));
		else
			list = filter(shop.where("project", "type", "0"), p -> join.equals("1") == (joined(p.s("id"), userId) != null) || join.equals("-1"));
		sortProjects(list, q.get("sort"), q.get("orderBy"));
		List<Object> json = new ArrayList<>();
		for (Rec p : page(list, q.num("pageSize", 24), q.num("pageIndex", 1)))
			json.add(projectJson(p));
		return Reply.json(ok("data", json));
	}

	/** One project with the shops it runs in (own project) or the user's shops that joined it. */
	private Reply projectDetail(Request q) {
		Rec p = shop.find("project", "id", q.get("activityId"));
		if (p == null)
			return Reply.json(fail("项目不存在"));
		Rec j = joined(p.s("id"), q.get("userId"));
		List<String> shopIds = p.s("type").equals("1") ? p.list("shops") : j == null ? List.of() : j.list("shops");
		Map<String, Object> shops = new LinkedHashMap<>();
		for (String id : shopIds) {
			Rec s = shop.find("shop", "id", id);
			if (s != null)
				shops.put(id, s.s("name"));
		}
		Map<String, Object> json = ok();
		json.putAll(projectJson(p));
		json.put("shopList", shops);
		return Reply.json(json);
	}

	/** Create or edit an own project (multipart, images Filedata1..4): HTTP 200 with header path. */
	private Reply saveProject(Request q, boolean modify) {
		String userId = q.get("userId");
		if (user(userId) == null)
			return failHttp("用户不存在");
		Rec p;
		if (modify) {
			p = shop.find("project", "id", q.get("activityId"));
			if (p == null || !p.s("owner").equals(userId))
				return failHttp("项目不存在");
		} else {
			p = new Rec().with("id", String.valueOf(shop.next()), "owner", userId, "type", "1", "images", "");
		}
		for (String f : new String[]{"title", "remark", "originalPrice", "presentPrice", "integral"})
			if (!q.get(f).isEmpty())
				p.put(f, q.get(f));
		if (!q.get("startDateTime").isEmpty())
			p.put("start", q.get("startDateTime"));
		if (!q.get("endDateTime").isEmpty())
			p.put("end", q.get("endDateTime"));
		if (!q.get("shopId").isEmpty())
			p.put("shops", q.get("shopId"));
		for (String id : p.list("shops")) {
			Rec s = shop.find("shop", "id", id);
			if (s == null || !s.s("owner").equals(userId))
				return failHttp("店铺不存在: " + id);
		}
		List<String> images = new ArrayList<>(slots(p));
		for (int n = 1; n <= 4; n++) {
			String path = store(q, "Filedata" + n, "pro" + p.s("id"));
			if (path != null)
				images.set(n - 1, path);
		}
		p.put("images", String.join(",", images));
		if (p.s("title").isEmpty() || p.list("shops").isEmpty() || p.s("start").isEmpty() || p.s("end").isEmpty())
			return failHttp("请填写项目名称、时间和店铺");
		LocalDate startDay = parseDay(p.s("start")), endDay = parseDay(p.s("end"));
		if (startDay != null && endDay != null && endDay.isBefore(startDay))
			return failHttp("结束时间不能早于开始时间");
		if (!modify)
			shop.all("project").add(p);
		Reply r = Reply.json(ok("activityId", p.s("id")));
		return images.get(0).isEmpty() ? r : r.header("path", images.get(0));
	}

	private Reply joinProject(Request q) {
		String userId = q.get("userId");
		Rec p = shop.find("project", "id", q.get("activityId"));
		if (p == null || !p.s("type").equals("0"))
			return Reply.json(fail("项目不存在"));
		List<String> shops = csv(q.get("shopId"));
		if (shops.isEmpty())
			return Reply.json(fail("请选择店铺"));
		for (String id : shops) {
			Rec s = shop.find("shop", "id", id);
			if (s == null || !s.s("owner").equals(userId))
				return Reply.json(fail("店铺不存在: " + id));
		}
		Rec j = joined(p.s("id"), userId);
		if (j == null)
			j = shop.add("join", "project", p.s("id"), "user", userId);
		j.put("shops", String.join(",", shops));
		return Reply.json(ok());
	}

	private Reply cancelProject(Request q) {
		Rec j = joined(q.get("activityId"), q.get("userId"));
		if (j == null)
			return Reply.json(fail("尚未参加该项目"));
		shop.all("join").remove(j);
		return Reply.json(ok());
	}

	private Reply deleteProject(Request q) {
		Rec p = shop.find("project", "id", q.get("activityId"));
		if (p == null || !p.s("owner").equals(q.get("userId")))
			return Reply.json(fail("项目不存在"));
		shop.all("project").remove(p);
		return Reply.json(ok());
	}

	private Map<String, Object> shopJson(Rec s, Double distance) {
		Map<String, Object> j = obj("shopId", s.s("id"), "shopName", s.s("name"), "images", s.s("images"),
				"provinces", s.s("provinces"), "city", s.s("city"), "area", s.s("area"), "address", s.s("address"),
				"phone", s.s("phone"), "otherPhone", s.s("otherPhone"), "consumption", s.i("consumption"),
				"longitude", s.s("longitude"), "latitude", s.s("latitude"));
		if (distance != null)
			j.put("distance", String.format(Locale.ROOT, "%.1f", distance));
		return j;
	}

	/** One shop (data) and the projects it offers: own projects run there and platform projects it joined. */
	private Reply shopDetail(Request q) {
		Rec s = shop.find("shop", "id", q.get("shopId"));
		if (s == null)
			return Reply.json(fail("店铺不存在"));
		List<Rec> list = new ArrayList<>();
		for (Rec p : shop.all("project"))
			if (p.list("shops").contains(s.s("id")))
				list.add(p);
			else
				for (Rec j : shop.where("join", "project", p.s("id")))
					if (j.list("shops").contains(s.s("id")) && !list.contains(p))
						list.add(p);
		sortProjects(list, q.get("sort"), q.get("orderBy"));
		List<Object> json = new ArrayList<>();
		for (Rec p : page(list, q.num("pageSize", 24), q.num("pageIndex", 1)))
			json.add(projectJson(p));
		return Reply.json(ok("data", shopJson(s, null), "list", json));
	}

	private Reply myShops(Request q) {
		List<Object> json = new ArrayList<>();
		for (Rec s : shop.where("shop", "owner", q.get("userId")))
			json.add(obj("shopId", s.s("id"), "shopName", s.s("name")));
		return Reply.json(ok("data", json));
	}

	/** Metres between two points (haversine). */
	private static double distance(double lon1, double lat1, double lon2, double lat2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** Shops within range metres of the point, nearest first; with no point given, every shop at distance 0. */
	private Reply nearby(Request q) {
		Double lon = null, lat = null;
		try {
			lon = Double.valueOf(q.get("longitude"));
			lat = Double.valueOf(q.get("latitude"));
		} catch (NumberFormatException ignored) {
		}
		double range = q.num("range", 2000);
		String key = q.get("keyword");
		List<Object[]> found = new ArrayList<>();
		for (Rec s : shop.all("shop")) {
			double d = lon == null || lat == null ? 0 : distance(lon, lat, s.d("longitude"), s.d("latitude"));
			if (d <= range && (key.isEmpty() || s.s("name").contains(key) || s.s("address").contains(key)))
				found.add(new Object[]{s, d});
		}
		found.sort(Comparator.comparingDouble(o -> (Double) o[1]));
		List<Object> json = new ArrayList<>();
		for (Object[] o : page(found, q.num("pageSize", 24), q.num("pageIndex", 1)))
			json.add(shopJson((Rec) o[0], (Double) o[1]));
		return Reply.json(ok("data", json));
	}

	private Reply hotWords() {
		List<String> words = new ArrayList<>();
		for (Rec h : shop.all("hotword"))
			words.addAll(h.list("words"));
		return Reply.json(ok("data", words));
	}

	// ------------------------------------------------------------------ payments (answered unpaid by the payment stand-ins)

	private String newTn() {
		return LocalDate.now().format(Shop.DAY).replace("-", "") + String.format("%012d", shop.next());
	}

	/** The callers read remark and tn even when no order is made. */
	private static Reply payFail(String msg) {
		Map<String, Object> m = fail(msg);
		m.putAll(obj("remark", msg, "tn", ""));
		return Reply.json(m);
	}

	/** Registration fee: a UnionPay order (tn) that stays unpaid. */
	private Reply regFee(Request q) {
		Rec u = user(q.get("userid"));
		if (u == null)
			return payFail("用户不存在");
		if (u.b("isPaid") || u.d("regFee") <= 0)
			return payFail("注册费已支付");
		String tn = newTn();
		shop.add("payment", "tn", tn, "what", "regfee", "user", u.s("id"), "amount", money(u.d("regFee")), "paid", "false", "date", Shop.now());
		return Reply.json(ok("tn", tn, "remark", "请支付注册费" + money(u.d("regFee")) + "元"));
	}

	/** Upgrade fee by UnionPay: only once the review has passed (statu 3). */
	private Reply upgradeTn(Request q) {
		Rec u = user(q.get("userid"));
		if (u == null || u.i("statu") != 3)
			return payFail("升级申请尚未审核通过");
		String tn = newTn();
		shop.add("payment", "tn", tn, "what", "upgrade", "user", u.s("id"), "amount", u.s("fee"), "paid", "false", "date", Shop.now());
		return Reply.json(ok("tn", tn, "remark", "请支付升级费用" + u.s("fee") + "元"));
	}

	/** The WeChat prepay fields the callers put into PayReq, signed like WeChat's app pay. */
	private Map<String, Object> prepay(String what, String ref, String user, String amount) {
		Rec c = shop.config();
		String prepayId = "wx" + Shop.now().replaceAll("\\D", "") + shop.next();
		String nonce = Shop.md5(prepayId + random.nextLong()).substring(0, 16);
		String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
		String sign = Shop.md5("appid=" + c.s("wxAppId") + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + c.s("wxPartnerId")
				+ "&prepayid=" + prepayId + "&timestamp=" + timestamp + "&key=" + c.s("wxKey")).toUpperCase();
		shop.add("payment", "prepayid", prepayId, "what", what, "ref", ref, "user", user, "amount", amount, "paid", "false", "date", Shop.now());
		return obj("appid", c.s("wxAppId"), "noncestr", nonce, "partnerid", c.s("wxPartnerId"), "prepayid", prepayId,
				"sign", sign, "timestamp", timestamp);
	}

	/** Upgrade fee by WeChat: top level (appUpgralPay, upid) or under data (upgrade.aspx, order_no). */
	private Reply upgradePrepay(String upgradeId, boolean wrapped) {
		Rec u = shop.find("user", "upgradeId", upgradeId);
		if (u == null || u.i("statu") != 3)
			return Reply.json(fail("升级申请尚未审核通过"));
		Map<String, Object> pay = prepay("upgrade", upgradeId, u.s("id"), u.s("fee"));
		if (wrapped)
			return Reply.json(ok("data", pay));
		Map<String, Object> top = ok();
		top.putAll(pay);
		return Reply.json(top);
	}

	/** A shop order by WeChat: the order must be unpaid (status 0). */
	private Reply orderPrepay(Request q) {
		String no = q.get("order_no");
		Rec o = shop.find("order", "id", no);
		if (o == null)
			for (Rec r : shop.all("order"))
				if (orderNo(r).equals(no))
					o = r;
		if (o == null)
			return Reply.json(fail("订单不存在"));
		if (o.i("status") != 0)
			return Reply.json(fail("订单已支付"));
		return Reply.json(ok("data", prepay("order", o.s("id"), o.s("buyer"), money(total(o)))));
	}

	// ------------------------------------------------------------------ version and images

	/** The newest version, as CheckNewVersion reads it: <update> versionCode, versionName, url, description. */
	private Reply version() {
		Rec v = shop.all("version").get(0);
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update>\n  <versionCode>" + v.s("code")
				+ "</versionCode>\n  <versionName>" + v.s("name") + "</versionName>\n  <url>" + v.s("url")
				+ "</url>\n  <description>" + v.s("desc") + "</description>\n</update>\n";
		return Reply.bytes("text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	/** Seeded image paths stand for pictures on the image host: a small square in a colour taken from the path. */
	private Reply image(String path) throws Exception {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((path.hashCode() & 0xffff) / 65535f, 0.45f, 0.95f);
		for (int x = 0; x < 64; x++)
			for (int y = 0; y < 64; y++)
				img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return Reply.bytes("image/png", out.toByteArray());
	}
}
