package platform;

/*
 * STAND-IN, not part of the program: a small HTTP server playing the platform services the batch
 * jobs call (customer, customer-stat, cms, event, tenant) and the message gateway. JDK only:
 *
 *     java stubs/platform/PlatformServices.java stubs/platform/platform-data.txt 8090
 *
 * It loads its records from the data file (one a line: a kind, then key=value pairs, see
 * platform-data.txt) and computes every answer from them. GET /_state shows all records, including
 * the stats made, the messages received and the requests served.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class PlatformServices {

    /**
     * A date relative to today, e.g. -11m or +10d, with an optional time: -1dT10:00.
     */
    private static final Pattern RELATIVE_DATE = Pattern.compile("([+-]\\d+)([dmy])(T[\\d:]+)?");

    private final List<Map<String, String>> records = new ArrayList<>();
    private final Map<String, List<Map<String, String>>> dormantTargets = new HashMap<>();
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        PlatformServices services = new PlatformServices();
        services.load(Files.readAllLines(Path.of(args[0])));
        services.start(args.length > 1 ? Integer.parseInt(args[1]) : 8090);
        System.out.println("Platform services stand-in on port " + services.server.getAddress().getPort());
    }

    /**
     * Replaces all records with those of the lines ("customer id=1 login=kim ..."; # starts a comment).
     * count=N makes N records, adding 0..N-1 to id and customer and appending it to login.
     */
    public synchronized void load(List<String> lines) {
        records.clear();
        dormantTargets.clear();
        for (String line : lines) {
            String[] parts = line.trim().split("\\s+");
            if (parts[0].isEmpty() || parts[0].startsWith("#")) {
                continue;
            }
            Map<String, String> record = new LinkedHashMap<>();
            record.put("kind", parts[0]);
            for (int i = 1; i < parts.length; i++) {
                String[] pair = parts[i].split("=", 2);
                Matcher relative = RELATIVE_DATE.matcher(pair[1]);
                record.put(pair[0], !relative.matches() ? pair[1] : LocalDate.now().plus(Long.parseLong(relative.group(1)),
                        relative.group(2).equals("d") ? ChronoUnit.DAYS : relative.group(2).equals("m") ? ChronoUnit.MONTHS : ChronoUnit.YEARS)
                        + (relative.group(3) == null ? "" : relative.group(3)));
            }
            int count = Integer.parseInt(record.getOrDefault("count", "1"));
            record.remove("count");
            for (int n = 0; n < count; n++) {
                final int i = n;
                Map<String, String> copy = new LinkedHashMap<>(record);
                if (count > 1) {
                    copy.computeIfPresent("id", (k, id) -> String.valueOf(Long.parseLong(id) + i));
                    copy.computeIfPresent("login", (k, login) -> login + i);
                    copy.computeIfPresent("customer", (k, customer) -> String.valueOf(Long.parseLong(customer) + i));
                }
                records.add(copy);
            }
        }
    }

    public void start(int port) throws IOException {
        System.setProperty("sun.net.httpserver.nodelay", "true");
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            try {
                String answer;
                synchronized (this) {
                    answer = answer(exchange);
                }
                send(exchange, 200, answer);
            } catch (RuntimeException e) {
                send(exchange, 500, error(e.toString()));
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<Map<String, String>> all(String kind) {
        return records.stream().filter(r -> kind.equals(r.get("kind"))).map(LinkedHashMap::new).collect(Collectors.toList());
    }

    private String answer(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> request = new LinkedHashMap<>(query);
        request.put("kind", "request");
        request.put("method", method);
        request.put("path", path);
        records.add(request);
        for (Map<String, String> failing : of("error")) {
            if (path.equals(failing.get("path")) && failing.get("page").equals(query.get("page"))) {
                return error("page " + failing.get("page") + " failed");
            }
        }
        LocalDate today = LocalDate.now();
        switch (method + " " + path) {
            case "GET /_state":
                return "{" + records.stream().collect(Collectors.groupingBy(r -> r.get("kind"), TreeMap::new, Collectors.toList()))
                        .entrySet().stream().map(e -> quote(e.getKey()) + ":" + list(e.getValue(), this::json))
                        .collect(Collectors.joining(",")) + "}";
            case "GET /admin-users":
                return data(find("admin", r -> r.get("login").equals(query.get("loginName"))
                        && (query.get("tenantAlias") == null || query.get("tenantAlias").equals(r.get("tenant")))), this::user);
            case "GET /customers/dormant":
                String type = String.valueOf(query.get("dormantNotificationType"));
                if ("0".equals(query.get("page")) || !dormantTargets.containsKey(type)) {
                    dormantTargets.put(type, of("customer").stream().filter(dormantRule(type, today)).collect(Collectors.toList()));
                }
                return page(dormantTargets.get(type), query, this::user);
            case "POST /customers/dormant":
                return data(update(ids(body, "\"([^\"]+)\""), c -> c.put("status", "DORMANT")));
            case "POST /customers/secede":
                return data(update(ids(body, "\"customerId\"\\s*:\\s*\"([^\"]+)\""), c -> {
                    c.put("status", "SECEDED");
                    c.put("secededDate", today.toString());
                }));
            case "GET /customers/contracts":
                return page(of("contract").stream().filter(r -> r.get("type").equals(query.get("contractNotificationType")))
                        .collect(Collectors.toList()), query, r -> "{\"customerId\":" + quote(r.get("customer")) + "}");
            case "GET /customers/credit-expiring":
                return page(of("customer").stream().filter(c -> "ACTIVE".equals(c.get("status")) && c.containsKey("creditExpiry")
                        && !date(c, "creditExpiry").isBefore(today) && !date(c, "creditExpiry").isAfter(today.plusDays(30)))
                        .collect(Collectors.toList()), query, this::user);
            case "DELETE /customers/secede/individual-information":
                LocalDate until = LocalDate.parse(query.get("dateUntil"));
                return data(update(of("customer").stream().filter(c -> "SECEDED".equals(c.get("status")) && c.containsKey("name")
                        && date(c, "secededDate").isBefore(until)).map(c -> c.get("id")).collect(Collectors.toList()), c -> {
                    c.remove("name");
                    c.remove("phone");
                    c.remove("email");
                }));
            case "DELETE /articles/views/past":
                records.removeIf(r -> "view".equals(r.get("kind")) && date(r, "date").isBefore(today));
                return data("true");
            case "POST /rewards/batch":
                List<Map<String, String>> queued = of("reward").stream().filter(r -> "QUEUED".equals(r.get("status"))).collect(Collectors.toList());
                for (Map<String, String> reward : queued) {
                    Map<String, String> customer = find("customer", c -> c.get("id").equals(reward.get("customer")));
                    customer.merge("points", reward.get("points"), (a, b) -> String.valueOf(Long.parseLong(a) + Long.parseLong(b)));
                    reward.put("status", "DONE");
                }
                return data(String.valueOf(queued.size()));
            case "POST /messages":
                Map<String, String> message = new LinkedHashMap<>();
                message.put("kind", "message");
                message.put("body", body);
                records.add(message);
                return data("true");
            default:
                if (method.equals("GET") && path.startsWith("/customers/")) {
                    String id = path.substring("/customers/".length());
                    return data(find("customer", c -> c.get("id").equals(id)), this::user);
                }
                if (method.equals("POST") && path.startsWith("/customer-stats/")) {
                    return data(String.valueOf(createStat(path.substring("/customer-stats/".length()), ids(body, "\"([^\"]+)\""))));
                }
                return error("no such endpoint: " + method + " " + path);
        }
    }

    /**
     * Months since the last login at which each step is due, as DormantNotificationType has them.
     */
    private Predicate<Map<String, String>> dormantRule(String type, LocalDate today) {
        switch (type) {
            case "DORMANT_NOTIFICATION":
                return lastLogin("ACTIVE", today.minusMonths(12), today.minusMonths(11));
            case "DORMANT_PROCESS":
                return lastLogin("ACTIVE", LocalDate.MIN, today.minusMonths(12));
            case "SECEDE_NOTIFICATION":
                return lastLogin("DORMANT", today.minusMonths(48), today.minusMonths(47));
            case "SECEDE_PROCESS":
                return lastLogin("DORMANT", LocalDate.MIN, today.minusMonths(48));
            default:
                return c -> "DORMANT".equals(c.get("status"));
        }
    }

    /**
     * Customers of the status whose last login is after from and not after to.
     */
    private Predicate<Map<String, String>> lastLogin(String status, LocalDate from, LocalDate to) {
        return c -> status.equals(c.get("status")) && date(c, "lastLogin").isAfter(from) && !date(c, "lastLogin").isAfter(to);
    }

    /**
     * Makes the statistic of the kind for the customers registered in [from, until), unless it exists.
     */
    private boolean createStat(String statKind, List<String> dates) {
        String from = dates.get(0);
        if (find("stat", s -> s.get("stat").equals(statKind) && s.get("date").equals(from)) != null) {
            return false;
        }
        LocalDateTime start = LocalDate.parse(from).atStartOfDay();
        LocalDateTime end = LocalDate.parse(dates.get(1)).atStartOfDay();
        Map<String, Long> counts = new TreeMap<>();
        for (Map<String, String> c : of("customer")) {
            LocalDateTime registered = c.containsKey("registered") ? LocalDateTime.parse(c.get("registered")) : null;
            if (registered == null || registered.isBefore(start) || !registered.isBefore(end)) {
                continue;
            }
            String key;
            switch (statKind) {
                case "age":
                    key = (start.getYear() - Integer.parseInt(c.get("birthYear"))) / 10 * 10 + "s";
                    break;
                case "gender":
                    key = c.get("gender");
                    break;
                case "register-device":
                    key = c.get("device");
                    break;
                case "register-device-hour":
                    key = c.get("device") + "@" + registered.getHour();
                    break;
                default:
                    key = "all";
            }
            counts.merge(key, 1L, Long::sum);
        }
        Map<String, String> stat = new LinkedHashMap<>();
        stat.put("kind", "stat");
        stat.put("stat", statKind);
        stat.put("date", from);
        stat.put("value", counts.toString());
        records.add(stat);
        return true;
    }

    private List<Map<String, String>> of(String kind) {
        return records.stream().filter(r -> kind.equals(r.get("kind"))).collect(Collectors.toList());
    }

    private Map<String, String> find(String kind, Predicate<Map<String, String>> filter) {
        return of(kind).stream().filter(filter).findFirst().orElse(null);
    }

    private String update(List<String> customerIds, java.util.function.Consumer<Map<String, String>> change) {
        int count = 0;
        for (String id : customerIds) {
            Map<String, String> customer = find("customer", c -> c.get("id").equals(id));
            if (customer != null) {
                change.accept(customer);
                count++;
            }
        }
        return String.valueOf(count);
    }

    private static LocalDate date(Map<String, String> record, String key) {
        return LocalDate.parse(record.get(key));
    }

    private static List<String> ids(String body, String pattern) {
        List<String> ids = new ArrayList<>();
        Matcher matcher = Pattern.compile(pattern).matcher(body);
        while (matcher.find()) {
            ids.add(matcher.group(1));
        }
        return ids;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    /**
     * The page (from 0) of pageSize rows, in id order.
     */
    private String page(List<Map<String, String>> rows, Map<String, String> query, java.util.function.Function<Map<String, String>, String> json) {
        int page = Integer.parseInt(query.getOrDefault("page", "0"));
        int size = Integer.parseInt(query.getOrDefault("pageSize", "20"));
        List<Map<String, String>> sorted = new ArrayList<>(rows);
        sorted.sort(Comparator.comparing((Map<String, String> r) -> r.getOrDefault("id", r.get("customer")), Comparator.comparing(Long::valueOf)));
        List<Map<String, String>> slice = sorted.subList(Math.min(page * size, sorted.size()), Math.min((page + 1) * size, sorted.size()));
        return "{\"list\":" + list(slice, json) + "}";
    }

    private String user(Map<String, String> record) {
        return "{\"id\":" + quote(record.get("id")) + ",\"loginName\":" + quote(record.get("login")) + "}";
    }

    private String json(Map<String, String> record) {
        return record.entrySet().stream().map(e -> quote(e.getKey()) + ":" + quote(e.getValue())).collect(Collectors.joining(",", "{", "}"));
    }

    private static String list(List<Map<String, String>> rows, java.util.function.Function<Map<String, String>, String> json) {
        return rows.stream().map(json).collect(Collectors.joining(",", "[", "]"));
    }

    private String data(Map<String, String> record, java.util.function.Function<Map<String, String>, String> json) {
        return record == null ? error("not found") : data(json.apply(record));
    }

    private static String data(String json) {
        return "{\"data\":" + json + "}";
    }

    private static String error(String message) {
        return "{\"error\":{\"message\":" + quote(message) + ",\"detailMessage\":" + quote(message) + "}}";
    }

    private static String quote(String value) {
        return value == null ? "null" : "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
