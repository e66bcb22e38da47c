// Starts the stand-ins for the app's servers (the game server and the HTTPS server for api.example
// and updates.example) on this machine; each start is idempotent. The MQTT broker is Debian's
// mosquitto, started by .ci/run.
package servers;

public final class StandIns {
    public static void startAll() {
        GameServer.start();
        WebServer.start();
    }
}
