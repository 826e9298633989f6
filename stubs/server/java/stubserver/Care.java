// Part of the backend stand-in: the endpoints of the Care area.
package stubserver;

final class Care {
    private Care() {
    }

    static void register() {
    }
}
