// Part of the backend stand-in: the endpoints of the Messages area.
package stubserver;

final class Messages {
    private Messages() {
    }

    static void register() {
    }
}
