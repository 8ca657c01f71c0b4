package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the app's backend (webservice/APIInterface), which can't be had here. It serves the eight POST
 * routes the app's Retrofit interface calls, on 127.0.0.1 only, and computes every reply from
 * in-memory state built by earlier requests: accounts, sessions, referrals, the day's collected
 * tasks, balances and withdrawal records. Replies are always HTTP 200 with a JSON object
 * {"status": int (above 0 success, 0 failure), "msg": string, "info": ...}.
 */
public final class BackendStandIn {

    /** One entry of the day's task catalogue. */
    public record Task(double amount, double intervalMinutes) {
    }

    public static final String API_PATH = "/App/FireDiamond/API/";
    public static final int PAGE_SIZE = 20;
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String CODE_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    // Settings; tests may change them at any time.
    public volatile double extraBonus = 5;
    public volatile double percentage = 10;
    public volatile double minWithdraw = 100;
    public volatile double maxWithdraw = 10000;
    public volatile List<Task> tasks = List.of(new Task(10, 1), new Task(20, 2), new Task(30, 3));

    private static final class Account {
        final String id, uid, password, referralCode;
        final List<JsonObject> withdrawals = new ArrayList<>(); // {UID, Status, Date, Amount}, oldest first
        String session;
        Account referrer;
        boolean isRefer;
        int invited, collectedToday;
        double balance, totalReceived;
        LocalDate day;

        Account(String id, String uid, String password, String referralCode) {
            this.id = id;
            this.uid = uid;
            this.password = password;
            this.referralCode = referralCode;
        }
    }

    private final Map<String, Account> byUid = new HashMap<>();
    private final Map<String, Account> byId = new HashMap<>();
    private final Map<String, Account> byCode = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();
    private final HttpServer server;
    private int nextId = 1;

    private BackendStandIn(HttpServer server) {
        this.server = server;
        server.createContext(API_PATH, this::handle);
    }

