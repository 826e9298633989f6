// Part of the backend stand-in: the address the app reaches it at (the same setting the app reads).
package stubserver;

final class StubServerUrls {
    private StubServerUrls() {
    }

    static String base() {
        return System.getProperty("calvavex.server", "https://localhost").replaceAll("/+$", "");
    }
}
