/* Stand-in backend for runs and tests: a small HTTP server on loopback (JDK HttpServer) that
 * answers each path from the data the caller registers, and records every request it gets. */
package com.lm.components.localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class LocalServer {

    /** One request as received. */
    public static final class Recorded {
        public final String method;
        public final String path;
        /** the raw query of the URL, or null */
        public final String query;
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Recorded(String method, String path, String query, Map<String, List<String>> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }

        public String bodyText() {
            return new String(body, java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    private static final class Answer {
        final int status;
        final String contentType;
        final byte[] body;
        final boolean cutShort;

        Answer(int status, String contentType, byte[] body, boolean cutShort) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
            this.cutShort = cutShort;
        }
    }

    /** Makes the JSON body (status 200) of the answer to one request. */
    public interface Responder {
        String respond(Recorded request);
    }

    private final HttpServer server;
    private final Map<String, Responder> responders = new ConcurrentHashMap<>();
    private final Map<String, Answer> answers = new ConcurrentHashMap<>();
    private final List<Recorded> requests = new ArrayList<>();
    private final Map<String, Map<String, String>> extraHeaders = new ConcurrentHashMap<>();

    private LocalServer(HttpServer server) {
        this.server = server;
    }

    /** Starts on a free loopback port. */
    public static LocalServer start() throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        final LocalServer ls = new LocalServer(s);
        s.createContext("/", ls::handle);
        s.setExecutor(Executors.newCachedThreadPool());
        s.start();
        return ls;
    }

    /** Answers requests for path with this status, type and body. */
    public LocalServer answer(String path, int status, String contentType, byte[] body) {
        answers.put(path, new Answer(status, contentType, body, false));
        return this;
    }

    public LocalServer answer(String path, int status, String contentType, String body) {
        return answer(path, status, contentType, body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** Answers requests for path with what the responder makes of each; it wins over answer(). */
    public LocalServer respond(String path, Responder responder) {
        responders.put(path, responder);
        return this;
    }

    /** Adds a response header to the answers for path. */
    public LocalServer header(String path, String name, String value) {
        Map<String, String> m = extraHeaders.get(path);
        if (m == null) {
            m = new ConcurrentHashMap<>();
            extraHeaders.put(path, m);
        }
        m.put(name, value);
        return this;
    }

    /** Announces the whole body but sends only its first half, then drops the connection. */
    public LocalServer answerCutShort(String path, String contentType, byte[] body) {
        answers.put(path, new Answer(200, contentType, body, true));
        return this;
    }

    public String url(String path) {
        InetSocketAddress a = server.getAddress();
        return "http://" + a.getAddress().getHostAddress() + ":" + a.getPort() + path;
    }

    public String host() {
        InetSocketAddress a = server.getAddress();
        return a.getAddress().getHostAddress() + ":" + a.getPort();
    }

    public synchronized List<Recorded> requests() {
        return new ArrayList<>(requests);
    }

    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        Recorded recorded = new Recorded(ex.getRequestMethod(), ex.getRequestURI().getPath(),
                ex.getRequestURI().getRawQuery(), new java.util.HashMap<>(ex.getRequestHeaders()), body);
        synchronized (this) {
            requests.add(recorded);
        }
        Responder responder = responders.get(recorded.path);
        Answer a = responder == null ? answers.get(recorded.path) : new Answer(200, "application/json",
                responder.respond(recorded).getBytes(java.nio.charset.StandardCharsets.UTF_8), false);
        if (a == null) {
            a = new Answer(404, "text/plain", "not found".getBytes(java.nio.charset.StandardCharsets.UTF_8), false);
        }
        ex.getResponseHeaders().set("Content-Type", a.contentType);
        Map<String, String> extra = extraHeaders.get(ex.getRequestURI().getPath());
        if (extra != null) {
            for (Map.Entry<String, String> h : extra.entrySet()) {
                ex.getResponseHeaders().set(h.getKey(), h.getValue());
            }
        }
        ex.sendResponseHeaders(a.status, a.body.length == 0 ? -1 : a.body.length);
        OutputStream out = ex.getResponseBody();
        if (a.cutShort) {
            out.write(a.body, 0, a.body.length / 2);
            out.flush();
            // closing the exchange's stream early ends the connection short of the length
            ex.close();
            return;
        }
        out.write(a.body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
