package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's HTTP servers (the content API, the update host and the programme host):
 * one small in-memory server that the app reaches as its HTTP proxy (http.proxyHost/http.proxyPort),
 * so the app's own URLs stay as written. Requests are routed on their Host header.
 */
public class StubServer {
    /** One of the stood-in hosts. */
    public interface Host {
        Reply handle(Request request) throws Exception;
    }

    private final HttpServer server;
    private final Map<String, Host> hosts = new HashMap<>();

    public StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::dispatch);
    }

    /** Starts a server on a free port (0) or the given one. */
    public static StubServer start(int port) throws IOException {
        StubServer stub = new StubServer(port);
        stub.server.start();
        return stub;
    }

    public void addHost(String name, Host host) {
        hosts.put(name, host);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Points this JVM's HTTP clients at the server. */
    public StubServer useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = new Request(exchange);
            Host host = hosts.get(request.host);
            reply = host == null ? Reply.status(404, "no such host: " + request.host) : host.handle(request);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.status(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        reply.headers.forEach(exchange.getResponseHeaders()::set);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** The stood-in hosts' state, once startAll has registered them. */
    public UpdateHost update;
    public ContentStore content;

    /** Starts a server on the given port with every stood-in host. */
    public static StubServer startAll(int port) throws IOException {
        StubServer stub = start(port);
        stub.update = new UpdateHost();
        stub.addHost(UpdateHost.NAME, stub.update);
        stub.content = ContentHost.register(stub);
        return stub;
    }
}
