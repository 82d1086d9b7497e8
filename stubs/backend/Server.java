// Stand-in replacement for the app's backends (explorer, config, terra, survey and talent APIs), which can't be had
// here: one small HTTP server on 127.0.0.1 that keeps its data in memory, loaded from stubs/backend/data, and changes
// it as the app logs in, checks in, marks read, deletes and submits.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base URLs (port from system property backend.port, default 8089):
 * explorer (app.api.ApiService) http://localhost:PORT/api/ ; config http://localhost:PORT/config/
 * (also /config/{cdnId}/config.json) ; terra http://localhost:PORT/terra/ ; survey http://localhost:PORT/survey/ ;
 * talent paths are absolute (/talent/...), so they work from any base URL (also served under /api/talent/...).
 * Auth: USER = "Authorization: Bearer <access_token>" from GET api/login. ID = header "X-Id-Token: <id_token from
 * api/user/info>", or the legacy header "X-User-Id: sha512hex(student_number + terra token)" (terra token: system
 * property backend.terraToken, default "local-token", the terra_token resource), or the legacy survey queries student_number (+ user_id).
 * Without them: 401. Responses without a body are 204.
 *
 * Route table (method, path, auth: query/body -> response):
 * GET    /config/config.json, /config/{cdnId}/config.json   -          -> {moduleKey: Module}
 * GET    /sso/authorize                    - (client_id, redirect_uri, response_type, state, ...) -> HTML sign-in form
 * POST   /sso/authorize                    form username, password, redirect_uri, state -> 302 redirect_uri#access_token=<sso_token>&state
 * GET    /api/login, /api/login/external   Authorization Basic user:pass or Bearer <sso token> -> {access_token} (external: role external only)
 * POST   /api/session                      same, body DeviceRequestModel {token} -> {access_token}
 * GET    /api/logout, /api/user/logout/external  USER -> 204 (token revoked)
 * GET    /api/version                      -    -> {version} (data/backend_version.json)
 * GET    /api/user/info                    USER -> UserInfo
 * GET    /api/user                         USER -> StudentCard
 * GET    /api/user/cards/library_card      USER -> {library_cards: [...]}
 * POST   /api/devices                      USER body {token} -> Device {id}
 * PUT    /api/devices/current              USER body {token} -> Device {id}
 * GET    /api/user/device/notifications    USER -> [NotificationSetting {type_id, name, enabled}]
 * PUT    /api/user/device/notifications/{typeId}?enabled=true|false  USER -> 204
 * GET    /api/user/notifications?index&count  USER -> [Notification] newest first, paged
 * PUT    /api/user/notifications           USER -> 204 (all read)
 * PUT    /api/user/notifications/{id}      USER body {read: bool} -> 204
 * DELETE /api/user/notifications/{id}      USER -> 204
 * GET    /api/user/external_access         USER -> [ExternalDevice {id, name, username, created_at}]
 * POST   /api/user/external_access         USER body {name} -> ExternalDeviceLoginDetails {id, username, password}
 * PUT    /api/user/external_access/{id}    USER body {name} -> 204
 * DELETE /api/user/external_access/{id}    USER -> 204
 * GET    /api/timetable?start_date&end_date  USER (unix seconds, yyyy-MM-dd or ISO; the whole days from start to end) -> [TimetableEvent]
 * GET    /api/timetable?end_date&limit     USER -> events from now until end_date on the first `limit` days that have any
 * GET    /api/timetable/group-by-day?start_date&end_date  USER -> {yyyy-MM-dd: [TimetableEvent]}, every whole day of the range
 * GET    /api/timetable/search?type&query&limit  USER -> [SearchResult {id, name}]
 * POST   /api/timetable/options            USER body {timetable_id} -> [TimetableOption {id, name}] (a subscription's children, or the general options; 404 for no subscription of the user)
 * POST   /api/timetable/wizard/step        USER body {query} -> [TimetableWizardItem]: options when query is empty, else the search results of that type
 * GET    /api/timetable/subscriptions      USER -> [Subscription]
 * POST   /api/timetable/subscriptions      USER body {timetable_id: search result or subscription id, timetable_options?: [option ids]} -> 204
 *                                          (subscribes to a search result, or sets the options of the subscription)
 * DELETE /api/timetable/subscriptions/{id} USER -> 204
 * PUT    /api/timetable/subscriptions/{p}/children/{c}?enabled=0|1  USER -> 204
 * POST   /api/presence                     USER body {object_id: event or room id, type: event|room} -> BeaconId {id}
 * PATCH  /api/presence/{id}                USER -> 204 (checked out)
 * POST   /api/absence                      USER body {description, start_date?, end_date?} -> 204
 * GET    /api/absence?date=yyyy-MM-dd      USER -> [AbsenceReport]
 * GET    /api/attendance                   USER -> Attendance
 * GET    /api/news?index&count, /api/events?index&count  USER -> [News] / [Event], newest first, paged
 * GET    /api/content/dynamic?pageId       USER -> [DynamicContent]
 * GET    /api/contacts, /api/staffmembers, /api/staffmembers/absence  USER -> [Contact] / [StaffMember]
 * GET    /api/studyprogress                USER -> [StudyProgress]
 * GET    /api/studyprogress/{examProgram}  USER -> StudyProgramWrapper {components}
 * GET    /api/studyresults?type | ?limit   USER -> [Result] (type "all" or absent: every type; limit: newest n)
 * GET    /api/enrollment-progress          USER -> [EnrollmentProgress]
 * GET    /api/exam_registration?type=my_reg|within_registration_period  USER -> [ExamRegistration]
 * GET    /api/exam_registration/grouped?type  USER -> [ExamRegistrationGroup {title, registrations}]
 * POST   /api/exam_registration, DELETE /api/exam_registration  USER body [{id}] -> 204
 * GET    /api/classrooms/search?name       USER -> [RoomNameAndId]
 * GET    /api/classrooms/{id}              USER -> LocationDetails (availability computed from the bookings around the request time;
 *                                          status.until: when the room is free from)
 * GET    /api/buddy                        USER -> [Buddy {id, profile}]
 * GET    /api/buddy/me                     USER -> Buddy or 204
 * GET    /api/buddy/profile                USER -> BuddyProfile or 204
 * POST   /api/buddy/profile, PUT /api/buddy/profile  USER multipart name, email, telephone, education, hobbies,
 *                                          comments, image_url?, file part -> BuddyProfile
 * POST   /api/buddy/connection             USER body {id} -> 204
 * POST   /api/buddy/report                 USER body {id, description} -> 204; ends the user's link to that buddy
 * GET    /api/support/categories, /api/support/issues  USER -> [Category] / [Issue]
 * POST   /api/support/issues               USER multipart title, description, category_id, file part -> 204
 * Talent (app.api.ApiService):
 * GET    /talent/steps/{stepId}?answer_id  USER -> Step (400 when the answer does not lead to the step)
 * PUT    /talent/profiles/{talentHash}     USER body {talent_hash, answers} (TalentProfileSerializer) -> 204 (403: another user's hash)
 * DELETE /talent/profiles/{talentHash}     USER -> 204
 * GET    /talent/profiles/{talentHash}/matches  USER -> [Match], vacancies sharing answer ids with the profile
 * GET    /talent/profiles/{talentHash}/matches/{vacancyId}  USER -> Match (any vacancy, e.g. from a notification)
 * POST   /talent/profiles/{talentHash}/vacancies/{vacancyId}/contact  USER body {contact, preference} -> 204
 * Terra:
 * GET    /terra/content/{id}               -    -> Content {title, description}
 * GET    /terra/dynamic-content/{type}     -    -> [DynamicContent]
 * GET    /terra/status-messages/{dataIndicator}  -  -> StatusMessage {title, description, end_date} or 404
 * GET    /terra/feature-highlights         -    -> [FeatureHighlight {id}]
 * GET    /terra/space-registrations        ID   -> [SpaceRegistration {id, space {id, title, notification_frequency}}]
 * POST   /terra/space-registrations        ID   body {space_id} -> SpaceRegistration (id 0 when not registered)
 * PUT    /terra/space-registrations/{spaceId}  ID -> 204; registers the space, or unregisters it when registered
 * Survey:
 * GET    /survey/surveys                   ID   -> [Survey] open now, visible to the user, not yet answered
 * GET    /survey/surveys/{id}/questions    ID   -> [QuestionEntity {question_id, question_text}]
 * POST   /survey/surveys/{id}/answers      ID   body {answers: [{question_id, comment, answer}], type} -> {id, message}
 */
public final class Server {
    private enum Auth { NONE, USER, ID }

    private interface Handler {
        JsonElement handle(Req r) throws Exception;
    }

    private record Route(String method, String[] parts, Auth auth, Handler handler) {
        Map<String, String> match(String[] path) {
            if (path.length != parts.length) return null;
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].startsWith("{")) params.put(parts[i].substring(1, parts[i].length() - 1), path[i]);
                else if (!parts[i].equals(path[i])) return null;
            }
            return params;
        }
    }

    private static final class Req {
        HttpExchange ex;
        Map<String, String> path, query;
        byte[] body;
        String user, token;

        String p(String k) {
            return path.get(k);
        }

        String q(String k) {
            return query.get(k);
        }

        int qi(String k, int def) {
            String v = query.get(k);
            return v == null || v.isBlank() ? def : Integer.parseInt(v);
        }

        String header(String k) {
            return ex.getRequestHeaders().getFirst(k);
        }

        JsonObject json() {
            String text = new String(body, StandardCharsets.UTF_8);
            return text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        }
    }

    private static final class HttpError extends RuntimeException {
        final int code;

        HttpError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static Server running;

    private final HttpServer http;
    private final Store db;
    private final String terraToken = System.getProperty("backend.terraToken", "local-token");
    private final Map<String, String> sessions = new HashMap<>();
    /** ID tokens handed out by user/info; like a real ID token, one outlives the logout of its session. */
    private final Map<String, String> idTokens = new HashMap<>();
    private final List<Route> routes = new ArrayList<>();

    private Server(int port) throws IOException {
        String base = "http://localhost:" + port;
        db = new Store(Path.of(System.getProperty("backend.data", "stubs/backend/data")), base);
        routes();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::exchange);
        http.createContext("/sso/authorize", this::signIn);
        http.start();
    }

    /** Starts the server in this process; one at a time. */
    public static synchronized Server start(int port) {
        if (running != null) running.stop();
        try {
            running = new Server(port);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot listen on 127.0.0.1:" + port, e);
        }
        return running;
    }

    /** The config.json this server serves; a test may change it as a school would. */
    public JsonObject config() {
        return db.config;
    }

    /** Not synchronized on this server: a request being handled holds that lock, and stop waits for it. */
    public void stop() {
        http.stop(0);
        synchronized (Server.class) {
            if (running == this) running = null;
        }
    }

    public static void main(String[] args) {
        int port = Integer.parseInt(System.getProperty("backend.port", "8089"));
        start(port);
        System.out.println("Backend stand-in listening on http://localhost:" + port + "/ (explorer /api/, config /config/, terra /terra/, survey /survey/, talent /talent/)");
    }

    private void r(String method, String path, Auth auth, Handler handler) {
        routes.add(new Route(method, path.substring(1).split("/"), auth, handler));
    }

    private void routes() {
        // Config
        r("GET", "/config/config.json", Auth.NONE, q -> db.config);
        r("GET", "/config/{cdnId}/config.json", Auth.NONE, q -> db.config);
        // Authentication and user
        r("GET", "/api/login", Auth.NONE, this::login);
        r("GET", "/api/login/external", Auth.NONE, q -> {
            JsonElement login = login(q);
            String token = login.getAsJsonObject().get("access_token").getAsString();
            if ("external".equals(Store.str(user(sessions.get(token)), "role"))) return login;
            sessions.remove(token);
            throw new HttpError(401, "Not an external account");
        });
        r("POST", "/api/session", Auth.NONE, q -> {
            JsonElement login = login(q);
            q.user = sessions.get(login.getAsJsonObject().get("access_token").getAsString());
            registerDevice(q);
            return login;
        });
        r("GET", "/api/logout", Auth.USER, this::logout);
        r("GET", "/api/user/logout/external", Auth.USER, this::logout);
        r("GET", "/api/version", Auth.NONE, q -> db.all("backend_version").get(0));
        r("GET", "/api/user/info", Auth.USER, q -> {
            JsonObject u = user(q.user), info = new JsonObject();
            for (String k : new String[]{"username", "role", "student_number", "current_visibility", "tags"}) info.add(k, u.get(k));
            info.addProperty("id_token", "id." + q.token);
            idTokens.put("id." + q.token, q.user);
            info.addProperty("notifications_unread", db.mine("notifications", q.user).stream().filter(n -> !n.get("read").getAsBoolean()).count());
            return info;
        });
        r("GET", "/api/user", Auth.USER, q -> found(user(q.user).get("student_card"), "student card"));
        r("GET", "/api/user/cards/library_card", Auth.USER, q -> {
            JsonObject cards = new JsonObject();
            cards.add("library_cards", found(user(q.user).get("library_cards"), "library card"));
            return cards;
        });
        r("POST", "/api/devices", Auth.USER, this::registerDevice);
        r("PUT", "/api/devices/current", Auth.USER, this::registerDevice);
        r("GET", "/api/user/device/notifications", Auth.USER, q -> user(q.user).getAsJsonArray("notification_settings"));
        r("PUT", "/api/user/device/notifications/{typeId}", Auth.USER, q -> {
            for (JsonElement s : user(q.user).getAsJsonArray("notification_settings"))
                if (s.getAsJsonObject().get("type_id").getAsString().equals(q.p("typeId"))) {
                    s.getAsJsonObject().addProperty("enabled", Boolean.parseBoolean(q.q("enabled")));
                    return null;
                }
            throw new HttpError(404, "No notification type " + q.p("typeId"));
        });
        // Notifications
        r("GET", "/api/user/notifications", Auth.USER, q -> page(Store.newestFirst(db.mine("notifications", q.user), "trigger_date"), q));
        r("PUT", "/api/user/notifications", Auth.USER, q -> {
            db.mine("notifications", q.user).forEach(n -> n.addProperty("read", true));
            return null;
        });
        r("PUT", "/api/user/notifications/{id}", Auth.USER, q -> {
            JsonObject n = mineById("notifications", q);
            JsonElement read = q.json().get("read");
            n.addProperty("read", read == null || read.getAsBoolean());
            return null;
        });
        r("DELETE", "/api/user/notifications/{id}", Auth.USER, q -> deleted("notifications", mineById("notifications", q)));
        // External access (parents' logins)
        r("GET", "/api/user/external_access", Auth.USER, q -> Store.array(db.find("external_access", e -> q.user.equals(Store.str(e, "user")))));
        r("POST", "/api/user/external_access", Auth.USER, q -> {
            int id = db.newId();
            String name = Store.str(q.json(), "name"), username = "extern" + id, password = UUID.randomUUID().toString().substring(0, 8);
            JsonObject access = obj("id", id), login = obj("id", id), account = user(q.user).deepCopy();
            access.addProperty("user", q.user);
            access.addProperty("name", name == null ? "Extern " + id : name);
            access.addProperty("username", username);
            access.addProperty("created_at", Store.iso(ZonedDateTime.now(Store.ZONE)));
            db.add("external_access", access);
            account.addProperty("username", username);
            account.addProperty("password", password);
            account.addProperty("role", "external");
            account.remove("sso_token");
            db.add("users", account);
            login.addProperty("username", username);
            login.addProperty("password", password);
            return login;
        });
        r("PUT", "/api/user/external_access/{id}", Auth.USER, q -> {
            JsonObject access = ownedById("external_access", q);
            String name = Store.str(q.json(), "name");
            if (name != null) access.addProperty("name", name);
            return null;
        });
        r("DELETE", "/api/user/external_access/{id}", Auth.USER, q -> {
            JsonObject access = ownedById("external_access", q);
            JsonObject account = user(Store.str(access, "username"));
            db.remove("users", account);
            sessions.values().removeIf(account.get("username").getAsString()::equals);
            return deleted("external_access", access);
        });
        // Timetable
        r("GET", "/api/timetable", Auth.USER, q -> {
            if (q.q("start_date") != null) return Store.array(events(q.user, day(q.q("start_date"), 0), day(q.q("end_date"), 1)));
            List<JsonObject> next = events(q.user, Store.iso(ZonedDateTime.now(Store.ZONE)), q.q("end_date"));
            List<String> days = next.stream().map(e -> Store.str(e, "day")).distinct().limit(q.qi("limit", next.size())).toList();
            return Store.array(next.stream().filter(e -> days.contains(Store.str(e, "day"))).toList());
        });
        r("GET", "/api/timetable/group-by-day", Auth.USER, q -> {
            Map<String, JsonArray> days = new LinkedHashMap<>();
            Instant from = Store.instant(q.q("start_date")), to = Store.instant(q.q("end_date"));
            if (from != null && to != null)
                for (LocalDate d = from.atZone(Store.ZONE).toLocalDate(); !d.isAfter(to.atZone(Store.ZONE).toLocalDate()); d = d.plusDays(1))
                    days.put(d.toString(), new JsonArray());
            for (JsonObject e : events(q.user, day(q.q("start_date"), 0), day(q.q("end_date"), 1)))
                days.computeIfAbsent(e.get("day").getAsString(), k -> new JsonArray()).add(e);
            JsonObject out = new JsonObject();
            days.forEach(out::add);
            return out;
        });
        r("GET", "/api/timetable/search", Auth.USER, q -> {
            String type = q.q("type"), query = q.q("query") == null ? "" : q.q("query").toLowerCase();
            List<JsonObject> hits = db.find("timetable_search", s -> (type == null || type.isEmpty() || type.equalsIgnoreCase(Store.str(s, "type")))
                    && Store.str(s, "name").toLowerCase().contains(query));
            return Store.array(idNames(hits.subList(0, Math.min(hits.size(), q.qi("limit", hits.size())))));
        });
        r("POST", "/api/timetable/options", Auth.USER, q -> {
            JsonObject sub = found(subscription(q.user, Store.str(q.json(), "timetable_id")), "subscription").getAsJsonObject();
            return sub.getAsJsonArray("child_subscriptions").isEmpty() ? db.all("timetable_options")
                    : Store.array(idNames(sub.getAsJsonArray("child_subscriptions").asList().stream().map(JsonElement::getAsJsonObject).toList()));
        });
        r("POST", "/api/timetable/wizard/step", Auth.USER, q -> {
            JsonObject body = q.json();
            String type = Store.str(body, "query");
            if (type == null || type.isEmpty()) return db.all("timetable_wizard");
            JsonObject item = obj("title", "Kies een rooster");
            item.add("options", null);
            item.add("results", Store.array(idNames(db.find("timetable_search", s -> type.equalsIgnoreCase(Store.str(s, "type"))))));
            JsonArray out = new JsonArray();
            out.add(item);
            return out;
        });
        r("GET", "/api/timetable/subscriptions", Auth.USER, q -> Store.array(db.mine("subscriptions", q.user)));
        r("POST", "/api/timetable/subscriptions", Auth.USER, q -> {
            JsonObject body = q.json();
            String id = Store.str(body, "timetable_id");
            JsonObject sub = subscription(q.user, id);
            if (sub == null) {
                JsonObject source = db.first("timetable_search", s -> Store.str(s, "id").equals(id));
                if (source == null) throw new HttpError(404, "No timetable " + id);
                sub = obj("id", "sub-" + db.newId());
                sub.addProperty("user", q.user);
                sub.addProperty("source", id);
                sub.add("name", source.get("name"));
                sub.addProperty("enabled", true);
                sub.addProperty("removable", true);
                sub.add("enabled_timetable_options", new JsonArray());
                sub.add("child_subscriptions", new JsonArray());
                db.add("subscriptions", sub);
            }
            if (body.has("timetable_options")) {
                JsonArray options = new JsonArray();
                for (JsonElement optionId : body.getAsJsonArray("timetable_options")) {
                    JsonObject option = db.first("timetable_options", o -> Store.str(o, "id").equals(optionId.getAsString()));
                    for (JsonElement c : sub.getAsJsonArray("child_subscriptions"))
                        if (Store.str(c.getAsJsonObject(), "id").equals(optionId.getAsString())) option = c.getAsJsonObject();
                    if (option == null) throw new HttpError(404, "No timetable option " + optionId.getAsString());
                    options.add(idNames(List.of(option)).get(0));
                }
                sub.add("enabled_timetable_options", options);
            }
            return null;
        });
        r("DELETE", "/api/timetable/subscriptions/{id}", Auth.USER, q -> deleted("subscriptions", ownedById("subscriptions", q)));
        r("PUT", "/api/timetable/subscriptions/{p}/children/{c}", Auth.USER, q -> {
            q.path.put("id", q.p("p"));
            for (JsonElement c : ownedById("subscriptions", q).getAsJsonArray("child_subscriptions"))
                if (Store.str(c.getAsJsonObject(), "id").equals(q.p("c"))) {
                    c.getAsJsonObject().addProperty("enabled", "1".equals(q.q("enabled")) || "true".equals(q.q("enabled")));
                    return null;
                }
            throw new HttpError(404, "No child subscription " + q.p("c"));
        });
        // Presence, absence and attendance
        r("POST", "/api/presence", Auth.USER, q -> {
            JsonObject presence = q.json();
            String objectId = Store.str(presence, "object_id"), type = Store.str(presence, "type");
            if (objectId == null || (db.byId("event".equals(type) ? "timetable" : "rooms", objectId, null) == null)) throw new HttpError(404, "No " + type + " " + objectId);
            if (db.first("presence", p -> q.user.equals(Store.str(p, "user")) && objectId.equals(Store.str(p, "object_id")) && !p.get("checked_out").getAsBoolean()) != null)
                throw new HttpError(409, "Already checked in at " + objectId);
            String id = "p-" + db.newId();
            presence.addProperty("id", id);
            presence.addProperty("user", q.user);
            presence.addProperty("checked_in_at", Store.iso(ZonedDateTime.now(Store.ZONE)));
            presence.addProperty("checked_out", false);
            db.add("presence", presence);
            return obj("id", id);
        });
        r("PATCH", "/api/presence/{id}", Auth.USER, q -> {
            JsonObject presence = ownedById("presence", q);
            if (presence.get("checked_out").getAsBoolean()) throw new HttpError(409, "Already checked out");
            presence.addProperty("checked_out", true);
            presence.addProperty("checked_out_at", Store.iso(ZonedDateTime.now(Store.ZONE)));
            return null;
        });
        r("POST", "/api/absence", Auth.USER, q -> {
            JsonObject body = q.json(), report = new JsonObject();
            String now = Store.iso(ZonedDateTime.now(Store.ZONE));
            report.addProperty("user", q.user);
            report.addProperty("reportedBy", q.user);
            report.add("description", body.has("description") ? body.get("description") : body.get("reason"));
            report.addProperty("present", false);
            report.addProperty("allowed", true);
            report.addProperty("startDate", body.has("start_date") ? Store.str(body, "start_date") : now);
            report.addProperty("endDate", body.has("end_date") ? Store.str(body, "end_date") : now);
            db.add("absence", report);
            return null;
        });
        r("GET", "/api/absence", Auth.USER, q -> {
            Instant day = Store.instant(q.q("date"));
            return Store.array(db.find("absence", a -> q.user.equals(Store.str(a, "user")) && (day == null
                    || Store.instant(a, "startDate").atZone(Store.ZONE).toLocalDate().equals(day.atZone(Store.ZONE).toLocalDate()))));
        });
        r("GET", "/api/attendance", Auth.USER, q -> found(user(q.user).get("attendance"), "attendance"));
        // Content
        r("GET", "/api/news", Auth.USER, q -> page(Store.newestFirst(db.mine("news", q.user), "date_published"), q));
        r("GET", "/api/events", Auth.USER, q -> page(Store.newestFirst(db.mine("events", q.user), "start_date"), q));
        r("GET", "/api/content/dynamic", Auth.USER, q -> Store.array(db.find("dynamic_content", c -> Store.str(c, "page").equals(q.q("pageId")))));
        r("GET", "/api/contacts", Auth.USER, q -> db.all("contacts"));
        r("GET", "/api/staffmembers", Auth.USER, q -> db.all("staff"));
        r("GET", "/api/staffmembers/absence", Auth.USER, q -> Store.array(db.find("staff", s -> s.get("absent").getAsBoolean())));
        // Study
        r("GET", "/api/studyprogress", Auth.USER, q -> Store.array(db.mine("studyprogress", q.user)));
        r("GET", "/api/studyprogress/{examProgram}", Auth.USER, q -> {
            JsonObject progress = db.first("studyprogress", p -> q.user.equals(Store.str(p, "user")) && q.p("examProgram").equals(Store.str(p, "exam_program")));
            if (progress == null) throw new HttpError(404, "No study programme " + q.p("examProgram"));
            JsonObject wrapper = new JsonObject();
            wrapper.add("components", progress.get("components"));
            return wrapper;
        });
        r("GET", "/api/studyresults", Auth.USER, q -> {
            String type = q.q("type");
            List<JsonObject> results = Store.newestFirst(db.find("results", x -> q.user.equals(Store.str(x, "user"))
                    && (type == null || type.equals("all") || type.equals(Store.str(x, "type")))), "mutation_date");
            return Store.array(results.subList(0, Math.min(results.size(), q.qi("limit", results.size()))));
        });
        r("GET", "/api/enrollment-progress", Auth.USER, q -> Store.array(db.mine("enrollment_progress", q.user)));
        r("GET", "/api/exam_registration", Auth.USER, q -> Store.array(exams(q)));
        r("GET", "/api/exam_registration/grouped", Auth.USER, q -> {
            Map<String, JsonArray> groups = new LinkedHashMap<>();
            for (JsonObject exam : exams(q)) groups.computeIfAbsent(Store.str(exam, "group"), k -> new JsonArray()).add(exam);
            JsonArray out = new JsonArray();
            groups.forEach((title, list) -> {
                JsonObject group = obj("title", title);
                group.add("registrations", list);
                out.add(group);
            });
            return out;
        });
        r("POST", "/api/exam_registration", Auth.USER, q -> {
            for (JsonObject exam : exams(q.body)) {
                if (exam.getAsJsonArray("registered_users").contains(new JsonPrimitive(q.user))) throw new HttpError(409, "Already registered");
                exam.getAsJsonArray("registered_users").add(q.user);
            }
            return null;
        });
        r("DELETE", "/api/exam_registration", Auth.USER, q -> {
            for (JsonObject exam : exams(q.body))
                if (!exam.getAsJsonArray("registered_users").remove(new JsonPrimitive(q.user))) throw new HttpError(404, "Not registered");
            return null;
        });
        // Rooms
        r("GET", "/api/classrooms/search", Auth.USER, q -> {
            String name = q.q("name") == null ? "" : q.q("name").toLowerCase();
            return Store.array(idNames(db.find("rooms", x -> Store.str(x, "name").toLowerCase().contains(name))));
        });
        r("GET", "/api/classrooms/{id}", Auth.USER, q -> room(found(db.byId("rooms", q.p("id"), null), "room " + q.p("id")).getAsJsonObject()));
        // Buddy
        r("GET", "/api/buddy", Auth.USER, q -> db.all("buddies"));
        r("GET", "/api/buddy/me", Auth.USER, q -> {
            JsonObject link = db.first("buddy_connections", c -> q.user.equals(Store.str(c, "user")));
            return link == null ? null : db.byId("buddies", Store.str(link, "buddy_id"), null);
        });
        r("GET", "/api/buddy/profile", Auth.USER, q -> profile(q.user));
        r("POST", "/api/buddy/profile", Auth.USER, this::saveProfile);
        r("PUT", "/api/buddy/profile", Auth.USER, this::saveProfile);
        r("POST", "/api/buddy/connection", Auth.USER, q -> {
            JsonObject body = q.json();
            String id = Store.str(body, "id");
            if (id == null || db.byId("buddies", id, null) == null) throw new HttpError(404, "No buddy " + id);
            db.all("buddy_connections").remove(db.first("buddy_connections", c -> q.user.equals(Store.str(c, "user"))));
            JsonObject link = obj("buddy_id", id);
            link.addProperty("user", q.user);
            db.add("buddy_connections", link);
            return null;
        });
        r("POST", "/api/buddy/report", Auth.USER, q -> {
            JsonObject report = q.json();
            report.addProperty("user", q.user);
            db.add("buddy_reports", report);
            db.all("buddy_connections").remove(db.first("buddy_connections",
                    c -> q.user.equals(Store.str(c, "user")) && Store.str(c, "buddy_id").equals(Store.str(report, "id"))));
            return null;
        });
        // Student support
        r("GET", "/api/support/categories", Auth.USER, q -> db.all("support_categories"));
        r("GET", "/api/support/issues", Auth.USER, q -> Store.array(db.mine("support_issues", q.user)));
        r("POST", "/api/support/issues", Auth.USER, q -> {
            Map<String, String> parts = multipart(q);
            JsonObject issue = obj("id", db.newId());
            issue.addProperty("user", q.user);
            for (String k : new String[]{"title", "description", "category_id"}) issue.addProperty(k, required(parts, k));
            issue.addProperty("status", "new");
            issue.addProperty("created_at", Store.iso(ZonedDateTime.now(Store.ZONE)));
            issue.addProperty("has_attachment", parts.containsKey("file"));
            db.add("support_issues", issue);
            return null;
        });
        // Talent
        r("GET", "/talent/steps/{stepId}", Auth.USER, q -> {
            // The answer given, if any, must be one that leads to this step.
            String answer = q.q("answer_id");
            if (answer != null && db.first("talent_steps", s -> s.getAsJsonArray("possible_answers").asList().stream().map(JsonElement::getAsJsonObject)
                    .anyMatch(a -> answer.equals(Store.str(a, "id")) && q.p("stepId").equals(Store.str(a, "next_step")))) == null)
                throw new HttpError(400, "Answer " + answer + " does not lead to step " + q.p("stepId"));
            return found(db.first("talent_steps", s -> Store.str(s, "current_step_id").equals(q.p("stepId"))), "step " + q.p("stepId"));
        });
        r("PUT", "/talent/profiles/{hash}", Auth.USER, q -> {
            JsonObject profile = q.json();
            profile.addProperty("talent_hash", q.p("hash"));
            profile.addProperty("user", q.user);
            JsonObject old = db.first("talent_profiles", p -> q.p("hash").equals(Store.str(p, "talent_hash")));
            if (old != null && !q.user.equals(Store.str(old, "user"))) throw new HttpError(403, "Talent profile of another user");
            db.all("talent_profiles").remove(old);
            db.add("talent_profiles", profile);
            return null;
        });
        r("DELETE", "/talent/profiles/{hash}", Auth.USER, q -> deleted("talent_profiles", talentProfile(q)));
        r("GET", "/talent/profiles/{hash}/matches", Auth.USER, q -> Store.array(matches(q)));
        r("GET", "/talent/profiles/{hash}/matches/{vacancyId}", Auth.USER, q -> {
            JsonObject match = found(db.byId("vacancies", q.p("vacancyId"), null), "vacancy " + q.p("vacancyId")).getAsJsonObject().deepCopy();
            match.remove("answers");
            return match;
        });
        r("POST", "/talent/profiles/{hash}/vacancies/{vacancyId}/contact", Auth.USER, q -> {
            talentProfile(q);
            found(db.byId("vacancies", q.p("vacancyId"), null), "vacancy " + q.p("vacancyId"));
            JsonObject contact = q.json();
            contact.addProperty("talent_hash", q.p("hash"));
            contact.addProperty("vacancy_id", q.p("vacancyId"));
            db.add("vacancy_contacts", contact);
            return null;
        });
        // Terra
        r("GET", "/terra/content/{id}", Auth.NONE, q -> found(db.byId("content", q.p("id"), null), "content " + q.p("id")));
        r("GET", "/terra/dynamic-content/{type}", Auth.NONE, q -> Store.array(db.find("dynamic_content", c -> q.p("type").equals(Store.str(c, "type")))));
        r("GET", "/terra/status-messages/{dataIndicator}", Auth.NONE, q -> found(db.first("status_messages", m -> q.p("dataIndicator").equals(Store.str(m, "data_indicator"))), "status message"));
        r("GET", "/terra/feature-highlights", Auth.NONE, q -> db.all("feature_highlights"));
        r("GET", "/terra/space-registrations", Auth.ID, q -> {
            JsonArray out = new JsonArray();
            for (JsonObject reg : db.find("space_registrations", x -> q.user.equals(Store.str(x, "user")))) out.add(spaceRegistration(reg));
            return out;
        });
        r("POST", "/terra/space-registrations", Auth.ID, q -> {
            String spaceId = Store.str(q.json(), "space_id");
            found(db.byId("spaces", String.valueOf(spaceId), null), "space " + spaceId);
            JsonObject reg = spaceRegistrationOf(q.user, spaceId);
            if (reg != null) return spaceRegistration(reg);
            JsonObject none = obj("id", 0);
            none.addProperty("space_id", spaceId);
            return spaceRegistration(none);
        });
        r("PUT", "/terra/space-registrations/{spaceId}", Auth.ID, q -> {
            found(db.byId("spaces", q.p("spaceId"), null), "space " + q.p("spaceId"));
            JsonObject reg = spaceRegistrationOf(q.user, q.p("spaceId"));
            if (reg != null) return deleted("space_registrations", reg);
            reg = obj("id", db.newId());
            reg.addProperty("user", q.user);
            reg.addProperty("space_id", Integer.parseInt(q.p("spaceId")));
            db.add("space_registrations", reg);
            return null;
        });
        // Survey
        r("GET", "/survey/surveys", Auth.ID, q -> {
            JsonObject u = user(q.user);
            Instant now = Instant.now();
            JsonArray out = new JsonArray();
            for (JsonObject s : db.all("surveys").asList().stream().map(JsonElement::getAsJsonObject).toList()) {
                String visibility = Store.str(s, "visibility");
                boolean visible = visibility.isEmpty() || u.getAsJsonArray("current_visibility").contains(new JsonPrimitive(visibility))
                        || visibility.equals(Store.str(u, "role"));
                boolean open = !now.isBefore(Store.instant(s, "start_date")) && now.isBefore(Store.instant(s, "end_date"));
                if (visible && open && answer(q.user, Store.str(s, "id")) == null) {
                    JsonObject survey = s.deepCopy();
                    survey.remove("questions");
                    out.add(survey);
                }
            }
            return out;
        });
        r("GET", "/survey/surveys/{id}/questions", Auth.ID, q -> survey(q).get("questions"));
        r("POST", "/survey/surveys/{id}/answers", Auth.ID, q -> {
            JsonObject survey = survey(q), body = q.json();
            if (answer(q.user, q.p("id")) != null) throw new HttpError(409, "Survey already answered");
            JsonArray answers = body.getAsJsonArray("answers");
            if (answers == null || answers.isEmpty()) throw new HttpError(400, "No answers");
            List<String> questionIds = new ArrayList<>();
            survey.getAsJsonArray("questions").forEach(x -> questionIds.add(Store.str(x.getAsJsonObject(), "question_id")));
            for (JsonElement a : answers)
                if (!questionIds.contains(Store.str(a.getAsJsonObject(), "question_id")))
                    throw new HttpError(400, "Unknown question " + Store.str(a.getAsJsonObject(), "question_id"));
            int id = db.newId();
            JsonObject stored = obj("id", id);
            stored.addProperty("user", q.user);
            stored.addProperty("survey_id", q.p("id"));
            stored.add("answers", answers);
            stored.add("type", body.get("type"));
            db.add("survey_answers", stored);
            JsonObject out = obj("id", id);
            out.addProperty("message", "Antwoorden opgeslagen");
            return out;
        });
    }

    // ----- HTTP plumbing

    private synchronized void exchange(HttpExchange ex) throws IOException {
        int code = 200;
        JsonElement out;
        try {
            String rawPath = ex.getRequestURI().getRawPath();
            if (rawPath.startsWith("/api/talent/")) rawPath = rawPath.substring(4);
            String[] parts = rawPath.replaceAll("^/+|/+$", "").split("/");
            for (int i = 0; i < parts.length; i++) parts[i] = URLDecoder.decode(parts[i], StandardCharsets.UTF_8);
            Req req = new Req();
            req.ex = ex;
            req.query = query(ex.getRequestURI().getRawQuery());
            req.body = ex.getRequestBody().readAllBytes();
            Route route = null;
            boolean pathKnown = false;
            for (Route candidate : routes) {
                Map<String, String> params = candidate.match(parts);
                if (params == null) continue;
                pathKnown = true;
                if (candidate.method.equals(ex.getRequestMethod())) {
                    route = candidate;
                    req.path = params;
                    break;
                }
            }
            if (route == null) throw new HttpError(pathKnown ? 405 : 404, "No route " + ex.getRequestMethod() + " " + rawPath);
            authenticate(route.auth, req);
            out = route.handler.handle(req);
            if (out == null) code = 204;
        } catch (HttpError e) {
            code = e.code;
            out = obj("error", e.getMessage());
        } catch (Exception e) {
            code = e instanceof IllegalStateException || e instanceof NumberFormatException || e instanceof com.google.gson.JsonParseException
                    || e instanceof ClassCastException || e instanceof NullPointerException ? 400 : 500;
            out = obj("error", String.valueOf(e));
        }
        byte[] bytes = out == null ? new byte[0] : GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, code == 204 ? -1 : bytes.length);
        try (OutputStream body = ex.getResponseBody()) {
            if (code != 204) body.write(bytes);
        }
    }

    /**
     * The identity provider of the single sign-on login: GET shows its sign-in form for the app's authorize request;
     * POST (username, password, redirect_uri, state) sends a data-set user back to redirect_uri with its sso_token as
     * the access token in the fragment, and shows the form again with 401 for wrong credentials.
     */
    private synchronized void signIn(HttpExchange ex) throws IOException {
        boolean post = "POST".equals(ex.getRequestMethod());
        Map<String, String> q = query(post ? new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) : ex.getRequestURI().getRawQuery());
        JsonObject user = post ? db.first("users", u -> Store.str(u, "username").equalsIgnoreCase(q.get("username")) && Store.str(u, "password").equals(q.get("password"))) : null;
        if (user != null && q.get("redirect_uri") != null) {
            ex.getResponseHeaders().set("Location", q.get("redirect_uri") + "#access_token=" + Store.str(user, "sso_token") + "&token_type=bearer&state="
                    + java.net.URLEncoder.encode(q.getOrDefault("state", ""), StandardCharsets.UTF_8));
            ex.sendResponseHeaders(302, -1);
            ex.close();
            return;
        }
        String hidden = "";
        for (String k : new String[]{"redirect_uri", "state"})
            hidden += "<input type=\"hidden\" name=\"" + k + "\" value=\"" + q.getOrDefault(k, "").replace("\"", "&quot;") + "\">";
        byte[] page = ("<html><body><form method=\"post\" action=\"/sso/authorize\">" + hidden
                + "<input name=\"username\"><input name=\"password\" type=\"password\"><button>Inloggen</button></form></body></html>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(post ? 401 : 200, page.length);
        try (OutputStream body = ex.getResponseBody()) {
            body.write(page);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return out;
    }

    /** Text parts by name; a part with a file name is recorded as "file" -> its size in bytes. */
    private static Map<String, String> multipart(Req q) {
        String type = q.header("Content-Type");
        if (type == null || !type.contains("boundary=")) throw new HttpError(400, "Expected multipart/form-data");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0];
        Map<String, String> parts = new HashMap<>();
        for (String part : new String(q.body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split), content = part.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head);
            if (head.contains("filename=")) parts.put("file", String.valueOf(content.length()));
            else if (name.find()) parts.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return parts;
    }

    private static String required(Map<String, String> parts, String key) {
        String v = parts.get(key);
        if (v == null) throw new HttpError(400, "Missing part " + key);
        return v;
    }

    // ----- Authentication

    private void authenticate(Auth auth, Req q) {
        if (auth == Auth.NONE) return;
        String header = q.header("Authorization");
        if (header != null) {
            q.token = header.startsWith("Bearer ") ? header.substring(7) : header;
            q.user = sessions.get(q.token);
        }
        if (auth == Auth.ID && q.user == null) {
            // The bare student number is the legacy survey API's query; terra takes only the hashed X-User-Id.
            String idToken = q.header("X-Id-Token"), userId = q.header("X-User-Id"),
                    number = q.ex.getRequestURI().getPath().startsWith("/survey/") ? q.q("student_number") : null;
            if (idToken != null) q.user = idTokens.get(idToken);
            for (JsonObject u : db.find("users", u -> "student".equals(Store.str(u, "role")))) {
                if (q.user != null) break;
                String studentNumber = Store.str(u, "student_number");
                if ((userId != null && userId.equals(sha512(studentNumber + terraToken))) || (number != null && number.trim().equals(studentNumber)))
                    q.user = Store.str(u, "username");
            }
        }
        if (q.user == null || user(q.user) == null) throw new HttpError(401, "Not logged in");
    }

    private JsonElement login(Req q) {
        String header = q.header("Authorization");
        JsonObject account = null;
        if (header != null && header.startsWith("Basic ")) {
            String[] pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
            account = db.first("users", u -> Store.str(u, "username").equalsIgnoreCase(pair[0]) && pair.length == 2 && pair[1].equals(Store.str(u, "password")));
        } else if (header != null && header.startsWith("Bearer ")) {
            String token = header.substring(7);
            account = db.first("users", u -> token.equals(Store.str(u, "sso_token")) || Store.str(u, "username").equals(sessions.get(token)));
        }
        if (account == null) throw new HttpError(401, "Wrong user name or password");
        String token = UUID.randomUUID().toString();
        sessions.put(token, Store.str(account, "username"));
        return obj("access_token", token);
    }

    private JsonElement logout(Req q) {
        sessions.remove(q.token);
        return null;
    }

    private static String sha512(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-512").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ----- Data helpers

    private static JsonObject obj(String key, Object value) {
        JsonObject o = new JsonObject();
        if (value instanceof Number n) o.addProperty(key, n);
        else o.addProperty(key, String.valueOf(value));
        return o;
    }

    private static JsonElement found(JsonElement item, String what) {
        if (item == null || item.isJsonNull()) throw new HttpError(404, "No " + what);
        return item;
    }

    private JsonObject user(String username) {
        return db.first("users", u -> Store.str(u, "username").equals(username));
    }

    private JsonObject mineById(String collection, Req q) {
        return found(db.byId(collection, q.p("id"), q.user), collection + " " + q.p("id")).getAsJsonObject();
    }

    /** Like mineById, but only items that carry this user's name. */
    private JsonObject ownedById(String collection, Req q) {
        JsonObject item = mineById(collection, q);
        if (!q.user.equals(Store.str(item, "user"))) throw new HttpError(404, "No " + collection + " " + q.p("id"));
        return item;
    }

    private JsonElement deleted(String collection, JsonObject item) {
        db.remove(collection, item);
        return null;
    }

    private static JsonArray page(List<JsonObject> items, Req q) {
        int index = Math.max(0, q.qi("index", 0)), count = q.qi("count", items.size());
        return Store.array(items.subList(Math.min(index, items.size()), Math.min(items.size(), index + Math.max(0, count))));
    }

    private static List<JsonObject> idNames(List<JsonObject> items) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject item : items) {
            JsonObject idName = new JsonObject();
            idName.add("id", item.get("id"));
            idName.add("name", item.get("name"));
            out.add(idName);
        }
        return out;
    }

    private JsonElement registerDevice(Req q) {
        String token = Store.str(q.json(), "token");
        JsonObject device = db.first("devices", d -> q.user.equals(Store.str(d, "user")));
        if (device == null) {
            device = obj("id", "dev-" + db.newId());
            device.addProperty("user", q.user);
            db.add("devices", device);
        }
        device.addProperty("token", token);
        return obj("id", Store.str(device, "id"));
    }

    /** The user's events from enabled subscriptions (minus disabled children), within [from, to), by start. */
    private List<JsonObject> events(String user, String from, String to) {
        List<String> templates = new ArrayList<>(), disabled = new ArrayList<>();
        for (JsonObject sub : db.find("subscriptions", s -> user.equals(Store.str(s, "user")) && s.get("enabled").getAsBoolean())) {
            JsonObject source = db.first("timetable_search", s -> Store.str(s, "id").equals(Store.str(sub, "source")));
            if (source != null) source.getAsJsonArray("events").forEach(e -> templates.add(e.getAsString()));
            for (JsonElement c : sub.getAsJsonArray("child_subscriptions"))
                if (!c.getAsJsonObject().get("enabled").getAsBoolean()) disabled.add(Store.str(c.getAsJsonObject(), "template"));
        }
        Instant start = Store.instant(from), end = Store.instant(to);
        List<JsonObject> out = db.find("timetable", e -> templates.contains(Store.str(e, "template")) && !disabled.contains(Store.str(e, "template"))
                && (start == null || !Store.instant(e, "endDate").isBefore(start)) && (end == null || Store.instant(e, "startDate").isBefore(end)));
        out.sort(Comparator.comparing((JsonObject e) -> Store.instant(e, "startDate")));
        return out;
    }

    /** The start of the day (here) of a range bound, plus the given days: ranges of dates take whole days. */
    private static String day(String bound, int plusDays) {
        Instant instant = Store.instant(bound);
        return instant == null ? bound : instant.atZone(Store.ZONE).toLocalDate().plusDays(plusDays).toString();
    }

    private JsonObject subscription(String user, String id) {
        return db.first("subscriptions", s -> user.equals(Store.str(s, "user")) && (Store.str(s, "id").equals(id) || Store.str(s, "source").equals(id)));
    }

    private List<JsonObject> exams(Req q) {
        Instant now = Instant.now();
        boolean mine = !"within_registration_period".equals(q.q("type"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject exam : db.find("exam_registrations", x -> true)) {
            boolean registered = exam.getAsJsonArray("registered_users").contains(new JsonPrimitive(q.user));
            boolean open = !now.isBefore(Store.instant(exam, "registration_start")) && now.isBefore(Store.instant(exam, "registration_end"));
            if (mine ? registered : !registered && open) {
                JsonObject copy = exam.deepCopy();
                copy.remove("registered_users");
                copy.addProperty("registered", registered);
                out.add(copy);
            }
        }
        return out;
    }

    /** The exams named by a body [{"id": examId}, ...]. */
    private List<JsonObject> exams(byte[] body) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement item : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonArray()) {
            String id = Store.str(item.getAsJsonObject(), "id");
            out.add(found(db.byId("exam_registrations", String.valueOf(id), null), "exam " + id).getAsJsonObject());
        }
        return out;
    }

    /** Minutes before a booking in which a free room counts as about to be occupied. */
    private static final int SOON_MINUTES = 15;

    /** A booking's start or end: "HH:mm" today, or "+N"/"-N" minutes from now. */
    private static ZonedDateTime bound(JsonElement text, ZonedDateTime now) {
        String t = text.getAsString();
        return t.matches("[+-]\\d+") ? now.plusMinutes(Integer.parseInt(t.replace("+", ""))) : now.toLocalDate().atTime(LocalTime.parse(t)).atZone(Store.ZONE);
    }

    /**
     * Occupied while a booking runs (next_status is the free time after it, up to the next booking or the day's end);
     * about to be occupied within SOON_MINUTES before a booking; else free. status.until is when the room is free from.
     */
    private static JsonObject room(JsonObject room) {
        ZonedDateTime now = ZonedDateTime.now(Store.ZONE), endOfDay = now.toLocalDate().atTime(23, 59).atZone(Store.ZONE);
        List<ZonedDateTime[]> bookings = new ArrayList<>();
        for (JsonElement b : room.getAsJsonArray("bookings"))
            bookings.add(new ZonedDateTime[]{bound(b.getAsJsonArray().get(0), now), bound(b.getAsJsonArray().get(1), now)});
        bookings.sort(Comparator.comparing((ZonedDateTime[] b) -> b[0]));
        ZonedDateTime runningEnd = null, next = null;
        for (ZonedDateTime[] b : bookings) if (!now.isBefore(b[0]) && now.isBefore(b[1])) runningEnd = b[1];
        ZonedDateTime freeFrom = runningEnd == null ? now : runningEnd;
        for (ZonedDateTime[] b : bookings) if (next == null && !b[0].isBefore(freeFrom) && b[0].isAfter(now)) next = b[0];
        String availability = runningEnd != null ? "unavailable"
                : next != null && !next.isAfter(now.plusMinutes(SOON_MINUTES)) ? "possibly_available" : "available";
        JsonObject details = obj("name", Store.str(room, "name")), status = obj("availability", availability);
        // The app reads a status's "until" as the time the room is free from (Beschikbaar: vanaf ...).
        status.addProperty("until", Store.iso(freeFrom));
        details.add("status", status);
        if (runningEnd != null) {
            JsonObject free = obj("from", Store.iso(runningEnd));
            free.addProperty("until", Store.iso(next != null ? next : endOfDay));
            details.add("next_status", free);
        }
        details.add("capacity", room.get("capacity"));
        return details;
    }

    private JsonElement profile(String user) {
        JsonObject profile = db.first("buddy_profiles", p -> user.equals(Store.str(p, "user")));
        if (profile == null) return null;
        JsonObject copy = profile.deepCopy();
        copy.remove("user");
        return copy;
    }

    private JsonElement saveProfile(Req q) {
        Map<String, String> parts = multipart(q);
        JsonObject profile = db.first("buddy_profiles", p -> q.user.equals(Store.str(p, "user")));
        if (profile == null) {
            profile = obj("user", q.user);
            db.add("buddy_profiles", profile);
        }
        for (String k : new String[]{"name", "email", "telephone", "education", "hobbies", "comments"}) profile.addProperty(k, required(parts, k));
        if (parts.containsKey("image_url")) profile.addProperty("image_url", parts.get("image_url"));
        return profile(q.user);
    }

    private JsonObject talentProfile(Req q) {
        JsonObject profile = db.first("talent_profiles", p -> q.p("hash").equals(Store.str(p, "talent_hash")) && q.user.equals(Store.str(p, "user")));
        return found(profile, "talent profile").getAsJsonObject();
    }

    /** Vacancies sharing at least one answer id with the profile (a step holds one id or a list), most shared first, equal ones in the data's order; none without a profile. */
    private List<JsonObject> matches(Req q) {
        JsonObject profile = db.first("talent_profiles", p -> q.p("hash").equals(Store.str(p, "talent_hash")) && q.user.equals(Store.str(p, "user")));
        List<String> chosen = new ArrayList<>();
        if (profile != null && profile.get("answers") != null && profile.get("answers").isJsonObject())
            for (Map.Entry<String, JsonElement> step : profile.getAsJsonObject("answers").entrySet())
                if (step.getValue().isJsonArray()) step.getValue().getAsJsonArray().forEach(a -> chosen.add(a.getAsString()));
                else if (step.getValue().isJsonPrimitive()) chosen.add(step.getValue().getAsString());
        Map<JsonObject, Integer> scores = new LinkedHashMap<>();
        for (JsonObject vacancy : db.find("vacancies", v -> true)) {
            int shared = 0;
            for (JsonElement a : vacancy.getAsJsonArray("answers")) if (chosen.contains(a.getAsString())) shared++;
            if (shared > 0) scores.put(vacancy, shared);
        }
        List<JsonObject> out = new ArrayList<>();
        scores.entrySet().stream().sorted(Map.Entry.<JsonObject, Integer>comparingByValue().reversed()).forEach(e -> {
            JsonObject match = e.getKey().deepCopy();
            match.remove("answers");
            out.add(match);
        });
        return out;
    }

    private JsonObject spaceRegistrationOf(String user, String spaceId) {
        return db.first("space_registrations", x -> user.equals(Store.str(x, "user")) && String.valueOf(spaceId).equals(Store.str(x, "space_id")));
    }

    private JsonObject spaceRegistration(JsonObject reg) {
        JsonObject out = new JsonObject();
        out.add("id", reg.get("id"));
        out.add("space", db.byId("spaces", Store.str(reg, "space_id"), null));
        return out;
    }

    private JsonObject survey(Req q) {
        return found(db.byId("surveys", q.p("id"), null), "survey " + q.p("id")).getAsJsonObject();
    }

    private JsonObject answer(String user, String surveyId) {
        return db.first("survey_answers", a -> user.equals(Store.str(a, "user")) && surveyId.equals(Store.str(a, "survey_id")));
    }
}
