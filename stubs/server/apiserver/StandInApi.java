/*
 * Stand-in for the app's API server: the logic of each /v4/ endpoint over the data of
 * stubs/server/data.json (kept in memory; nothing is written back). Answers are the envelope
 * {code, msg, data} with every key the app's models read and no nulls.
 */
package apiserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.symero.tun.common.netwoke.interceptor.TokenExpiredInterceptor;

import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Answers each /v4/ call from one in-memory copy of the data, always entered through the
 * synchronized call and page. SMS delivery, WeChat code exchange, Tencent upload credentials and
 * identity checks are all done locally here instead of by those services.
 */
final class StandInApi {

    private static final long DAY = 24L * 3600 * 1000;
    private static final long SESSION_ALIVE = 10L * 60 * 1000;

    private final String base;
    private final JSONObject data;
    private final Map<String, JSONObject> tokens = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    private final Map<Integer, String> pendingWechat = new HashMap<>();
    private final Map<Integer, JSONObject> sessions = new HashMap<>();
    private final Map<Integer, Set<String>> reserved = new HashMap<>();
    private final JSONArray reports = new JSONArray();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 2000;

    StandInApi(String base, String json) {
        this.base = base;
        this.data = JSON.parseObject(json.replace("{base}", base));
        for (Object token : data.getJSONArray("tokens")) {
            tokens.put(((JSONObject) token).getString("token"), (JSONObject) token);
        }
    }

    /** The answer to one call, or null for an unknown path. */
    synchronized JSONObject call(String path, Map<String, String> p, String clientIp) {
        switch (path) {
            case "v4/config":
                return ok(data.getJSONObject("config"));
            case "v4/verify/sms":
                return sendSms(p.get("phone"));
            case "v4/login/login":
                return login(p);
            case "v4/login/wechat-login":
                return wechatLogin(p.get("code"));
            case "v4/version/upgrade":
                JSONObject version = (JSONObject) stagedVersion(p.get("mask")).clone();
                return ok(version.fluentPut("download_url", version.getString("download_url").replace(base, fileBase())));
            case "v4/push/jpush":
                return ok(new JSONObject().fluentPut("tags", data.getJSONArray("jpush_tags")));
            case "v4/share/info":
                return ok(list(data.getJSONArray("share")));
            case "v4/game/packages":
                return ok(gamePackages(JSON.parseArray(p.get("packages"), String.class)));
            case "v4/game/category":
                return ok(data.getJSONArray("categories"));
            case "v4/game/list":
                return ok(page(games(g -> g.getJSONArray("categories").contains(Integer.valueOf(p.get("key")))), p));
            case "v4/game/search":
                String search = p.get("search").toLowerCase();
                return ok(page(games(g -> g.getString("gname").toLowerCase().contains(search)), p));
            case "v4/game/tag-games":
                JSONArray tagged = games(g -> g.getJSONArray("tags").contains(Integer.valueOf(p.get("tag_id"))));
                return ok(page(tagged, 1, Math.max(1, tagged.size())));
            case "v4/game/tags":
                return ok(list(data.getJSONArray("tags")));
            case "v4/game/banner":
                return ok(list(data.getJSONArray("banners")));
            case "v4/article/list":
                return ok(list(data.getJSONArray("news")));
            case "v4/game/pre":
                return ok(reservations(user(p), p));
            case "v4/message/list":
                return ok(messages(p));
            case "v4/helper/faq-v2":
                JSONArray faq = new JSONArray();
                for (JSONObject item : objects(data.getJSONArray("faq"))) {
                    faq.add(new JSONObject().fluentPut("id", item.getString("id")).fluentPut("post_title", item.getString("post_title")));
                }
                return ok(list(faq));
            case "v4/feedback/type-list":
                return ok(data.getJSONArray("feedback_types"));
            case "v4/game/report-add-game":
            case "v4/report/debug-dns":
            case "v4/report/connect-stat":
            case "v4/report/named-log":
            case "v4/helper/faq-report":
                reports.add(new JSONObject().fluentPut("path", path).fluentPut("params", p).fluentPut("ip", clientIp));
                return ok("");
            default:
                JSONObject user = user(p);
                if (!isAuthPath(path)) return null;
                if (user == null) return fail(TokenExpiredInterceptor.TOKEN_EXPIRED_CODE, "登录已过期，请重新登录");
                return authed(path, p, user);
        }
    }

