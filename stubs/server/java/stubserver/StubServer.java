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
    /** When true the server answers as for a paid user (only tests set it). */
    public static boolean paid;

    private StubServer() {
    }

    /** Starts the server once, and makes this JVM trust its certificate. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        // The JDK's TLS classes read every named curve once; Robolectric's Conscrypt provider can't read the
        // binary ones, so they are made ready while it stands aside.
        java.security.Provider conscrypt = java.security.Security.getProvider("Conscrypt");
        if (conscrypt != null) {
            java.security.Security.removeProvider("Conscrypt");
        }
        try {
            Class.forName("sun.security.ssl.SSLSessionImpl", true, null);
        } finally {
            if (conscrypt != null) {
                java.security.Security.insertProviderAt(conscrypt, 1);
            }
        }
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("localhost").rsa2048().build();
        HandshakeCertificates serverCertificates = new HandshakeCertificates.Builder().heldCertificate(certificate).build();
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("localhost", certificate.certificate());
        File file = File.createTempFile("stubserver", ".p12");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            trust.store(out, "changeit".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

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

            // Apache's client asks "Expect: 100-continue" before a multipart body and otherwise waits 3 s for it.
            @Override
            public MockResponse peek() {
                return new MockResponse().setSocketPolicy(okhttp3.mockwebserver.SocketPolicy.EXPECT_CONTINUE);
            }
        });
        int port = java.net.URI.create(StubServerUrls.base()).getPort();
        s.start(InetAddress.getByName("localhost"), port < 0 ? 443 : port);
        server = s;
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
