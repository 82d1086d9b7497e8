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
        JsonElement handle(Req req) throws Exception;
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

        String pathParam(String k) {
            return path.get(k);
        }

        String queryParam(String k) {
            return query.get(k);
        }

        int queryInt(String k, int def) {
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

    private void addRoute(String method, String path, Auth auth, Handler handler) {
        routes.add(new Route(method, path.substring(1).split("/"), auth, handler));
    }

    private void routes() {
        // Config
        addRoute("GET", "/config/config.json", Auth.NONE, req -> db.config);
        addRoute("GET", "/config/{cdnId}/config.json", Auth.NONE, req -> db.config);
        // Authentication and user
        addRoute("GET", "/api/login", Auth.NONE, this::login);
        addRoute("GET", "/api/login/external", Auth.NONE, req -> {
            JsonElement login = login(req);
            String token = login.getAsJsonObject().get("access_token").getAsString();
            if ("external".equals(Store.str(user(sessions.get(token)), "role"))) return login;
            sessions.remove(token);
            throw new HttpError(401, "Not an external account");
        });
        addRoute("POST", "/api/session", Auth.NONE, req -> {
            JsonElement login = login(req);
            req.user = sessions.get(login.getAsJsonObject().get("access_token").getAsString());
            registerDevice(req);
            return login;
        });
        addRoute("GET", "/api/logout", Auth.USER, this::logout);
        addRoute("GET", "/api/user/logout/external", Auth.USER, this::logout);
        addRoute("GET", "/api/version", Auth.NONE, req -> db.all("backend_version").get(0));
        addRoute("GET", "/api/user/info", Auth.USER, req -> {
            JsonObject u = user(req.user), info = new JsonObject();
            for (String k : new String[]{"username", "role", "student_number", "current_visibility", "tags"}) info.add(k, u.get(k));
            info.addProperty("id_token", "id." + req.token);
            idTokens.put("id." + req.token, req.user);
            info.addProperty("notifications_unread", db.mine("notifications", req.user).stream().filter(n -> !n.get("read").getAsBoolean()).count());
            return info;
        });
        addRoute("GET", "/api/user", Auth.USER, req -> found(user(req.user).get("student_card"), "student card"));
        addRoute("GET", "/api/user/cards/library_card", Auth.USER, req -> {
            JsonObject cards = new JsonObject();
            cards.add("library_cards", found(user(req.user).get("library_cards"), "library card"));
            return cards;
        });
        addRoute("POST", "/api/devices", Auth.USER, this::registerDevice);
        addRoute("PUT", "/api/devices/current", Auth.USER, this::registerDevice);
        addRoute("GET", "/api/user/device/notifications", Auth.USER, req -> user(req.user).getAsJsonArray("notification_settings"));
        addRoute("PUT", "/api/user/device/notifications/{typeId}", Auth.USER, req -> {
            for (JsonElement s : user(req.user).getAsJsonArray("notification_settings"))
                if (s.getAsJsonObject().get("type_id").getAsString().equals(req.pathParam("typeId"))) {
                    s.getAsJsonObject().addProperty("enabled", Boolean.parseBoolean(req.queryParam("enabled")));
                    return null;
                }
            throw new HttpError(404, "No notification type " + req.pathParam("typeId"));
        });
        // Notifications
        addRoute("GET", "/api/user/notifications", Auth.USER, req -> page(Store.newestFirst(db.mine("notifications", req.user), "trigger_date"), req));
        addRoute("PUT", "/api/user/notifications", Auth.USER, req -> {
            db.mine("notifications", req.user).forEach(n -> n.addProperty("read", true));
            return null;
        });
        addRoute("PUT", "/api/user/notifications/{id}", Auth.USER, req -> {
            JsonObject n = mineById("notifications", req);
            JsonElement read = req.json().get("read");
            n.addProperty("read", read == null || read.getAsBoolean());
            return null;
        });
        addRoute("DELETE", "/api/user/notifications/{id}", Auth.USER, req -> deleted("notifications", mineById("notifications", req)));
        // External access (parents' logins)
        addRoute("GET", "/api/user/external_access", Auth.USER, req -> Store.array(db.find("external_access", e -> req.user.equals(Store.str(e, "user")))));
        addRoute("POST", "/api/user/external_access", Auth.USER, req -> {
            int id = db.newId();
            String name = Store.str(req.json(), "name"), username = "extern" + id, password = UUID.randomUUID().toString().substring(0, 8);
            JsonObject access = obj("id", id), login = obj("id", id), account = user(req.user).deepCopy();
            access.addProperty("user", req.user);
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
        addRoute("PUT", "/api/user/external_access/{id}", Auth.USER, req -> {
            JsonObject access = ownedById("external_access", req);
            String name = Store.str(req.json(), "name");
            if (name != null) access.addProperty("name", name);
            return null;
        });
        addRoute("DELETE", "/api/user/external_access/{id}", Auth.USER, req -> {
            JsonObject access = ownedById("external_access", req);
            JsonObject account = user(Store.str(access, "username"));
            db.remove("users", account);
            sessions.values().removeIf(account.get("username").getAsString()::equals);
            return deleted("external_access", access);
        });
        // Timetable
        addRoute("GET", "/api/timetable", Auth.USER, req -> {
            if (req.queryParam("start_date") != null) return Store.array(events(req.user, day(req.queryParam("start_date"), 0), day(req.queryParam("end_date"), 1)));
            List<JsonObject> next = events(req.user, Store.iso(ZonedDateTime.now(Store.ZONE)), req.queryParam("end_date"));
            List<String> days = next.stream().map(e -> Store.str(e, "day")).distinct().limit(req.queryInt("limit", next.size())).toList();
            return Store.array(next.stream().filter(e -> days.contains(Store.str(e, "day"))).toList());
        });
        addRoute("GET", "/api/timetable/group-by-day", Auth.USER, req -> {
            Map<String, JsonArray> days = new LinkedHashMap<>();
            Instant from = Store.instant(req.queryParam("start_date")), to = Store.instant(req.queryParam("end_date"));
            if (from != null && to != null)
                for (LocalDate d = from.atZone(Store.ZONE).toLocalDate(); !d.isAfter(to.atZone(Store.ZONE).toLocalDate()); d = d.plusDays(1))
                    days.put(d.toString(), new JsonArray());
            for (JsonObject e : events(req.user, day(req.queryParam("start_date"), 0), day(req.queryParam("end_date"), 1)))
                days.computeIfAbsent(e.get("day").getAsString(), k -> new JsonArray()).add(e);
            JsonObject out = new JsonObject();
            days.forEach(out::add);
            return out;
        });
        addRoute("GET", "/api/timetable/search", Auth.USER, req -> {
            String type = req.queryParam("type"), query = req.queryParam("query") == null ? "" : req.queryParam("query").toLowerCase();
            List<JsonObject> hits = db.find("timetable_search", s -> (type == null || type.isEmpty() || type.equalsIgnoreCase(Store.str(s, "type")))
                    && Store.str(s, "name").toLowerCase().contains(query));
            return Store.array(idNames(hits.subList(0, Math.min(hits.size(), req.queryInt("limit", hits.size())))));
        });
        addRoute("POST", "/api/timetable/options", Auth.USER, req -> {
            JsonObject sub = found(subscription(req.user, Store.str(req.json(), "timetable_id")), "subscription").getAsJsonObject();
            return sub.getAsJsonArray("child_subscriptions").isEmpty() ? db.all("timetable_options")
                    : Store.array(idNames(sub.getAsJsonArray("child_subscriptions").asList().stream().map(JsonElement::getAsJsonObject).toList()));
        });
        addRoute("POST", "/api/timetable/wizard/step", Auth.USER, req -> {
            JsonObject body = req.json();
            String type = Store.str(body, "query");
            if (type == null || type.isEmpty()) return db.all("timetable_wizard");
            JsonObject item = obj("title", "Kies een rooster");
            item.add("options", null);
            item.add("results", Store.array(idNames(db.find("timetable_search", s -> type.equalsIgnoreCase(Store.str(s, "type"))))));
            JsonArray out = new JsonArray();
            out.add(item);
            return out;
        });
        addRoute("GET", "/api/timetable/subscriptions", Auth.USER, req -> Store.array(db.mine("subscriptions", req.user)));
        addRoute("POST", "/api/timetable/subscriptions", Auth.USER, req -> {
            JsonObject body = req.json();
            String id = Store.str(body, "timetable_id");
            JsonObject sub = subscription(req.user, id);
            if (sub == null) {
                JsonObject source = db.first("timetable_search", s -> Store.str(s, "id").equals(id));
                if (source == null) throw new HttpError(404, "No timetable " + id);
                sub = obj("id", "sub-" + db.newId());
                sub.addProperty("user", req.user);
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
        addRoute("DELETE", "/api/timetable/subscriptions/{id}", Auth.USER, req -> deleted("subscriptions", ownedById("subscriptions", req)));
        addRoute("PUT", "/api/timetable/subscriptions/{p}/children/{c}", Auth.USER, req -> {
            req.path.put("id", req.pathParam("p"));
            for (JsonElement c : ownedById("subscriptions", req).getAsJsonArray("child_subscriptions"))
                if (Store.str(c.getAsJsonObject(), "id").equals(req.pathParam("c"))) {
                    c.getAsJsonObject().addProperty("enabled", "1".equals(req.queryParam("enabled")) || "true".equals(req.queryParam("enabled")));
                    return null;
                }
            throw new HttpError(404, "No child subscription " + req.pathParam("c"));
        });
        // Presence, absence and attendance
        addRoute("POST", "/api/presence", Auth.USER, req -> {
            JsonObject presence = req.json();
            String objectId = Store.str(presence, "object_id"), type = Store.str(presence, "type");
            if (objectId == null || (db.byId("event".equals(type) ? "timetable" : "rooms", objectId, null) == null)) throw new HttpError(404, "No " + type + " " + objectId);
            if (db.first("presence", p -> req.user.equals(Store.str(p, "user")) && objectId.equals(Store.str(p, "object_id")) && !p.get("checked_out").getAsBoolean()) != null)
                throw new HttpError(409, "Already checked in at " + objectId);
            String id = "p-" + db.newId();
            presence.addProperty("id", id);
            presence.addProperty("user", req.user);
            presence.addProperty("checked_in_at", Store.iso(ZonedDateTime.now(Store.ZONE)));
            presence.addProperty("checked_out", false);
            db.add("presence", presence);
            return obj("id", id);
        });
        addRoute("PATCH", "/api/presence/{id}", Auth.USER, req -> {
            JsonObject presence = ownedById("presence", req);
            if (presence.get("checked_out").getAsBoolean()) throw new HttpError(409, "Already checked out");
            presence.addProperty("checked_out", true);
            presence.addProperty("checked_out_at", Store.iso(ZonedDateTime.now(Store.ZONE)));
            return null;
        });
        addRoute("POST", "/api/absence", Auth.USER, req -> {
            JsonObject body = req.json(), report = new JsonObject();
            String now = Store.iso(ZonedDateTime.now(Store.ZONE));
            report.addProperty("user", req.user);
            report.addProperty("reportedBy", req.user);
            report.add("description", body.has("description") ? body.get("description") : body.get("reason"));
            report.addProperty("present", false);
            report.addProperty("allowed", true);
            report.addProperty("startDate", body.has("start_date") ? Store.str(body, "start_date") : now);
            report.addProperty("endDate", body.has("end_date") ? Store.str(body, "end_date") : now);
            db.add("absence", report);
            return null;
        });
        addRoute("GET", "/api/absence", Auth.USER, req -> {
            Instant day = Store.instant(req.queryParam("date"));
            return Store.array(db.find("absence", a -> req.user.equals(Store.str(a, "user")) && (day == null
                    || Store.instant(a, "startDate").atZone(Store.ZONE).toLocalDate().equals(day.atZone(Store.ZONE).toLocalDate()))));
        });
        addRoute("GET", "/api/attendance", Auth.USER, req -> found(user(req.user).get("attendance"), "attendance"));
        // Content
        addRoute("GET", "/api/news", Auth.USER, req -> page(Store.newestFirst(db.mine("news", req.user), "date_published"), req));
        addRoute("GET", "/api/events", Auth.USER, req -> page(Store.newestFirst(db.mine("events", req.user), "start_date"), req));
        addRoute("GET", "/api/content/dynamic", Auth.USER, req -> Store.array(db.find("dynamic_content", c -> Store.str(c, "page").equals(req.queryParam("pageId")))));
        addRoute("GET", "/api/contacts", Auth.USER, req -> db.all("contacts"));
        addRoute("GET", "/api/staffmembers", Auth.USER, req -> db.all("staff"));
        addRoute("GET", "/api/staffmembers/absence", Auth.USER, req -> Store.array(db.find("staff", s -> s.get("absent").getAsBoolean())));
        // Study
        addRoute("GET", "/api/studyprogress", Auth.USER, req -> Store.array(db.mine("studyprogress", req.user)));
        addRoute("GET", "/api/studyprogress/{examProgram}", Auth.USER, req -> {
            JsonObject progress = db.first("studyprogress", p -> req.user.equals(Store.str(p, "user")) && req.pathParam("examProgram").equals(Store.str(p, "exam_program")));
            if (progress == null) throw new HttpError(404, "No study programme " + req.pathParam("examProgram"));
            JsonObject wrapper = new JsonObject();
            wrapper.add("components", progress.get("components"));
            return wrapper;
        });
        addRoute("GET", "/api/studyresults", Auth.USER, req -> {
            String type = req.queryParam("type");
            List<JsonObject> results = Store.newestFirst(db.find("results", x -> req.user.equals(Store.str(x, "user"))
                    && (type == null || type.equals("all") || type.equals(Store.str(x, "type")))), "mutation_date");
            return Store.array(results.subList(0, Math.min(results.size(), req.queryInt("limit", results.size()))));
        });
        addRoute("GET", "/api/enrollment-progress", Auth.USER, req -> Store.array(db.mine("enrollment_progress", req.user)));
        addRoute("GET", "/api/exam_registration", Auth.USER, req -> Store.array(exams(req)));
        addRoute("GET", "/api/exam_registration/grouped", Auth.USER, req -> {
            Map<String, JsonArray> groups = new LinkedHashMap<>();
            for (JsonObject exam : exams(req)) groups.computeIfAbsent(Store.str(exam, "group"), k -> new JsonArray()).add(exam);
            JsonArray out = new JsonArray();
            groups.forEach((title, list) -> {
                JsonObject group = obj("title", title);
                group.add("registrations", list);
                out.add(group);
            });
            return out;
        });
        addRoute("POST", "/api/exam_registration", Auth.USER, req -> {
            for (JsonObject exam : exams(req.body)) {
                if (exam.getAsJsonArray("registered_users").contains(new JsonPrimitive(req.user))) throw new HttpError(409, "Already registered");
                exam.getAsJsonArray("registered_users").add(req.user);
            }
            return null;
        });
        addRoute("DELETE", "/api/exam_registration", Auth.USER, req -> {
            for (JsonObject exam : exams(req.body))
                if (!exam.getAsJsonArray("registered_users").remove(new JsonPrimitive(req.user))) throw new HttpError(404, "Not registered");
            return null;
        });
        // Rooms
        addRoute("GET", "/api/classrooms/search", Auth.USER, req -> {
            String name = req.queryParam("name") == null ? "" : req.queryParam("name").toLowerCase();
            return Store.array(idNames(db.find("rooms", x -> Store.str(x, "name").toLowerCase().contains(name))));
        });
        addRoute("GET", "/api/classrooms/{id}", Auth.USER, req -> room(found(db.byId("rooms", req.pathParam("id"), null), "room " + req.pathParam("id")).getAsJsonObject()));
        // Buddy
        addRoute("GET", "/api/buddy", Auth.USER, req -> db.all("buddies"));
        addRoute("GET", "/api/buddy/me", Auth.USER, req -> {
            JsonObject link = db.first("buddy_connections", c -> req.user.equals(Store.str(c, "user")));
            return link == null ? null : db.byId("buddies", Store.str(link, "buddy_id"), null);
        });
        addRoute("GET", "/api/buddy/profile", Auth.USER, req -> profile(req.user));
        addRoute("POST", "/api/buddy/profile", Auth.USER, this::saveProfile);
        addRoute("PUT", "/api/buddy/profile", Auth.USER, this::saveProfile);
        addRoute("POST", "/api/buddy/connection", Auth.USER, req -> {
            JsonObject body = req.json();
            String id = Store.str(body, "id");
            if (id == null || db.byId("buddies", id, null) == null) throw new HttpError(404, "No buddy " + id);
            db.all("buddy_connections").remove(db.first("buddy_connections", c -> req.user.equals(Store.str(c, "user"))));
            JsonObject link = obj("buddy_id", id);
            link.addProperty("user", req.user);
            db.add("buddy_connections", link);
            return null;
        });
        addRoute("POST", "/api/buddy/report", Auth.USER, req -> {
            JsonObject report = req.json();
            report.addProperty("user", req.user);
            db.add("buddy_reports", report);
            db.all("buddy_connections").remove(db.first("buddy_connections",
                    c -> req.user.equals(Store.str(c, "user")) && Store.str(c, "buddy_id").equals(Store.str(report, "id"))));
            return null;
        });
        // Student support
        addRoute("GET", "/api/support/categories", Auth.USER, req -> db.all("support_categories"));
        addRoute("GET", "/api/support/issues", Auth.USER, req -> Store.array(db.mine("support_issues", req.user)));
        addRoute("POST", "/api/support/issues", Auth.USER, req -> {
            Map<String, String> parts = multipart(req);
            JsonObject issue = obj("id", db.newId());
            issue.addProperty("user", req.user);
            for (String k : new String[]{"title", "description", "category_id"}) issue.addProperty(k, required(parts, k));
            issue.addProperty("status", "new");
            issue.addProperty("created_at", Store.iso(ZonedDateTime.now(Store.ZONE)));
            issue.addProperty("has_attachment", parts.containsKey("file"));
            db.add("support_issues", issue);
            return null;
        });
        // Talent
        addRoute("GET", "/talent/steps/{stepId}", Auth.USER, req -> {
            // The answer given, if any, must be one that leads to this step.
            String answer = req.queryParam("answer_id");
            if (answer != null && db.first("talent_steps", s -> s.getAsJsonArray("possible_answers").asList().stream().map(JsonElement::getAsJsonObject)
                    .anyMatch(a -> answer.equals(Store.str(a, "id")) && req.pathParam("stepId").equals(Store.str(a, "next_step")))) == null)
                throw new HttpError(400, "Answer " + answer + " does not lead to step " + req.pathParam("stepId"));
            return found(db.first("talent_steps", s -> Store.str(s, "current_step_id").equals(req.pathParam("stepId"))), "step " + req.pathParam("stepId"));
        });
        addRoute("PUT", "/talent/profiles/{hash}", Auth.USER, req -> {
            JsonObject profile = req.json();
            profile.addProperty("talent_hash", req.pathParam("hash"));
            profile.addProperty("user", req.user);
            JsonObject old = db.first("talent_profiles", p -> req.pathParam("hash").equals(Store.str(p, "talent_hash")));
            if (old != null && !req.user.equals(Store.str(old, "user"))) throw new HttpError(403, "Talent profile of another user");
            db.all("talent_profiles").remove(old);
            db.add("talent_profiles", profile);
            return null;
        });
        addRoute("DELETE", "/talent/profiles/{hash}", Auth.USER, req -> deleted("talent_profiles", talentProfile(req)));
        addRoute("GET", "/talent/profiles/{hash}/matches", Auth.USER, req -> Store.array(matches(req)));
        addRoute("GET", "/talent/profiles/{hash}/matches/{vacancyId}", Auth.USER, req -> {
            JsonObject match = found(db.byId("vacancies", req.pathParam("vacancyId"), null), "vacancy " + req.pathParam("vacancyId")).getAsJsonObject().deepCopy();
            match.remove("answers");
            return match;
        });
        addRoute("POST", "/talent/profiles/{hash}/vacancies/{vacancyId}/contact", Auth.USER, req -> {
            talentProfile(req);
            found(db.byId("vacancies", req.pathParam("vacancyId"), null), "vacancy " + req.pathParam("vacancyId"));
            JsonObject contact = req.json();
            contact.addProperty("talent_hash", req.pathParam("hash"));
            contact.addProperty("vacancy_id", req.pathParam("vacancyId"));
            db.add("vacancy_contacts", contact);
            return null;
        });
        // Terra
        addRoute("GET", "/terra/content/{id}", Auth.NONE, req -> found(db.byId("content", req.pathParam("id"), null), "content " + req.pathParam("id")));
        addRoute("GET", "/terra/dynamic-content/{type}", Auth.NONE, req -> Store.array(db.find("dynamic_content", c -> req.pathParam("type").equals(Store.str(c, "type")))));
        addRoute("GET", "/terra/status-messages/{dataIndicator}", Auth.NONE, req -> found(db.first("status_messages", m -> req.pathParam("dataIndicator").equals(Store.str(m, "data_indicator"))), "status message"));
        addRoute("GET", "/terra/feature-highlights", Auth.NONE, req -> db.all("feature_highlights"));
        addRoute("GET", "/terra/space-registrations", Auth.ID, req -> {
            JsonArray out = new JsonArray();
            for (JsonObject reg : db.find("space_registrations", x -> req.user.equals(Store.str(x, "user")))) out.add(spaceRegistration(reg));
            return out;
        });
        addRoute("POST", "/terra/space-registrations", Auth.ID, req -> {
            String spaceId = Store.str(req.json(), "space_id");
            found(db.byId("spaces", String.valueOf(spaceId), null), "space " + spaceId);
            JsonObject reg = spaceRegistrationOf(req.user, spaceId);
            if (reg != null) return spaceRegistration(reg);
            JsonObject none = obj("id", 0);
            none.addProperty("space_id", spaceId);
            return spaceRegistration(none);
        });
        addRoute("PUT", "/terra/space-registrations/{spaceId}", Auth.ID, req -> {
            found(db.byId("spaces", req.pathParam("spaceId"), null), "space " + req.pathParam("spaceId"));
            JsonObject reg = spaceRegistrationOf(req.user, req.pathParam("spaceId"));
            if (reg != null) return deleted("space_registrations", reg);
            reg = obj("id", db.newId());
            reg.addProperty("user", req.user);
            reg.addProperty("space_id", Integer.parseInt(req.pathParam("spaceId")));
            db.add("space_registrations", reg);
            return null;
        });
        // Survey
        addRoute("GET", "/survey/surveys", Auth.ID, req -> {
            JsonObject u = user(req.user);
            Instant now = Instant.now();
            JsonArray out = new JsonArray();
            for (JsonObject s : db.all("surveys").asList().stream().map(JsonElement::getAsJsonObject).toList()) {
                String visibility = Store.str(s, "visibility");
                boolean visible = visibility.isEmpty() || u.getAsJsonArray("current_visibility").contains(new JsonPrimitive(visibility))
                        || visibility.equals(Store.str(u, "role"));
                boolean open = !now.isBefore(Store.instant(s, "start_date")) && now.isBefore(Store.instant(s, "end_date"));
                if (visible && open && answer(req.user, Store.str(s, "id")) == null) {
                    JsonObject survey = s.deepCopy();
                    survey.remove("questions");
                    out.add(survey);
                }
            }
            return out;
        });
        addRoute("GET", "/survey/surveys/{id}/questions", Auth.ID, req -> survey(req).get("questions"));
        addRoute("POST", "/survey/surveys/{id}/answers", Auth.ID, req -> {
            JsonObject survey = survey(req), body = req.json();
            if (answer(req.user, req.pathParam("id")) != null) throw new HttpError(409, "Survey already answered");
            JsonArray answers = body.getAsJsonArray("answers");
            if (answers == null || answers.isEmpty()) throw new HttpError(400, "No answers");
            List<String> questionIds = new ArrayList<>();
            survey.getAsJsonArray("questions").forEach(x -> questionIds.add(Store.str(x.getAsJsonObject(), "question_id")));
            for (JsonElement a : answers)
                if (!questionIds.contains(Store.str(a.getAsJsonObject(), "question_id")))
                    throw new HttpError(400, "Unknown question " + Store.str(a.getAsJsonObject(), "question_id"));
            int id = db.newId();
            JsonObject stored = obj("id", id);
            stored.addProperty("user", req.user);
            stored.addProperty("survey_id", req.pathParam("id"));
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
        Map<String, String> form = query(post ? new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) : ex.getRequestURI().getRawQuery());
        JsonObject user = post ? db.first("users", u -> Store.str(u, "username").equalsIgnoreCase(form.get("username")) && Store.str(u, "password").equals(form.get("password"))) : null;
        if (user != null && form.get("redirect_uri") != null) {
            ex.getResponseHeaders().set("Location", form.get("redirect_uri") + "#access_token=" + Store.str(user, "sso_token") + "&token_type=bearer&state="
                    + java.net.URLEncoder.encode(form.getOrDefault("state", ""), StandardCharsets.UTF_8));
            ex.sendResponseHeaders(302, -1);
            ex.close();
            return;
        }
        String hidden = "";
        for (String k : new String[]{"redirect_uri", "state"})
            hidden += "<input type=\"hidden\" name=\"" + k + "\" value=\"" + form.getOrDefault(k, "").replace("\"", "&quot;") + "\">";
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
    private static Map<String, String> multipart(Req req) {
        String type = req.header("Content-Type");
        if (type == null || !type.contains("boundary=")) throw new HttpError(400, "Expected multipart/form-data");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0];
        Map<String, String> parts = new HashMap<>();
        for (String part : new String(req.body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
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

    private void authenticate(Auth auth, Req req) {
        if (auth == Auth.NONE) return;
        String header = req.header("Authorization");
        if (header != null) {
            req.token = header.startsWith("Bearer ") ? header.substring(7) : header;
            req.user = sessions.get(req.token);
        }
        if (auth == Auth.ID && req.user == null) {
            // The bare student number is the legacy survey API's query; terra takes only the hashed X-User-Id.
            String idToken = req.header("X-Id-Token"), userId = req.header("X-User-Id"),
                    number = req.ex.getRequestURI().getPath().startsWith("/survey/") ? req.queryParam("student_number") : null;
            if (idToken != null) req.user = idTokens.get(idToken);
            for (JsonObject u : db.find("users", u -> "student".equals(Store.str(u, "role")))) {
                if (req.user != null) break;
                String studentNumber = Store.str(u, "student_number");
                if ((userId != null && userId.equals(sha512(studentNumber + terraToken))) || (number != null && number.trim().equals(studentNumber)))
                    req.user = Store.str(u, "username");
            }
        }
        if (req.user == null || user(req.user) == null) throw new HttpError(401, "Not logged in");
    }

    private JsonElement login(Req req) {
        String header = req.header("Authorization");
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

    private JsonElement logout(Req req) {
        sessions.remove(req.token);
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

    private JsonObject mineById(String collection, Req req) {
        return found(db.byId(collection, req.pathParam("id"), req.user), collection + " " + req.pathParam("id")).getAsJsonObject();
    }

    /** Like mineById, but only items that carry this user's name. */
    private JsonObject ownedById(String collection, Req req) {
        JsonObject item = mineById(collection, req);
        if (!req.user.equals(Store.str(item, "user"))) throw new HttpError(404, "No " + collection + " " + req.pathParam("id"));
        return item;
    }

    private JsonElement deleted(String collection, JsonObject item) {
        db.remove(collection, item);
        return null;
    }

    private static JsonArray page(List<JsonObject> items, Req req) {
        int index = Math.max(0, req.queryInt("index", 0)), count = req.queryInt("count", items.size());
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

    private JsonElement registerDevice(Req req) {
        String token = Store.str(req.json(), "token");
        JsonObject device = db.first("devices", d -> req.user.equals(Store.str(d, "user")));
        if (device == null) {
            device = obj("id", "dev-" + db.newId());
            device.addProperty("user", req.user);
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

    private List<JsonObject> exams(Req req) {
        Instant now = Instant.now();
        boolean mine = !"within_registration_period".equals(req.queryParam("type"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject exam : db.find("exam_registrations", x -> true)) {
            boolean registered = exam.getAsJsonArray("registered_users").contains(new JsonPrimitive(req.user));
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

    private JsonElement saveProfile(Req req) {
        Map<String, String> parts = multipart(req);
        JsonObject profile = db.first("buddy_profiles", p -> req.user.equals(Store.str(p, "user")));
        if (profile == null) {
            profile = obj("user", req.user);
            db.add("buddy_profiles", profile);
        }
        for (String k : new String[]{"name", "email", "telephone", "education", "hobbies", "comments"}) profile.addProperty(k, required(parts, k));
        if (parts.containsKey("image_url")) profile.addProperty("image_url", parts.get("image_url"));
        return profile(req.user);
    }

    private JsonObject talentProfile(Req req) {
        JsonObject profile = db.first("talent_profiles", p -> req.pathParam("hash").equals(Store.str(p, "talent_hash")) && req.user.equals(Store.str(p, "user")));
        return found(profile, "talent profile").getAsJsonObject();
    }

    /** Vacancies sharing at least one answer id with the profile (a step holds one id or a list), most shared first, equal ones in the data's order; none without a profile. */
    private List<JsonObject> matches(Req req) {
        JsonObject profile = db.first("talent_profiles", p -> req.pathParam("hash").equals(Store.str(p, "talent_hash")) && req.user.equals(Store.str(p, "user")));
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

    private JsonObject survey(Req req) {
        return found(db.byId("surveys", req.pathParam("id"), null), "survey " + req.pathParam("id")).getAsJsonObject();
    }

    private JsonObject answer(String user, String surveyId) {
        return db.first("survey_answers", a -> user.equals(Store.str(a, "user")) && surveyId.equals(Store.str(a, "survey_id")));
    }
}
