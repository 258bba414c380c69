package device;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.badlogic.gdx.Screen;
import com.norvofen.ludo.PrimaryState;
import com.norvofen.ludo.SecondaryState;
import com.norvofen.ludo.Token;
import com.norvofen.ludo.TokenData;
import com.norvofen.ludo.player.Player;
import com.norvofen.ludo.screens.GameScreen;
import com.norvofen.ludo.screens.SplashScreen;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Device stand-in: the start. Starts the app on the phone stand-in and reads device commands from
 * standard input, one a line: tap x y, drag x1 y1 x2 y2, back, wait frames, dialog ok|cancel,
 * result ok|cancel [key=value ...], screen, quit. After each it prints what a person would see.
 * Between commands the phone keeps running, one frame each 1/60 s.
 * The app's own output goes to standard error. The setting ludo.storage names the phone's storage
 * folder (default: phone).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = Phone.QUALIFIERS, shadows = ShadowGLES20.class)
public class Start {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) failure.getException().printStackTrace();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws IOException {
        final PrintStream out = System.out;
        System.setOut(System.err);
        final Phone phone = Phone.start(new File(System.getProperty("ludo.storage", "phone")));
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                phone.save();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            for (String alarm : phone.alarmsSet) out.println("alarm set: " + alarm);
            out.println("process ended");
            out.flush();
        }));
        phone.framesUntil(120, () -> !(phone.screenShown() instanceof SplashScreen));
        phone.frames(2);
        show(phone, out, true);
        // The phone keeps running, a frame each 1/60 s, while it waits for the next command.
        BlockingQueue<String> commands = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                String read;
                while ((read = in.readLine()) != null) commands.add(read);
            } catch (IOException e) {
                // standard input closed
            }
            commands.add("quit");
        }, "device commands");
        reader.setDaemon(true);
        reader.start();
        while (true) {
            String line;
            try {
                line = commands.poll(1000 / 60, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                break;
            }
            if (line == null) {
                phone.frames(1);
                if (phone.closed()) {
                    out.println("app closed");
                    break;
                }
                continue;
            }
            String[] word = line.trim().split("\\s+");
            if (word[0].isEmpty()) continue;
            out.println("> " + line.trim());
            try {
                boolean showScreen = run(phone, word);
                phone.save();
                if (word[0].equals("quit")) break;
                show(phone, out, showScreen);
            } catch (RuntimeException e) {
                out.println("error: " + e);
            }
            if (phone.closed()) {
                out.println("app closed");
                break;
            }
        }
        phone.save();
        out.flush();
    }

    /** Runs one command; true when the screen is to be printed in full. */
    private static boolean run(Phone phone, String[] word) {
        switch (word[0]) {
            case "tap":
                phone.tap(Float.parseFloat(word[1]), Float.parseFloat(word[2]));
                return true;
            case "drag":
                phone.drag(Float.parseFloat(word[1]), Float.parseFloat(word[2]), Float.parseFloat(word[3]), Float.parseFloat(word[4]));
                return true;
            case "back":
                phone.back();
                return true;
            case "wait":
                phone.frames(Integer.parseInt(word[1]));
                return true;
            case "dialog":
                phone.pressDialog(word[1].equals("ok"));
                return true;
            case "result":
                phone.result(word[1].equals("ok") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, resultData(Arrays.copyOfRange(word, 2, word.length)));
                return true;
            case "screen":
                phone.frames(1);
                return true;
            case "quit":
                return false;
            default:
                throw new IllegalArgumentException("unknown command " + word[0]);
        }
    }

    /** Extras of a result: key=number, key=a,b (a list of strings) or key=text. */
    private static Intent resultData(String[] pairs) {
        Intent data = new Intent();
        for (String pair : pairs) {
            String key = pair.substring(0, pair.indexOf('='));
            String value = pair.substring(pair.indexOf('=') + 1);
            if (value.matches("-?\\d+")) data.putExtra(key, Integer.parseInt(value));
            else if (value.contains(",") || key.equals("players")) data.putStringArrayListExtra(key, new ArrayList<>(Arrays.asList(value.split(","))));
            else data.putExtra(key, value);
        }
        return data;
    }

    private static void show(Phone phone, PrintStream out, boolean showScreen) {
        if (showScreen) {
            Screen screen = phone.screenShown();
            out.println("screen " + (screen == null ? "none" : screen.getClass().getSimpleName()));
            if (screen instanceof GameScreen) describeGame((GameScreen) screen, out);
            for (Phone.Widget widget : phone.widgets()) out.println("  " + widget);
        }
        for (String toast : phone.newToasts()) out.println("toast \"" + toast + "\"");
        AlertDialog dialog = phone.dialog();
        if (dialog != null) {
            out.println("dialog \"" + org.robolectric.Shadows.shadowOf(dialog).getTitle() + "\": \"" + org.robolectric.Shadows.shadowOf(dialog).getMessage() + "\"");
            if (dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility() == android.view.View.VISIBLE)
                out.println("  ok \"" + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "\"");
            if (dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() == android.view.View.VISIBLE)
                out.println("  cancel \"" + dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + "\"");
        }
        for (ShadowActivity.IntentForResult started : phone.newActivities()) {
            Intent intent = started.intent;
            out.println("started " + intent.getAction() + (intent.getData() != null ? " " + intent.getData() : "")
                    + Phone.extras(intent.getExtras()) + (started.requestCode >= 0 ? " for result " + started.requestCode : ""));
        }
        out.flush();
    }

    /** The game screen: whose turn it is, the roll, and every token with its centre in pixels. */
    private static void describeGame(GameScreen screen, PrintStream out) {
        PrimaryState state = ReflectionHelpers.getField(screen, "primaryState");
        SecondaryState view = ReflectionHelpers.getField(screen, "secondaryState");
        Player player = state.getCurrentPlayer();
        out.println("  turn " + player.color + " \"" + player.name + "\" (" + player.getClass().getSimpleName() + ") "
                + state.stateMachine.currentState.getClass().getSimpleName() + ", roll " + state.rollResult);
        List<Player> players = state.staticGameState.players;
        for (Player seat : players) out.println("  seat " + seat.color + " \"" + seat.name + "\" " + seat.getClass().getSimpleName());
        com.norvofen.ludo.GameComponents components = ((com.norvofen.ludo.LudoGame) ReflectionHelpers.getField(screen, "game")).components;
        for (TokenData data : view.tokenDatas) {
            Token token = data.token;
            float x = data.getSprite().getX() + data.getSprite().getWidth() / 2;
            float y = data.getSprite().getY() + data.getSprite().getHeight() / 2;
            String where = token.isFinished() ? "finished" : token.location.inHome ? "home " + token.location.regionIndex
                    : (token.location.inGoalPath ? "goal path " : token.location.block + " ") + token.location.regionIndex;
            out.println("  token " + token.color + " " + token.id + " " + where + " at "
                    + Math.round(x * Phone.WIDTH / components.worldWidth) + " " + Math.round(Phone.HEIGHT - y * Phone.HEIGHT / components.worldHeight));
        }
    }
}
