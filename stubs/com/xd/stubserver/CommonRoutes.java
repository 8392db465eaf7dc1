/*
 * The common core's paths on the stand-in server, with their state in memory. Requests name the
 * game by the query parameter client_id and the device by did.
 * - GET /api/init/v1/config: the game's server-side config (an object, empty until setServerConfig).
 * - GET /api/init/v2/agreement: {"version", "agreements":[{"type","url"}], "confirmed"}, where
 *   confirmed tells whether this device has confirmed the current version.
 * - POST /api/account/v1/agreement/confirm: body {"version", ...}; the current version is recorded
 *   as confirmed by the device (and the Authorization header's sender); another version is 400.
 * - POST /api/config/v1/device/set: body an object whose non-null members are merged into the
 *   device's preferences.
 * - POST /api/v1/config/upload: body {"xdConfig":{"client_id", ...}}, kept per game.
 * - GET /api/init/v1/ip_info: the region of the caller's address {"country_code","timezone","city"},
 *   as set by setIpRegion; a loopback caller is this machine, in its own locale's country and time
 *   zone. Any other address is 404.
 * - GET /agreements/{type}: the agreement's page.
 * - GET /captcha?scene&clientId&...: the captcha page for the scene, holding a new ticket that the
 *   page hands to the SDK once the player solves it (action_captchaSuccess).
 */
