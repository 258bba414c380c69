package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.google.android.gms.games.multiplayer.Invitation;
import com.norvofen.ludo.AndroidLauncher;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import javax.microedition.khronos.opengles.GL10;

/**
 * Device stand-in: plays the phone's part for the app under Robolectric. It has a landscape screen
 * of WIDTH x HEIGHT pixels, plays the GL thread (surface created and changed, then one frame of
 * 1/60 s at a time, with the main looper idled between frames), turns taps, drags and the BACK key
 * into Android events, reports what a person would see (the screen's labels and buttons, toasts,
 * dialogs, activities the app started), presses dialog buttons, has a browser for web links, and
 * keeps the phone's storage (preferences and the app's files) in a folder between starts.
 */
public final class Phone {
    public static final int WIDTH = 1280;
    public static final int HEIGHT = 720;
    /** Robolectric qualifiers for the screen. */
    public static final String QUALIFIERS = "w1280dp-h720dp-land-mdpi";
    private static final long FRAME_NANOS = 1_000_000_000L / 60;

    public final ActivityController<AndroidLauncher> controller;
    public final AndroidLauncher activity;
    private final AndroidGraphics graphics;
    private final GL10 gl;
    private final File storage;
    private final File dataDir;
    private final List<ShadowActivity.IntentForResult> startedForResult = new ArrayList<>();
    private final List<ShadowActivity.IntentForResult> unreported = new ArrayList<>();
    private int toastsSeen;
    private AlertDialog dialogSeen;

