// Part of the backend stand-in: the endpoints of the LostFound area.
package stubserver;

final class LostFound {
    private LostFound() {
    }

    static void register() {
    }
}