package com.xd.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CommonRoutes implements StubServer.Routes {
    private volatile String agreementVersion = "1";
    private volatile List<String> agreementTypes = List.of("terms-of-service", "privacy-policy");
    private final List<JsonObject> confirmations = new CopyOnWriteArrayList<>();
    private final Map<String, JsonObject> serverConfigs = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> uploadedConfigs = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> devicePreferences = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> ipRegions = new ConcurrentHashMap<>();
    private String baseUrl;

    @Override
    public void register(StubServer server) {
        baseUrl = server.baseUrl();
        server.route("GET", "/api/init/v1/config", this::config);
        server.route("GET", "/api/init/v2/agreement", this::agreement);
        server.route("POST", "/api/account/v1/agreement/confirm", this::confirm);
        server.route("POST", "/api/config/v1/device/set", this::deviceSet);
        server.route("POST", "/api/v1/config/upload", this::upload);
        server.route("GET", "/api/init/v1/ip_info", this::ipInfo);
        server.route("GET", "/agreements/{type}", request -> StubServer.Reply.raw(200,
                "text/html; charset=utf-8", "<html><body><h1>" + request.pathParams.get("type")
                        + "</h1><p>Version " + agreementVersion + "</p></body></html>"));
        server.route("GET", "/captcha", this::captcha);
    }

    /** Publishes a new agreement version made of these types; earlier confirmations no longer count. */
    public void setAgreement(String version, String... types) {
        agreementVersion = version;
        agreementTypes = List.of(types);
    }

    public void setIpRegion(String address, String countryCode, String timeZone, String city) {
        Map<String, String> region = new LinkedHashMap<>();
        region.put("country_code", countryCode);
        region.put("timezone", timeZone);
        region.put("city", city);
        ipRegions.put(address, region);
    }

    public void setServerConfig(String clientId, JsonObject config) {
        serverConfigs.put(clientId, config);
    }

    /** The confirmations received: {"did", "authorization", "version"}. */
    public List<JsonObject> confirmations() {
        return new ArrayList<>(confirmations);
    }

    public JsonObject devicePreferences(String did) {
        return devicePreferences.get(did);
    }

    public JsonObject uploadedConfig(String clientId) {
        return uploadedConfigs.get(clientId);
    }

    private StubServer.Reply config(StubServer.Request request) {
        String clientId = request.query.get("client_id");
        if (clientId == null || clientId.isEmpty()) {
            return StubServer.Reply.error(400, 40000, "client_id is required");
        }
        return StubServer.Reply.ok(serverConfigs.getOrDefault(clientId, new JsonObject()));
    }

    private StubServer.Reply ipInfo(StubServer.Request request) {
        Map<String, String> region = ipRegions.get(request.remoteAddress);
        if (region == null && request.remoteAddress.startsWith("127.")) {
            setIpRegion(request.remoteAddress, Locale.getDefault().getCountry(), TimeZone.getDefault().getID(), "");
            region = ipRegions.get(request.remoteAddress);
        }
        if (region == null) {
            return StubServer.Reply.error(404, 40400, "no region known for " + request.remoteAddress);
        }
        return StubServer.Reply.ok(region);
    }

    private StubServer.Reply captcha(StubServer.Request request) {
        String scene = request.query.getOrDefault("scene", "");
        if (request.query.getOrDefault("clientId", "").isEmpty()) {
            return StubServer.Reply.error(400, 40000, "clientId is required");
        }
        String ticket = UUID.randomUUID().toString();
        String invoke = "window._xd_jsbridge.invoke(JSON.stringify(";
        return StubServer.Reply.raw(200, "text/html; charset=utf-8", "<html><body><p>Captcha: " + scene + "</p>"
                + "<button data-ticket=\"" + ticket + "\" onclick=\"" + invoke
                + "{name:'action_captchaSuccess',data:this.dataset.ticket}))\">I am not a robot</button>"
                + "<button onclick=\"" + invoke + "{name:'action_close'}))\">Close</button>"
                + "<script>window.onload=function(){" + invoke + "{name:'action_loaded'}))}</script></body></html>");
    }

    private StubServer.Reply agreement(StubServer.Request request) {
        String did = request.query.getOrDefault("did", "");
        List<Map<String, String>> agreements = new ArrayList<>();
        for (String type : agreementTypes) {
            Map<String, String> agreement = new LinkedHashMap<>();
            agreement.put("type", type);
            agreement.put("url", baseUrl + "/agreements/" + type);
            agreements.add(agreement);
        }
        boolean confirmed = false;
        for (JsonObject confirmation : confirmations) {
            confirmed |= confirmation.get("did").getAsString().equals(did)
                    && confirmation.get("version").getAsString().equals(agreementVersion);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("version", agreementVersion);
        data.put("agreements", agreements);
        data.put("confirmed", confirmed);
        return StubServer.Reply.ok(data);
    }

    private StubServer.Reply confirm(StubServer.Request request) {
        JsonObject body = request.json();
        JsonElement version = body == null ? null : body.get("version");
        if (version == null || version.isJsonNull()) {
            return StubServer.Reply.error(400, 40000, "version is required");
        }
        if (!version.getAsString().equals(agreementVersion)) {
            return StubServer.Reply.error(400, 40001, "agreement version " + version.getAsString()
                    + " is not the current version " + agreementVersion);
        }
        JsonObject confirmation = new JsonObject();
        confirmation.addProperty("did", request.query.getOrDefault("did", ""));
        confirmation.addProperty("authorization", request.header("Authorization"));
        confirmation.addProperty("version", agreementVersion);
        confirmations.add(confirmation);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("version", agreementVersion);
        data.put("confirmed", true);
        return StubServer.Reply.ok(data);
    }

    private StubServer.Reply deviceSet(StubServer.Request request) {
        JsonObject body = request.json();
        if (body == null) {
            return StubServer.Reply.error(400, 40000, "a JSON object body is required");
        }
        JsonObject stored = devicePreferences.computeIfAbsent(request.query.getOrDefault("did", ""),
                did -> new JsonObject());
        synchronized (stored) {
            body.entrySet().forEach(member -> {
                if (!member.getValue().isJsonNull()) {
                    stored.add(member.getKey(), member.getValue());
                }
            });
        }
        return StubServer.Reply.ok(new JsonObject());
    }

    private StubServer.Reply upload(StubServer.Request request) {
        JsonObject body = request.json();
        JsonObject config = body == null || !body.has("xdConfig") || !body.get("xdConfig").isJsonObject()
                ? null : body.getAsJsonObject("xdConfig");
        JsonElement clientId = config == null ? null : config.get("client_id");
        if (clientId == null || clientId.isJsonNull() || clientId.getAsString().isEmpty()) {
            return StubServer.Reply.error(400, 40000, "xdConfig.client_id is required");
        }
        uploadedConfigs.put(clientId.getAsString(), config);
        return StubServer.Reply.ok(new JsonObject());
    }
}
