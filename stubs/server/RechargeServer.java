// Stand-in for the app's own server (Utils.API_PATH), which can't be had: the same endpoints
// (form-encoded POST, JSON reply) and rules, with the data in memory, seeded from server/data.json.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RechargeServer {

    static class Data {
        Map<String, String> settings;
        List<String> banner, full;
        List<Map<String, String>> operators, apps, videos, faq, notifications, terms, paykwik_terms, ads;
        List<User> users;
    }

    static class User {
        String id, username, mobile_no, password, status;
        String referral_code = "", imei_no = "", gcm_id = "", join_date = "", block_reason = "";
        BigDecimal my_credit = BigDecimal.ZERO, friend_credit = BigDecimal.ZERO, install_credit = BigDecimal.ZERO;
        int out_click;
        List<Map<String, String>> chat = new ArrayList<>();
        List<Map<String, String>> recharges = new ArrayList<>(), withdrawals = new ArrayList<>(), paykwiks = new ArrayList<>();
        Set<String> installed = new HashSet<>();
    }

    private static class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new SecureRandom();
    private final Map<String, String> otps = new HashMap<>();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final HttpServer http;
    private final Data data;
    private final Map<String, String> settings;
    private int nextRecordId = 1;

    private RechargeServer(int port) throws IOException {
        try (InputStream in = RechargeServer.class.getResourceAsStream("/server/data.json")) {
            data = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Data.class);
        }
        settings = data.settings;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
    }

    public static RechargeServer start(int port) throws IOException {
        RechargeServer server = new RechargeServer(port);
        server.http.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public synchronized String lastOtp(String mobileNo) {
        return otps.get(mobileNo);
    }

    public static void main(String[] args) throws IOException {
        RechargeServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.url());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String endpoint = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> p = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        Map<String, Object> reply;
        try {
            reply = route(endpoint, p);
        } catch (Fail f) {
            reply = reply("fail", f.getMessage());
        }
        byte[] body = gson.toJson(reply != null ? reply : reply("fail", "Unknown request: " + endpoint))
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(reply != null ? 200 : 404, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> p = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return p;
    }

    private Map<String, Object> route(String endpoint, Map<String, String> p) {
        return switch (endpoint) {
            case "initial" -> initial(p);
            case "login" -> login(p);
            case "signup" -> signup(p);
            case "otp_verified" -> otpVerified(p);
            case "reset_otp", "forgot_password" -> newOtp(p);
            case "reset_password" -> resetPassword(p);
            case "terms_and_condition" -> list(data.terms, "");
            case "paykwik_notification" -> list(data.paykwik_terms, "");
            case "operator_list" -> list(data.operators, "");
            case "application" -> application(p);
            case "install_app" -> installApp(p);
            case "click" -> click(p);
            case "recharge" -> recharge(p);
            case "refresh_recharge" -> rechargeHistory(p);
            case "bank_withdrawal" -> bankWithdrawal(p);
            case "bank_withdrawal_history" -> list(user(p).withdrawals, "You have no bank withdrawals yet.");
            case "paykwik_request" -> paykwikRequest(p);
            case "paykwik_history" -> list(user(p).paykwiks, "You have no Paykwik transfers yet.");
            case "ad_publisher_history" -> adPublisherHistory(p);
            case "video" -> video(p);
            case "wallet" -> wallet(p);
            case "network" -> network(p);
            case "team_status" -> teamStatus(p);
            case "chat" -> chat(p);
            case "faq" -> {
                user(p);
                yield list(data.faq, "There are no questions yet.");
            }
            case "notification" -> {
                user(p);
                yield list(data.notifications, "There are no notifications yet.");
            }
            default -> null;
        };
    }

    // sign in and sign up

    private Map<String, Object> initial(Map<String, String> p) {
        User user = user(p);
        int versionCode;
        try {
            versionCode = Integer.parseInt(need(p, "version_code"));
        } catch (NumberFormatException e) {
            throw new Fail("The version code is not a number.");
        }
        if (versionCode < Integer.parseInt(settings.get("minimum_version_code"))) {
            Map<String, Object> reply = reply("update", settings.get("update_message"));
            reply.put("package_name", settings.get("update_link"));
            return reply;
        }
        if (!p.getOrDefault("gcm_id", "").isEmpty()) user.gcm_id = p.get("gcm_id");
        return session(user, "Welcome back " + user.username + ".");
    }

    private Map<String, Object> login(Map<String, String> p) {
        User user = byMobile(need(p, "mobile_no"));
        String password = need(p, "password");
        if (user == null) throw new Fail("This mobile number is not registered. Please sign up first.");
        if (!user.password.equals(password)) throw new Fail("The password is wrong. Please try again.");
        if (user.status.equals("pending")) {
            throw new Fail("This mobile number is not verified yet. Please sign up with it again to verify it.");
        }
        if (!p.getOrDefault("imei_no", "").isEmpty()) user.imei_no = p.get("imei_no");
        if (!p.getOrDefault("gcm_id", "").isEmpty()) user.gcm_id = p.get("gcm_id");
        Map<String, Object> reply = session(user, "Welcome " + user.username + ".");
        reply.put("content", profile(user));
        return reply;
    }

    private Map<String, Object> signup(Map<String, String> p) {
        String referral = p.getOrDefault("referral_code", ""), username = p.getOrDefault("username", "").trim();
        String mobile = p.getOrDefault("mobile_no", ""), password = p.getOrDefault("password", "");
        if (referral.isEmpty() || username.isEmpty() || mobile.isEmpty() || password.isEmpty()) {
            return signupFail("Please give the referral number, user name, mobile number and password.", false);
        }
        User referrer = byMobile(referral);
        if (referrer == null || referrer.status.equals("pending")) {
            return signupFail("The referral number " + referral + " is not registered.", false);
        }
        User existing = byMobile(mobile);
        if (existing != null && existing.status.equals("pending")) {
            return signupFail("This mobile number is registered but not verified yet.", true);
        }
        if (existing != null) return signupFail("This mobile number is already registered. Please sign in.", false);

        User user = new User();
        user.id = String.valueOf(data.users.stream().mapToInt(u -> Integer.parseInt(u.id)).max().orElse(0) + 1);
        user.username = username;
        user.mobile_no = mobile;
        user.password = password;
        user.referral_code = referral;
        user.imei_no = p.getOrDefault("imei_no", "");
        user.join_date = p.getOrDefault("join_date", "").isEmpty() ? now() : p.get("join_date");
        user.status = "pending";
        data.users.add(user);

        sendOtp(user);
        Map<String, Object> reply = session(user, "The verification code has been sent to " + mobile + ".");
        reply.put("content", profile(user));
        return reply;
    }

    private Map<String, Object> signupFail(String message, boolean pending) {
        Map<String, Object> reply = reply("fail", message);
        reply.put("content", Map.of("is_pending", pending));
        return reply;
    }

    private Map<String, Object> otpVerified(Map<String, String> p) {
        User user = user(p);
        checkOtp(user, p);
        if (user.status.equals("pending")) {
            user.status = "active";
            User referrer = byMobile(user.referral_code);
            if (referrer != null) referrer.friend_credit = referrer.friend_credit.add(money(settings.get("referral_amount")));
        }
        Map<String, Object> reply = session(user, "Your mobile number is verified. Welcome " + user.username + ".");
        reply.put("content", profile(user));
        return reply;
    }

    private Map<String, Object> newOtp(Map<String, String> p) {
        User user = byMobile(need(p, "mobile_no"));
        if (user == null) throw new Fail("This mobile number is not registered.");
        Map<String, Object> reply = reply("success", user.status.equals("block") ? blockMessage(user)
                : "The verification code has been sent to " + user.mobile_no + ".");
        reply.put("user_status", user.status);
        reply.put("user_id", user.id);
        sendOtp(user);
        return reply;
    }

    private Map<String, Object> resetPassword(Map<String, String> p) {
        User user = user(p);
        String password = need(p, "password");
        checkOtp(user, p);
        user.password = password;
        return reply("success", "Your password is changed. Please sign in with the new password.");
    }

    // earning

    private Map<String, Object> application(Map<String, String> p) {
        user(p);
        Map<String, Object> reply = list(data.apps, "There are no applications to install now.");
        reply.put("message", settings.get("application_message"));
        return reply;
    }

    private Map<String, Object> installApp(Map<String, String> p) {
        User user = user(p);
        String appId = need(p, "app_id");
        Map<String, String> app = data.apps.stream().filter(a -> a.get("id").equals(appId)).findFirst()
                .orElseThrow(() -> new Fail("This application is not in the list."));
        String link = app.get("link");
        if (!link.substring(link.indexOf("=") + 1).equals(need(p, "package_name"))) {
            throw new Fail("The installed package is not " + app.get("name") + ".");
        }
        if (!user.installed.add(appId)) throw new Fail("You have already been credited for " + app.get("name") + ".");
        user.install_credit = user.install_credit.add(money(app.get("amount")));
        Map<String, Object> reply = reply("success", "Your account is credited with Rs. " + app.get("amount")
                + " for installing " + app.get("name") + ".");
        reply.put("balance", text(balance(user)));
        return reply;
    }

    private Map<String, Object> click(Map<String, String> p) {
        User user = user(p);
        String clickStatus = need(p, "click_status");
        Map<String, Object> reply;
        if (user.status.equals("block")) {
            reply = reply("fail", blockMessage(user));
        } else if (clickStatus.equals("1")) {
            user.my_credit = user.my_credit.add(money(settings.get("per_click_amount")));
            reply = reply("success", "Your account is credited with Rs. " + settings.get("per_click_amount") + ".");
        } else if (clickStatus.equals("0")) {
            user.out_click++;
            if (user.out_click >= Integer.parseInt(settings.get("out_click_limit"))) {
                user.status = "block";
                user.block_reason = settings.get("block_reason");
                reply = reply("fail", blockMessage(user));
            } else {
                reply = reply("fail", settings.get("out_click_message"));
            }
        } else {
            throw new Fail("click_status must be 1 or 0.");
        }
        if (reply.get("status").equals("fail")) {
            Map<String, Object> content = new LinkedHashMap<>();
            content.put("out_click", String.valueOf(user.out_click));
            content.put("is_block", user.status.equals("block"));
            reply.put("content", content);
        }
        reply.put("balance", text(balance(user)));
        return reply;
    }

    // spending

    private Map<String, Object> recharge(Map<String, String> p) {
        User user = user(p);
        String mobile = need(p, "mobile_no"), operatorId = need(p, "operator_id");
        Map<String, String> operator = data.operators.stream().filter(o -> o.get("id").equals(operatorId)).findFirst()
                .orElseThrow(() -> new Fail("Please select the operator."));
        BigDecimal amount = amount(p, user);
        Map<String, String> record = new LinkedHashMap<>();
        record.put("mobile_no", mobile);
        record.put("operator_id", operatorId);
        record.put("operator", operator.get("name"));
        record.put("status", "success");
        record.put("amount", text(amount));
        record.put("recharge_date", now());
        record.put("logo", operator.get("logo"));
        record.put("type", p.getOrDefault("type", "Prepaid"));
        user.recharges.add(0, record);
        Map<String, Object> reply = reply("success", "The recharge of Rs. " + text(amount) + " for " + mobile + " is done.");
        reply.put("balance", text(balance(user)));
        return reply;
    }

    private Map<String, Object> rechargeHistory(Map<String, String> p) {
        Map<String, Object> reply = list(user(p).recharges, "You have no recharges yet.");
        reply.put("note", settings.get("recharge_note"));
        return reply;
    }

    private Map<String, Object> bankWithdrawal(Map<String, String> p) {
        User user = user(p);
        String account = need(p, "account_number"), bank = need(p, "bank_name"), ifsc = need(p, "ifsc_code");
        String beneficiary = need(p, "beneficiary_name");
        BigDecimal amount = amount(p, user);
        Map<String, String> record = new LinkedHashMap<>();
        record.put("id", String.valueOf(nextRecordId++));
        record.put("user_id", user.id);
        record.put("account_number", account);
        record.put("bank_name", bank);
        record.put("ifsc_code", ifsc);
        record.put("beneficiary_name", beneficiary);
        record.put("remark", p.getOrDefault("remark", ""));
        record.put("amount", text(amount));
        record.put("status", "pending");
        record.put("date", now());
        user.withdrawals.add(0, record);
        Map<String, Object> reply = reply("success", "Your request to withdraw Rs. " + record.get("amount")
                + " to your bank account is received.");
        reply.put("balance", text(balance(user)));
        return reply;
    }

    private Map<String, Object> paykwikRequest(Map<String, String> p) {
        User user = user(p);
        Map<String, String> record = new LinkedHashMap<>();
        record.put("mobile_no", need(p, "mobile_no"));
        record.put("amount", text(amount(p, user)));
        record.put("request_date", now());
        record.put("status", "pending");
        user.paykwiks.add(0, record);
        Map<String, Object> reply = reply("success", "Your request to transfer Rs. " + record.get("amount")
                + " to the Paykwik account " + record.get("mobile_no") + " is received.");
        reply.put("balance", text(balance(user)));
        return reply;
    }

    // the other screens

    private Map<String, Object> adPublisherHistory(Map<String, String> p) {
        User user = user(p);
        List<Map<String, String>> content = new ArrayList<>();
        for (Map<String, String> ad : data.ads) {
            if (!ad.get("user_id").equals(user.id)) continue;
            Map<String, String> row = new LinkedHashMap<>();
            row.put("title", ad.get("title"));
            row.put("description", ad.get("description"));
            row.put("date", ad.get("date"));
            row.put("status", ad.get("status"));
            row.put("photo", url() + ad.get("photo"));
            content.add(row);
        }
        return list(content, "You have published no ads yet.");
    }

    private Map<String, Object> video(Map<String, String> p) {
        user(p);
        Map<String, Object> reply = list(data.videos, "There are no videos now.");
        reply.put("adtime", settings.get("ad_time"));
        return reply;
    }

    private Map<String, Object> wallet(Map<String, String> p) {
        User user = user(p);
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("my_credit", text(user.my_credit));
        content.put("friend_credit", text(user.friend_credit));
        content.put("install_credit", text(user.install_credit));
        content.put("total_credit", text(balance(user)));
        content.put("total_recharge", text(sum(user.recharges)));
        content.put("total_withdrawal", text(sum(user.withdrawals).add(sum(user.paykwiks))));
        Map<String, Object> reply = reply("success", "Wallet of " + user.username + ".");
        reply.put("content", content);
        return reply;
    }

    private Map<String, Object> network(Map<String, String> p) {
        User user = user(p);
        List<Map<String, String>> content = new ArrayList<>();
        String allTotal = String.valueOf(downline(user));
        for (User member : members(user)) {
            Map<String, String> row = new LinkedHashMap<>();
            row.put("id", member.id);
            row.put("username", member.username);
            row.put("mobile_no", member.mobile_no);
            row.put("total_user_count", String.valueOf(downline(member)));
            row.put("user_count", String.valueOf(members(member).size()));
            row.put("all_total_user", allTotal);
            row.put("block_status", member.status);
            content.add(row);
        }
        Map<String, Object> reply = list(content, "Nobody has joined with the referral number " + user.mobile_no + " yet.");
        if (!content.isEmpty()) reply.put("message", "Members of " + user.username + ": " + content.size() + ".");
        return reply;
    }

    private Map<String, Object> teamStatus(Map<String, String> p) {
        User user = user(p);
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("activeUsers", String.valueOf(team(user, "active")));
        content.put("blockUsers", String.valueOf(team(user, "block")));
        Map<String, Object> reply = reply("success", "Team of " + user.username + ".");
        reply.put("content", content);
        return reply;
    }

    private Map<String, Object> chat(Map<String, String> p) {
        User user = user(p);
        if (p.get("query") == null) throw new Fail("The request has no query.");
        String query = p.get("query").trim();
        if (!query.isEmpty()) {
            Map<String, String> row = new LinkedHashMap<>();
            row.put("type", "user");
            row.put("query", query);
            row.put("created", now());
            user.chat.add(row);
        }
        Map<String, Object> reply = reply("success", user.status.equals("block") ? blockMessage(user) : "");
        reply.put("is_active", user.status.equals("block") ? "0" : "1");
        reply.put("content", user.chat);
        return reply;
    }

    // helpers

    private Map<String, Object> session(User user, String message) {
        boolean blocked = user.status.equals("block");
        Map<String, Object> reply = reply("success", blocked ? blockMessage(user) : message);
        reply.put("banner", data.banner);
        reply.put("full", data.full);
        reply.put("notification", settings.get("notification"));
        reply.put("sender_id", settings.get("sender_id"));
        reply.put("adTime", settings.get("ad_time"));
        reply.put("internetMessage", settings.get("internet_message"));
        reply.put("exceptionMessage", settings.get("exception_message"));
        reply.put("click_status", blocked ? "0" : "1");
        reply.put("ad_photo", url() + settings.get("ad_photo"));
        reply.put("ad_link", settings.get("ad_link"));
        reply.put("balance", text(balance(user)));
        reply.put("all_total_user", String.valueOf(downline(user)));
        reply.put("current_status", user.status);
        reply.put("block_reason", user.block_reason);
        reply.put("user_status", user.status);
        return reply;
    }

    private static Map<String, Object> profile(User user) {
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("id", user.id);
        content.put("username", user.username);
        content.put("mobile_no", user.mobile_no);
        content.put("referral_code", user.referral_code);
        content.put("imei_no", user.imei_no);
        return content;
    }

    private static Map<String, Object> reply(String status, String message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", status);
        reply.put("message", message);
        return reply;
    }

    private static Map<String, Object> list(List<Map<String, String>> content, String emptyMessage) {
        Map<String, Object> reply = reply(content.isEmpty() ? "fail" : "success", content.isEmpty() ? emptyMessage : "");
        reply.put("content", content);
        return reply;
    }

    /** The stand-in's SMS: the code goes to the server's console, never into a reply. */
    private void sendOtp(User user) {
        String otp = String.format("%06d", random.nextInt(1000000));
        otps.put(user.mobile_no, otp);
        System.out.println("SMS to " + user.mobile_no + ": your verification code is " + otp);
    }

    /** The code sent to the user's mobile, used once. */
    private void checkOtp(User user, Map<String, String> p) {
        if (!need(p, "otp").equals(otps.get(user.mobile_no))) throw new Fail("The verification code is wrong.");
        otps.remove(user.mobile_no);
    }

    private String blockMessage(User user) {
        return settings.get("block_message") + (user.block_reason.isEmpty() ? "" : " Reason: " + user.block_reason);
    }

    private static String need(Map<String, String> p, String name) {
        String value = p.get(name);
        if (value == null || value.isEmpty()) throw new Fail("The request has no " + name + ".");
        return value;
    }

    private User user(Map<String, String> p) {
        String id = need(p, "user_id");
        return data.users.stream().filter(u -> u.id.equals(id)).findFirst()
                .orElseThrow(() -> new Fail("There is no user " + id + "."));
    }

    private User byMobile(String mobile) {
        return data.users.stream().filter(u -> u.mobile_no.equals(mobile)).findFirst().orElse(null);
    }

    private List<User> members(User user) {
        return data.users.stream().filter(u -> u.referral_code.equals(user.mobile_no)).toList();
    }

    private int downline(User user) {
        int count = 0;
        for (User member : members(user)) count += 1 + downline(member);
        return count;
    }

    private int team(User user, String status) {
        int count = 0;
        for (User member : members(user)) count += (member.status.equals(status) ? 1 : 0) + team(member, status);
        return count;
    }

    private BigDecimal amount(Map<String, String> p, User user) {
        BigDecimal amount;
        try {
            amount = money(need(p, "amount"));
        } catch (NumberFormatException e) {
            throw new Fail("The amount is not a number.");
        }
        if (amount.signum() <= 0) throw new Fail("The amount must be more than 0.");
        if (amount.compareTo(balance(user)) > 0) throw new Fail("Your balance is only Rs. " + text(balance(user)) + ".");
        return amount;
    }

    private static BigDecimal balance(User user) {
        return user.my_credit.add(user.friend_credit).add(user.install_credit)
                .subtract(sum(user.recharges)).subtract(sum(user.withdrawals)).subtract(sum(user.paykwiks));
    }

    private static BigDecimal sum(List<Map<String, String>> records) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Map<String, String> record : records) sum = sum.add(money(record.get("amount")));
        return sum;
    }

    private static BigDecimal money(String text) {
        return new BigDecimal(text.trim());
    }

    private static String text(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
