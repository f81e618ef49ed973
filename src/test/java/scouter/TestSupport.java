/*
 * Starts the local server process and the program once per JVM and shares the shown MainFrame
 * among all test classes, with helpers that run code on the event thread, poll a condition and
 * find components. frame() is synchronized and caches its result, so only the first call starts
 * anything. It first waits for port 80 to accept connections, then for a MainFrame to be showing.
 */
package scouter;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/**
 * Test helper: starts the stand-in (stubs/WebStub.java) as a child process and the program once,
 * as stubs/run.sh does (surefire runs the tests from stubs/ with its hosts file).
 */
final class TestSupport {

    private static MainFrame frame;

    static synchronized MainFrame frame() throws Exception {
        if (frame == null) {
            // The server runs with this JDK's own java launcher as a single-file program found
            // relative to the working directory, and its output is appended to
            // ../target/webstub.log.
            Process stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "WebStub.java")
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(new File("../target/webstub.log")))
                    .start();
            // A shutdown hook ends the server process when the test JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(stub::destroy));
            waitFor(() -> {
                // A connection accepted on port 80 counts as the server being ready; a refused
                // connection returns false so that waitFor tries again.
                try (Socket socket = new Socket("127.0.0.1", 80)) {
                    return true;
                } catch (IOException ex) {
                    return false;
                }
            }, 60000);
            // main returns nothing, so the frame it opens is looked up among all frames once it is
            // showing.
            MainFrame.main(new String[0]);
            waitFor(() -> findFrame() != null, 20000);
            frame = findFrame();
        }
        return frame;
    }

    private static MainFrame findFrame() {
        for (Frame f : Frame.getFrames()) {
            if (f instanceof MainFrame && f.isShowing()) {
                return (MainFrame) f;
            }
        }
        return null;
    }

    static void waitFor(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        // A condition that is already true returns at once. Otherwise it is rechecked every 100 ms
        // and an AssertionError is thrown once timeoutMillis has passed without it holding.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(100);
        }
    }

    static void onEdt(Runnable runnable) throws Exception {
        SwingUtilities.invokeAndWait(runnable);
    }

    /** The first component of the type below root (depth first), a button only with that text. */
    static <T extends Component> T find(Container root, Class<T> type, String text) {
        for (Component child : root.getComponents()) {
            // A non-null text casts the match to AbstractButton, so text may be given only when
            // type is a button type.
            if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText()))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
