/*
 * Stand-in for the real labour-records REST server, which cannot be had here. It is written from
 * the app's own calls (network/Api.java and the code that reads each reply) for runs and tests
 * on this machine, and listens on 127.0.0.1 only. Nurses and facilities come from a data file
 * (nurses.json beside this file); everything else is kept in memory from what the app sends,
 * and every answer is built from that.
 */
package labourrecords;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * Serves http://127.0.0.1:PORT/api/v1/ (start(0) takes a free port; main takes the port and
 * the data file).
 *
 * Choices made where the app's code says nothing:
 * - Login checks the user name and password first, then the push token (empty or "0": code 102),
 *   then another device's login (code 1, with the user). Unknown user name: code 2; wrong
 *   password: code 3. A successful login makes that nurse's next session_updates answer all.
 * - sign_out succeeds for any known nurse, logged in or not, so the app can always wipe its data.
 * - admit refuses a patient who already has a session on (status 1).
 * - Session notes are rebuilt from the readings' notes (one Note per reading with notes, in the
 *   order of Session.getAllNotesForSession) plus the labour summary's notes.
 * - transfers/{facility_id} lists the pending requests made for that facility's sessions (the
 *   facility_to may be a typed name that no one here can answer for). Approving one closes the
 *   session (status 0, summary_status 2, the analysis says where it went), so it leaves the active
 *   lists and shows under deliveries without a summary, as DeliveriesDataAdapter does for 2.
 * - Notifications: the one thing that creates a notification is a transfer request to a facility
 *   known here (by id or by name); it goes to that facility.
 * - recent_patients: registration carries no facility, so it lists, newest first, the patients
 *   not admitted anywhere yet and those admitted at the facility (at most 50).
 * - register refuses an id_number that is already registered; patients get status 0 (no icon),
 *   1 (green) while admitted, 3 (transfer) while a transfer is asked for, and 0 again once the
 *   session is closed.
 * - Every change gives the session a later updated_at (one second past the last one when two
 *   changes share a second), and an uploaded body's "id" (Sugar's local id) is dropped.
 */
public class LabourRecordsServer {

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final int SYNC_TIME = 30;

    /** Upload path, session list, echo key, reading type of its notes (app's order and names). */
    private static final String[][] KINDS = {
            {"send_fhr", "fetalHeartRates", "fetalHeartRate", "Fetal Heart Rate"},
            {"send_liquor_and_moulding", "liquorAndMoldings", "reading", "Liquor And Moulding"},
            {"send_cd_and_doth", "cervicalDilationAndDescent", "cervicalDilationAndDescent", "Cervical Dilatation And Descent of the Head"},
            {"send_contractions", "contraction", "contraction", "Contractions"},
            {"send_oxytocin", "oxytocinAndDropses", "oxytocinAndDrops", "Oxytocin And Drops"},
            {"send_drug", "drugsGiven", "drugsGiven", "Drugs Given"},
            {"send_pulse_and_bp", "bloodPressure", "bloodPressure", "Blood Pressure And Pulse"},
            {"send_temperature", "temperatures", "temperature", "Temperature"},
            {"send_urine", "urines", "urine", "Urine"}};

    /** Summary fields in the order the labour_summary HTML lists them. */
    private static final String[][] SUMMARY_FIELDS = {
            {"date_of_delivery", "Date of delivery"}, {"time_of_delivery", "Time of delivery"},
            {"status", "Delivery status"}, {"induced_labour", "Induced labour"},
            {"labour_duration", "Duration of labour"}, {"no_of_VEs", "Number of VEs"},
            {"mode_of_delivery", "Mode of delivery"}, {"delivery_duration", "Duration of delivery"},
            {"AMTSL", "AMTSL"}, {"uterotonic", "Uterotonic"}, {"placenta", "Placenta"},
            {"placenta_weight", "Placenta weight"}, {"blood_lost", "Blood lost (ml)"},
            {"perineal", "Perineal"}, {"repair", "Repair"}, {"blood_pressure", "Blood pressure"},
            {"pulse", "Pulse"}, {"temperature", "Temperature"}, {"RR", "RR"}, {"baby", "Baby"},
            {"birth_weight", "Birth weight"}, {"sex", "Sex"}, {"apgarScore_1min", "Apgar score at 1 minute"},
            {"apgarScore_5min", "Apgar score at 5 minutes"}, {"resuscitation", "Resuscitation"},
            {"vit_k", "Vitamin K / other drugs"}, {"baby_length", "Baby length"},
            {"drugs_given", "Drugs given"}, {"delivered_by", "Delivered by"}, {"notes", "Notes"}};