    /** Binds 127.0.0.1 on a free port and starts serving. */
    public static BackendStandIn start() {
        try {
            HttpServer server = HttpServer.create(
                    new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), 0), 0);
            BackendStandIn backend = new BackendStandIn(server);
            server.start();
            return backend;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + API_PATH;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * What the real backend's staff do: marks the withdrawal record at {@code index} (that account's
     * records in creation order, from 0) as "Transferred" or "Cancelled". No balance is refunded.
     */
    public synchronized void setWithdrawalStatus(String accountUid, int index, String status) {
        if (!"Transferred".equals(status) && !"Cancelled".equals(status)) {
            throw new IllegalArgumentException("status must be Transferred or Cancelled: " + status);
        }
        Account a = byUid.get(accountUid);
        if (a == null || index < 0 || index >= a.withdrawals.size()) {
            throw new IllegalArgumentException("no withdrawal " + index + " for account " + accountUid);
        }
        a.withdrawals.get(index).addProperty("Status", status);
    }

    /** Prints a number plainly: 100 not 100.0, 1.5 as 1.5. */
    public static String plain(double d) {
        if (d == Math.rint(d) && Math.abs(d) < 1e15) {
            return Long.toString((long) d);
        }
        return BigDecimal.valueOf(d).setScale(6, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (!"POST".equals(ex.getRequestMethod())) {
                ex.sendResponseHeaders(405, -1);
                return;
            }
            String route = ex.getRequestURI().getPath().substring(API_PATH.length());
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject reply;
            try {
                JsonElement parsed = text.isBlank() ? new JsonObject() : gson.fromJson(text, JsonElement.class);
                reply = parsed != null && parsed.isJsonObject()
                        ? dispatch(route, parsed.getAsJsonObject()) : fail("Invalid request body");
            } catch (JsonParseException e) {
                reply = fail("Invalid request body");
            } catch (RuntimeException e) {
                reply = fail("Server error: " + e);
            }
            if (reply == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            byte[] bytes = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
        } finally {
            ex.close();
        }
    }

    /** Returns the reply for a route, or null for an unknown route. */
    private synchronized JsonObject dispatch(String route, JsonObject req) {
        switch (route) {
            case "CreateAccount.php": return createAccount(req);
            case "AccountLogin.php": return login(req);
            case "DailyTaskList.php": case "UpdateReferralCode.php": case "CollectTask.php":
            case "GetAccountInfo.php": case "Withdraw.php": case "WithdrawHistory.php": break;
            default: return null;
        }
        Account a = byId.get(str(req, "user_id"));
        if (a == null || a.session == null || !a.session.equals(str(req, "device_token"))) {
            return fail("Session expired, please log in again");
        }
        return switch (route) {
            case "DailyTaskList.php" -> dailyTasks(a);
            case "UpdateReferralCode.php" -> updateReferralCode(a, str(req, "Code").trim());
            case "CollectTask.php" -> collectTask(a);
            case "GetAccountInfo.php" -> accountInfo(a);
            case "Withdraw.php" -> withdraw(a, str(req, "FireUID").trim(), str(req, "Amount").trim());
            default -> withdrawHistory(a, str(req, "type").trim(), str(req, "page").trim());
        };
    }

    private JsonObject createAccount(JsonObject req) {
        String uid = str(req, "UID").trim(), password = str(req, "Password");
        if (uid.isEmpty() || password.isEmpty()) {
            return fail("UID and Password are required");
        }
        if (byUid.containsKey(uid)) {
            return fail("UID already registered");
        }
        String code;
        do {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                sb.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
            }
            code = sb.toString();
        } while (byCode.containsKey(code));
        Account a = new Account(Integer.toString(nextId++), uid, password, code);
        byUid.put(uid, a);
        byId.put(a.id, a);
        byCode.put(code, a);
        return ok("Account created successfully", null);
    }

    private JsonObject login(JsonObject req) {
        Account a = byUid.get(str(req, "UID").trim());
        if (a == null || !a.password.equals(str(req, "Password"))) {
            return fail("Invalid UID or password");
        }
        String token = str(req, "device_token");
        if (token.isEmpty()) {
            return fail("device_token is required");
        }
        a.session = token;
        JsonObject info = new JsonObject();
        info.addProperty("UID", a.uid);
        info.addProperty("user_id", a.id);
        info.addProperty("ExtraBonus", plain(extraBonus));
        info.addProperty("IsRefer", a.isRefer ? "1" : "0");
        return ok("Login successful", info);
    }

    /** Tasks collected today, after resetting the count when the day has changed. */
    private int collectedToday(Account a, List<Task> catalogue) {
        LocalDate today = LocalDate.now();
        if (!today.equals(a.day)) {
            a.day = today;
            a.collectedToday = 0;
        }
        a.collectedToday = Math.min(a.collectedToday, catalogue.size()); // the catalogue may have shrunk
        return a.collectedToday;
    }

    private JsonObject dailyTasks(Account a) {
        List<Task> catalogue = tasks;
        int collected = collectedToday(a, catalogue);
        JsonArray list = new JsonArray();
        for (int i = 0; i < catalogue.size(); i++) {
            JsonObject t = new JsonObject();
            t.addProperty("amount", plain(catalogue.get(i).amount()));
            t.addProperty("Interval", plain(catalogue.get(i).intervalMinutes()));
            t.addProperty("is_collect", i < collected ? 1 : 0);
            list.add(t);
        }
        JsonObject info = new JsonObject();
        info.addProperty("Total_Task", Integer.toString(catalogue.size()));
        info.addProperty("Total_Collected", Integer.toString(collected));
        info.add("List", list);
        return ok("Daily tasks", info);
    }

    private JsonObject collectTask(Account a) {
        List<Task> catalogue = tasks;
        int collected = collectedToday(a, catalogue);
        if (collected >= catalogue.size()) {
            return fail("All tasks collected for today");
        }
        double amount = catalogue.get(collected).amount();
        a.collectedToday = collected + 1;
        a.balance += amount;
        if (a.referrer != null) {
            double share = amount * percentage / 100;
            a.referrer.balance += share;
            a.referrer.totalReceived += share;
        }
        return ok("Collected " + plain(amount) + " diamonds", null);
    }

    private JsonObject updateReferralCode(Account a, String code) {
        if (a.isRefer) {
            return fail("Referral code already applied or skipped");
        }
        if (code.equalsIgnoreCase("Skip")) {
            a.isRefer = true;
            return ok("Referral code skipped", null);
        }
        Account referrer = byCode.get(code.toUpperCase(Locale.ROOT));
        if (referrer == a) {
            return fail("You cannot use your own referral code");
        }
        if (referrer == null) {
            return fail("Invalid referral code");
        }
        a.referrer = referrer;
        a.isRefer = true;
        referrer.invited++;
        a.balance += extraBonus;
        return ok("Referral code applied, " + plain(extraBonus) + " bonus diamonds added", null);
    }

    private JsonObject accountInfo(Account a) {
        JsonObject info = new JsonObject();
        info.addProperty("UID", a.uid);
        info.addProperty("Invite_Friends", a.invited);
        info.addProperty("Referral_Code", a.referralCode);
        info.addProperty("Percentage", plain(percentage));
        info.addProperty("Total_Received", plain(a.totalReceived));
        info.addProperty("Balance", plain(a.balance));
        info.addProperty("MinWithdraw", plain(minWithdraw));
        info.addProperty("MaxWithdraw", plain(maxWithdraw));
        return ok("Account info", info);
    }

    private JsonObject withdraw(Account a, String fireUid, String amountText) {
        if (fireUid.isEmpty()) {
            return fail("FireUID is required");
        }
        double amount = amountText.matches("\\d+(\\.\\d+)?") ? Double.parseDouble(amountText) : 0;
        if (amount <= 0) {
            return fail("Invalid amount");
        }
        if (amount < minWithdraw) {
            return fail("Minimum withdrawal is " + plain(minWithdraw));
        }
        if (amount > maxWithdraw) {
            return fail("Maximum withdrawal is " + plain(maxWithdraw));
        }
        if (amount > a.balance) {
            return fail("Insufficient balance");
        }
        a.balance -= amount;
        JsonObject record = new JsonObject();
        record.addProperty("UID", fireUid);
        record.addProperty("Status", "Pending");
        record.addProperty("Date", LocalDateTime.now().format(DATE));
        record.addProperty("Amount", plain(amount));
        a.withdrawals.add(record);
        return ok("Withdrawal request submitted", null);
    }

    private JsonObject withdrawHistory(Account a, String type, String pageText) {
        int page = pageText.matches("\\d{1,9}") ? Math.max(1, Integer.parseInt(pageText)) : 1;
        boolean all = type.isEmpty() || type.equalsIgnoreCase("All");
        List<JsonObject> matching = new ArrayList<>();
        for (int i = a.withdrawals.size() - 1; i >= 0; i--) {
            JsonObject w = a.withdrawals.get(i);
            if (all || w.get("Status").getAsString().equalsIgnoreCase(type)) {
                matching.add(w);
            }
        }
        JsonArray info = new JsonArray();
        int from = (int) Math.min((page - 1L) * PAGE_SIZE, matching.size());
        for (JsonObject w : matching.subList(from, Math.min(from + PAGE_SIZE, matching.size()))) {
            info.add(w.deepCopy()); // copied: the reply is written outside the lock
        }
        return ok("Withdrawal history", info);
    }

    /** A request field as text (numbers included); "" when missing, null or not a primitive. */
    private static String str(JsonObject req, String key) {
        JsonElement e = req.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
    }

    private static JsonObject ok(String msg, JsonElement info) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 1);
        o.addProperty("msg", msg);
        if (info != null) {
            o.add("info", info);
        }
        return o;
    }

    private static JsonObject fail(String msg) {
        JsonObject o = ok(msg, null);
        o.addProperty("status", 0);
        return o;
    }
}
