// Part of the backend stand-in: the endpoints of the Social area.
package stubserver;

final class Social {
    private Social() {
    }

    static void register() {
    }
}
