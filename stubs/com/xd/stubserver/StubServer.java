/*
 * Stand-in for the SDK's servers, which can't be had: one small HTTP server (the JDK's) on
 * 127.0.0.1 at a free port, keeping its state in memory. Each area adds its paths with a Routes
 * class (CommonRoutes, ...) given to start; a route is a method and a path whose "{name}"
 * segments match any value. It records every request it gets.
 *
 * Envelope: a success is HTTP 200 with {"code":0,"now":<server ms>,"data":<payload>}; a failure is
 * HTTP 4xx with {"code":<business code>,"error_msg":<message>,"detail":<message>} (XDGError's
 * names). An unknown path is 404 with code 404.
 */
package com.xd.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StubServer {
    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** An area's paths: register adds them to the server. */
    public interface Routes {
        void register(StubServer server);
    }

    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    private final HttpServer server;
    private final List<Route> routes = new CopyOnWriteArrayList<>();
    private final List<Request> requests = new CopyOnWriteArrayList<>();

    private StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
    }

    public static StubServer start(Routes... areas) {
        try {
            StubServer stub = new StubServer();
            for (Routes area : areas) {
                area.register(stub);
            }
            stub.server.start();
            return stub;
        } catch (IOException e) {
            throw new IllegalStateException("stub server can't start", e);
        }
    }

    /** "http://127.0.0.1:port", no trailing slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Adds a route; method is "GET", "POST", ...; path may hold "{name}" segments. */
    public void route(String method, String path, Handler handler) {
        routes.add(new Route(method, path.split("/"), handler));
    }

    /** Every request received so far, oldest first. */
    public List<Request> requests() {
        return new ArrayList<>(requests);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = new Request(exchange);
            requests.add(request);
            reply = Reply.error(404, 404, "no route for " + request.method + " " + request.path);
            for (Route route : routes) {
                if (route.matches(request)) {
                    reply = route.handler.handle(request);
                    break;
                }
            }
        } catch (Exception e) {
            reply = Reply.error(500, 500, String.valueOf(e));
        }
        byte[] body = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static final class Route {
        final String method;
        final String[] segments;
        final Handler handler;

        Route(String method, String[] segments, Handler handler) {
            this.method = method;
            this.segments = segments;
            this.handler = handler;
        }

        boolean matches(Request request) {
            String[] parts = request.path.split("/");
            if (!method.equalsIgnoreCase(request.method) || parts.length != segments.length) {
                return false;
            }
            Map<String, String> params = new LinkedHashMap<>();
            for (int i = 0; i < parts.length; i++) {
                if (segments[i].startsWith("{") && segments[i].endsWith("}")) {
                    params.put(segments[i].substring(1, segments[i].length() - 1), parts[i]);
                } else if (!segments[i].equals(parts[i])) {
                    return false;
                }
            }
            request.pathParams.putAll(params);
            return true;
        }
    }

    /** One request as received: method, path, query, headers and body. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query = new LinkedHashMap<>();
        public final Map<String, String> pathParams = new LinkedHashMap<>();
        public final String body;
        /** The caller's IP address. */
        public final String remoteAddress;
        private final Map<String, String> headers = new LinkedHashMap<>();

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            remoteAddress = exchange.getRemoteAddress().getAddress().getHostAddress();
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                query.putAll(parseForm(raw));
            }
            exchange.getRequestHeaders().forEach((name, values) ->
                    headers.put(name.toLowerCase(), values.isEmpty() ? "" : values.get(0)));
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                in.transferTo(bytes);
                body = bytes.toString(StandardCharsets.UTF_8);
            }
        }

        /** The header's first value (any case of name), or null. */
        public String header(String name) {
            return headers.get(name.toLowerCase());
        }

        /** The body as a JSON object, or null when it is empty or not an object. */
        public JsonObject json() {
            try {
                JsonElement element = JsonParser.parseString(body);
                return element.isJsonObject() ? element.getAsJsonObject() : null;
            } catch (RuntimeException e) {
                return null;
            }
        }

        /** A form-encoded body (application/x-www-form-urlencoded) as a map. */
        public Map<String, String> form() {
            return parseForm(body);
        }

        @Override
        public String toString() {
            return method + " " + path + (query.isEmpty() ? "" : " " + query) + (body.isEmpty() ? "" : " " + body);
        }

        private static Map<String, String> parseForm(String raw) {
            Map<String, String> map = new LinkedHashMap<>();
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                try {
                    map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
            return Collections.unmodifiableMap(map);
        }
    }

    /** An answer: status, content type and body. */
    public static final class Reply {
        final int status;
        final String contentType;
        final String body;

        private Reply(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        /** 200 with {"code":0,"now":ms,"data":data}; data is any object Gson can write. */
        public static Reply ok(Object data) {
            Map<String, Object> envelope = new LinkedHashMap<>();
            envelope.put("code", 0);
            envelope.put("now", System.currentTimeMillis());
            envelope.put("data", data);
            return json(200, envelope);
        }

        /** An HTTP error status with {"code":code,"error_msg":message,"detail":message}. */
        public static Reply error(int httpStatus, int code, String message) {
            Map<String, Object> envelope = new LinkedHashMap<>();
            envelope.put("code", code);
            envelope.put("error_msg", message);
            envelope.put("detail", message);
            return json(httpStatus, envelope);
        }

        /** Any status and body, for what isn't an API answer (a web page...). */
        public static Reply raw(int status, String contentType, String body) {
            return new Reply(status, contentType, body);
        }

        private static Reply json(int status, Object body) {
            return new Reply(status, "application/json; charset=utf-8", GSON.toJson(body));
        }
    }
}
