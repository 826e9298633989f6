// Part of the backend stand-in: the endpoints of the Petlog area.
package stubserver;

final class Petlog {
    private Petlog() {
    }

    static void register() {
    }
}
