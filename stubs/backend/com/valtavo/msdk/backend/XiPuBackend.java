/*
 * Stand-in for the SDK's account/payment/config/report server, which can't be had here.
 * A small in-process HTTP server (JDK com.sun.net.httpserver) on the host/port of
 * XiPuConfigInfo.SERVER_URL. It serves the paths of the XiPuConfigInfo *_URL constants, the
 * heartbeat URL it hands out in the config, and plain HTML pages and small PNG images for every
 * page/image URL it hands out. State is kept in memory; every answer is computed from the request
 * with the envelope {"errcode":N,"msg":"...","data":...} (errcode 0 = ok).
 * Tests and the example drive it through the static methods below.
 */
package com.valtavo.msdk.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.valtavo.msdk.config.XiPuConfigInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class XiPuBackend {

    public static final String BASE = XiPuConfigInfo.SERVER_URL;
    // 由替身自己给出的地址 (config / 登录应答里)
    public static final String HEARTBEAT_URL = BASE + "sdk/heartbeat";
    public static final String PAY_PAGE_URL = BASE + "page/pay";
    public static final String AGREEMENT_URL = BASE + "page/agreement";
    public static final String IDENTITY_PAGE_URL = BASE + "page/identity";
    public static final String FORCE_IDENTITY_PAGE_URL = BASE + "page/force_identity";
    public static final String SERVICE_PAGE_URL = BASE + "page/service";
    public static final String BALL_PAGE_URL = BASE + "page/ball";
    public static final String NOTICE_PAGE_URL = BASE + "page/notice";
    public static final String MARQUEE_PAGE_URL = BASE + "page/marquee";
    public static final String QUIT_PAGE_URL = BASE + "page/quit";
    public static final String GIFT_PAGE_URL = BASE + "page/gift";
    public static final String DOWNLOAD_URL = BASE + "download/";

    public static final String DEFAULT_APP_ID = "10001";
    public static final String DEFAULT_APP_SECRET = "xp_test_secret";

    /** 收到的一个请求: 路径, 原始查询串 (可为 null), 参数 (查询串与表单体合并) */
    private record Request(String path, String query, Map<String, String> params) { }

    private static final class Account {
        String username, password, phone = "", openid, idNo = "", birth = "";
        long loginAt = System.currentTimeMillis();
    }

    private static final class Order {
        String outTradeNo;
        int amount;
        boolean paid;
    }

    private record Ok(String msg, Object data) { }

    private static final class Refusal extends RuntimeException {
        final int errcode;

        Refusal(int errcode, String msg) {
            super(msg);
            this.errcode = errcode;
        }
    }

    private static final Map<String, Function<Map<String, String>, Object>> API = new HashMap<>();
    private static final Map<String, Function<Map<String, String>, String>> PAGES = new HashMap<>();
    private static final Map<String, int[]> IMAGES = new HashMap<>(); // path -> {width, height, rgb}
    private static final Random RANDOM = new Random();

    private static HttpServer server;

    // 状态
    private static final Map<String, Account> accounts = new LinkedHashMap<>();
    private static final Map<String, Account> tokens = new HashMap<>();
    private static final Map<String, String> codes = new HashMap<>();
    private static final Map<String, Order> orders = new LinkedHashMap<>();
    private static final Map<String, String> devices = new HashMap<>();
    private static final Map<String, Map<String, String>> roles = new LinkedHashMap<>();
    private static final List<Request> requests = new ArrayList<>();
    private static String lastOutTradeNo;
    private static int orderSeq;

    // 开关
    private static boolean needIdentity, forceIdentity, showIdentity, needBind, marquee, upgrade, upgradeFail,
            quitImage, ysdkReport, agreementBodyStyle;
    private static String announcement, noticeWidth;
    private static int statusInterval;

    static {
        api(XiPuConfigInfo.APPCONFIG_URL, XiPuBackend::config);
        api(XiPuConfigInfo.UPGRADE_URL, XiPuBackend::upgrade);
        api(XiPuConfigInfo.ACTIVATE_URL, XiPuBackend::activate);
        api(XiPuConfigInfo.CREATE_RANDOM_ACCOUNT, XiPuBackend::randomAccount);
        api(XiPuConfigInfo.REGISTERACCOUNT_URL, XiPuBackend::registerAccount);
        api(XiPuConfigInfo.REGISTERPHONE_URL, XiPuBackend::registerPhone);
        api(XiPuConfigInfo.SENDVERIFYCODE_URL, XiPuBackend::sendCode);
        api(XiPuConfigInfo.LOGIN_URL, XiPuBackend::login);
        api(XiPuConfigInfo.FORGET_PWD_URL, XiPuBackend::forgetPassword);
        api(XiPuConfigInfo.BINDPHONE_URL, XiPuBackend::bindPhone);
        api(XiPuConfigInfo.BINDIDENTITY, XiPuBackend::bindIdentity);
        api(XiPuConfigInfo.QUERY_BINDIDENTITY_INFO, XiPuBackend::identityInfo);
        api(XiPuConfigInfo.CHANGE_PASSWORD, XiPuBackend::changePassword);
        api(XiPuConfigInfo.MAKE_ORDER_URL, XiPuBackend::makeOrder);
        api(XiPuConfigInfo.QUERY_ORDER_URL, XiPuBackend::queryOrder);
        api(XiPuConfigInfo.CREATEROLE_URL, p -> role(p, "create"));
        api(XiPuConfigInfo.LOGINROLE_URL, p -> role(p, "login"));
        api(XiPuConfigInfo.ROLEUPGRADE_URL, p -> role(p, "upgrade"));
        api(XiPuConfigInfo.REPORT_HIO_ACTIVATE_URL, p -> report(p, "activate"));
        api(XiPuConfigInfo.REPORT_HIO_LOGIN_URL, p -> report(p, "login"));
        api(XiPuConfigInfo.REPORT_HIO_PAY_URL, p -> report(p, "pay"));
        api(HEARTBEAT_URL, XiPuBackend::heartbeat);

        page(PAY_PAGE_URL, XiPuBackend::payPage);
        page(AGREEMENT_URL, p -> html("用户协议", "<p>欢迎使用本游戏服务。注册或登录即表示您同意本协议。</p>"
                + "<p>请妥善保管您的账号与密码，勿将账号转借他人。</p>")
                .replace("<body>", agreementBodyStyle ? "<body style=\"margin:16px\">" : "<body>"));
        page(SERVICE_PAGE_URL, p -> html("客服中心", "<p>客服工作时间 9:00-21:00</p>"
                + "<a href=\"kwsdk://close_window\">关闭</a>"));
        // 用户中心, 实名, 悬浮球, 公告: 同一个普通页面
        for (String url : new String[]{XiPuConfigInfo.USERCENTER, IDENTITY_PAGE_URL, FORCE_IDENTITY_PAGE_URL,
                BALL_PAGE_URL, NOTICE_PAGE_URL}) {
            page(url, p -> html("游戏页面", "<a href=\"kwsdk://close_window\">关闭</a>"));
        }
        page(MARQUEE_PAGE_URL, p -> html("活动详情", "<p>活动进行中</p>"));
        page(QUIT_PAGE_URL, p -> html("精彩推荐", "<p>更多精彩游戏</p>"));
        page(GIFT_PAGE_URL, p -> html("礼包中心", "<p>暂无可领取的礼包</p>"
                + "<a href=\"kwsdk://close_window\">关闭</a>"));

        image("ball_unfold", 42, 42, 0xF5A623);
        image("ball_fold", 21, 42, 0xD0881A);
        image("notice", 60, 40, 0x4A90E2);
        image("quit", 56, 32, 0x7ED321);
        for (String menu : new String[]{"center", "service", "gift", "forum"}) {
            image("menu_" + menu, 24, 24, 0x9B9B9B);
            image("menu_" + menu + "_on", 24, 24, 0xF5A623);
        }

        reset();
    }

    private XiPuBackend() {
    }

    // ---------------------------------------------------------------- 测试与示例调用

    /** 启动 (每个 JVM 只启动一次, 守护线程) */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        URI uri = URI.create(BASE);
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress(uri.getHost(),
                    uri.getPort() < 0 ? 80 : uri.getPort()), 0);
            s.createContext("/", XiPuBackend::serve);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "xp-backend");
                t.setDaemon(true);
                return t;
            }));
            // 分发线程继承启动它的线程的守护属性
            Thread starter = new Thread(s::start, "xp-backend-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("backend stand-in cannot listen on " + BASE, e);
        }
    }

    /** 回到默认状态: 无账号, 无订单, 无记录, 开关为默认值 */
    public static synchronized void reset() {
        accounts.clear();
        tokens.clear();
        codes.clear();
        orders.clear();
        devices.clear();
        roles.clear();
        requests.clear();
        lastOutTradeNo = null;
        needIdentity = false;
        forceIdentity = false;
        showIdentity = true;
        needBind = false;
        marquee = false;
        upgrade = false;
        upgradeFail = false;
        quitImage = false;
        ysdkReport = false;
        noticeWidth = null;
        agreementBodyStyle = false;
        announcement = null;
        statusInterval = 3;
    }

    /** 登录应答 need_identity=1 (仅对未实名账号) */
    public static synchronized void setNeedIdentity(boolean on) {
        needIdentity = on;
    }

    /** 登录应答 force_identity */
    public static synchronized void setForceIdentity(boolean on) {
        forceIdentity = on;
    }

    /** 登录应答 show_identity (默认 1: 未实名时启动实名计时) */
    public static synchronized void setShowIdentity(boolean on) {
        showIdentity = on;
    }

    /** 登录应答 needbind=1 (仅对未绑定手机的账号) */
    public static synchronized void setNeedBind(boolean on) {
        needBind = on;
    }

    /** 登录公告 notification: null (无) / "txt" / "img" / "html" */
    public static synchronized void setAnnouncement(String type) {
        announcement = type;
    }

    /** 图片与网页公告的 width (null: 300 / 320) */
    public static synchronized void setNoticeWidth(String width) {
        noticeWidth = width;
    }

    /** 用户协议页的 body 标签带 style 属性 */
    public static synchronized void setAgreementBodyStyle(boolean on) {
        agreementBodyStyle = on;
    }

    /** 登录应答 game_announce_config 带一条当天有效的跑马灯 */
    public static synchronized void setMarquee(boolean on) {
        marquee = on;
    }

    /** 检查更新答一个更新的版本 (带 downloadUrl), 否则 downloadUrl 为空 */
    public static synchronized void setUpgrade(boolean on) {
        upgrade = on;
    }

    /** 检查更新被拒 (errcode != 0) */
    public static synchronized void setUpgradeFail(boolean on) {
        upgradeFail = on;
    }

    /** config 带 quit_config (图片 + 链接), 否则 quit_config 为 null */
    public static synchronized void setQuitImage(boolean on) {
        quitImage = on;
    }

    /** 新用户的登录应答 is_ysdk_report="1", 已付订单答 is_ysdk_report=1 与 ysdk_report_amount, 否则 "0" */
    public static synchronized void setYsdkReport(boolean on) {
        ysdkReport = on;
    }

    /** config 的 status_interval, 心跳间隔秒数 (默认 3) */
    public static synchronized void setStatusInterval(int seconds) {
        statusInterval = seconds;
    }

    /** 建一个账号, 返回其 openid */
    public static String addAccount(String username, String password) {
        return addAccount(username, password, null, null);
    }

    /** 建一个账号 (phone / identityNo 可为 null), 返回其 openid */
    public static synchronized String addAccount(String username, String password, String phone, String identityNo) {
        Account a = newAccount(username, password);
        if (phone != null) {
            a.phone = phone;
        }
        if (identityNo != null) {
            LocalDate birth = birthOf(identityNo);
            if (birth == null) {
                throw new IllegalArgumentException("bad identity number " + identityNo);
            }
            a.idNo = identityNo;
            a.birth = birth.toString();
        }
        return a.openid;
    }

    /** 账号当前的密码, 无此账号时 null */
    public static synchronized String passwordOf(String username) {
        Account a = accounts.get(username);
        return a == null ? null : a.password;
    }

    /** 发到这个手机的最后一个验证码 (如同短信收件箱), 没有时 null */
    public static synchronized String lastVerifyCode(String phone) {
        return codes.get(phone);
    }

    /** 最后一个生成的订单号 */
    public static synchronized String lastOutTradeNo() {
        return lastOutTradeNo;
    }

    /** 标记订单已支付 */
    public static synchronized void markPaid(String outTradeNo) {
        Order o = orders.get(outTradeNo);
        if (o == null) {
            throw new IllegalArgumentException("no order " + outTradeNo);
        }
        o.paid = true;
    }

    /** 某个地址 (完整 URL, "/路径" 或相对 SERVER_URL 的 "user/login") 收到的各次请求的参数, 按到达顺序 */
    public static synchronized List<Map<String, String>> hits(String urlOrPath) {
        String path = URI.create(urlOrPath.startsWith("http") || urlOrPath.startsWith("/")
                ? urlOrPath : BASE + urlOrPath).getPath();
        List<Map<String, String>> list = new ArrayList<>();
        for (Request r : requests) {
            if (r.path().equals(path)) {
                list.add(r.params());
            }
        }
        return list;
    }

    /** 各次请求 URL 里的原始查询串 (没有时 null), 按到达顺序 */
    public static synchronized List<String> queries() {
        List<String> list = new ArrayList<>();
        for (Request r : requests) {
            list.add(r.query());
        }
        return list;
    }

    /** 等到某个地址至少收到 count 次请求; 超时返回 false */
    public static boolean awaitHits(String urlOrPath, int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (hits(urlOrPath).size() < count) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
        return true;
    }

    // ---------------------------------------------------------------- HTTP

    private static void api(String url, Function<Map<String, String>, Object> handler) {
        API.put(URI.create(url).getPath(), handler);
    }

    private static void page(String url, Function<Map<String, String>, String> handler) {
        PAGES.put(URI.create(url).getPath(), handler);
    }

    private static void image(String name, int width, int height, int rgb) {
        IMAGES.put(URI.create(img(name)).getPath(), new int[]{width, height, rgb});
    }

    private static String img(String name) {
        return BASE + "img/" + name + ".png";
    }

    private static void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new LinkedHashMap<>();
            parse(ex.getRequestURI().getRawQuery(), p);
            parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            int status = 200;
            String type;
            byte[] body;
            synchronized (XiPuBackend.class) {
                requests.add(new Request(path, ex.getRequestURI().getRawQuery(), Collections.unmodifiableMap(p)));
                if (API.containsKey(path)) {
                    type = "application/json; charset=utf-8";
                    body = answer(API.get(path), p).getBytes(StandardCharsets.UTF_8);
                } else if (PAGES.containsKey(path)) {
                    type = "text/html; charset=utf-8";
                    body = PAGES.get(path).apply(p).getBytes(StandardCharsets.UTF_8);
                } else if (IMAGES.containsKey(path)) {
                    type = "image/png";
                    int[] i = IMAGES.get(path);
                    body = png(i[0], i[1], i[2]);
                } else if (path.startsWith(URI.create(DOWNLOAD_URL).getPath()) && path.endsWith(".apk")) {
                    type = "application/vnd.android.package-archive";
                    body = new byte[22]; // 空 zip
                    body[0] = 'P';
                    body[1] = 'K';
                    body[2] = 5;
                    body[3] = 6;
                } else {
                    status = 404;
                    type = "text/plain; charset=utf-8";
                    body = ("not found: " + path).getBytes(StandardCharsets.UTF_8);
                }
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
        } finally {
            ex.close();
        }
    }

    private static void parse(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) {
                continue;
            }
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i);
            String v = i < 0 ? "" : kv.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static String answer(Function<Map<String, String>, Object> handler, Map<String, String> p) {
        Map<String, Object> env = new LinkedHashMap<>();
        try {
            Object r = handler.apply(p);
            env.put("errcode", 0);
            if (r instanceof Ok ok) {
                env.put("msg", ok.msg());
                env.put("data", ok.data());
            } else {
                env.put("msg", "成功");
                env.put("data", r);
            }
        } catch (Refusal e) {
            env.put("errcode", e.errcode);
            env.put("msg", e.getMessage());
            env.put("data", obj());
        }
        return JSON.toJSONString(env, SerializerFeature.WriteMapNullValue,
                SerializerFeature.DisableCircularReferenceDetect);
    }

    // ---------------------------------------------------------------- 接口

    private static Object config(Map<String, String> p) {
        Map<String, Object> images = obj(
                "unfold", obj("url", img("ball_unfold"), "width", 42, "height", 42),
                "fold", obj("url", img("ball_fold"), "width", 21, "height", 42));
        return obj(
                "agreement_url", AGREEMENT_URL,
                "agreement", AGREEMENT_URL,
                "pay_url", PAY_PAGE_URL,
                "identity_url", IDENTITY_PAGE_URL,
                "force_identity_url", FORCE_IDENTITY_PAGE_URL,
                "service_url", SERVICE_PAGE_URL,
                "heartbeat_url", HEARTBEAT_URL,
                "status_interval", statusInterval,
                "randname_prefix", "xp",
                "hio_report", true,
                "ysdk_report", true,
                "ball_config", obj("open", true, "open_Url", BALL_PAGE_URL, "webview_scale", 0.7,
                        "images", images),
                "quit_config", quitImage ? obj("image", img("quit"), "url", QUIT_PAGE_URL) : null);
    }

    private static Object upgrade(Map<String, String> p) {
        if (upgradeFail) {
            throw new Refusal(1, "检查更新失败，请稍后重试");
        }
        int current = toInt(p.get("app_version_code"), 0);
        if (!upgrade) {
            return obj("version_code", current, "title", "", "description", "", "downloadUrl", "");
        }
        int newer = current + 1;
        return obj("version_code", newer,
                "title", "发现新版本",
                "description", "新版本(" + newer + ")已发布，请更新后继续游戏",
                "downloadUrl", DOWNLOAD_URL + "game_" + newer + ".apk");
    }

    private static Object activate(Map<String, String> p) {
        String channel = p.getOrDefault("channel", "");
        return obj("channel", channel.isEmpty() ? "demo" : channel, "device_id", deviceId(p));
    }

    private static Object randomAccount(Map<String, String> p) {
        String username;
        do {
            username = "xp" + digits(8);
        } while (accounts.containsKey(username));
        return obj("username", username, "password", alnum(8));
    }

    private static Object registerAccount(Map<String, String> p) {
        String username = p.getOrDefault("username", "").trim();
        String password = p.getOrDefault("password", "");
        if (!username.matches("[A-Za-z0-9_]{6,20}")) {
            throw new Refusal(1, "账号需为6-20位字母、数字或下划线");
        }
        checkPassword(password);
        if (findAccount(username) != null) {
            throw new Refusal(1, "该账号已被注册");
        }
        Account a = newAccount(username, password);
        return new Ok("注册成功", userAnswer(a, true, p));
    }

    private static Object registerPhone(Map<String, String> p) {
        String phone = p.getOrDefault("phone", "").trim();
        String password = p.getOrDefault("password", "");
        checkCode(phone, p.get("verify_code"));
        checkPassword(password);
        if (findAccount(phone) != null) {
            throw new Refusal(1, "该手机号已注册");
        }
        codes.remove(phone);
        Account a = newAccount(phone, password);
        a.phone = phone;
        return new Ok("注册成功", userAnswer(a, true, p));
    }

    private static Object sendCode(Map<String, String> p) {
        String phone = p.getOrDefault("phone", "").trim();
        if (!phone.matches("1[3-9]\\d{9}")) {
            throw new Refusal(1, "手机号格式不正确");
        }
        String code;
        do {
            code = digits(6);
        } while (code.equals(codes.get(phone)));
        codes.put(phone, code);
        return new Ok("验证码已发送", obj());
    }

    private static Object login(Map<String, String> p) {
        String username = p.getOrDefault("username", "").trim();
        Account a = findAccount(username);
        if (a == null) {
            throw new Refusal(1, "账号不存在");
        }
        if (!a.password.equals(p.get("password"))) {
            throw new Refusal(1, "密码错误");
        }
        return new Ok("登录成功", userAnswer(a, false, p));
    }

    private static Object forgetPassword(Map<String, String> p) {
        String phone = p.getOrDefault("phone", "").trim();
        String password = p.getOrDefault("newpwd", "");
        checkCode(phone, p.get("verify_code"));
        Account a = findAccount(phone);
        if (a == null) {
            throw new Refusal(1, "该手机号未绑定任何账号");
        }
        checkPassword(password);
        codes.remove(phone);
        a.password = password;
        return new Ok("密码重置成功", obj("username", a.username));
    }

    private static Object bindPhone(Map<String, String> p) {
        Account a = byToken(p);
        String phone = p.getOrDefault("phone", "").trim();
        checkCode(phone, p.get("verify_code"));
        Account owner = findAccount(phone);
        if (owner != null && owner != a) {
            throw new Refusal(1, "该手机号已绑定其他账号");
        }
        codes.remove(phone);
        a.phone = phone;
        return new Ok("手机绑定成功", obj("phone", phone));
    }

    private static Object bindIdentity(Map<String, String> p) {
        Account a = byToken(p);
        String name = p.getOrDefault("real_name", "").trim();
        String idNo = p.getOrDefault("identity_no", "").trim().toUpperCase();
        if (name.isEmpty()) {
            throw new Refusal(1, "请填写真实姓名");
        }
        LocalDate birth = birthOf(idNo);
        if (birth == null) {
            throw new Refusal(1, "身份证号码格式不正确");
        }
        if (!a.idNo.isEmpty()) {
            throw new Refusal(1, "该账号已完成实名认证");
        }
        a.idNo = idNo;
        a.birth = birth.toString();
        return new Ok("实名认证成功", obj("identity_status", 1, "birth", a.birth));
    }

    private static Object identityInfo(Map<String, String> p) {
        Account a = byToken(p);
        return obj("identity_status", a.idNo.isEmpty() ? 0 : 1, "birth", a.birth);
    }

    private static Object changePassword(Map<String, String> p) {
        Account a = byToken(p);
        if (!a.password.equals(p.get("old_password"))) {
            throw new Refusal(1, "原密码错误");
        }
        String password = p.getOrDefault("new_password", "");
        checkPassword(password);
        a.password = password;
        // 改密后旧的登录凭证作废
        tokens.values().removeIf(t -> t == a);
        return new Ok("密码修改成功，请重新登录", obj("username", a.username));
    }

    private static Object makeOrder(Map<String, String> p) {
        String id = p.getOrDefault("app_id", "");
        if (!id.equals(DEFAULT_APP_ID)) {
            throw new Refusal(1, "游戏不存在");
        }
        byToken(p); // 须已登录
        int amount = toInt(p.get("amount"), 0);
        if (amount <= 0) {
            throw new Refusal(1, "支付金额错误");
        }
        String expected = md5("accesstoken=" + p.get("accesstoken") + "&amount=" + p.get("amount")
                + "&app_id=" + id + "&timestamp=" + p.get("timestamp") + "|||appsecret=" + DEFAULT_APP_SECRET);
        if (!expected.equals(p.get("sign"))) {
            throw new Refusal(1, "签名错误");
        }
        Order o = new Order();
        o.outTradeNo = "XP" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
                + String.format("%04d", ++orderSeq);
        o.amount = amount;
        orders.put(o.outTradeNo, o);
        lastOutTradeNo = o.outTradeNo;
        return new Ok("下单成功", obj("out_trade_no", o.outTradeNo, "amount", amount));
    }

    private static Object queryOrder(Map<String, String> p) {
        Order o = orders.get(p.getOrDefault("out_trade_no", ""));
        if (o == null) {
            throw new Refusal(1, "订单不存在");
        }
        if (!o.paid) {
            return obj("out_trade_no", o.outTradeNo, "status", 1, "is_report", 0, "report_amount", 0);
        }
        return obj("out_trade_no", o.outTradeNo, "status", 2, "is_report", 1, "report_amount", o.amount,
                "is_ysdk_report", ysdkReport ? 1 : 0, "ysdk_report_amount", ysdkReport ? String.valueOf(o.amount) : "0");
    }

    private static Object role(Map<String, String> p, String action) {
        // 队列上报: 拒绝会让 SDK 的队列卡住重试, 所以照单全收
        Account a = tokens.get(p.getOrDefault("accesstoken", ""));
        String key = p.getOrDefault("server_id", "") + "/" + p.getOrDefault("role_id", "");
        Map<String, String> role = roles.computeIfAbsent(key, k -> new LinkedHashMap<>());
        role.put("username", a == null ? "" : a.username);
        for (String k : new String[]{"server_id", "server_name", "role_id", "role_name", "role_level", "vip_level"}) {
            role.put(k, p.getOrDefault(k, ""));
        }
        role.put("last_action", action);
        return new Ok("上报成功", role);
    }

    private static Object report(Map<String, String> p, String event) {
        return new Ok("上报成功", obj("event", event, "app_id", p.getOrDefault("app_id", "")));
    }

    private static Object heartbeat(Map<String, String> p) {
        Account a = byToken(p);
        boolean minor = !a.birth.isEmpty() && LocalDate.parse(a.birth).plusYears(18).isAfter(LocalDate.now());
        String alert = a.idNo.isEmpty() ? "您尚未完成实名认证，根据国家防沉迷规定，请尽快完成实名认证"
                : minor ? "根据国家防沉迷规定，未成年人今日游戏时间已结束，请下线休息" : "";
        double hours = (System.currentTimeMillis() - a.loginAt) / 3600000.0;
        return obj("alert_text", alert, "is_quit", minor ? 1 : 0, "hour", String.format("%.1f", hours));
    }

    // ---------------------------------------------------------------- 登录/注册应答

    private static Map<String, Object> userAnswer(Account a, boolean isNew, Map<String, String> p) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, a);
        a.loginAt = System.currentTimeMillis();
        String times = String.valueOf(a.loginAt / 1000);
        String secret = DEFAULT_APP_ID.equals(p.get("app_id")) ? DEFAULT_APP_SECRET : "";
        Map<String, Object> user = obj(
                "openid", a.openid,
                "username", a.username,
                "phone", a.phone,
                "accesstoken", token,
                "sign", md5("openid=" + a.openid + "&timestamp=" + times + "|||appsecret=" + secret),
                "times", times,
                "is_newuser", isNew ? 1 : 0,
                "is_report", isNew ? 1 : 0,
                "is_ysdk_report", ysdkReport && isNew ? "1" : "0");
        return obj(
                "userentity", user,
                "need_identity", needIdentity && a.idNo.isEmpty() ? "1" : "0",
                "force_identity", forceIdentity ? "1" : "0",
                "identity_status", a.idNo.isEmpty() ? "0" : "1",
                "show_identity", showIdentity ? "1" : "0",
                "needbind", needBind && a.phone.isEmpty() ? "1" : "0",
                "device_id", deviceId(p),
                "center", List.of(
                        menu("用户中心", 1, XiPuConfigInfo.USERCENTER, "center", 0),
                        menu("客服中心", 1, SERVICE_PAGE_URL, "service", 0),
                        menu("礼包", 1, GIFT_PAGE_URL, "gift", 1),
                        menu("论坛", 0, BASE + "page/forum", "forum", 0)),
                "notification", notification(a),
                "game_announce_config", marquee ? List.of(marqueeEntry()) : List.of());
    }

    private static Map<String, Object> menu(String name, int show, String url, String icon, int badge) {
        return obj("menu_name", name, "is_show", show, "base_url", url, "icon", img("menu_" + icon),
                "badge", badge, "selected_icon", img("menu_" + icon + "_on"));
    }

    /** 无公告时答 "": 客户端读到 "" 时把公告清空 (null 会在 SOJsonMapper 转文本时被丢掉) */
    private static Object notification(Account a) {
        if (announcement == null) {
            return "";
        }
        switch (announcement) {
            case "txt":
                return obj("type", "txt", "title", "游戏公告", "content", "欢迎回来，" + a.username
                        + "！新版本活动已开启。", "url", "", "can_close", "1");
            case "img":
                return obj("type", "img", "title", "游戏公告", "image", img("notice"), "url", NOTICE_PAGE_URL,
                        "width", noticeWidth != null ? noticeWidth : "300", "height", "200", "can_close", "1");
            case "html":
                return obj("type", "html", "title", "游戏公告", "url", NOTICE_PAGE_URL,
                        "width", noticeWidth != null ? noticeWidth : "320", "height", "240", "can_close", "1");
            default:
                throw new IllegalStateException("announcement type " + announcement);
        }
    }

    private static Map<String, Object> marqueeEntry() {
        LocalDate today = LocalDate.now();
        return obj("interval", 1, "start_date", today.toString(), "end_date", today.plusDays(7).toString(),
                "start_time", "00:00:00", "end_time", "23:59:59", "circle_times", 3,
                "distance_x", 8, "distance_y", 1, "content", "【公告】" + today + " 全服活动进行中，快来参加吧！",
                "link", MARQUEE_PAGE_URL);
    }

    // ---------------------------------------------------------------- 页面

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body><h3>" + title + "</h3>" + body + "</body></html>";
    }

    private static String payPage(Map<String, String> p) {
        Order o = orders.get(p.getOrDefault("out_trade_no", ""));
        if (o == null) {
            return html("支付", "<p>订单不存在</p><a href=\"kwsdk://close_window_pay_failed\">返回</a>");
        }
        String yuan = String.format("%.2f", o.amount / 100.0);
        String aliOrder = "app_id=" + DEFAULT_APP_ID + "&method=alipay.trade.app.pay&charset=utf-8&biz_content="
                + "{\"out_trade_no\":\"" + o.outTradeNo + "\",\"total_amount\":\"" + yuan + "\"}";
        String nonce = alnum(16);
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        String wxOrder = JSON.toJSONString(obj("appid", "wx" + DEFAULT_APP_ID, "partnerid", "1900000109",
                "prepayid", "wx" + o.outTradeNo, "package", "Sign=WXPay", "noncestr", nonce, "timestamp", ts,
                "sign", md5(o.outTradeNo + nonce + ts + DEFAULT_APP_SECRET).toUpperCase()));
        String tn = o.outTradeNo.substring(2);
        return html("收银台", "<p>订单号: " + o.outTradeNo + "</p><p>金额: ¥" + yuan + "</p>"
                + "<a href=\"kwsdk://alipay?" + b64(aliOrder) + "\">支付宝支付</a> "
                + "<a href=\"kwsdk://wxpay?" + b64(wxOrder) + "\">微信支付</a> "
                + "<a href=\"kwsdk://unpay?" + tn + "\">银联支付</a> "
                + "<a href=\"kwsdk://unpay_plugin?" + tn + "\">银联控件支付</a> "
                + "<a href=\"kwsdk://close_window_pay_confirm\">我已支付</a> "
                + "<a href=\"kwsdk://close_window_pay_cancel\">取消</a>");
    }

    // ---------------------------------------------------------------- 小工具

    private static Account newAccount(String username, String password) {
        Account a = new Account();
        a.username = username;
        a.password = password;
        a.openid = UUID.randomUUID().toString().replace("-", "");
        accounts.put(username, a);
        return a;
    }

    /** 按用户名或已绑定的手机号找账号 */
    private static Account findAccount(String name) {
        Account a = accounts.get(name);
        if (a != null || name.isEmpty()) {
            return a;
        }
        for (Account x : accounts.values()) {
            if (name.equals(x.phone)) {
                return x;
            }
        }
        return null;
    }

    private static Account byToken(Map<String, String> p) {
        Account a = tokens.get(p.getOrDefault("accesstoken", ""));
        if (a == null) {
            throw new Refusal(2, "登录已失效，请重新登录");
        }
        return a;
    }

    private static void checkCode(String phone, String code) {
        if (phone.isEmpty() || code == null || !code.equals(codes.get(phone))) {
            throw new Refusal(1, "验证码错误");
        }
    }

    private static void checkPassword(String password) {
        if (password.length() < 6 || password.length() > 20) {
            throw new Refusal(1, "密码需为6-20位");
        }
    }

    /** 18 位身份证号 (17 位数字 + 数字或 X) 中的出生日期, 不合格时 null */
    private static LocalDate birthOf(String idNo) {
        if (idNo == null || !idNo.matches("\\d{17}[\\dXx]")) {
            return null;
        }
        try {
            LocalDate birth = LocalDate.parse(idNo.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return birth.isAfter(LocalDate.now()) ? null : birth;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** 每台设备 (kid / android_id) 一个 device_id */
    private static String deviceId(Map<String, String> p) {
        String key = p.getOrDefault("kid", "");
        if (key.isEmpty()) {
            key = p.getOrDefault("android_id", "");
        }
        return devices.computeIfAbsent(key, k -> "D" + digits(12));
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static int toInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append((char) ('0' + RANDOM.nextInt(10)));
        }
        return sb.toString();
    }

    private static String alnum(int n) {
        String chars = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    /** 纯色 RGB PNG */
    private static byte[] png(int width, int height, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width; x++) {
                raw.write(rgb >> 16 & 0xff);
                raw.write(rgb >> 8 & 0xff);
                raw.write(rgb & 0xff);
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            d.write(raw.toByteArray());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height)
                .put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
