package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in (README, "Stand-ins") for the card scanner's sync proxy, https://{prefix}scanner.{baseDomain}/zsappproxy/
 * (the server between the sync SDK com.zoho.cardscanner.sync and the CRM services), for its AI card reader
 * /api/v1/ai/businesscard (a plain stand-in: always "not available", so on-device recognition stands) and for the
 * CRM Platform meta lookup https://platform.cardvendor.example/platform/api/app/meta.
 * It keeps in memory the contacts, notes, tasks, campaigns (and their members), card images, photos and mails that are
 * pushed (a mail as the CRM sends it: its body's ${Module.Field} marks merged from its record), hands out server ids,
 * updates, deletes and searches them, and serves organizations, fields, users, accounts, lookup records, templates,
 * from-addresses, Twitter pictures, Salesforce accounts and portals from its data file
 * stubs/server/sync-data.json, in the JSON shapes the SDK's models and deserializers read. Bad input and missing or
 * unknown tokens get the proxy's error shape {code, message, status} with an HTTP error status.
 * Calls with an Authorization token are checked by a pluggable {@link TokenCheck} (by default the data file's
 * "tokens"); the opts calls are authorised by the uniqueId that its opts/login handed out.
 */
public final class SyncServer {
    /** Host names of the proxy for the base domains the tests and the app's fixed defaults use (stubs/server/hosts). */
    public static final String[] PROXY_HOSTS = {"scanner.stub.test", "scanner.vendor.example", "scanner.zoho.com"};
    public static final String META_HOST = "platform.cardvendor.example";
    private static final String API = "/zsappproxy/api/v1/synccontacts";

    /** Says who a token belongs to, or null when it is unknown. kind: zoho, crmplatform, baihui or salesforce. */
    public interface TokenCheck {
        Identity check(String kind, String token);
    }

    public static final class Identity {
        public final String email;
        public final String zuid;

        public Identity(String email, String zuid) {
            this.email = email;
            this.zuid = zuid;
        }
    }

    private static final class Fault extends RuntimeException {
        final int http;
        final int code;

        Fault(int http, int code, String message) {
            super(message);
            this.http = http;
            this.code = code;
        }
    }

    private static final class Request {
        String method;
        String path;
        Map<String, String> query = new HashMap<>();
        Map<String, String> form = new HashMap<>();
        Map<String, byte[]> parts = new HashMap<>();
        Map<String, String> fileNames = new HashMap<>();
        Identity user;
        HttpExchange exchange;
    }

    private final JsonObject data;
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final Map<String, Map<String, JsonObject>> store = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private long nextId = 3000000000001L;
    private TokenCheck tokens;

    public SyncServer(Path dataFile) throws IOException {
        try (Reader in = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        }
        for (String kind : new String[]{"contacts", "notes", "tasks", "campaigns", "mails", "sessions"}) {
            store.put(kind, new LinkedHashMap<>());
        }
        for (JsonElement c : data.getAsJsonArray("campaigns")) {
            JsonObject campaign = c.getAsJsonObject().deepCopy();
            campaign.add("members", new JsonArray());
            store.get("campaigns").put(str(campaign, "campaigns_server_id"), campaign);
        }
        JsonObject known = data.getAsJsonObject("tokens");
        tokens = (kind, token) -> {
            JsonObject user = known.has(kind) ? obj(known.getAsJsonObject(kind), token) : null;
            return user == null ? null : new Identity(str(user, "email"), str(user, "zuid"));
        };
    }

    /** The data file named by -Dstubs.sync.data, else stubs/server/sync-data.json of the project. */
    public static SyncServer load() throws IOException {
        return new SyncServer(Paths.get(System.getProperty("stubs.sync.data", "stubs/server/sync-data.json")));
    }

    public SyncServer tokens(TokenCheck check) {
        this.tokens = check;
        return this;
    }

    /** Routes the proxy (and its card reader) on each host, and the meta lookup on its fixed host. */
    public SyncServer register(StubServer stub, String... proxyHosts) {
        for (String host : proxyHosts.length == 0 ? PROXY_HOSTS : proxyHosts) {
            stub.route(host, "/zsappproxy/", this::handle);
            stub.route(host, "/api/v1/ai/", this::handle);
        }
        stub.route(META_HOST, "/platform/api/app/meta", this::handle);
        return this;
    }

    /** What was pushed: kind is contacts, notes, tasks, campaigns, mails or sessions; null when absent. */
    public synchronized JsonObject record(String kind, String id) {
        JsonObject r = store.get(kind).get(id);
        return r == null ? null : r.deepCopy();
    }

    /** What was pushed of a kind, in the order it came. */
    public synchronized java.util.List<JsonObject> records(String kind) {
        java.util.List<JsonObject> all = new java.util.ArrayList<>();
        store.get(kind).values().forEach(r -> all.add(r.deepCopy()));
        return all;
    }

    /** Bytes of a card image or photo uploaded for a contact. */
    public synchronized byte[] file(String contactId, String fileName) {
        return files.get(contactId + "/" + fileName);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Request r = new Request();
        r.exchange = exchange;
        r.method = exchange.getRequestMethod();
        r.path = exchange.getRequestURI().getPath();
        int status = 200;
        JsonObject out;
        try {
            parse(r);
            out = route(r);
            if (out.has("http")) {
                status = out.remove("http").getAsInt();
            }
        } catch (Fault f) {
            status = f.http;
            out = new JsonObject();
            out.addProperty("code", f.code);
            out.addProperty("message", f.getMessage());
            out.addProperty("status", "error");
        }
        StubServer.send(exchange, status, "application/json;charset=utf-8", gson.toJson(out));
    }

    private JsonObject route(Request r) {
        if (r.path.startsWith("/platform/api/app/meta")) {
            return portalMeta(r);
        }
        if (r.path.startsWith("/api/v1/ai/businesscard")) {
            throw new Fault(503, 503, "AI card reader not available");
        }
        if (r.path.equals("/zsappproxy/SyncContacts/logout")) {
            return logout(r.form);
        }
        if (!r.path.startsWith(API)) {
            throw new Fault(404, 404, "No such API: " + r.path);
        }
        String p = r.path.substring(API.length()).replaceFirst("^/", "");
        boolean opts = p.equals("opts") || p.startsWith("opts/");
        if (opts) {
            p = p.substring(4).replaceFirst("^/", "");
            try {
                r.user = user(r);
            } catch (Fault noToken) {
                // opts calls are authorised by their uniqueId; a token only reaches Zoho CRM and Bigin
            }
            switch (p) {
                case "login": return login(json(r));
                case "logout": return logout(json(r));
                case "userinfo": return userInfo(r, json(r));
            }
        } else {
            r.user = user(r);
        }
        String[] seg = p.split("/");
        switch (p) {
            case "": return upsertContact(r, json(r));
            case "resources": return upload(r);
            case "salesforce/accounts": return salesforceAccounts(r, json(r));
        }
        if (opts) {
            throw new Fault(404, 404, "No such API: " + r.path);
        }
        switch (p) {
            case "crm/organizations": return organizations("crm");
            case "bigin/organizations": return organizations("bigin");
            case "crm/fields": return fields(json(r));
            case "crm/users": return users(json(r));
            case "crm/accounts": return accounts(r);
            case "crm/notes":
            case "crm/tasks":
            case "crm/campaigns":
                return r.method.equals("DELETE") ? delete(seg[1], r) : upsert(seg[1], json(r));
            case "crm/campaigns/search": return searchCampaigns(r);
            case "crm/campaigns/updatemodule": return associate(json(r));
            case "crm/getEmailTemplates": return templates(json(r), null);
            case "crm/fromaddress": return fromAddresses(r);
            case "crm/sendMail": return sendMail(json(r));
            case "twitter/userdetails": return twitter(r);
            case "deletePhoto": return deletePhoto(json(r));
        }
        if (seg.length == 3 && p.startsWith("crm/template/")) {
            return templates(json(r), seg[2]);
        }
        if (seg.length == 4 && p.startsWith("crm/module/") && (seg[3].equals("records") || seg[3].equals("search"))) {
            return lookup(r, seg[2], seg[3].equals("search"));
        }
        throw new Fault(404, 404, "No such API: " + r.path);
    }

    // ---------------------------------------------------------------- pushed records

    private JsonObject upsertContact(Request r, JsonObject contact) {
        JsonArray services = contact.has("services") ? contact.getAsJsonArray("services") : null;
        if (services == null || services.size() == 0) {
            throw new Fault(400, 400, "services missing");
        }
        authorise(r, services, obj(contact, "servicesInfo"));
        Map<String, JsonObject> contacts = store.get("contacts");
        String serverId = str(contact, "serverId");
        boolean created = serverId == null || serverId.isEmpty();
        if (created) {
            serverId = newId();
        } else if (!contacts.containsKey(serverId)) {
            throw new Fault(404, 404, "No contact with serverId " + serverId);
        } else {
            JsonObject old = contacts.get(serverId);
            for (String keep : new String[]{"cards", "photo"}) {
                if (old.has(keep)) {
                    contact.add(keep, old.get(keep));
                }
            }
        }
        contact.addProperty("serverId", serverId);
        contacts.put(serverId, contact);
        JsonObject out = ok(created, created ? "Contact created" : "Contact updated");
        out.addProperty("contactId", str(contact, "contactId"));
        out.addProperty("serverId", serverId);
        return out;
    }

    private JsonObject upload(Request r) {
        byte[] info = r.parts.get("JSONString");
        if (info == null || !r.parts.containsKey("attachment")) {
            throw new Fault(400, 400, "JSONString and attachment parts are required");
        }
        JsonObject serviceInfo = parseJson(new String(info, StandardCharsets.UTF_8));
        JsonArray services = serviceInfo.has("services") ? serviceInfo.getAsJsonArray("services") : new JsonArray();
        authorise(r, services, serviceInfo);
        JsonObject contact = existing("contacts", str(serviceInfo, "serverId"), "contact");
        String type = str(serviceInfo, "type");
        String name = r.fileNames.get("attachment");
        if (name == null || name.isEmpty()) {
            throw new Fault(400, 400, "attachment has no filename");
        }
        if ("photo".equals(type)) {
            contact.addProperty("photo", name);
        } else if ("file".equals(type)) {
            JsonArray cards = contact.has("cards") ? contact.getAsJsonArray("cards") : new JsonArray();
            cards.add(name);
            contact.add("cards", cards);
        } else {
            throw new Fault(400, 400, "type must be file or photo");
        }
        files.put(str(contact, "serverId") + "/" + name, r.parts.get("attachment"));
        JsonObject out = ok(false, "Uploaded");
        for (JsonElement s : services) {
            JsonObject result = new JsonObject();
            result.addProperty("code", 200);
            result.addProperty("status", "success");
            out.add(s.getAsString(), result);
        }
        return out;
    }

    private JsonObject deletePhoto(JsonObject call) {
        JsonObject contact = existing("contacts", str(call, "syncContactId"), "contact");
        if (!contact.has("photo")) {
            throw new Fault(404, 404, "Contact has no photo");
        }
        contact.remove("photo");
        return ok(false, "Photo deleted");
    }

    /** notes, tasks and campaigns: create (201, new server id) or update (200) by their *_server_id. */
    private JsonObject upsert(String kind, JsonObject record) {
        String prefix = kind + "_";
        Map<String, JsonObject> records = store.get(kind);
        if (!kind.equals("campaigns")) {
            existing("contacts", str(record, "serverId"), "contact");
        }
        String required = kind.equals("notes") ? "content" : kind.equals("tasks") ? "subject" : "name";
        if (str(record, required) == null || str(record, required).isEmpty()) {
            throw new Fault(400, 400, required + " missing");
        }
        String id = str(record, prefix + "server_id");
        boolean created = id == null || id.isEmpty();
        if (created) {
            id = newId();
            record.addProperty(prefix + "server_id", id);
        } else if (!records.containsKey(id)) {
            throw new Fault(404, 404, "No " + kind + " record " + id);
        } else if (kind.equals("campaigns")) {
            record.add("members", records.get(id).get("members"));
        }
        if (kind.equals("campaigns") && !record.has("members")) {
            record.add("members", new JsonArray());
        }
        records.put(id, record);
        JsonObject out = ok(created, created ? "Created" : "Updated");
        out.addProperty(prefix + "client_id", str(record, prefix + "client_id"));
        out.addProperty(kind.equals("campaigns") ? "serverId" : prefix + "server_id", id);
        return out;
    }

    private JsonObject delete(String kind, Request r) {
        String ids = r.query.get("ids");
        if (ids == null || ids.isEmpty() || r.query.get("org_id") == null) {
            throw new Fault(400, 400, "org_id and ids are required");
        }
        for (String id : ids.split(",")) {
            existing(kind, id.trim(), kind);
        }
        for (String id : ids.split(",")) {
            store.get(kind).remove(id.trim());
        }
        return ok(false, "Deleted");
    }

    private JsonObject associate(JsonObject call) {
        JsonObject campaign = existing("campaigns", str(call, "campaigns_server_id"), "campaign");
        String serverId = str(existing("contacts", str(call, "serverId"), "contact"), "serverId");
        JsonArray members = campaign.getAsJsonArray("members");
        if (!members.contains(new Gson().toJsonTree(serverId))) {
            members.add(serverId);
        }
        JsonObject out = ok(false, "Associated");
        out.addProperty("serverId", serverId);
        return out;
    }

    private JsonObject searchCampaigns(Request r) {
        crmOrg(new Gson().toJsonTree(r.query.get("org_id")));
        String text = lower(r.query.get("search"));
        JsonArray found = new JsonArray();
        for (JsonObject c : store.get("campaigns").values()) {
            if (lower(str(c, "name")).contains(text)) {
                JsonObject hit = new JsonObject();
                for (String key : new String[]{"campaigns_server_id", "name", "start_date", "end_date"}) {
                    if (str(c, key) != null) {
                        hit.addProperty(key, str(c, key));
                    }
                }
                found.add(hit);
            }
        }
        if (found.size() == 0) {
            JsonObject none = ok(false, "No campaigns found");
            none.addProperty("code", 1020);
            return none;
        }
        JsonObject out = ok(false, "Campaigns");
        JsonObject crm = new JsonObject();
        crm.add("campaigns", found);
        out.add("zohocrm", crm);
        return out;
    }

    private JsonObject sendMail(JsonObject mail) {
        for (String key : new String[]{"fromAddress", "toAddress", "subject", "description", "entId", "moduleName"}) {
            if (str(mail, key) == null || str(mail, key).isEmpty()) {
                throw new Fault(400, 400, key + " missing");
            }
        }
        boolean from = false;
        for (JsonElement a : data.getAsJsonArray("from_addresses")) {
            from |= str(a.getAsJsonObject(), "email").equalsIgnoreCase(str(mail, "fromAddress"));
        }
        if (!from) {
            throw new Fault(400, 400, "Not a from address of this organization: " + str(mail, "fromAddress"));
        }
        JsonObject record = existing("contacts", str(mail, "entId"), "record");
        // As the CRM sends it: the body's ${Module.Field Label} marks merged from the record
        mail.addProperty("description", Pattern.compile("\\$\\{\\w+\\.([^}]+)}").matcher(str(mail, "description"))
                .replaceAll(mark -> Matcher.quoteReplacement(field(record, mark.group(1)))));
        String id = newId();
        store.get("mails").put(id, mail);
        return ok(false, "Mail sent");
    }

    // ---------------------------------------------------------------- sessions (opts)

    private JsonObject login(JsonObject call) {
        String service = String.valueOf(str(call, "service"));
        JsonObject session = new JsonObject();
        session.addProperty("service", service);
        String userId;
        switch (service) {
            case "salesforce":
                for (String key : new String[]{"access_token", "refresh_token", "emailId", "instance_url", "userId"}) {
                    if (str(call, key) == null || str(call, key).isEmpty()) {
                        throw new Fault(400, 400, key + " missing");
                    }
                }
                check("salesforce", str(call, "access_token"));
                userId = str(call, "userId");
                session.addProperty("instance_url", str(call, "instance_url"));
                break;
            case "baihui":
            case "crmplatform":
                Identity who = check(service, str(call, "authtoken"));
                if (str(call, "zuid") != null && !str(call, "zuid").equals(who.zuid)) {
                    throw new Fault(400, 400, "zuid does not match the token");
                }
                userId = who.zuid;
                if (service.equals("crmplatform")) {
                    if (str(call, "domain") == null || str(call, "domain").isEmpty()) {
                        throw new Fault(400, 400, "domain missing");
                    }
                    session.addProperty("domain", str(call, "domain"));
                }
                break;
            default:
                throw new Fault(400, 400, "Unknown service " + service);
        }
        String uniqueId = UUID.randomUUID().toString().replace("-", "");
        session.addProperty("emailId", str(call, "emailId"));
        session.addProperty("userId", userId);
        store.get("sessions").put(uniqueId, session);
        JsonObject out = ok(false, "Logged in");
        out.addProperty("uniqueId", uniqueId);
        out.addProperty("userId", userId);
        return out;
    }

    private JsonObject logout(Map<String, String> call) {
        JsonObject json = new JsonObject();
        call.forEach(json::addProperty);
        return logout(json);
    }

    private JsonObject logout(JsonObject call) {
        JsonObject session = existing("sessions", str(call, "uniqueId"), "session");
        if (!String.valueOf(str(session, "service")).equals(str(call, "service"))) {
            throw new Fault(400, 400, "uniqueId is not a " + str(call, "service") + " session");
        }
        store.get("sessions").remove(str(call, "uniqueId"));
        return ok(false, "Logged out");
    }

    private JsonObject userInfo(Request r, JsonObject call) {
        String service = str(call, "service");
        Identity who;
        if (service == null) {
            who = check("zoho", str(call, "authToken"));
        } else if (service.equals("crmplatform") && str(call, "authtoken") == null) {
            who = check("crmplatform", r.exchange.getRequestHeaders().getFirst("X-CRMPLATFORM-TOKEN"));
        } else if (service.equals("crmplatform") || service.equals("baihui")) {
            who = check(service, str(call, "authtoken"));
        } else {
            throw new Fault(400, 400, "Unknown service " + service);
        }
        JsonObject out = ok(false, "User info");
        out.addProperty("email", who.email);
        out.addProperty("zuid", who.zuid);
        return out;
    }

    private JsonObject salesforceAccounts(Request r, JsonObject call) {
        JsonObject session = existing("sessions", str(call, "uniqueId"), "session");
        if (!"salesforce".equals(str(session, "service"))) {
            throw new Fault(401, 401, "uniqueId is not a salesforce session");
        }
        String text = lower(r.form.get("search"));
        JsonArray found = new JsonArray();
        for (JsonElement a : data.getAsJsonArray("salesforce_accounts")) {
            if (lower(str(a.getAsJsonObject(), "name")).contains(text)) {
                found.add(a);
            }
        }
        JsonObject out = ok(false, found.size() + " accounts");
        out.add("accounts", found);
        return out;
    }

    /**
     * Each service of a pushed record must be reachable: Zoho CRM, Bigin, Zoho Contacts and Contact Manager by the
     * token, others by their session.
     */
    private void authorise(Request r, JsonArray services, JsonObject info) {
        for (JsonElement s : services) {
            String service = s.getAsString();
            switch (service) {
                case "zohocrm":
                case "zohobigin":
                    if (r.user == null) {
                        throw new Fault(401, 401, "INVALID_OAUTHTOKEN");
                    }
                    String org = service.equals("zohocrm") ? "crm" : "bigin";
                    JsonObject entry = info == null ? null : obj(info, service);
                    if (entry != null && entry.has("org_id") && !isOrg(org, entry.get("org_id").getAsLong())) {
                        throw new Fault(400, 400, "Unknown organization " + entry.get("org_id"));
                    }
                    break;
                case "zohocontact":
                case "zohocontactmanager":
                    if (r.user == null) {
                        throw new Fault(401, 401, "INVALID_OAUTHTOKEN");
                    }
                    break;
                case "baihuicrm":
                case "zohocrmplatform":
                case "salesforcecrm":
                    String kind = service.equals("baihuicrm") ? "baihui" : service.equals("salesforcecrm") ? "salesforce" : "crmplatform";
                    JsonObject sub = info == null ? null : obj(info, service);
                    String uniqueId = sub != null && str(sub, "uniqueId") != null ? str(sub, "uniqueId") : info == null ? null : str(info, "uniqueId");
                    JsonObject session = uniqueId == null ? null : store.get("sessions").get(uniqueId);
                    if (session == null || !kind.equals(str(session, "service"))) {
                        throw new Fault(401, 401, "No " + kind + " session for uniqueId " + uniqueId);
                    }
                    break;
                default:
                    throw new Fault(400, 400, "Unknown service " + service);
            }
        }
    }

    // ---------------------------------------------------------------- served from the data file

    private JsonObject organizations(String which) {
        JsonObject out = ok(false, "Organizations");
        out.add("organizations", data.getAsJsonObject("organizations").getAsJsonArray(which));
        return out;
    }

    private JsonObject fields(JsonObject call) {
        crmOrg(call.get("org_id"));
        String type = lower(str(call, "type"));
        String module = type.contains("lead") ? "Leads" : type.contains("contact") ? "Contacts" : null;
        if (module == null) {
            throw new Fault(400, 400, "Unknown type " + str(call, "type"));
        }
        boolean custom = "true".equals(str(call, "custom_fields_required"));
        JsonArray fields = new JsonArray();
        for (JsonElement f : data.getAsJsonObject("fields").getAsJsonArray(module)) {
            if (f.getAsJsonObject().get("custom_field").getAsBoolean() == custom) {
                fields.add(f);
            }
        }
        JsonObject out = ok(false, "Fields");
        out.add("fields", fields);
        return out;
    }

    private JsonObject users(JsonObject call) {
        crmOrg(call.get("org_id"));
        boolean activeOnly = "ActiveUsers".equals(str(call, "type"));
        JsonArray users = new JsonArray();
        for (JsonElement u : data.getAsJsonArray("users")) {
            if (!activeOnly || "active".equals(str(u.getAsJsonObject(), "status"))) {
                users.add(u);
            }
        }
        JsonObject out = ok(false, "Users");
        out.add("users", users);
        return out;
    }

    private JsonObject accounts(Request r) {
        int page = intQuery(r, "page");
        int perPage = intQuery(r, "per_page");
        JsonArray all = data.getAsJsonArray("accounts");
        JsonArray slice = page(all, page, perPage);
        JsonObject info = new JsonObject();
        info.addProperty("per_page", perPage);
        info.addProperty("count", slice.size());
        info.addProperty("page", page);
        info.addProperty("more_records", page * perPage < all.size());
        JsonObject out = new JsonObject();
        out.add("page_info", info);
        out.add("accounts", slice);
        return out;
    }

    /** Records of a CRM module from the data file, with the contacts and campaigns pushed here added. */
    private JsonObject lookup(Request r, String module, boolean search) {
        crmOrg(new Gson().toJsonTree(r.query.get("org_id")));
        int page = intQuery(r, "page");
        int perPage = intQuery(r, "per_page");
        String field = r.query.getOrDefault("fields", "Name");
        JsonArray all = new JsonArray();
        JsonObject records = data.getAsJsonObject("records");
        if (records.has(module)) {
            all.addAll(records.getAsJsonArray(module));
        }
        for (JsonObject c : store.get("contacts").values()) {
            JsonObject crm = obj(obj(c, "servicesInfo"), "zohocrm");
            String type = crm == null ? null : str(crm, "type");
            if (("Contacts".equals(module) && "crmcontact".equals(type)) || ("Leads".equals(module) && "crmlead".equals(type))) {
                JsonObject rec = new JsonObject();
                rec.addProperty("id", str(c, "serverId"));
                rec.addProperty("Full_Name", (String.valueOf(str(c, "firstName")) + " " + str(c, "lastName")).replace("null", "").trim());
                rec.addProperty("Last_Name", str(c, "lastName"));
                all.add(rec);
            }
        }
        if (module.equals("Campaigns")) {
            for (JsonObject c : store.get("campaigns").values()) {
                JsonObject rec = new JsonObject();
                rec.addProperty("id", str(c, "campaigns_server_id"));
                rec.addProperty("Campaign_Name", str(c, "name"));
                all.add(rec);
            }
        }
        JsonArray matched = new JsonArray();
        String word = lower(r.query.get("word"));
        if (search && word.isEmpty()) {
            throw new Fault(400, 400, "word missing");
        }
        for (JsonElement e : all) {
            JsonObject rec = e.getAsJsonObject();
            if (!search || lower(str(rec, field)).contains(word)) {
                JsonObject shown = new JsonObject();
                shown.add("id", rec.get("id"));
                if (rec.has(field)) {
                    shown.add(field, rec.get(field));
                }
                matched.add(shown);
            }
        }
        JsonArray slice = page(matched, page, perPage);
        JsonObject info = new JsonObject();
        info.addProperty("count", slice.size());
        info.addProperty("more_records", page * perPage < matched.size());
        info.addProperty("page", page);
        info.addProperty("per_page", perPage);
        info.addProperty("sort_by", "id");
        info.addProperty("sort_order", "asc");
        JsonObject out = new JsonObject();
        out.add("data", slice);
        out.add("info", info);
        return out;
    }

    /** The template list (no bodies), or one template with its content. */
    private JsonObject templates(JsonObject call, String id) {
        crmOrg(call.get("org_id"));
        String type = str(call, "type");
        String module = "crmcontact".equals(type) ? "Contacts" : "crmlead".equals(type) ? "Leads" : null;
        JsonArray list = new JsonArray();
        for (JsonElement t : data.getAsJsonArray("templates")) {
            JsonObject template = t.getAsJsonObject().deepCopy();
            JsonObject mod = obj(template, "module");
            if (id != null ? id.equals(str(template, "id")) : module == null || mod == null || module.equals(str(mod, "api_name"))) {
                if (id == null) {
                    template.remove("content");
                }
                list.add(template);
            }
        }
        if (id != null && list.size() == 0) {
            throw new Fault(404, 404, "No template " + id);
        }
        JsonObject out = new JsonObject();
        out.add("email_templates", list);
        return out;
    }

    private JsonObject fromAddresses(Request r) {
        crmOrg(new Gson().toJsonTree(r.query.get("org_id")));
        JsonObject out = new JsonObject();
        out.add("from_address_details", data.getAsJsonArray("from_addresses"));
        return out;
    }

    private JsonObject twitter(Request r) {
        JsonObject profile = obj(data.getAsJsonObject("twitter"), lower(r.query.get("screen_name")));
        if (profile == null) {
            throw new Fault(404, 404, "No such Twitter user " + r.query.get("screen_name"));
        }
        return profile.deepCopy();
    }

    private JsonObject portalMeta(Request r) {
        if ("vcrm".equals(r.query.get("type"))) {
            for (JsonElement p : data.getAsJsonArray("portals")) {
                if (String.valueOf(r.query.get("domain")).equalsIgnoreCase(str(p.getAsJsonObject(), "domain"))) {
                    JsonObject out = new JsonObject();
                    out.addProperty("code", "SUCCESS");
                    out.addProperty("status", "success");
                    out.addProperty("message", "");
                    out.add("data", p.deepCopy());
                    return out;
                }
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("http", 400);
        out.addProperty("code", "INVALID_DOMAIN_OR_APP_NOT_PRESENT");
        out.addProperty("status", "error");
        out.addProperty("message", "No app for domain " + r.query.get("domain"));
        return out;
    }

    // ---------------------------------------------------------------- helpers

    private Identity user(Request r) {
        String auth = r.exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Zoho-oauthtoken ")) {
            throw new Fault(401, 401, "INVALID_OAUTHTOKEN");
        }
        Identity who = tokens.check("zoho", auth.substring("Zoho-oauthtoken ".length()));
        if (who == null) {
            throw new Fault(401, 401, "INVALID_OAUTHTOKEN");
        }
        return who;
    }

    private Identity check(String kind, String token) {
        Identity who = token == null || token.isEmpty() ? null : tokens.check(kind, token);
        if (who == null) {
            throw new Fault(401, 401, "invalid_authtoken");
        }
        return who;
    }

    private boolean isOrg(String which, long id) {
        for (JsonElement o : data.getAsJsonObject("organizations").getAsJsonArray(which)) {
            if (o.getAsJsonObject().get("organization_id").getAsLong() == id) {
                return true;
            }
        }
        return false;
    }

    private void crmOrg(JsonElement id) {
        try {
            if (id != null && !id.isJsonNull() && isOrg("crm", id.getAsLong())) {
                return;
            }
        } catch (NumberFormatException e) {
            // not a number: refused below
        }
        throw new Fault(400, 400, "Unknown organization " + id);
    }

    private JsonObject existing(String kind, String id, String what) {
        JsonObject r = id == null ? null : store.get(kind).get(id);
        if (r == null) {
            throw new Fault(404, 404, "No " + what + " with id " + id);
        }
        return r;
    }

    private String newId() {
        return String.valueOf(nextId++);
    }

    private static JsonObject ok(boolean created, String message) {
        JsonObject out = new JsonObject();
        out.addProperty("code", created ? 201 : 200);
        out.addProperty("status", "success");
        out.addProperty("message", message);
        return out;
    }

    private static JsonArray page(JsonArray all, int page, int perPage) {
        JsonArray slice = new JsonArray();
        for (int i = (page - 1) * perPage; i >= 0 && i < all.size() && i < page * perPage; i++) {
            slice.add(all.get(i));
        }
        return slice;
    }

    private static int intQuery(Request r, String key) {
        try {
            int v = Integer.parseInt(r.query.get(key));
            if (v > 0) {
                return v;
            }
        } catch (NumberFormatException e) {
            // refused below
        }
        throw new Fault(400, 400, key + " must be a positive number");
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** The record's value of a CRM field label ("First Name" reads firstName; a list its first); empty when it has none. */
    private static String field(JsonObject record, String label) {
        String[] words = label.trim().toLowerCase(Locale.ROOT).split("\\s+");
        StringBuilder key = new StringBuilder(words[0]);
        for (int i = 1; i < words.length; i++) {
            key.append(Character.toUpperCase(words[i].charAt(0))).append(words[i].substring(1));
        }
        JsonElement value = record.get(key.toString());
        if (value != null && value.isJsonArray()) {
            value = value.getAsJsonArray().size() == 0 ? null : value.getAsJsonArray().get(0);
        }
        return value == null || !value.isJsonPrimitive() ? "" : value.getAsString();
    }

    private static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o == null || key == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase(Locale.ROOT);
    }

    private static JsonObject json(Request r) {
        String s = r.form.get("JSONString");
        if (s == null) {
            throw new Fault(400, 400, "JSONString missing");
        }
        return parseJson(s);
    }

    private static JsonObject parseJson(String s) {
        try {
            return JsonParser.parseString(s).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Fault(400, 400, "JSONString is not a JSON object");
        }
    }

    private static void parse(Request r) throws IOException {
        decode(r.exchange.getRequestURI().getRawQuery(), r.query);
        byte[] body = r.exchange.getRequestBody().readAllBytes();
        String type = String.valueOf(r.exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data") && type.contains("boundary=")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            String raw = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : raw.split(java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) {
                    continue;
                }
                String head = part.substring(0, split);
                String content = part.substring(split + 4);
                if (content.endsWith("\r\n")) {
                    content = content.substring(0, content.length() - 2);
                }
                java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                if (!name.find()) {
                    continue;
                }
                r.parts.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
                java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                if (file.find()) {
                    r.fileNames.put(name.group(1), file.group(1));
                }
            }
        } else {
            decode(new String(body, StandardCharsets.US_ASCII), r.form);
        }
    }

    private static void decode(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }
}