    private static boolean isAuthPath(String path) {
        return path.startsWith("v4/user/") || path.startsWith("v4/connect/") || path.startsWith("v4/upload/")
                || path.startsWith("v4/feedback/") || path.equals("v4/login/logout") || path.equals("v4/game/add-pre")
                || path.equals("v4/game/del-pre") || path.equals("v4/game/favorite");
    }

    private JSONObject authed(String path, Map<String, String> p, JSONObject user) {
        int userId = user.getIntValue("id");
        switch (path) {
            case "v4/user/info":
                return ok(userInfo(user, p.get("token")));
            case "v4/login/logout":
                tokens.remove(p.get("token"));
                return ok("");
            case "v4/user/change-phone":
                if (!checkSms(p.get("phone"), p.get("sms_code"))) return fail(1, "验证码错误");
                if (userByPhone(p.get("phone")) != null) return fail(1, "该手机号已绑定其他账号");
                user.put("phone", p.get("phone"));
                return ok("");
            case "v4/user/cancellation":
                if (!checkSms(user.getString("phone"), p.get("verify_code"))) return fail(1, "验证码错误");
                data.getJSONArray("users").remove(user);
                tokens.values().removeIf(t -> t.getIntValue("user") == userId);
                sessions.remove(userId);
                return ok("");
            case "v4/user/avatar":
                user.put("avatar", p.get("avatar"));
                return ok("");
            case "v4/upload/tencent-token":
                if (p.get("key") == null || p.get("key").isEmpty()) return fail(1, "缺少文件标识");
                String mime = p.get("mime_type");
                String name = ("1".equals(p.get("type")) ? "avatar-" : "feedback-") + p.get("key") + "."
                        + mime.substring(mime.indexOf('/') + 1);
                // The upload goes to this server's own cos/ path, signed by StandInServer.sign,
                // rather than to Tencent Cloud COS.
                return ok(new JSONObject().fluentPut("url", base + "cos/" + name)
                        .fluentPut("upload_token", base + "cos/" + name + "?sign=" + StandInServer.sign(name)));
            case "v4/user/certify":
                return certify(user, p.get("name"), p.get("idcode"));
            case "v4/connect/accelerator-global":
                return accelerator(user, p);
            case "v4/connect/connect":
                String nodeId = decryptField(p.get("server_id"));
                if (node(nodeId) == null || gameOfArea(p.get("game_id")) == null) return fail(1, "节点不存在");
                sessions.put(userId, new JSONObject().fluentPut("mask", p.get("mask")).fluentPut("area", p.get("game_id"))
                        .fluentPut("node", nodeId).fluentPut("seen", System.currentTimeMillis()).fluentPut("pings", ""));
                return ok("");
            case "v4/connect/heartbeat":
                JSONObject session = sessions.get(userId);
                if (session == null || !session.getString("mask").equals(p.get("mask"))
                        || !session.getString("area").equals(p.get("game_id"))) {
                    return fail(1, "加速已断开");
                }
                session.fluentPut("seen", System.currentTimeMillis()).fluentPut("pings", p.get("pings"));
                return ok("");
            case "v4/connect/stop":
                JSONObject stopped = sessions.get(userId);
                boolean connected = stopped != null && stopped.getString("mask").equals(p.get("mask"))
                        && stopped.getString("area").equals(p.get("game_id"));
                if (connected) sessions.remove(userId);
                return ok(new JSONObject().fluentPut("show_score", connected));
            case "v4/connect/score":
                int level = Integer.parseInt(p.get("level"));
                if (level < 1 || level > 5) return fail(1, "评分无效");
                reports.add(new JSONObject().fluentPut("path", path).fluentPut("params", p));
                return ok("");
            case "v4/connect/offline":
                if (!checkSms(user.getString("phone"), p.get("code"))) return fail(1, "验证码错误");
                sessions.remove(userId);
                return ok("");
            case "v4/feedback/unread-count":
                int unread = 0;
                for (JSONObject f : feedbacks(userId, null)) if ("1".equals(f.getString("is_new"))) unread++;
                return ok(new JSONObject().fluentPut("count", unread));
            case "v4/feedback/add-feedback":
                return addFeedback(user, p);
            case "v4/feedback/feedback-list":
                JSONArray list = new JSONArray();
                for (JSONObject f : feedbacks(userId, p.get("status"))) {
                    list.add(feedbackJson(f));
                    f.put("is_new", "0");
                }
                return ok(page(list, p));
            case "v4/game/add-pre":
            case "v4/game/del-pre":
            case "v4/game/favorite":
                Set<String> mine = reserved.computeIfAbsent(userId, k -> new HashSet<>());
                String id = p.get("id");
                boolean add = path.endsWith("add-pre") || path.endsWith("favorite") && !mine.contains(id);
                JSONObject reservation = find(data.getJSONArray("reservations"), "id", id);
                if (reservation != null && (add ? mine.add(id) : mine.remove(id))) {
                    reservation.put("favorite_count", reservation.getIntValue("favorite_count") + (add ? 1 : -1));
                }
                return path.endsWith("favorite") ? ok(new JSONObject().fluentPut("action", add ? 1 : 0)) : ok("");
            default:
                return null;
        }
    }

