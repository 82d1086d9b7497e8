// Stand-in replacement for the app's backends, which can't be had here: the in-memory JSON store of the
// replacement server. Each data/<name>.json file is one collection; dates are stored relative to today.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * Loads each JSON file of a folder into memory, rewriting relative date strings to absolute ones,
 * and keeps config.json apart from the collections; after all files are read, the timetable
 * templates are replaced by dated events for every week from two before to eight after the current
 * one. All lookups go through all(), which creates an empty collection for an unknown name, so a
 * query on it gives an empty list or null. Results are the stored JsonObjects themselves, so
 * changing one changes the store. Missing or unreadable dates count as the epoch in newestFirst
 * and so sort last.
 */
final class Store {
    static final ZoneId ZONE = ZoneId.of("Europe/Amsterdam");
    static final DateTimeFormatter ISO = DateTimeFormatter.ISO_OFFSET_DATE_TIME;
    /** The timetable is expanded over these weeks around the current one. */
    private static final int WEEKS_BEFORE = 2, WEEKS_AFTER = 8;

    private final Map<String, JsonArray> collections = new HashMap<>();
    JsonObject config;
    private int nextId = 1000;

    /**
     * Loads every *.json file of dir; "{base}" in config.json becomes the server's own URL.
     * String values "+N"/"-N" of keys holding "date" (or starting with "registration_") become
     * today plus N days at 10:00; the timetable templates become events over the coming weeks.
     */
    Store(Path dir, String base) {
        LocalDate today = LocalDate.now(ZONE);
        try (DirectoryStream<Path> files = Files.newDirectoryStream(dir, "*.json")) {
            for (Path file : files) {
                String name = file.getFileName().toString().replace(".json", "");
                String text = Files.readString(file, StandardCharsets.UTF_8).replace("{base}", base);
                JsonElement json = JsonParser.parseString(text);
                resolveDates(json, today);
                if (name.equals("config")) config = json.getAsJsonObject();
                else collections.put(name, json.getAsJsonArray());
            }
        } catch (IOException e) {
            throw new UncheckedIOException("No data set at " + dir.toAbsolutePath(), e);
        }
        collections.put("timetable", expandTimetable(all("timetable"), today));
    }

    private static void resolveDates(JsonElement json, LocalDate today) {
        if (json.isJsonArray()) {
            for (JsonElement e : json.getAsJsonArray()) resolveDates(e, today);
        } else if (json.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                JsonElement v = e.getValue();
                boolean dateKey = e.getKey().toLowerCase().contains("date") || e.getKey().startsWith("registration_")
                        || e.getKey().equals("created_at");
                if (dateKey && v.isJsonPrimitive() && v.getAsString().matches("[+-]\\d+")) {
                    int days = Integer.parseInt(v.getAsString().replace("+", ""));
                    e.setValue(new com.google.gson.JsonPrimitive(iso(today.plusDays(days).atTime(10, 0).atZone(ZONE))));
                } else {
                    resolveDates(v, today);
                }
            }
        }
    }

    /** One event per template per week; a template's "cancelled_week" (offset from this week) marks that week cancelled. */
    private static JsonArray expandTimetable(JsonArray templates, LocalDate today) {
        JsonArray events = new JsonArray();
        LocalDate monday = today.with(DayOfWeek.MONDAY);
        for (int week = -WEEKS_BEFORE; week <= WEEKS_AFTER; week++) {
            for (JsonElement t : templates) {
                JsonObject template = t.getAsJsonObject();
                LocalDate day = monday.plusWeeks(week).plusDays(template.get("weekday").getAsInt() - 1);
                JsonObject event = template.deepCopy();
                for (String key : new String[]{"weekday", "start", "end", "cancelled_week"}) event.remove(key);
                event.addProperty("id", template.get("id").getAsString() + "-" + day);
                event.addProperty("template", template.get("id").getAsString());
                event.addProperty("startDate", iso(day.atTime(LocalTime.parse(template.get("start").getAsString())).atZone(ZONE)));
                event.addProperty("endDate", iso(day.atTime(LocalTime.parse(template.get("end").getAsString())).atZone(ZONE)));
                event.addProperty("startTime", template.get("start").getAsString());
                event.addProperty("endTime", template.get("end").getAsString());
                event.addProperty("day", day.toString());
                event.add("statusDefinition", new JsonArray());
                if (template.has("cancelled_week")) {
                    boolean cancelled = template.get("cancelled_week").getAsInt() == week;
                    event.add("status", cancelled ? template.get("status") : com.google.gson.JsonNull.INSTANCE);
                }
                events.add(event);
            }
        }
        return events;
    }

    static String iso(ZonedDateTime time) {
        return ISO.format(time.withNano(0).toOffsetDateTime());
    }

    /** Parses an ISO date-time, a yyyy-MM-dd day (its start), or unix seconds; null when blank or unreadable. */
    static Instant instant(String text) {
        if (text == null || text.isBlank()) return null;
        try {
            if (text.matches("\\d{9,}")) return Instant.ofEpochSecond(Long.parseLong(text));
            if (text.length() == 10) return LocalDate.parse(text).atStartOfDay(ZONE).toInstant();
            return OffsetDateTime.parse(text).toInstant();
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    static Instant instant(JsonObject item, String key) {
        JsonElement v = item.get(key);
        return v == null || v.isJsonNull() ? null : instant(v.getAsString());
    }

    static String str(JsonObject item, String key) {
        JsonElement v = item == null ? null : item.get(key);
        return v == null || v.isJsonNull() ? null : v.getAsString();
    }

    JsonArray all(String collection) {
        return collections.computeIfAbsent(collection, k -> new JsonArray());
    }

    List<JsonObject> find(String collection, Predicate<JsonObject> filter) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : all(collection)) if (filter.test(e.getAsJsonObject())) out.add(e.getAsJsonObject());
        return out;
    }

    JsonObject first(String collection, Predicate<JsonObject> filter) {
        List<JsonObject> found = find(collection, filter);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Items without a "user" field belong to everybody. */
    List<JsonObject> mine(String collection, String user) {
        return find(collection, o -> !o.has("user") || user.equals(str(o, "user")));
    }

    JsonObject byId(String collection, String id, String user) {
        for (JsonObject o : user == null ? find(collection, o -> true) : mine(collection, user))
            if (id.equals(str(o, "id"))) return o;
        return null;
    }

    void add(String collection, JsonObject item) {
        all(collection).add(item);
    }

    boolean remove(String collection, JsonObject item) {
        return all(collection).remove(item);
    }

    int newId() {
        return nextId++;
    }

    static JsonArray array(List<JsonObject> items) {
        JsonArray out = new JsonArray();
        items.forEach(out::add);
        return out;
    }

    static List<JsonObject> newestFirst(List<JsonObject> items, String dateKey) {
        List<JsonObject> sorted = new ArrayList<>(items);
        sorted.sort(Comparator.comparing((JsonObject o) -> Objects.requireNonNullElse(instant(o, dateKey), Instant.EPOCH)).reversed());
        return sorted;
    }
}
