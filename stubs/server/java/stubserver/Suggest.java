// Part of the backend stand-in: the endpoints of the Suggest area.
package stubserver;

final class Suggest {
    private Suggest() {
    }

    static void register() {
    }
}