    /** A help page (FAQ answer or agreement) as HTML, or null. */
    synchronized String page(String id, boolean dark) {
        JSONObject item = find(data.getJSONArray("faq"), "id", id);
        String title = item != null ? item.getString("post_title") : "协议 " + id;
        String body = item != null ? item.getString("content") : "本页为协议文本（编号 " + id + "）。";
        if (item == null && !id.matches("\\d+")) return null;
        String colors = dark ? "background:#121212;color:#eeeeee" : "background:#ffffff;color:#222222";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body style=\"" + colors + "\"><h3>" + title + "</h3><p>" + body + "</p></body></html>";
    }

    /** The release this device gets: a staged release rolled out to its device id, else the current one. */
    private JSONObject stagedVersion(String mask) {
        for (Object o : data.getJSONArray("staged_versions")) {
            JSONObject staged = (JSONObject) o;
            if (staged.getJSONArray("devices").contains(mask)) {
                return ((JSONObject) staged.clone()).fluentRemove("devices");
            }
        }
        return data.getJSONObject("version");
    }

    // ---- accounts

    private JSONObject sendSms(String phone) {
        if (phone == null || !phone.matches("\\d{5,15}")) return fail(1, "手机号格式错误");
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        // The code reaches no phone; it is only logged, so a tester has to read it from the server
        // log.
        StandInServer.log("SMS code for " + phone + ": " + code);
        return ok("");
    }

    private boolean checkSms(String phone, String code) {
        return phone != null && code != null && code.equals(smsCodes.get(phone)) && smsCodes.remove(phone) != null;
    }

    private JSONObject login(Map<String, String> p) {
        String username = p.get("username");
        JSONObject user;
        if (p.containsKey("password")) {
            user = null;
            for (JSONObject u : objects(data.getJSONArray("users"))) {
                boolean named = username != null && (username.equals(u.getString("email")) || username.equals(u.getString("username")));
                if (named && !u.getString("password").isEmpty() && u.getString("password").equals(p.get("password"))) user = u;
            }
            if (user == null) return fail(1, "账号或密码错误");
        } else {
            if (!checkSms(username, p.get("sms_code"))) return fail(1, "验证码错误");
            user = userByPhone(username);
            if (user == null) {
                user = new JSONObject().fluentPut("id", nextId++).fluentPut("phone", username).fluentPut("email", "")
                        .fluentPut("password", "").fluentPut("username", "用户" + username.substring(Math.max(0, username.length() - 4)))
                        .fluentPut("avatar", "").fluentPut("wechat_openid", "").fluentPut("wechat_nickname", "")
                        .fluentPut("certified", false).fluentPut("count_down", 3);
                data.getJSONArray("users").add(user);
            }
            if (p.get("sns_id") != null) {
                String openId = pendingWechat.remove(Integer.valueOf(p.get("sns_id")));
                if (openId == null) return fail(1, "微信授权已失效");
                user.fluentPut("wechat_openid", openId).fluentPut("wechat_nickname", "微信用户");
            }
        }
        return ok(userInfo(user, newToken(user)));
    }

