/*
 * Host stand-in: starts the app the way Android would, with Robolectric as the device.
 * Starts the backend stand-in (stubs.backend.BackendServer) on this machine at the port of the
 * app's base_url setting, launches the manifest's launcher activity (the Application from the
 * manifest is created first), follows the screen it opens and prints what that screen shows.
 */
package stubs.host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import stubs.backend.BackendServer;

public class Start {
    public static void main(String[] args) {
        BackendServer server = BackendServer.start(18080);
        Result result;
        try {
            result = JUnitCore.runClasses(FirstScreen.class);
        } finally {
            server.stop();
        }
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
