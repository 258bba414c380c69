package com.norvofen.ludo;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.norvofen.ludo.screens.GameScreen;

import org.junit.After;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import playgames.Server;

/**
 * Starts the Play Games stand-in server on loopback, signs this phone in as Alice, and can start a
 * second phone, Bob's, as its own process driven by device commands.
 */
public abstract class OnlineAppTest extends AppTest {
    protected ServerSocket serverSocket;
    protected final StringWriter serverLog = new StringWriter();
    protected OtherPhone bob;

    @Override
    protected void seed() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Server server = new Server(new PrintWriter(serverLog, true));
        Thread thread = new Thread(() -> server.serve(serverSocket), "Play Games server");
        thread.setDaemon(true);
        thread.start();
        System.setProperty("ludo.playgames", serverAddress());
        System.setProperty("ludo.player.id", "alice");
        System.setProperty("ludo.player.name", "Alice");
    }

    protected String serverAddress() {
        return serverSocket.getInetAddress().getHostAddress() + ":" + serverSocket.getLocalPort();
    }

    @After
    public void stopServer() throws IOException {
        // The phone's process would end here: its connection and watchdog must not reach the next test.
        ((com.google.a.a.a.a) org.robolectric.util.ReflectionHelpers.getField(phone.activity, "gameHelper")).a().c();
        AndroidMultiPlayerManager manager = org.robolectric.util.ReflectionHelpers.getField(phone.activity, "multiPlayerManager");
        if (manager != null && manager.timer != null) manager.timer.cancel();
        if (bob != null) bob.close();
        serverSocket.close();
        System.clearProperty("ludo.playgames");
    }

    /** Runs this phone until the server has logged the text. */
    protected void awaitServer(String text) {
        assertTrue(text + " in " + serverLog, phone.framesUntil(30, () -> serverLog.toString().contains(text)));
    }

    /** Both answer their waiting rooms and reach the game. */
    protected void bothPlay() {
        phone.result(Activity.RESULT_OK, null);
        bob.send("result ok");
        assertTrue(phone.framesUntil(30, () -> phone.screenShown() instanceof GameScreen));
        assertTrue(bob.sees("screen GameScreen"));
    }

    protected void quickPlay() {
        tap("Play Online");
        tap("Quick Play");
        bob.tap("Play Online");
        bob.tap("Quick Play");
        assertTrue(bob.await("SHOW_REAL_TIME_WAITING_ROOM", 30));
        awaitServer("connected: room_1");
        bothPlay();
    }

    /** Bob's phone: the app started by the start command in its own process. */
    protected final class OtherPhone {
        final Process process;
        final List<String> lines = new ArrayList<>();
        private int mark;

        OtherPhone(String playerId, String name) throws IOException {
            File folder = storage.newFolder(playerId);
            String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
            process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classPath,
                    "--add-opens", "java.base/java.io=ALL-UNNAMED", "-Drobolectric.usePreinstrumentedJars=false",
                    "-Dludo.storage=" + folder, "-Dludo.playgames=" + serverAddress(),
                    "-Dludo.player.id=" + playerId, "-Dludo.player.name=" + name, "device.Start")
                    .redirectError(new File(folder.getParentFile(), playerId + ".log")).start();
            Thread reader = new Thread(() -> {
                try (java.io.BufferedReader out = new java.io.BufferedReader(new java.io.InputStreamReader(process.getInputStream()))) {
                    String line;
                    while ((line = out.readLine()) != null) {
                        synchronized (lines) {
                            lines.add(line);
                        }
                    }
                } catch (IOException e) {
                    // the phone's process ended
                }
            });
            reader.setDaemon(true);
            reader.start();
            assertTrue("Bob's phone shows its menu", await("screen MainMenuScreen", 120));
        }

        /** Sends a device command; later waits look at what it prints from here on. */
        void send(String command) {
            synchronized (lines) {
                mark = lines.size();
            }
            try {
                process.getOutputStream().write((command + "\n").getBytes());
                process.getOutputStream().flush();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        /** Runs this phone, while it is open, until Bob's phone has printed a line holding the text. */
        boolean await(String text, double seconds) {
            long end = System.nanoTime() + (long) (seconds * 1e9);
            while (printed(text) == null && System.nanoTime() < end) {
                if (phone.closed()) {
                    try {
                        Thread.sleep(16);
                    } catch (InterruptedException e) {
                        break;
                    }
                } else {
                    phone.frames(1);
                }
            }
            return printed(text) != null;
        }

        String printed(String text) {
            synchronized (lines) {
                for (int i = mark; i < lines.size(); i++) if (lines.get(i).contains(text)) return lines.get(i);
            }
            return null;
        }

        /** The centre of the widget with the text, as Bob's phone last printed it. */
        String at(String text) {
            String line = printed("\"" + text + "\" at ");
            return line.substring(line.lastIndexOf(" at ") + 4);
        }

        /** Looks at Bob's screen until it shows the text, for at most 30 s. */
        boolean sees(String text) {
            for (int tries = 0; tries < 15; tries++) {
                send("screen");
                if (await(text, 2)) return true;
            }
            return false;
        }

        /** Taps a widget once Bob's phone shows it. */
        void tap(String text) {
            assertTrue(text, sees("\"" + text + "\" at "));
            send("tap " + at(text));
        }

        void close() {
            process.destroy();
        }
    }
}