    /** The stand-in takes the OAuth code itself as the WeChat identity. */
    private JSONObject wechatLogin(String code) {
        if (code == null || code.isEmpty()) return fail(1, "微信授权失败");
        JSONObject user = find(data.getJSONArray("users"), "wechat_openid", code);
        if (user != null) return ok(userInfo(user, newToken(user)));
        int snsId = nextId++;
        pendingWechat.put(snsId, code);
        return fail(20000, "请绑定手机号", new JSONObject().fluentPut("sns_id", snsId));
    }

    private String newToken(JSONObject user) {
        String token = "token-" + Long.toHexString(random.nextLong());
        tokens.put(token, new JSONObject().fluentPut("token", token).fluentPut("user", user.getIntValue("id"))
                .fluentPut("expires", System.currentTimeMillis() + 30 * DAY));
        return token;
    }

    /** The user of the request's token; null when it is absent, unknown or expired. */
    private JSONObject user(Map<String, String> p) {
        JSONObject token = tokens.get(p.get("token"));
        if (token == null || token.getLongValue("expires") < System.currentTimeMillis()) return null;
        return find(data.getJSONArray("users"), "id", token.getString("user"));
    }

    private JSONObject userByPhone(String phone) {
        return find(data.getJSONArray("users"), "phone", phone);
    }

    private JSONObject userInfo(JSONObject user, String token) {
        JSONObject info = new JSONObject();
        for (String key : new String[]{"ID", "createtime", "lastlogin", "ip_address", "ip_netmask", "number", "online", "rn",
                "phone_gift", "is_paid", "reg_ip", "last_ip", "client_ip", "reg_keyword", "appversion", "reg_invitor",
                "reg_region", "reg_op", "reg_phone_info", "serveruser", "beizhu", "istemp", "zbid", "qqnum", "password"}) {
            info.put(key, "");
        }
        JSONObject expires = tokens.get(token);
        return info.fluentPut("expired", false).fluentPut("ID", user.getString("id")).fluentPut("user_id", user.getString("id"))
                .fluentPut("spid", "sp" + user.getString("id")).fluentPut("username", user.getString("username"))
                .fluentPut("phone", user.getString("phone")).fluentPut("avatar", user.getString("avatar"))
                .fluentPut("wechat_nickname", user.getString("wechat_nickname")).fluentPut("openid", user.getString("wechat_openid"))
                .fluentPut("expiretime", expires == null ? "" : date(expires.getLongValue("expires"))).fluentPut("token", token);
    }

    private JSONObject certify(JSONObject user, String name, String idCode) {
        if (user.getIntValue("count_down") <= 0) return fail(1, "认证次数已用完", new JSONObject().fluentPut("count_down", 0));
        // Only the ID number's format and check character are tested, and the name only has to be
        // non-blank. The name and number are never matched against any identity record.
        if (name != null && !name.trim().isEmpty() && validIdCode(idCode)) {
            user.put("certified", true);
            return ok(null);
        }
        user.put("count_down", user.getIntValue("count_down") - 1);
        return fail(1, "身份信息有误", new JSONObject().fluentPut("count_down", user.getIntValue("count_down")));
    }

    /** An 18-character resident ID number with its ISO 7064 MOD 11-2 check character. */
    private static boolean validIdCode(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]")) return false;
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * weights[i];
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    // ---- games

