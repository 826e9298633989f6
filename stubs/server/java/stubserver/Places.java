// Part of the backend stand-in: the endpoints of the Places area.
package stubserver;

final class Places {
    private Places() {
    }

    static void register() {
    }
}