    private final Gson gson = new Gson();
    private final JsonArray facilities;
    private final JsonArray nurses;

    private final Map<String, JsonObject> patients = new LinkedHashMap<>();
    private final Map<String, JsonObject> sessions = new LinkedHashMap<>();
    private final Map<String, JsonObject> summaries = new HashMap<>();   // by session_id
    private final Map<String, JsonObject> transfers = new LinkedHashMap<>();   // by session_id
    private final List<JsonObject> notifications = new ArrayList<>();
    private final Map<String, String> logins = new HashMap<>();   // user_id -> device_special_key
    private final Map<String, Integer> lastNotificationIds = new HashMap<>();   // by user_id
    private final Map<String, Long> sessionChanges = new HashMap<>();   // session_id -> change number
    private final Map<String, Long> seenChanges = new HashMap<>();   // user_id -> last change number sent
    private long changes;
    private int nextId = 1;

    private HttpServer server;

    public LabourRecordsServer(File dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
            JsonObject data = new JsonParser().parse(reader).getAsJsonObject();
            facilities = data.getAsJsonArray("facilities");
            nurses = data.getAsJsonArray("nurses");
        }
    }

    /** Starts listening on 127.0.0.1; port 0 takes a free port. Returns the bound port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/v1/", this::handle);
        server.start();
        return getPort();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8383;
        File dataFile = new File(args.length > 1 ? args[1] : "stubs/labourrecords/nurses.json");
        LabourRecordsServer labourRecordsServer = new LabourRecordsServer(dataFile);
        labourRecordsServer.start(port);
        System.out.println("http://127.0.0.1:" + labourRecordsServer.getPort() + "/api/v1/");
    }

    // Requests run one at a time on the server's own thread, so the maps need no locking.
    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonElement reply;
        try {
            String[] path = exchange.getRequestURI().getRawPath().substring("/api/v1/".length()).split("/", -1);
            for (int i = 0; i < path.length; i++) {
                // Retrofit leaves '+' as it is in a path, so it must not turn into a space here.
                path[i] = URLDecoder.decode(path[i].replace("+", "%2B"), "UTF-8");
            }
            reply = route(exchange.getRequestMethod(), path, readBody(exchange.getRequestBody()));
            if (reply == null) {
                status = 404;
                reply = reply(false, "No such endpoint: " + exchange.getRequestMethod() + " " + path[0]);
            }
        } catch (Exception e) {
            status = 500;
            reply = reply(false, "Server error: " + e);
        }
        byte[] bytes = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonElement route(String method, String[] path, String body) throws IOException {
        String a = arg(path, 1);
        String b = arg(path, 2);
        switch (method + " " + path[0]) {
            case "GET login": return login(a, b, arg(path, 3), arg(path, 5));
            case "PUT sign_out": return signOut(a);
            case "PUT update_token": return updateToken(a, b);
            case "GET reset_password": return resetPassword(a);
            case "GET get_server_time": return reply(true, now());
            case "GET get_users": return users(a);
            case "GET facilities": return reply(true, facilities.size() + " facilities", "facilities", facilities);
            case "GET session": return sessions.containsKey(a) ? reply(true, "Session " + a, "session", sessions.get(a))
                    : reply(false, "No session has the id " + a);
            case "GET session_updates": return sessionUpdates(a);
            case "GET sessions": return sessionList(a, "sessions");
            case "GET active_patients": return sessionList(a, "active");
            case "GET admitted_patients": return sessionList(a, "admitted");
            case "GET deliveries": return sessionList(a, "deliveries");
            case "GET recent_patients": return recentPatients(a);
            case "GET search_patient": return searchPatients(a);
            case "GET transfers": return pendingTransfers(a);
            case "GET approveTransfer": return approveTransfer(a);
            case "GET notifications": return notificationsAfter(a, b);
            case "PUT updateUser": return updateUser(a, b);
            case "POST register": return register(form(body));
            case "POST admit": return admit(form(body));
            case "POST send_fhr":
            case "POST send_cd_and_doth": return saveReading(path[0], form(body));
            case "POST send_summary": return summary(json(body));
            default:
                if (method.equals("POST") && kind(path[0]) != null) {
                    return saveReading(path[0], json(body));
                }
                return null;
        }
    }

    // ---- accounts ----

    private JsonObject login(String userName, String password, String userNameType, String deviceKey) {
        String key = userNameType.equals("1") ? "email" : userNameType.equals("2") ? "phone" : "";
        JsonObject nurse = nurseWith(key, userName);
        if (nurse == null) {
            return reply(false, "No nurse has the user name " + userName, "code", 2);
        }
        if (!str(nurse, "password").equals(password)) {
            return reply(false, "Wrong password for " + userName, "code", 3);
        }
        if (deviceKey.isEmpty() || deviceKey.equals("0")) {
            return reply(false, "Please ensure that you have an active internet connection and then try again", "code", 102);
        }
        String userId = str(nurse, "user_id");
        String loggedInKey = logins.get(userId);
        if (loggedInKey != null && !loggedInKey.equals(deviceKey)) {
            return reply(false, "This account is still logged in on another device. Log that device out?",
                    "code", 1, "user", user(nurse));
        }
        logins.put(userId, deviceKey);
        seenChanges.remove(userId);
        return reply(true, "Welcome " + str(nurse, "other_names"), "code", 0, "user", user(nurse));
    }

    private JsonObject signOut(String userId) {
        if (nurse(userId) == null) {
            return reply(false, "No nurse has the user id " + userId);
        }
        logins.remove(userId);
        return reply(true, "You have been logged out");
    }

    private JsonObject updateToken(String userId, String token) {
        if (!logins.containsKey(userId)) {
            return reply(false, "User " + userId + " is not logged in");
        }
        logins.put(userId, token);
        return reply(true, "Token updated");
    }

    private JsonObject resetPassword(String email) {
        if (nurseWith("email", email) == null) {
            return reply(false, email + " does not belong to any nurse");
        }
        return reply(true, "A password reset link has been sent to " + email);
    }

    private JsonArray users(String facilityId) {
        JsonArray list = new JsonArray();
        for (JsonElement each : nurses) {
            if (str(each.getAsJsonObject(), "facility_id").equals(facilityId)) {
                list.add(user(each.getAsJsonObject()));
            }
        }
        return list;
    }

    private JsonObject updateUser(String userId, String lastNotificationId) {
        if (nurse(userId) == null || !lastNotificationId.matches("[0-9]+")) {
            return reply(false, "Could not update user " + userId);
        }
        lastNotificationIds.put(userId, Integer.parseInt(lastNotificationId));
        return reply(true, "Last notification set to " + lastNotificationId);
    }

    // ---- patients and sessions ----

    private JsonObject register(JsonObject form) {
        if (str(form, "sur_name").isEmpty() || str(form, "other_names").isEmpty()) {
            return reply(false, "The client's names are required");
        }
        for (JsonObject patient : patients.values()) {
            if (!str(form, "id_number").isEmpty() && str(patient, "id_number").equals(str(form, "id_number"))) {
                return reply(false, "A client with ID number " + str(form, "id_number") + " is already registered");
            }
        }
        JsonObject patient = new JsonObject();
        patient.addProperty("patient_id", newId());
        patient.addProperty("sir_name", str(form, "sur_name"));
        for (String key : new String[]{"other_names", "id_number", "dob", "husband_name", "town_id"}) {
            patient.addProperty(key, str(form, key));
        }
        patient.addProperty("info", "");
        patient.addProperty("status", 0);
        patient.addProperty("created_at", now());
        patients.put(str(patient, "patient_id"), patient);
        return reply(true, fullName(patient) + " has been registered", "patient", patient);
    }

    private JsonObject admit(JsonObject form) {
        JsonObject patient = patients.get(str(form, "patient_id"));
        if (patient == null) {
            return reply(false, "No client has the patient id " + str(form, "patient_id"));
        }
        for (JsonObject other : sessions.values()) {
            if (str(other, "patient_id").equals(str(patient, "patient_id")) && str(other, "status").equals("1")) {
                return reply(false, fullName(patient) + " is already admitted");
            }
        }
        JsonObject session = new JsonObject();
        session.addProperty("session_id", newId());
        for (String key : new String[]{"patient_id", "sir_name", "other_names", "dob"}) {
            session.addProperty(key, str(patient, key));
        }
        for (String key : new String[]{"facility_id", "gravida", "para", "hours", "ip_no"}) {
            session.addProperty(key, str(form, key));
        }
        session.addProperty("status", number(str(form, "status"), 1));
        session.addProperty("ruptured_membrane", number(str(form, "raptured_membrane"), 0));
        session.addProperty("admitted_at", str(form, "admitted_at").isEmpty() ? now() : str(form, "admitted_at"));
        session.addProperty("created_at", now());
        session.addProperty("summary_status", 0);
        session.add("notes", new JsonArray());
        patient.addProperty("status", 1);
        for (String[] kind : KINDS) {
            session.add(kind[1], new JsonArray());
        }
        sessions.put(str(session, "session_id"), session);
        touch(session);
        return reply(true, fullName(patient) + " has been admitted", "session", session);
    }

    private JsonObject sessionUpdates(String userId) {
        JsonObject nurse = nurse(userId);
        if (nurse == null) {
            return reply(false, "No nurse has the user id " + userId, "sync_time", SYNC_TIME, "sessions", new JsonArray());
        }
        long seen = seenChanges.containsKey(userId) ? seenChanges.get(userId) : 0;
        JsonArray list = new JsonArray();
        for (JsonObject session : sessions.values()) {
            if (str(session, "facility_id").equals(str(nurse, "facility_id"))
                    && sessionChanges.get(str(session, "session_id")) > seen) {
                list.add(session);
            }
        }
        seenChanges.put(userId, changes);
        return reply(true, list.size() + " sessions changed", "sync_time", SYNC_TIME, "sessions", list);
    }

    /**
     * which: "sessions" all (with sync_time), "active" started and on, "admitted" on but not
     * started, "deliveries" closed by a summary or an approved transfer.
     */
    private JsonObject sessionList(String facilityId, String which) {
        JsonArray list = new JsonArray();
        for (JsonObject session : sessions.values()) {
            boolean on = str(session, "status").equals("1");
            boolean started = !str(session, "started_at").isEmpty();
            boolean wanted = which.equals("sessions") || (which.equals("active") && on && started)
                    || (which.equals("admitted") && on && !started)
                    || (which.equals("deliveries") && session.has("analysis"));
            if (wanted && str(session, "facility_id").equals(facilityId)) {
                list.add(session);
            }
        }
        JsonObject reply = reply(true, list.size() + " " + which + " found", "sessions", list);
        if (which.equals("sessions")) {
            reply.addProperty("sync_time", SYNC_TIME);
        }
        return reply;
    }

    private JsonObject recentPatients(String facilityId) {
        JsonArray list = new JsonArray();
        List<JsonObject> newestFirst = new ArrayList<>(patients.values());
        for (int i = newestFirst.size() - 1; i >= 0 && list.size() < 50; i--) {
            boolean admittedAnywhere = false;
            boolean admittedHere = false;
            for (JsonObject session : sessions.values()) {
                if (str(session, "patient_id").equals(str(newestFirst.get(i), "patient_id"))) {
                    admittedAnywhere = true;
                    admittedHere |= str(session, "facility_id").equals(facilityId);
                }
            }
            if (!admittedAnywhere || admittedHere) {
                list.add(newestFirst.get(i));
            }
        }
        return reply(true, list.size() + " recent clients", "patients", list);
    }

    private JsonObject searchPatients(String word) {
        JsonArray list = new JsonArray();
        for (JsonObject patient : patients.values()) {
            String text = fullName(patient) + " " + str(patient, "id_number");
            if (text.toLowerCase().contains(word.toLowerCase())) {
                list.add(patient);
            }
        }
        return reply(true, list.size() + " clients found", "patients", list);
    }

    // ---- readings and summaries ----

    private JsonObject saveReading(String uploadPath, JsonObject reading) {
        String[] kind = kind(uploadPath);
        reading.remove("id");
        JsonObject session = sessions.get(str(reading, "session_id"));
        if (session == null || str(reading, "taken_at").isEmpty()) {
            return reply(false, "A reading needs a known session_id and a taken_at");
        }
        JsonArray list = session.getAsJsonArray(kind[1]);
        int found = -1;
        for (int i = 0; i < list.size(); i++) {
            if (str(list.get(i).getAsJsonObject(), "taken_at").equals(str(reading, "taken_at"))) {
                found = i;
            }
        }
        reading.addProperty("reading_id", found >= 0 ? str(list.get(found).getAsJsonObject(), "reading_id") : newId());
        if (found >= 0) {
            list.set(found, reading);
        } else {
            list.add(reading);
        }
        // The app sets started_at locally from these two and never uploads the session.
        if (!session.has("started_at") && uploadPath.equals("send_cd_and_doth") && !str(reading, "calculatedStartedAt").isEmpty()) {
            session.addProperty("started_at", str(reading, "calculatedStartedAt"));
        }
        if (!session.has("started_at") && uploadPath.equals("send_pulse_and_bp")) {
            session.addProperty("started_at", str(reading, "taken_at"));
        }
        refreshNotes(session);
        touch(session);
        return reply(true, kind[3] + " reading saved", kind[2], reading);
    }

    private JsonObject summary(JsonObject summary) {
        summary.remove("id");
        JsonObject session = sessions.get(str(summary, "session_id"));
        if (session == null) {
            return reply(false, "No session has the id " + str(summary, "session_id"));
        }
        summary.addProperty("reading_id", newId());
        if (str(summary, "status").equals("2")) {
            return requestTransfer(summary, session);
        }
        summaries.put(str(session, "session_id"), summary);
        session.addProperty("status", 0);
        patients.get(str(session, "patient_id")).addProperty("status", 0);
        session.addProperty("summary_status", number(str(summary, "status"), 0));
        session.addProperty("labour_summary", summaryHtml(summary, session));
        session.addProperty("analysis", "Delivered by " + str(summary, "mode_of_delivery") + " on "
                + str(summary, "date_of_delivery") + " at " + str(summary, "time_of_delivery") + "; baby "
                + str(summary, "baby") + ", " + str(summary, "sex") + ", " + str(summary, "birth_weight"));
        refreshNotes(session);
        touch(session);
        return reply(true, "Summary of labour for " + fullName(session) + " saved", "summary", summary, "session", session);
    }

    private JsonObject requestTransfer(JsonObject summary, JsonObject session) {
        JsonObject to = facility(str(summary, "facility"));
        JsonObject nurse = nurse(str(summary, "user_id"));
        JsonObject transfer = new JsonObject();
        for (String key : new String[]{"session_id", "sir_name", "other_names"}) {
            transfer.addProperty(key, str(session, key));
        }
        transfer.addProperty("requested_at", now());
        transfer.addProperty("requested_by", nurse == null ? str(summary, "user_id") : str(nurse, "other_names") + " " + str(nurse, "sir_name"));
        transfer.addProperty("facility_to", to == null ? str(summary, "facility") : str(to, "name"));
        if (session.has("started_at")) {
            transfer.addProperty("started_at", str(session, "started_at"));
        }
        transfer.addProperty("transfer_status", false);
        transfer.add("notes", session.get("notes").deepCopy());
        transfer.addProperty("facility_id", str(session, "facility_id"));
        transfers.put(str(session, "session_id"), transfer);
        patients.get(str(session, "patient_id")).addProperty("status", 3);
        if (to != null) {
            JsonObject from = facility(str(session, "facility_id"));
            StringBuilder notes = new StringBuilder();
            for (JsonElement note : session.getAsJsonArray("notes")) {
                notes.append(notes.length() > 0 ? "\n" : "").append(str(note.getAsJsonObject(), "body"));
            }
            JsonObject notification = new JsonObject();
            notification.addProperty("notification_id", notifications.size() + 1);
            notification.addProperty("facility_id", str(to, "facility_id"));
            notification.addProperty("session_id", str(session, "session_id"));
            notification.addProperty("message", "Transfer requested for " + fullName(session) + " from "
                    + (from == null ? str(session, "facility_id") : str(from, "name")));
            notification.addProperty("alert_time", now());
            notification.addProperty("patient_name", fullName(session));
            notification.addProperty("notes", notes.toString());
            notifications.add(notification);
        }
        return reply(true, "Transfer of " + fullName(session) + " to " + str(transfer, "facility_to") + " requested",
                "summary", summary, "session", session);
    }

    private JsonObject pendingTransfers(String facilityId) {
        JsonArray list = new JsonArray();
        for (JsonObject transfer : transfers.values()) {
            if (str(transfer, "facility_id").equals(facilityId) && !transfer.get("transfer_status").getAsBoolean()) {
                list.add(transfer);
            }
        }
        return reply(true, list.size() + " pending transfers", "transfers", list);
    }

    private JsonObject approveTransfer(String sessionId) {
        JsonObject transfer = transfers.get(sessionId);
        if (transfer == null || transfer.get("transfer_status").getAsBoolean()) {
            return reply(false, "No pending transfer for session " + sessionId);
        }
        transfer.addProperty("transfer_status", true);
        JsonObject session = sessions.get(sessionId);
        session.addProperty("status", 0);
        patients.get(str(session, "patient_id")).addProperty("status", 0);
        session.addProperty("summary_status", 2);
        session.addProperty("analysis", "Transferred to " + str(transfer, "facility_to") + " on " + now());
        touch(session);
        return reply(true, "Transfer of " + fullName(session) + " approved", "transferclient", transfer);
    }

    private JsonObject notificationsAfter(String facilityId, String userId) {
        int last = lastNotificationIds.containsKey(userId) ? lastNotificationIds.get(userId) : 0;
        JsonArray list = new JsonArray();
        for (JsonObject notification : notifications) {
            if (str(notification, "facility_id").equals(facilityId) && notification.get("notification_id").getAsInt() > last) {
                list.add(notification);
            }
        }
        return reply(true, list.size() + " new notifications", "notifications", list);
    }

    // ---- helpers ----

    /** Rebuilds the session's notes: each reading's notes, then the labour summary's. */
    private void refreshNotes(JsonObject session) {
        JsonArray notes = new JsonArray();
        for (String[] kind : KINDS) {
            for (JsonElement reading : session.getAsJsonArray(kind[1])) {
                addNote(notes, session, reading.getAsJsonObject(), kind[3]);
            }
        }
        JsonObject summary = summaries.get(str(session, "session_id"));
        if (summary != null) {
            addNote(notes, session, summary, "Summary of Labour");
        }
        session.add("notes", notes);
    }

    private void addNote(JsonArray notes, JsonObject session, JsonObject reading, String readingType) {
        if (!str(reading, "notes").isEmpty()) {
            JsonObject note = new JsonObject();
            note.addProperty("body", str(reading, "notes"));
            note.addProperty("reading_type", readingType);
            note.addProperty("taken_at", str(reading, "taken_at"));
            note.addProperty("session_id", str(session, "session_id"));
            notes.add(note);
        }
    }

    private String summaryHtml(JsonObject summary, JsonObject session) {
        StringBuilder html = new StringBuilder("Name: <b>" + escape(fullName(session)) + "</b><br>");
        for (String[] field : SUMMARY_FIELDS) {
            String text = str(summary, field[0]);
            JsonObject deliverer = field[0].equals("delivered_by") ? nurse(text) : null;
            if (deliverer != null) {
                text = str(deliverer, "other_names") + " " + str(deliverer, "sir_name");
            }
            html.append(field[1]).append(": <b>").append(escape(text)).append("</b><br>");
        }
        return html.toString();
    }

    /** Marks a change: a new updated_at, always later than the last one, and a new change number. */
    private void touch(JsonObject session) {
        String updatedAt = now();
        if (updatedAt.compareTo(str(session, "updated_at")) <= 0) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
                updatedAt = format.format(new Date(format.parse(str(session, "updated_at")).getTime() + 1000));
            } catch (java.text.ParseException e) {
                throw new IllegalStateException(e);
            }
        }
        session.addProperty("updated_at", updatedAt);
        sessionChanges.put(str(session, "session_id"), ++changes);
    }

    /** A reply {success, message} followed by the given key, value pairs. */
    private JsonObject reply(boolean success, String message, Object... keysAndValues) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", success);
        reply.addProperty("message", message);
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            reply.add((String) keysAndValues[i], gson.toJsonTree(keysAndValues[i + 1]));
        }
        return reply;
    }

    private JsonObject user(JsonObject nurse) {
        JsonObject user = nurse.deepCopy();
        user.remove("password");
        return user;
    }

    private JsonObject nurse(String userId) {
        return nurseWith("user_id", userId);
    }

    private JsonObject nurseWith(String key, String value) {
        for (JsonElement each : nurses) {
            if (!value.isEmpty() && str(each.getAsJsonObject(), key).equalsIgnoreCase(value)) {
                return each.getAsJsonObject();
            }
        }
        return null;
    }

    /** The facility with this id, or else with this name. */
    private JsonObject facility(String idOrName) {
        for (JsonElement each : facilities) {
            JsonObject facility = each.getAsJsonObject();
            if (str(facility, "facility_id").equals(idOrName) || str(facility, "name").equalsIgnoreCase(idOrName)) {
                return facility;
            }
        }
        return null;
    }

    private static String[] kind(String uploadPath) {
        for (String[] kind : KINDS) {
            if (kind[0].equals(uploadPath)) {
                return kind;
            }
        }
        return null;
    }

    private String newId() {
        return String.valueOf(nextId++);
    }

    private static String fullName(JsonObject patientOrSession) {
        return str(patientOrSession, "sir_name") + " " + str(patientOrSession, "other_names");
    }

    private static String str(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static int number(String text, int otherwise) {
        return text.matches("-?[0-9]+") ? Integer.parseInt(text) : otherwise;
    }

    private static String arg(String[] path, int index) {
        return index < path.length ? path[index] : "";
    }

    private static String now() {
        return new SimpleDateFormat(DATE_FORMAT).format(new Date());
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static JsonObject json(String body) {
        return new JsonParser().parse(body).getAsJsonObject();
    }

    private static JsonObject form(String body) throws IOException {
        JsonObject form = new JsonObject();
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                int equals = pair.indexOf('=');
                String key = equals < 0 ? pair : pair.substring(0, equals);
                String value = equals < 0 ? "" : pair.substring(equals + 1);
                form.addProperty(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return form;
    }

    private static String readBody(InputStream in) {
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        return scanner.hasNext() ? scanner.next() : "";
    }
}
