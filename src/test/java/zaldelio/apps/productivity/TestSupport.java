package zaldelio.apps.productivity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import general.Entity;
import general.interfaces.DatabaseInsertInterface;

import java.net.BindException;
import java.net.URI;
import java.util.concurrent.Callable;

import sync.SyncServer;

/**
 * Waits for the app's worker threads and the main looper, and starts the sync server stand-in on
 * the port the build reserved for productivity.endpoint.
 */
final class TestSupport {

    private static boolean serverStarted;

    private TestSupport() {
    }

    /** Keeps what an insert reports, in either form. */
    static class Inserted implements DatabaseInsertInterface {
        long id;
        Entity entity;

        @Override
        public void onInsertPerformed(long id) {
            this.id = id;
        }

        @Override
        public void onInsertPerformed(Entity entity) {
            this.entity = entity;
        }
    }

    static void await(Callable<Boolean> condition) throws Exception {
        for (int c = 0; c < 400; c++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("condition not reached");
    }

    /** Lets the worker threads finish and their posts to the UI thread run. */
    static void settle() throws Exception {
        for (int c = 0; c < 8; c++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    static synchronized void startServer() throws Exception {
        if (!serverStarted) {
            try {
                SyncServer.start(URI.create(System.getProperty("productivity.endpoint")).getPort());
            } catch (BindException e) {
                // Started by a test class in another Robolectric sandbox of this JVM.
            }
            serverStarted = true;
        }
    }
}
