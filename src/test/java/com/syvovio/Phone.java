/*
 * Keeps its own stack of started activities and one instance per created service, and step is
 * where the app moves on. Each step runs the main looper and creates requested services. It turns
 * the top activity's starts into new stack entries or external intents, and tears down finishing
 * activities while passing their results back. tap and waitFor both end in step, so tests read
 * state only after the app has had a turn. texts reads only a showing dialog, while find falls
 * back to the activity behind it.
 */
package com.syvovio;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import booksserver.BooksServer;

/**
 * Test helper that plays the phone under Robolectric: it starts the books server stand-in once and
 * points the app at it, runs the main looper while the app's threads work, and starts the
 * activities and services the app asks for, handing results back as Android does.
 */
public class Phone {

    /**
     * Static and shared by every Phone. Port 0 lets the system choose a free port, which
     * getBaseUrl then reports.
     */
    public static BooksServer server = startServer(0);

    public final Application app = RuntimeEnvironment.getApplication();
    /** Intents for other apps: PDF viewer, share chooser, market. */
    public final List<Intent> external = new ArrayList<>();
    /**
     * Entries in start order, with the last entry as the top.
     */
    private final List<Started> activities = new ArrayList<>();
    /**
     * Services are keyed by class, and each instance is kept once created.
     */
    private final Map<Class<?>, Service> services = new HashMap<>();

    /**
     * caller is null and requestCode -1 for launched activities, so they never deliver a result.
     */
    private static class Started {
        ActivityController<? extends Activity> controller;
        Started caller;
        int requestCode;
    }

    public Phone() {
        // Granted before any activity exists, as the tests have the app write and read PDFs in
        // external storage.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static BooksServer startServer(int port) {
        try {
            BooksServer server = new BooksServer(Paths.get("stubs/server/data"), port);
            // Each start, restarts included, sets the property again, so it names the latest
            // server started.
            System.setProperty("books.base.url", server.getBaseUrl());
            return server;
        } catch (IOException e) {
            // The checked exception is wrapped so the static field initializer above can call this
            // method.
            throw new UncheckedIOException(e);
        }
    }

    public Activity launch(Class<? extends Activity> type) {
        return start(new Intent(app, type), null, -1);
    }

    private Activity start(Intent intent, Started caller, int requestCode) {
        Started started = new Started();
        started.caller = caller;
        started.requestCode = requestCode;
        activities.add(started);
        // setup runs the activity through create, start, postCreate, resume and visible, so its
        // views are laid out when start returns.
        started.controller = Robolectric.buildActivity(activityClass(intent), intent).setup();
        return started.controller.get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
            return (Class<? extends Activity>) componentClass(intent);
    }

    private static Class<?> componentClass(Intent intent) {
        try {
            // The intent must name a component; an implicit intent has none, and getComponent()
            // returns null here.
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public Activity top() {
        // Null only when nothing has been started. find and texts call methods on the result, so
        // they need a launched activity.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1).controller.get();
    }

    /** Runs what is due on the main looper, then starts and finishes what the app asked for. */
    public void step() {
        // Advances the paused main looper's clock by 100 ms and runs the tasks due in that time,
        // so short delayed posts fire within one step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent service;
        // Drains every started-service intent. A class already created is not built again, and
        // only onCreate runs for a new one.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            Class<?> type = componentClass(service);
            if (!services.containsKey(type)) {
                services.put(type, Robolectric.buildService(type.asSubclass(Service.class), service).create().get());
            }
        }
        if (!activities.isEmpty()) {
            Started current = activities.get(activities.size() - 1);
            ShadowActivity.IntentForResult next;
            // Only the top activity's starts are read. A plain startActivity also arrives here,
            // with request code -1.
            while ((next = shadowOf(current.controller.get()).getNextStartedActivityForResult()) != null) {
                Intent intent = next.intent;
                // Starts inside this package become new stack entries with the current activity as
                // caller; anything else goes to external without being started.
                if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                    start(intent, current, next.requestCode);
                } else {
                    external.add(intent);
                }
            }
        }
        // Iterates over a copy, so finished entries can be removed inside the loop.
        for (Started started : new ArrayList<>(activities)) {
            Activity activity = started.controller.get();
            if (activity.isFinishing()) {
                activities.remove(started);
                started.controller.pause().stop().destroy();
                // Only an activity started for a result (request code 0 or more) whose caller is
                // still on the stack hands its result code and intent back.
                if (started.requestCode >= 0 && activities.contains(started.caller)) {
                    shadowOf(started.caller.controller.get()).receiveResult(activity.getIntent(),
                            shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                }
            }
        }
        // idle runs what the teardown and the result delivery posted, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Steps until the condition holds, while the server and the app's threads do their work. */
    public void waitFor(BooleanSupplier condition) {
        // A 20-second wall-clock limit. The condition is read after each step and before the limit
        // check, so a success at the last moment still passes.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            step();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // The real 20 ms pause gives the server and the app's worker threads time to work,
                // because looper steps do not wait for them.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The dialog on top: the last shown that still shows. */
    public AlertDialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            // Only androidx AlertDialogs count, so a showing dialog of any other class, the
            // platform AlertDialog included, is passed over.
            if (shown.get(i).isShowing() && shown.get(i) instanceof AlertDialog) {
                return (AlertDialog) shown.get(i);
            }
        }
        return null;
    }

    /** The first shown view with this text: in a showing dialog, else on the top activity. */
    public View find(String text) {
        // Unlike texts, a text missing from a showing dialog is still looked for on the activity
        // behind it.
        View found = dialog() == null ? null : find(dialog().getWindow().getDecorView(), text);
        return found != null ? found : find(top().getWindow().getDecorView(), text);
    }

    /**
     * Walks depth-first in child order and skips subtrees that are not shown. The match is on the
     * whole text, so "Sarf Primer - 1" does not match "Sarf Primer - 12".
     */
    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view with this text as a finger would: the nearest clickable view, or a list's row. */
    public void tap(String text, boolean longPress) {
        View view = find(text);
        if (view == null) {
            throw new AssertionError("nothing shows \"" + text + "\"");
        }
        // Climbs until a view takes the chosen kind of click, the next parent is a list, or the
        // root is reached. A label inside a list row therefore stops at the row.
        while (!(longPress ? view.isLongClickable() : view.isClickable())
                && !(view.getParent() instanceof AdapterView) && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        // A row that is not clickable itself gets the list's item click with its position and id,
        // which calls the list's item click listener.
        if (view.getParent() instanceof AdapterView && !view.isClickable()) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else if (longPress) {
            view.performLongClick();
        } else {
            view.performClick();
        }
        // Ends with a step, so dialogs and activities the tap opened are in place when the test
        // reads the screen.
        step();
    }

    public void tap(String text) {
        tap(text, false);
    }

    /** Texts the user sees now: the showing dialog's, else the top activity's. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        // While a dialog shows only its texts are read, so the list behind it is not seen until
        // the dialog closes.
        collect(dialog() != null ? dialog().getWindow().getDecorView() : top().getWindow().getDecorView(), texts);
        return texts;
    }

    /**
     * The same walk as find, but empty texts are left out, so indexes count only views that have
     * text.
     */
    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