    private Phone(File storage) {
        this.storage = storage;
        Application application = RuntimeEnvironment.getApplication();
        dataDir = application.getDataDir();
        copyTree(storage.toPath(), dataDir.toPath());
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        installBrowser(application);
        controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
        activity = controller.get();
        graphics = (AndroidGraphics) activity.getGraphics();
        gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
                (proxy, method, args) -> method.getName().equals("glGetString")
                        ? ((Integer) args[0] == GL10.GL_VERSION ? "OpenGL ES 2.0 device stand-in" : "device stand-in")
                        : null);
        graphics.onSurfaceCreated(gl, null);
        graphics.onSurfaceChanged(gl, WIDTH, HEIGHT);
        idle();
    }

    /** Starts the app as the launcher would, with the phone's storage kept in the given folder. */
    public static Phone start(File storage) {
        storage.mkdirs();
        return new Phone(storage);
    }

    private static void installBrowser(Application application) {
        ComponentName browser = new ComponentName("device.browser", "device.browser.Browser");
        shadowOf(application.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        shadowOf(application.getPackageManager()).addIntentFilterForActivity(browser, filter);
    }

    public Game game() {
        return (Game) activity.getApplicationListener();
    }

    public Screen screenShown() {
        return game().getScreen();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs frames, 1/60 s of game time each. */
    public void frames(int count) {
        for (int i = 0; i < count && !closed(); i++) {
            try {
                Field last = AndroidGraphics.class.getDeclaredField("lastFrameTime");
                last.setAccessible(true);
                last.setLong(graphics, System.nanoTime() - FRAME_NANOS);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            graphics.onDrawFrame(gl);
            idle();
        }
    }

    /**
     * Runs frames until the condition holds, for at most the given seconds of real time (loading
     * and the bots' search run on their own threads); true if it held.
     */
    public boolean framesUntil(double seconds, java.util.function.BooleanSupplier condition) {
        long end = System.nanoTime() + (long) (seconds * 1e9);
        while (!condition.getAsBoolean() && !closed() && System.nanoTime() < end) frames(1);
        return condition.getAsBoolean();
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        graphics.getView().dispatchTouchEvent(event);
        event.recycle();
    }

    public void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        frames(1);
        touch(MotionEvent.ACTION_UP, x, y);
        frames(2);
    }

    public void drag(float x1, float y1, float x2, float y2) {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        frames(1);
        for (int step = 1; step <= 4; step++) {
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * step / 4, y1 + (y2 - y1) * step / 4);
            frames(1);
        }
        touch(MotionEvent.ACTION_UP, x2, y2);
        frames(2);
    }

    public void back() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        frames(1);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        frames(2);
    }

    /** The dialog on screen, or null. */
    public AlertDialog dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Presses a button of the dialog on screen: ok (positive) or cancel (negative). */
    public void pressDialog(boolean ok) {
        AlertDialog dialog = dialog();
        if (dialog == null) throw new IllegalStateException("no dialog on screen");
        dialog.getButton(ok ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        frames(2);
    }

    /** Toasts shown since the last call. */
    public List<String> newToasts() {
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        List<String> texts = new ArrayList<>();
        for (int i = toastsSeen; i < shown.size(); i++) texts.add(String.valueOf((Object) ReflectionHelpers.getField(shadowOf(shown.get(i)), "text")));
        toastsSeen = shown.size();
        return texts;
    }

    /** Activities the app started since the last call, oldest first. */
    public List<ShadowActivity.IntentForResult> newActivities() {
        collectStarted();
        List<ShadowActivity.IntentForResult> started = new ArrayList<>(unreported);
        unreported.clear();
        return started;
    }

    private void collectStarted() {
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) started.add(0, next);
        unreported.addAll(started);
        for (ShadowActivity.IntentForResult intent : started) if (intent.requestCode >= 0) startedForResult.add(intent);
    }

    /** Answers the latest activity started for a result, waiting up to 10 s for one. */
    public void result(int resultCode, Intent data) {
        // The answer goes to the screen once it is up; the service may still be on its way to it.
        framesUntil(10, () -> {
            collectStarted();
            return !startedForResult.isEmpty();
        });
        if (startedForResult.isEmpty()) throw new IllegalStateException("no activity waits for a result");
        ShadowActivity.IntentForResult pending = startedForResult.remove(startedForResult.size() - 1);
        // The waiting room closes with OK only once everyone is in the room.
        String room = pending.intent.getStringExtra("room");
        if (room != null && resultCode == android.app.Activity.RESULT_OK) {
            com.google.android.gms.common.api.c client = ((com.google.a.a.a.a) ReflectionHelpers.getField(activity, "gameHelper")).a();
            framesUntil(30, () -> client.roomConnected(room));
        }
        // The invitation inbox answers with one of the invitations it shows.
        ArrayList<Invitation> shown = pending.intent.getParcelableArrayListExtra("invitations");
        if (shown != null && data != null) {
            for (Invitation invitation : shown) if (invitation.c().equals(data.getStringExtra("invitation"))) data.putExtra("invitation", invitation);
        }
        shadowOf(activity).receiveResult(pending.intent, resultCode, data);
        idle();
        frames(2);
    }

    /** Alarms the app set. */
    public List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((android.app.AlarmManager) activity.getSystemService(android.content.Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /** True once the app has finished its activity. */
    public boolean closed() {
        return activity.isFinishing() || activity.isDestroyed();
    }

    /** Alarms the app has set, as text; kept after each save. */
    public final List<String> alarmsSet = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** Keeps the phone's storage in its folder. */
    public void save() {
        alarmsSet.clear();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms()) {
            alarmsSet.add(alarm.triggerAtTime + " " + shadowOf(alarm.operation).getSavedIntent());
        }
        copyTree(dataDir.toPath(), storage.toPath());
    }

    private static void copyTree(Path from, Path to) {
        if (!Files.isDirectory(from)) return;
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths.sorted(Comparator.naturalOrder())::iterator) {
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) Files.createDirectories(target);
                else Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** One visible widget of a screen: its kind, text and centre in screen pixels. */
    public static final class Widget {
        public final String kind;
        public final String text;
        public final int x;
        public final int y;

        Widget(String kind, String text, int x, int y) {
            this.kind = kind;
            this.text = text;
            this.x = x;
            this.y = y;
        }

        @Override
        public String toString() {
            return kind + " \"" + text + "\" at " + x + " " + y;
        }
    }

    /** The visible labels and buttons of the screen shown, top to bottom. */
    public List<Widget> widgets() {
        List<Widget> widgets = new ArrayList<>();
        Stage stage = stageOf(screenShown());
        if (stage != null) collect(stage, stage.getRoot(), widgets);
        return widgets;
    }

    /** The first visible widget whose text is the given one, or null. */
    public Widget find(String text) {
        for (Widget widget : widgets()) if (widget.text.equals(text)) return widget;
        return null;
    }

    public void tap(Widget widget) {
        tap(widget.x, widget.y);
    }

    static Stage stageOf(Object screen) {
        if (screen == null) return null;
        for (Class<?> type = screen.getClass(); type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (Stage.class.isAssignableFrom(field.getType())) {
                    try {
                        field.setAccessible(true);
                        return (Stage) field.get(screen);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return null;
    }

    private static void collect(Stage stage, Actor actor, List<Widget> widgets) {
        if (!actor.isVisible()) return;
        String kind = null;
        String text = null;
        if (actor instanceof CheckBox) {
            kind = ((CheckBox) actor).isChecked() ? "checkbox [x]" : "checkbox [ ]";
            text = ((CheckBox) actor).getText().toString().trim();
        } else if (actor instanceof TextButton) {
            kind = "button";
            text = ((TextButton) actor).getText().toString();
        } else if (actor instanceof Button) {
            kind = "button";
            text = labelIn((Button) actor);
        } else if (actor instanceof Label && !(actor.getParent() instanceof Button)) {
            kind = "label";
            text = ((Label) actor).getText().toString();
        } else if (actor instanceof Image && actor.getListeners().size > 0) {
            kind = "picture";
            text = "";
        }
        if (kind != null) {
            Vector2 centre = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
            stage.stageToScreenCoordinates(centre);
            widgets.add(new Widget(kind, text, Math.round(centre.x), Math.round(centre.y)));
            if (actor instanceof Button) return;
        }
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) collect(stage, child, widgets);
        }
    }

    private static String labelIn(Group group) {
        for (Actor child : group.getChildren()) {
            if (child instanceof Label) return ((Label) child).getText().toString();
            if (child instanceof Group) {
                String text = labelIn((Group) child);
                if (!text.isEmpty()) return text;
            }
        }
        return "";
    }

    /** Bundle of extras as text. */
    static String extras(Bundle extras) {
        if (extras == null) return "";
        StringBuilder text = new StringBuilder();
        for (String key : extras.keySet()) text.append(' ').append(key).append('=').append(extras.get(key));
        return text.toString();
    }
}
