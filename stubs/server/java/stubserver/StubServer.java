// Stand-in for the app's backend, which can't be had: one small server on https://localhost (port 443) that
// stores in memory what the app posts and answers each endpoint from what it stored. Areas add their routes.
package stubserver;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

public final class StubServer {

    public interface Handler {
        MockResponse handle(Req req) throws Exception;
    }

    private static final class Route {
        final String method;
        final String[] pattern;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern.split("/", -1);
            this.handler = handler;
        }
    }

    private static final List<Route> routes = new ArrayList<>();
    private static MockWebServer server;
    private static File trustFile;
    /** When true the server answers as for a paid user (only tests set it). */
    public static boolean paid;

    private StubServer() {
    }

    /** Starts the server once, and makes this JVM trust its certificate. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            trust(trustFile);
            return;
        }
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("localhost").build();
        HandshakeCertificates serverCertificates = new HandshakeCertificates.Builder().heldCertificate(certificate).build();
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("localhost", certificate.certificate());
        File file = File.createTempFile("stubserver", ".p12");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            trust.store(out, "changeit".toCharArray());
        }
        trustFile = file;
        trust(file);

        Core.register();
        Social.register();
        Messages.register();
        Care.register();
        Places.register();
        Suggest.register();
        LostFound.register();
        Petlog.register();

        MockWebServer s = new MockWebServer();
        s.useHttps(serverCertificates.sslSocketFactory(), false);
        s.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return StubServer.dispatch(request);
            }
        });
        int port = java.net.URI.create(StubServerUrls.base()).getPort();
        s.start(InetAddress.getByName("localhost"), port < 0 ? 443 : port);
        server = s;
    }

    /**
     * Robolectric restores the system properties after each test: set them again on every start, and replace the
     * default SSL context, which a request made before the first start would have fixed without this certificate.
     */
    private static void trust(File file) throws Exception {
        System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (java.io.FileInputStream in = new java.io.FileInputStream(file)) {
            store.load(in, "changeit".toCharArray());
        }
        javax.net.ssl.TrustManagerFactory tmf = javax.net.ssl.TrustManagerFactory.getInstance(javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(store);
        javax.net.ssl.SSLContext context = javax.net.ssl.SSLContext.getInstance("TLS");
        context.init(null, tmf.getTrustManagers(), null);
        javax.net.ssl.SSLContext.setDefault(context);
        javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }

    /** Adds a route: the pattern is a path whose segments may be "*" (any one segment). */
    public static void route(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    static MockResponse dispatch(RecordedRequest request) {
        Req req;
        try {
            req = new Req(request);
        } catch (Exception e) {
            return new MockResponse().setResponseCode(400);
        }
        String token = req.header("X-User-Token");
        if (req.path.contains("/api/v2/") && token != null && !token.isEmpty() && Store.apiUser(req) == null) {
            return Core.unauthorized();
        }
        String[] path = req.path.split("/", -1);
        for (Route route : routes) {
            if (!route.method.equals(req.method) || !matches(route.pattern, path)) {
                continue;
            }
            try {
                synchronized (Store.class) {
                    return route.handler.handle(req);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
            }
        }
        System.err.println("stubserver: no route for " + req.method + " " + req.path);
        return new MockResponse().setResponseCode(404);
    }

    private static boolean matches(String[] pattern, String[] path) {
        if (pattern.length != path.length) {
            return false;
        }
        for (int i = 0; i < pattern.length; i++) {
            if (!pattern[i].equals("*") && !pattern[i].equals(path[i])) {
                return false;
            }
        }
        return true;
    }
}
