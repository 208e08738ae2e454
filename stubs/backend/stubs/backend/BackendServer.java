/*
 * Stand-in for the app's REST backend, which can't be had: a small working server on the JDK's
 * HttpServer, everything in memory, seeded from /backend-data.json (stubs/data). Every reply is
 * {"code", "msg", "data"}: 200 on success, 10001 "请先登录" when a call needs a user and the
 * Authorization header carries no valid token, 400 (or 404) with a Chinese message otherwise.
 * No SMS gateway and no payment provider exist: an SMS code is read, and a payment notification
 * sent, only through the test hooks smsCode(...) and notifyPaid(...); orders stay unpaid otherwise.
 * Run: java stubs.backend.BackendServer [port]   (default 18080, binds 127.0.0.1)
 */
package stubs.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class BackendServer {

    private static final int PER_PAGE = 10;
    private static final long DAY = 24L * 3600 * 1000;
    private static final String NOT_AGENT = "您还不是代理商，请先申请成为代理商";

    /** An answer other than success: code and message go into the envelope. */
    private static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static class User {
        String id, mobile = "", password = "", nickname, avatar = "", wxOpenid = "", inviteCode, inviter, agentName;
        int gender, vip, agent, approve;
        long vipEnd, created;              // vipEnd in seconds, created in millis
        JSONObject cards;                  // certificate urls sent to /approve
        final Map<String, String> collected = new LinkedHashMap<>();   // station id -> collection record id
    }

    private static class Order {
        String id, sn, user, goodsId, service, title, money, market, code;
        String payment;                    // the open payment (prepay id or Alipay sign), null when none
        int payType, status, validDays;    // status 0 unpaid, 1 paid, 2 used
        long created, paid;
    }

    private final HttpServer http;
    private final JSONObject data;
    private final Map<String, JSONObject> goods = new HashMap<>(), goodsType = new HashMap<>(), goodsService = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();      // token -> user id
    private final Map<String, String> smsCodes = new HashMap<>();    // mobile#type -> code
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<JSONObject> feedback = new ArrayList<>();
    private final Random random = new SecureRandom();
    private int lastUser, lastOrder, lastFile, collections;

    // ------------------------------------------------------------------ start, stop, test hooks

    public static BackendServer start(int port) {
        try {
            BackendServer server = new BackendServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("Backend stand-in listening on " + server.baseUrl());
    }

    /** http://127.0.0.1:port/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The last code /sendCode made for that mobile and type (1 register, 3 password, 4 bind), or null. */
    public synchronized String smsCode(String mobile, int type) {
        return smsCodes.get(mobile + "#" + type);
    }

    /**
     * The payment provider's notification: the unpaid order with an open payment (a /pay not
     * followed by /cancelPay) becomes paid.
     */
    public synchronized void notifyPaid(String orderId) {
        Order o = orders.get(orderId);
        if (o == null || o.status != 0 || o.payment == null) throw new IllegalStateException("no open payment for order " + orderId);
        markPaid(o, System.currentTimeMillis());
    }

    /** An admin's decision on a certification: 0 none, 1 pending, 2 approved, 3 rejected. */
    public synchronized void setApprove(String mobile, int approve) {
        byMobileOrThrow(mobile).approve = approve;
    }

    /** The id of the user's most recent order, or null. */
    public synchronized String latestOrderId(String mobile) {
        User u = byMobileOrThrow(mobile);
        String last = null;
        for (Order o : orders.values()) if (o.user.equals(u.id)) last = o.id;
        return last;
    }

    // ------------------------------------------------------------------ seeding

    private BackendServer(HttpServer http) throws IOException {
        this.http = http;
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend-data.json")) {
            if (in == null) throw new IOException("/backend-data.json is not on the classpath");
            data = JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
        }
        for (JSONObject service : list(data, "services"))
            for (JSONObject type : list(service, "types"))
                for (JSONObject good : list(type, "goods")) {
                    goods.put(good.getString("id"), good);
                    goodsType.put(good.getString("id"), type);
                    goodsService.put(good.getString("id"), service);
                }
        long now = System.currentTimeMillis();
        for (JSONObject j : list(data, "users")) {
            User u = new User();
            u.id = j.getString("id");
            u.mobile = j.getString("mobile");
            u.password = j.getString("password");
            u.nickname = j.getString("nickname");
            u.avatar = j.getString("avatar");
            u.gender = j.getIntValue("gender");
            u.vip = j.getIntValue("vip");
            u.vipEnd = u.vip == 1 ? (now + j.getIntValue("vip_days") * DAY) / 1000 : 0;
            u.agent = j.getIntValue("agent");
            u.approve = j.getIntValue("approve");
            u.inviteCode = j.getString("invite_code");
            u.inviter = j.getString("inviter");
            u.created = now - j.getIntValue("days_ago") * DAY;
            users.put(u.id, u);
            lastUser = Math.max(lastUser, Integer.parseInt(u.id));
        }
        for (JSONObject j : list(data, "orders")) {
            long time = now - j.getIntValue("days_ago") * DAY;
            Order o = newOrder(users.get(j.getString("user")), j.getString("goods_id"), j.getIntValue("pay_type"), time);
            if (j.getIntValue("status") >= 1) markPaid(o, time);
            o.status = j.getIntValue("status");
        }
        for (Map.Entry<String, Object> f : data.getJSONObject("files").entrySet())
            files.put(f.getKey(), String.valueOf(f.getValue()).getBytes(StandardCharsets.UTF_8));
        drawImages(data);
        http.createContext("/", ex -> {
            synchronized (this) {
                handle(ex);
            }
        });
    }

    /** Every "files/....png" the data names is served as a small plain image. */
    private void drawImages(Object node) throws IOException {
        if (node instanceof JSONObject) {
            for (Object v : ((JSONObject) node).values()) drawImages(v);
        } else if (node instanceof JSONArray) {
            for (Object v : (JSONArray) node) drawImages(v);
        } else if (node instanceof String && ((String) node).matches("files/[\\w.-]+\\.png")) {
            String name = ((String) node).substring(6);
            BufferedImage img = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.45f, 0.95f);
            for (int x = 0; x < 160; x++) for (int y = 0; y < 90; y++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            files.put(name, out.toByteArray());
        }
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                byte[] file = files.get(path.substring(7));
                if (file != null) {
                    send(ex, 200, contentType(path), file);
                    return;
                }
                send(ex, 404, "application/json;charset=utf-8", envelope(404, "文件不存在", ""));
                return;
            }
            byte[] body = readAll(ex.getRequestBody());
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded"))
                parseForm(new String(body, StandardCharsets.UTF_8), p);
            byte[] reply;
            try {
                reply = envelope(200, "操作成功", route(path, p, ex, body));
            } catch (Fail f) {
                reply = envelope(f.code, f.getMessage(), "");
            }
            send(ex, 200, "application/json;charset=utf-8", reply);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json;charset=utf-8", envelope(500, "服务器错误", ""));
        }
    }

    private Object route(String path, Map<String, String> p, HttpExchange ex, byte[] body) {
        switch (path) {
            // accounts
            case "/sendCode": return sendCode(p);
            case "/register": return register(p);
            case "/findPassword": return findPassword(p);
            case "/login": return login(p);
            case "/wxLogin": return wxLogin(p);
            case "/bindMobile": return bindMobile(me(ex), p);
            case "/userInfo": return userJson(me(ex));
            case "/modifyInfo": return modifyInfo(me(ex), p);
            case "/inviteCode": {
                User u = me(ex);
                return obj("code", u.inviteCode, "url", baseUrl() + "files/register.html?code=" + u.inviteCode);
            }
            case "/uploadFile": return uploadFile(me(ex), ex, body);
            case "/feedback": {
                User u = me(ex);
                require(p, "content", "请输入您遇到的问题或建议");
                require(p, "mobile", "请输入联系方式");
                feedback.add(obj("user_id", u.id, "content", p.get("content"), "mobile", p.get("mobile"), "create_time", time(now())));
                return "";
            }
            case "/applyAgent": return applyAgent(me(ex), p);
            case "/approve": return approve(me(ex), p);
            // content
            case "/article": {
                for (JSONObject a : list(data, "articles"))
                    if (a.getString("id").equals(p.get("id"))) return obj("title", a.getString("title"), "content", a.getString("content"));
                throw new Fail(400, "文章不存在");
            }
            case "/ad": {
                String position = p.containsKey("position") ? p.get("position") : "1";
                List<JSONObject> ads = new ArrayList<>();
                for (JSONObject a : list(data, "ads"))
                    if (a.getString("position").equals(position))
                        ads.add(obj("id", a.getString("id"), "title", a.getString("title"), "jump_url", abs(a.getString("jump_url")), "image", abs(a.getString("image"))));
                return ads;
            }
            case "/recom": {
                List<JSONObject> cates = new ArrayList<>();
                for (JSONObject s : list(data, "services")) {
                    if (s.getIntValue("is_index") != 1) continue;
                    List<JSONObject> all = new ArrayList<>();
                    for (JSONObject t : list(s, "types")) all.addAll(list(t, "goods"));
                    cates.add(homeBean(s, all));
                }
                return cates;
            }
            case "/goodsDetail": {
                for (JSONObject s : list(data, "services")) {
                    if (!s.getString("id").equals(p.get("id"))) continue;
                    List<JSONObject> types = new ArrayList<>();
                    for (JSONObject t : list(s, "types")) types.add(homeBean(t, list(t, "goods")));
                    return types;
                }
                throw new Fail(400, "服务不存在");
            }
            case "/notice": return data.getJSONArray("notices");
            case "/news": me(ex); return page(list(data, "news"), p, n -> n);
            case "/version": {
                JSONObject v = data.getJSONObject("version");
                return obj("version", v.getString("version"), "notice", v.getString("notice"),
                        "app_link", abs(v.getString("app_link")), "is_required", v.getBooleanValue("is_required"));
            }
            // orders
            case "/pay": return pay(me(ex), p);
            case "/cancelPay": {
                Order o = myOrder(me(ex), p.get("order_id"));
                if (o.status != 0) throw new Fail(400, "订单已支付，无法取消");
                o.payment = null;   // the payment is closed (no notification comes for it); the order stays unpaid, payable again
                return "";
            }
            case "/order": {
                User u = me(ex);
                String type = p.containsKey("type") ? p.get("type") : "-1";
                List<Order> mine = new ArrayList<>();
                for (Order o : orders.values()) {
                    boolean wanted = "0".equals(type) ? o.status == 0 : "1".equals(type) ? o.status >= 1 : true;
                    if (o.user.equals(u.id) && wanted) mine.add(o);
                }
                Collections.reverse(mine);
                return page(mine, p, this::orderJson);
            }
            case "/orderDetail": return orderJson(myOrder(me(ex), p.get("id")));
            // agents
            case "/teams": return teams(agent(ex), p);
            case "/teamsPeople": return teamsPeople(agent(ex), p);
            case "/agentInfo": return agentInfo(agent(ex));
            // stations
            case "/station": {
                User u = who(ex);
                String keyword = p.containsKey("keyword") ? p.get("keyword").trim() : "";
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject s : list(data, "stations"))
                    if (s.getString("title").contains(keyword) || s.getString("address").contains(keyword))
                        found.add(stationJson(s, u, p));
                return page(byDistance(found), p, s -> s);
            }
            case "/collection": {
                User u = me(ex);
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject s : list(data, "stations"))
                    if (u.collected.containsKey(s.getString("id"))) found.add(stationJson(s, u, p).fluentPut("id", u.collected.get(s.getString("id"))));
                return page(byDistance(found), p, s -> s);
            }
            case "/actCollect": {
                User u = me(ex);
                String id = p.get("station_id");
                boolean known = false;
                for (JSONObject s : list(data, "stations")) known |= s.getString("id").equals(id);
                if (!known) throw new Fail(400, "加油站不存在");
                if ("1".equals(p.get("type"))) u.collected.putIfAbsent(id, String.valueOf(++collections));
                else if ("2".equals(p.get("type"))) u.collected.remove(id);
                else throw new Fail(400, "操作类型错误");
                return "";
            }
            default:
                throw new Fail(404, "接口不存在");
        }
    }

    // ------------------------------------------------------------------ accounts

    private Object sendCode(Map<String, String> p) {
        String mobile = mobile(p);
        String type = p.get("type");
        if (!"1".equals(type) && !"3".equals(type) && !"4".equals(type)) throw new Fail(400, "验证码类型错误");
        if ("1".equals(type) && byMobile(mobile) != null) throw new Fail(400, "该手机号已注册");
        if ("3".equals(type) && byMobile(mobile) == null) throw new Fail(400, "该手机号未注册");
        smsCodes.put(mobile + "#" + type, String.format("%06d", random.nextInt(1000000)));
        return "";
    }

    private Object register(Map<String, String> p) {
        String mobile = mobile(p);
        checkCode(mobile, 1, p);
        String password = passwords(p);
        if (byMobile(mobile) != null) throw new Fail(400, "该手机号已注册");
        String inviter = null;
        if (!isEmpty(p.get("invite_code"))) {
            for (User u : users.values()) if (u.inviteCode.equalsIgnoreCase(p.get("invite_code").trim())) inviter = u.id;
            if (inviter == null) throw new Fail(400, "邀请码不存在");
        }
        User u = newUser("用户" + mobile.substring(7));
        u.mobile = mobile;
        u.password = password;
        u.inviter = inviter;
        smsCodes.remove(mobile + "#1");
        return "";
    }

    private Object findPassword(Map<String, String> p) {
        String mobile = mobile(p);
        User u = byMobile(mobile);
        if (u == null) throw new Fail(400, "该手机号未注册");
        checkCode(mobile, 3, p);
        u.password = passwords(p);
        smsCodes.remove(mobile + "#3");
        return "";
    }

    private Object login(Map<String, String> p) {
        User u = byMobile(mobile(p));
        if (isEmpty(p.get("password"))) throw new Fail(400, "请输入密码");
        if (u == null || !u.password.equals(p.get("password"))) throw new Fail(400, "手机号或密码错误");
        return session(u);
    }

    private Object wxLogin(Map<String, String> p) {
        String openid = p.get("wx_openid");
        if (isEmpty(openid)) throw new Fail(400, "微信授权信息不完整");
        for (User u : users.values()) if (openid.equals(u.wxOpenid)) return session(u);
        User u = newUser(isEmpty(p.get("nickname")) ? "微信用户" : p.get("nickname"));
        u.wxOpenid = openid;
        u.avatar = p.containsKey("avatar") ? p.get("avatar") : "";
        u.gender = "1".equals(p.get("gender")) ? 1 : 2;
        return session(u);
    }

    private Object bindMobile(User me, Map<String, String> p) {
        String mobile = mobile(p);
        checkCode(mobile, 4, p);
        smsCodes.remove(mobile + "#4");
        User owner = byMobile(mobile);
        if (owner == null || owner == me) {
            me.mobile = mobile;
            return session(me);
        }
        // The mobile already has an account: the WeChat sign-in joins it, with its orders and collections.
        if (!isEmpty(owner.wxOpenid) || !isEmpty(me.mobile)) throw new Fail(400, "该手机号已绑定其他账号");
        owner.wxOpenid = me.wxOpenid;
        me.collected.forEach(owner.collected::putIfAbsent);
        for (Order o : orders.values()) if (o.user.equals(me.id)) o.user = owner.id;
        for (User u : users.values()) if (me.id.equals(u.inviter)) u.inviter = owner.id;
        users.remove(me.id);
        tokens.values().removeIf(me.id::equals);
        return session(owner);
    }

    private Object modifyInfo(User u, Map<String, String> p) {
        String value = p.get("value");
        switch (String.valueOf(p.get("field"))) {
            case "nickname":
                if (isEmpty(value) || value.trim().isEmpty()) throw new Fail(400, "昵称不能为空");
                u.nickname = value.trim();
                return "";
            case "avatar":
                if (isEmpty(value)) throw new Fail(400, "头像不能为空");
                u.avatar = value;
                return "";
            case "gender":
                if (!"1".equals(value) && !"2".equals(value)) throw new Fail(400, "性别参数错误");
                u.gender = Integer.parseInt(value);
                return "";
            default:
                throw new Fail(400, "不支持修改该字段");
        }
    }

    private Object uploadFile(User u, HttpExchange ex, byte[] body) {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (b.find()) {
            String text = new String(body, StandardCharsets.ISO_8859_1);   // one char per byte
            String delim = "--" + b.group(1);
            for (int at = text.indexOf(delim), next; at >= 0; at = next) {
                next = text.indexOf(delim, at + delim.length());
                if (next < 0) break;
                int head = text.indexOf("\r\n\r\n", at);
                if (head < 0 || head > next) continue;
                String headers = text.substring(at, head);
                Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(headers);
                Matcher filename = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                if (!name.find() || !"file".equals(name.group(1)) || !filename.find()) continue;
                String ext = filename.group(1).replaceAll("^.*?(\\.[A-Za-z0-9]{1,5})?$", "$1");
                String stored = "upload-" + (++lastFile) + ext.toLowerCase();
                files.put(stored, Arrays.copyOfRange(body, head + 4, Math.max(head + 4, next - 2)));
                return obj("url", "files/" + stored, "show_url", baseUrl() + "files/" + stored);
            }
        }
        throw new Fail(400, "请选择要上传的文件");
    }

    private Object applyAgent(User u, Map<String, String> p) {
        require(p, "name", "请输入姓名");
        require(p, "mobile", "请输入联系电话");
        if (u.agent == 2) throw new Fail(400, "您已经是代理商");
        if (u.agent == 1) throw new Fail(400, "代理商申请正在审核中");
        u.agentName = p.get("name");
        u.agent = 1;
        return "";
    }

    private Object approve(User u, Map<String, String> p) {
        for (String card : new String[]{"drive_card", "driving_card"}) require(p, card, "请上传完整的证件照片");
        if (u.approve == 1) throw new Fail(400, "认证正在审核中");
        if (u.approve == 2) throw new Fail(400, "您已通过认证");
        u.cards = obj("drive_card", p.get("drive_card"), "driving_card", p.get("driving_card"), "shipping_card", p.get("shipping_card"));
        u.approve = 1;
        return "";
    }

    // ------------------------------------------------------------------ orders

    private Object pay(User u, Map<String, String> p) {
        Order o;
        if (!isEmpty(p.get("order_id"))) {
            o = myOrder(u, p.get("order_id"));
            if (o.status != 0) throw new Fail(400, "订单已支付");
            if ("1".equals(p.get("pay_type")) || "2".equals(p.get("pay_type"))) o.payType = Integer.parseInt(p.get("pay_type"));
        } else {
            JSONObject good = goods.get(p.get("goods_id"));
            if (good == null) throw new Fail(400, "商品不存在");
            if (good.getIntValue("stock") <= 0) throw new Fail(400, "商品库存不足");
            if (goodsType.get(good.getString("id")).getIntValue("is_auth") == 1 && u.approve != 2)
                throw new Fail(400, "该服务需要认证后才可购买");
            if (!"1".equals(p.get("pay_type")) && !"2".equals(p.get("pay_type"))) throw new Fail(400, "请选择支付方式");
            if (!sameMoney(p.get("order_money"), good.getString("pay_price"))) throw new Fail(400, "订单金额有误");
            o = newOrder(u, good.getString("id"), Integer.parseInt(p.get("pay_type")), now());
        }
        JSONObject keys = data.getJSONObject("pay");
        String stamp = String.valueOf(now() / 1000);
        if (o.payType == 2) {
            Map<String, String> a = new TreeMap<>();
            a.put("app_id", keys.getString("alipay_app_id"));
            a.put("biz_content", obj("out_trade_no", o.sn, "total_amount", o.money, "subject", o.title, "product_code", "QUICK_MSECURITY_PAY").toJSONString());
            a.put("charset", "utf-8");
            a.put("method", "alipay.trade.app.pay");
            // route() serves no /notify/alipay (it answers 404 接口不存在), so a payment completes only
            // through notifyPaid. Alipay itself reports the result by calling this notify_url.
            a.put("notify_url", baseUrl() + "notify/alipay");
            a.put("sign_type", "RSA2");
            a.put("timestamp", time(now()));
            a.put("version", "1.0");
            // sign_type says RSA2, but this sign is Base64 of a SHA-256 hash over the sorted pairs
            // plus a shared key. Alipay's RSA2 is an RSA signature over SHA-256 made with a
            // private key, so this value cannot be verified as one.
            String sign = Base64.getEncoder().encodeToString(digest("SHA-256", join(a, "&") + keys.getString("alipay_key")));
            o.payment = sign;
            return obj("order_id", o.id, "data", encode(a) + "&amp;sign=" + enc(sign));
        }
        Map<String, String> w = new TreeMap<>();
        w.put("appid", keys.getString("wx_appid"));
        w.put("partnerid", keys.getString("wx_partnerid"));
        // The prepay id is made up here; with WeChat Pay it is returned by WeChat's own order
        // call.
        w.put("prepayid", "wx" + stamp + Long.toHexString(random.nextLong() & Long.MAX_VALUE));
        w.put("package", "Sign=WXPay");
        w.put("noncestr", Long.toHexString(random.nextLong() & Long.MAX_VALUE));
        w.put("timestamp", stamp);
        w.put("sign", hex(digest("MD5", join(w, "&") + "&key=" + keys.getString("wx_key"))).toUpperCase());
        o.payment = w.get("prepayid");
        return obj("order_id", o.id, "data", new JSONObject(new LinkedHashMap<String, Object>(w)));
    }

    private Order newOrder(User u, String goodsId, int payType, long time) {
        JSONObject good = goods.get(goodsId);
        Order o = new Order();
        o.id = String.valueOf(++lastOrder);
        o.sn = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(time)) + String.format("%04d", lastOrder);
        o.user = u.id;
        o.goodsId = goodsId;
        o.service = goodsService.get(goodsId).getString("title");
        o.title = good.getString("title");
        o.money = good.getString("pay_price");
        o.market = good.getString("market_price");
        o.validDays = good.getIntValue("valid_days");
        o.payType = payType;
        o.created = time;
        o.code = String.format("%06d%06d", random.nextInt(1000000), random.nextInt(1000000));
        orders.put(o.id, o);
        return o;
    }

    private void markPaid(Order o, long time) {
        o.status = 1;
        o.paid = time;
        o.payment = null;
        JSONObject good = goods.get(o.goodsId);
        good.put("stock", Math.max(0, good.getIntValue("stock") - 1));
    }

    private JSONObject orderJson(Order o) {
        return obj("id", o.id, "order_sn", o.sn, "goods_title", o.title, "create_time", time(o.created),
                "order_money", o.money, "pay_type", o.payType, "order_status", o.status, "market_price", o.market,
                "code", o.code, "effective_start", date(o.created), "effective_end", date(o.created + o.validDays * DAY));
    }

    private Order myOrder(User u, String id) {
        Order o = id == null ? null : orders.get(id);
        if (o == null || !o.user.equals(u.id)) throw new Fail(400, "订单不存在");
        return o;
    }

    // ------------------------------------------------------------------ agents

    private User agent(HttpExchange ex) {
        User u = me(ex);
        if (u.agent != 2) throw new Fail(400, NOT_AGENT);
        return u;
    }

    private List<User> team(User u) {
        List<User> team = new ArrayList<>();
        for (User m : users.values()) if (u.id.equals(m.inviter)) team.add(m);
        Collections.reverse(team);
        return team;
    }

    private List<Order> paidOrders(List<User> who) {
        List<Order> paid = new ArrayList<>();
        for (Order o : orders.values())
            for (User u : who) if (o.status >= 1 && o.user.equals(u.id)) paid.add(o);
        Collections.reverse(paid);
        return paid;
    }

    private Object teams(User u, Map<String, String> p) {
        List<User> team = team(u);
        String achievement = obj("order_money", money(sum(paidOrders(team), null, -1)), "total_people", String.valueOf(team.size())).toJSONString();
        return obj("nickname", u.nickname, "avatar", abs(u.avatar), "achievement", achievement,
                "team", page(team, p, m -> obj("id", m.id, "avatar", abs(m.avatar), "nickname", m.nickname, "create_time", time(m.created))));
    }

    private Object teamsPeople(User u, Map<String, String> p) {
        User m = users.get(String.valueOf(p.get("id")));
        if (m == null || !u.id.equals(m.inviter)) throw new Fail(400, "该用户不是您的团队成员");
        List<Order> paid = paidOrders(Collections.singletonList(m));
        String achievement = obj("order_num", String.valueOf(paid.size()), "order_money", money(sum(paid, null, -1)),
                "sub_achievement", money(sum(paidOrders(team(m)), null, -1))).toJSONString();
        return obj("nickname", m.nickname, "avatar", abs(m.avatar), "achievement", achievement, "orders", page(paid, p, this::orderJson));
    }

    private Object agentInfo(User u) {
        List<User> team = team(u);
        List<Order> paid = paidOrders(team);
        int month = month(now());
        List<JSONObject> achievement = new ArrayList<>(), cate = new ArrayList<>();
        List<Order> today = new ArrayList<>();
        for (Order o : paid) if (date(o.paid).equals(date(now()))) today.add(o);
        for (JSONObject s : list(data, "services")) {
            String name = s.getString("title");
            BigDecimal total = sum(paid, name, -1), thisMonth = sum(paid, name, month);
            String ratio = total.signum() == 0 ? "0%" : thisMonth.multiply(new BigDecimal(100)).divide(total, 0, RoundingMode.HALF_UP) + "%";
            achievement.add(obj("cate_name", name, "achievement", money(total), "this_month_achievement", money(thisMonth),
                    "last_month_achievement", money(sum(paid, name, month - 1)), "ratio", ratio));
            cate.add(obj("cate_name", name, "order_money", sum(today, name, -1)));
        }
        int joinedToday = 0, joinedThisMonth = 0;
        for (User m : team) {
            if (date(m.created).equals(date(now()))) joinedToday++;
            if (month(m.created) == month) joinedThisMonth++;
        }
        return obj("nickname", u.nickname, "avatar", abs(u.avatar), "achievement", achievement,
                "today", obj("people", String.valueOf(joinedToday), "order_num", String.valueOf(today.size()),
                        "order_money", money(sum(today, null, -1)), "cate", cate),
                "team", obj("total_people", String.valueOf(team.size()), "this_month_people", String.valueOf(joinedThisMonth)));
    }

    /** Money of the orders, only of that service (null: all) and paid in that month (-1: any). */
    private static BigDecimal sum(List<Order> list, String service, int month) {
        BigDecimal total = BigDecimal.ZERO.setScale(2);
        for (Order o : list)
            if ((service == null || service.equals(o.service)) && (month < 0 || month(o.paid) == month)) total = total.add(new BigDecimal(o.money));
        return total;
    }

    // ------------------------------------------------------------------ stations

    private JSONObject stationJson(JSONObject s, User u, Map<String, String> p) {
        JSONObject j = obj("id", s.getString("id"), "station_id", s.getString("id"), "title", s.getString("title"),
                "address", s.getString("address"), "status", s.getString("status"),
                "collect_status", u != null && u.collected.containsKey(s.getString("id")) ? 1 : 2);
        double lat = s.getDoubleValue("lat"), lng = s.getDoubleValue("lng");
        float distance = 0f;
        try {
            double fromLat = Math.toRadians(Double.parseDouble(p.get("lat"))), fromLng = Math.toRadians(Double.parseDouble(p.get("lng")));
            double h = Math.pow(Math.sin((Math.toRadians(lat) - fromLat) / 2), 2)
                    + Math.cos(fromLat) * Math.cos(Math.toRadians(lat)) * Math.pow(Math.sin((Math.toRadians(lng) - fromLng) / 2), 2);
            distance = Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)) * 100) / 100f;
        } catch (RuntimeException noPosition) {
            // no (or unreadable) lat/lng: distance 0 and the data's order
        }
        j.put("distance", distance);
        j.put("lng", lng);
        j.put("lat", lat);
        return j;
    }

    private static List<JSONObject> byDistance(List<JSONObject> list) {
        list.sort((a, b) -> Float.compare(a.getFloatValue("distance"), b.getFloatValue("distance")));
        return list;
    }

    // ------------------------------------------------------------------ helpers

    private User who(HttpExchange ex) {
        String token = ex.getRequestHeaders().getFirst("Authorization");
        if (token == null) return null;
        String id = tokens.get(token.replaceFirst("^Bearer ", "").trim());
        return id == null ? null : users.get(id);
    }

    private User me(HttpExchange ex) {
        User u = who(ex);
        if (u == null) throw new Fail(10001, "请先登录");
        return u;
    }

    private JSONObject session(User u) {
        String token = Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        tokens.put(token, u.id);
        return obj("user", userJson(u), "token", token);
    }

    private JSONObject userJson(User u) {
        return obj("id", u.id, "vip", u.vip, "nickname", u.nickname, "avatar", abs(u.avatar), "mobile", u.mobile,
                "gender", u.gender, "vip_end", String.valueOf(u.vipEnd), "agent", u.agent, "approve", u.approve,
                "wx_openid", u.wxOpenid, "invite_code", u.inviteCode);
    }

    private User newUser(String nickname) {
        User u = new User();
        u.id = String.valueOf(++lastUser);
        u.nickname = nickname;
        u.inviteCode = String.format("LH%04d", lastUser);
        u.created = now();
        users.put(u.id, u);
        return u;
    }

    private User byMobile(String mobile) {
        for (User u : users.values()) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    private User byMobileOrThrow(String mobile) {
        User u = byMobile(mobile);
        if (u == null) throw new IllegalArgumentException("no user with mobile " + mobile);
        return u;
    }

    private static String mobile(Map<String, String> p) {
        String mobile = p.get("mobile");
        if (mobile == null || !mobile.matches("1\\d{10}")) throw new Fail(400, "请输入正确的手机号");
        return mobile;
    }

    private void checkCode(String mobile, int type, Map<String, String> p) {
        String code = smsCodes.get(mobile + "#" + type);
        if (code == null || !code.equals(p.get("code"))) throw new Fail(400, "验证码错误");
    }

    private static String passwords(Map<String, String> p) {
        require(p, "password", "请输入密码");
        if (!p.get("password").equals(p.get("repassword"))) throw new Fail(400, "两次输入的密码不一致");
        return p.get("password");
    }

    private static void require(Map<String, String> p, String key, String msg) {
        if (isEmpty(p.get(key))) throw new Fail(400, msg);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static boolean sameMoney(String a, String b) {
        try {
            return new BigDecimal(a).compareTo(new BigDecimal(b)) == 0;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static String money(BigDecimal m) {
        return m.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private JSONObject homeBean(JSONObject cate, List<JSONObject> goodsList) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject g : goodsList)
            out.add(obj("id", g.getString("id"), "title", g.getString("title"), "describe", g.getString("describe"),
                    "market_price", g.getString("market_price"), "pay_price", g.getString("pay_price"),
                    "base_map", abs(g.getString("base_map")), "stock", g.getIntValue("stock")));
        return obj("id", cate.getString("id"), "title", cate.getString("title"), "description", cate.getString("description"),
                "is_index", cate.getIntValue("is_index"), "remark", cate.getString("remark"), "is_auth", cate.getIntValue("is_auth"),
                "goods", out);
    }

    /** PageData: total, per_page, current_page, last_page, data (page from the "page" parameter, 1 first). */
    private static <T> JSONObject page(List<T> all, Map<String, String> p, Function<T, Object> item) {
        int page = 1;
        try {
            page = Math.max(1, Integer.parseInt(p.get("page")));
        } catch (RuntimeException none) {
            // no page: the first
        }
        List<Object> rows = new ArrayList<>();
        for (int i = (page - 1) * PER_PAGE; i < Math.min(all.size(), page * PER_PAGE); i++) rows.add(item.apply(all.get(i)));
        return obj("total", all.size(), "per_page", PER_PAGE, "current_page", page,
                "last_page", Math.max(1, (all.size() + PER_PAGE - 1) / PER_PAGE), "data", rows);
    }

    private String abs(String path) {
        return path != null && path.startsWith("files/") ? baseUrl() + path : path;
    }

    private static List<JSONObject> list(JSONObject o, String key) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray array = o.getJSONArray(key);
        if (array != null) for (int i = 0; i < array.size(); i++) list.add(array.getJSONObject(i));
        return list;
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private static byte[] envelope(int code, String msg, Object data) {
        return JSON.toJSONString(obj("code", code, "msg", msg, "data", data)).getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String contentType(String path) {
        if (path.endsWith(".png")) return "image/png";
        if (path.endsWith(".jpg") || path.endsWith(".jpeg")) return "image/jpeg";
        if (path.endsWith(".html")) return "text/html;charset=utf-8";
        if (path.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (isEmpty(form)) return;
        try {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String join(Map<String, String> m, String sep) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : m.entrySet()) sb.append(sb.length() == 0 ? "" : sep).append(e.getKey()).append('=').append(e.getValue());
        return sb.toString();
    }

    /** The Alipay order string's form: url-encoded values joined with "&amp;" (the app strips "amp;"). */
    private static String encode(Map<String, String> m) {
        Map<String, String> encoded = new TreeMap<>();
        for (Map.Entry<String, String> e : m.entrySet()) encoded.put(e.getKey(), enc(e.getValue()));
        return join(encoded, "&amp;");
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static byte[] digest(String algorithm, String text) {
        try {
            return MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    private static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }

    /** Months since year 0, so that "last month" is month - 1. */
    private static int month(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c.get(Calendar.YEAR) * 12 + c.get(Calendar.MONTH);
    }
}