    private JSONArray games(Predicate<JSONObject> filter) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject game : objects(data.getJSONArray("games"))) if (filter.test(game)) rows.add(game);
        rows.sort((a, b) -> b.getIntValue("heat") - a.getIntValue("heat"));
        JSONArray list = new JSONArray();
        for (JSONObject game : rows) list.add(gameJson(game));
        return list;
    }

    /** Catalogue games with an area whose package (a trailing ".*" dropped) starts one of the installed ones. */
    private JSONArray gamePackages(List<String> installed) {
        return games(g -> {
            for (JSONObject area : objects(g.getJSONArray("areas"))) {
                for (String pkg : installed) if (pkg.startsWith(packageName(area))) return true;
            }
            return false;
        });
    }

    private JSONObject gameJson(JSONObject game) {
        JSONArray tags = new JSONArray();
        for (Object tagId : game.getJSONArray("tags")) tags.add(find(data.getJSONArray("tags"), "id", tagId.toString()).getString("name"));
        JSONArray areas = new JSONArray();
        for (JSONObject area : objects(game.getJSONArray("areas"))) areas.add(areaJson(game, area));
        return new JSONObject().fluentPut("id", game.getIntValue("id")).fluentPut("gname", game.getString("gname"))
                .fluentPut("game_icon_url", base + "files/game_" + game.getString("id") + ".png").fluentPut("tags", tags)
                .fluentPut("degree_of_heat", game.getString("heat") + "万人在玩").fluentPut("area", areas)
                .fluentPut("favorite_status", false).fluentPut("mobile_game_id", "").fluentPut("pkgname", "")
                .fluentPut("packageName", "").fluentPut("label", "").fluentPut("iconPath", "").fluentPut("outputFileDir", "")
                .fluentPut("splitApkPaths", new JSONArray());
    }

    /** An area and its package; the download is files/<package>_<versionCode>.<package_type, apk by default>. */
    private JSONObject areaJson(JSONObject game, JSONObject area) {
        String pkg = packageName(area);
        String file = pkg + "_" + area.getString("version_code") + "." + area.getOrDefault("package_type", "apk");
        java.nio.file.Path path = StandInServer.DIR.resolve("files").resolve(file);
        String size;
        try {
            size = Files.isRegularFile(path) ? String.valueOf(Files.size(path)) : area.getString("package_size");
        } catch (java.io.IOException e) {
            size = area.getString("package_size");
        }
        JSONObject update = new JSONObject().fluentPut("id", area.getString("id")).fluentPut("package_name", pkg)
                .fluentPut("package_size", size).fluentPut("game_download_1", fileBase() + "files/" + file)
                .fluentPut("version_code", area.getString("version_code")).fluentPut("create_time", "2024-01-01 00:00:00")
                .fluentPut("update_time", "2024-05-01 00:00:00").fluentPut("status", "1").fluentPut("game_id", game.getString("id"))
                .fluentPut("game_sign", "").fluentPut("game_name", game.getString("gname"))
                .fluentPut("game_ico_url", base + "files/game_" + game.getString("id") + ".png").fluentPut("game_download_sign_1", "")
                .fluentPut("game_download_2", "").fluentPut("game_download_sign_2", "");
        return new JSONObject().fluentPut("id", area.getString("id")).fluentPut("mobile_game_id", game.getString("id"))
                .fluentPut("areaid", area.getString("id")).fluentPut("pkgname", area.getString("pkgname"))
                .fluentPut("area_name", area.getString("area_name")).fluentPut("update", update);
    }

    /** The base URL the request came to (downloads are fetched from it), else the server's own. */
    private String fileBase() {
        String requested = StandInServer.requestBase.get();
        return requested == null ? base : requested;
    }

    private static String packageName(JSONObject area) {
        String pkg = area.getString("pkgname");
        return pkg.endsWith(".*") ? pkg.substring(0, pkg.length() - 2) : pkg;
    }

    /** The game that has this area, or null. */
    private JSONObject gameOfArea(String areaId) {
        for (JSONObject game : objects(data.getJSONArray("games"))) {
            if (find(game.getJSONArray("areas"), "id", areaId) != null) return game;
        }
        return null;
    }

    private JSONObject reservations(JSONObject user, Map<String, String> p) {
        Set<String> mine = user == null ? new HashSet<>() : reserved.getOrDefault(user.getIntValue("id"), new HashSet<>());
        JSONArray list = new JSONArray();
        JSONArray top = new JSONArray();
        for (JSONObject r : objects(data.getJSONArray("reservations"))) {
            JSONObject row = new JSONObject().fluentPut("id", r.getString("id")).fluentPut("name", r.getString("name"))
                    .fluentPut("icon", r.getString("icon")).fluentPut("online_time", r.getString("online_time"))
                    .fluentPut("favorite_count", r.getIntValue("favorite_count")).fluentPut("favorite", mine.contains(r.getString("id")) ? 1 : 0)
                    .fluentPut("mobile_game_id", r.getIntValue("mobile_game_id")).fluentPut("status", 1);
            list.add(row);
            if (r.getBooleanValue("top")) top.add(new JSONObject(new HashMap<>(row)).fluentPut("id", r.getIntValue("id")).fluentPut("img_url", r.getString("img_url")));
        }
        return page(list, p).fluentPut("top", top).fluentPut("status", 1);
    }

    // ---- acceleration

    private JSONObject accelerator(JSONObject user, Map<String, String> p) {
        JSONObject game = gameOfArea(p.get("game_id"));
        if (game == null) return fail(1, "游戏区服不存在");
        JSONObject area = find(game.getJSONArray("areas"), "id", p.get("game_id"));
        if (game.getBooleanValue("need_certify") && !user.getBooleanValue("certified")) return fail(2, "请先完成实名认证");
        JSONObject session = sessions.get(user.getIntValue("id"));
        if (session != null && !session.getString("mask").equals(p.get("mask"))
                && System.currentTimeMillis() - session.getLongValue("seen") < SESSION_ALIVE) {
            return fail(3, "您的账号正在其他设备上加速");
        }
        JSONObject acc = data.getJSONObject("accelerator");
        JSONObject nodeConfig = new JSONObject();
        for (String key : new String[]{"id", "serverip", "port", "password", "globaldns", "chinadns", "mtu", "method", "obfs",
                "protocol", "obfsparam", "protocolparam"}) {
            nodeConfig.put(key, "");
        }
        JSONObject qtUrl = new JSONObject();
        for (String key : new String[]{"source_mobile", "target_mobile", "source_signup_sdk_min", "target_signup_sdk_min",
                "source_analytics", "target_analytics"}) {
            qtUrl.put(key, "");
        }
        return ok(new JSONObject().fluentPut("node_list", data.getJSONArray("nodes"))
                .fluentPut("client_config", acc.getJSONObject("client_config").toJSONString())
                .fluentPut("game_config", new JSONObject().fluentPut("pkgname", packageName(area))
                        .fluentPut("ext_pkgname", new JSONArray()).fluentPut("dns", acc.getString("dns")).fluentPut("mode", acc.getString("mode"))
                        .fluentPut("isroute", "0").fluentPut("domain", new JSONArray()).fluentPut("rules", new JSONArray())
                        .fluentPut("no_proxy", new JSONArray()).fluentPut("proxy", new JSONArray()))
                .fluentPut("delay", new JSONObject().fluentPut("host_ago", acc.getString("host_ago")).fluentPut("host_later", acc.getString("host_later")))
                .fluentPut("notice_config", new JSONObject().fluentPut("title", acc.getJSONObject("notice").getString("title"))
                        .fluentPut("url", acc.getJSONObject("notice").getString("url"))
                        .fluentPut("webview_filter", new JSONObject().fluentPut("qt_url", qtUrl)))
                .fluentPut("config", new JSONObject().fluentPut("debug", false)).fluentPut("node_config", nodeConfig));
    }

    private JSONObject node(String id) {
        return find(data.getJSONArray("nodes"), "id", id);
    }

    private static String decryptField(String value) {
        try {
            return StandInServer.decrypt(StandInServer.FIELD_KEY, value);
        } catch (Exception e) {
            return "";
        }
    }

    // ---- messages and feedback

    private JSONObject messages(Map<String, String> p) {
        JSONArray list = new JSONArray();
        for (JSONObject m : objects(data.getJSONArray("messages"))) {
            list.add(new JSONObject(new HashMap<>(m)).fluentPut("read", false).fluentPut("plat", "1").fluentPut("is_new", "0"));
        }
        return page(list, p);
    }

    private List<JSONObject> feedbacks(int userId, String status) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject f : objects(data.getJSONArray("feedbacks"))) {
            if (f.getIntValue("user") == userId && (status == null || status.equals(f.getString("status")))) rows.add(f);
        }
        return rows;
    }

    private JSONObject addFeedback(JSONObject user, Map<String, String> p) {
        if (p.get("issues") == null || p.get("issues").trim().isEmpty()) return fail(1, "请填写问题描述");
        String id = String.valueOf(nextId++);
        JSONArray images = new JSONArray();
        for (String url : p.getOrDefault("images", "").split(",")) if (!url.isEmpty()) images.add(url);
        JSONObject content = new JSONObject().fluentPut("user_type", 1).fluentPut("content", p.get("issues")).fluentPut("img", images);
        data.getJSONArray("feedbacks").add(new JSONObject().fluentPut("id", id).fluentPut("user", user.getIntValue("id"))
                .fluentPut("type", Integer.parseInt(p.get("type"))).fluentPut("issues", p.get("issues"))
                .fluentPut("contact", p.getOrDefault("contact", "")).fluentPut("status", "1").fluentPut("is_new", "0")
                .fluentPut("time", date(System.currentTimeMillis())).fluentPut("content", new JSONArray().fluentAdd(content))
                .fluentPut("app_version", p.getOrDefault("version", "")).fluentPut("mask", p.getOrDefault("mask", ""))
                .fluentPut("ip", p.getOrDefault("ip", "")));
        return ok("");
    }

    private JSONObject feedbackJson(JSONObject f) {
        JSONObject type = find(data.getJSONArray("feedback_types"), "type", f.getString("type"));
        JSONArray contents = new JSONArray();
        int n = 0;
        for (JSONObject c : objects(f.getJSONArray("content"))) {
            JSONArray images = new JSONArray();
            for (Object url : c.getJSONArray("img")) {
                images.add(new JSONObject().fluentPut("id", String.valueOf(images.size() + 1)).fluentPut("feedback_id", f.getString("id"))
                        .fluentPut("img_url", url.toString()).fluentPut("time", f.getString("time")));
            }
            contents.add(new JSONObject().fluentPut("feedback_id", f.getIntValue("id")).fluentPut("id", ++n).fluentPut("status", 1)
                    .fluentPut("user_id", c.getIntValue("user_type") == 1 ? f.getIntValue("user") : 0)
                    .fluentPut("user_type", c.getIntValue("user_type")).fluentPut("content", c.getString("content"))
                    .fluentPut("time", f.getString("time")).fluentPut("img", images));
        }
        return new JSONObject().fluentPut("id", f.getString("id")).fluentPut("user_id", f.getString("user"))
                .fluentPut("issues", f.getString("issues")).fluentPut("type_text", type == null ? "" : type.getString("name"))
                .fluentPut("contact", f.getString("contact")).fluentPut("app_version", f.getString("app_version") == null ? "" : f.getString("app_version"))
                .fluentPut("type", f.getString("type")).fluentPut("ip", f.getString("ip") == null ? "" : f.getString("ip"))
                .fluentPut("mask", f.getString("mask") == null ? "" : f.getString("mask")).fluentPut("status", f.getString("status"))
                .fluentPut("device_type", "android").fluentPut("time", f.getString("time")).fluentPut("is_new", f.getString("is_new"))
                .fluentPut("content", contents);
    }

    // ---- helpers

    private static JSONObject ok(Object data) {
        JSONObject answer = new JSONObject().fluentPut("code", 200).fluentPut("msg", "成功");
        return data == null ? answer : answer.fluentPut("data", data);
    }

    private static JSONObject fail(int code, String msg) {
        return fail(code, msg, "");
    }

    private static JSONObject fail(int code, String msg, Object data) {
        return new JSONObject().fluentPut("code", code).fluentPut("msg", msg).fluentPut("data", data);
    }

    private static JSONObject list(JSONArray items) {
        return new JSONObject().fluentPut("list", items);
    }

    private static JSONObject page(JSONArray all, Map<String, String> p) {
        return page(all, Integer.parseInt(p.getOrDefault("page", "1")), Integer.parseInt(p.getOrDefault("size", "25")));
    }

    /** One page of the list with list, total (items), page, count (pages) and size. */
    private static JSONObject page(JSONArray all, int page, int size) {
        JSONArray items = new JSONArray();
        for (int i = (page - 1) * size; i >= 0 && i < Math.min(all.size(), page * size); i++) items.add(all.get(i));
        return new JSONObject().fluentPut("list", items).fluentPut("total", all.size()).fluentPut("page", page)
                .fluentPut("count", (all.size() + size - 1) / size).fluentPut("size", size);
    }

    private static JSONObject find(JSONArray array, String key, String value) {
        for (JSONObject o : objects(array)) if (value != null && value.equals(o.getString(key))) return o;
        return null;
    }

    private static List<JSONObject> objects(JSONArray array) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) list.add(array.getJSONObject(i));
        return list;
    }

    private static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }
}
