package host;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stands in for the device under Robolectric: the activity manager that starts what the app
 * starts and resumes what a finished activity uncovers, the main looper's clock, and the app's
 * server (stubs/server) on this machine.
 */
public final class Host {
    public static final int PORT = Integer.getInteger("server.port", 18080);
    private static StubServer server;
    private static final List<Screen> stack = new ArrayList<>();
    private static Application application;

    private Host() {
    }

    /** A fresh server seeded from stubs/server/data.json. */
    public static StubServer startServer() throws Exception {
        stopServer();
        server = StubServer.start(PORT, Paths.get(System.getProperty("server.data", "stubs/server/data.json")));
        return server;
    }

    /** A fresh server seeded from data.json as changed by edit. */
    public static StubServer startServer(java.util.function.Consumer<com.google.gson.JsonObject> edit) throws Exception {
        java.nio.file.Path seed = Paths.get(System.getProperty("server.data", "stubs/server/data.json"));
        com.google.gson.JsonObject data = com.google.gson.JsonParser.parseString(new String(java.nio.file.Files.readAllBytes(seed), "UTF-8")).getAsJsonObject();
        edit.accept(data);
        java.nio.file.Path file = java.nio.file.Files.createTempFile("data", ".json");
        java.nio.file.Files.write(file, data.toString().getBytes("UTF-8"));
        stopServer();
        server = StubServer.start(PORT, file);
        return server;
    }

    public static void stopServer() {
        if (server != null) server.stop();
        server = null;
    }

    public static StubServer server() {
        return server;
    }

    /** Starts the activity over the one on top, which pauses before and stops after, as on a device. */
    public static <T extends Activity> T launch(Class<T> activity, Intent intent) {
        return launch(activity, intent, -1);
    }

    private static <T extends Activity> T launch(Class<T> activity, Intent intent, int requestCode) {
        if (application != RuntimeEnvironment.getApplication()) startApplication();
        Screen below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) below.controller.pause();
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
        if (below != null) below.controller.stop();
        stack.add(new Screen(controller, requestCode));
        return controller.get();
    }

    /** A new application (each test has its own): no activities yet, and the manifest's providers started. */
    private static void startApplication() {
        application = RuntimeEnvironment.getApplication();
        stack.clear();
        try {
            PackageInfo info = application.getPackageManager().getPackageInfo(application.getPackageName(), PackageManager.GET_PROVIDERS);
            if (info.providers != null)
                for (ProviderInfo provider : info.providers)
                    Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper for the given virtual time, letting the server's answers arrive meanwhile. */
    public static void settle(long virtualMillis) {
        for (long t = 0; t <= virtualMillis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            pause(5);
        }
        // done once the looper has had nothing to run, no request has been in flight and the
        // server has answered nothing, for five looks in a row
        for (int i = 0, quiet = 0; i < 1000 && quiet < 5; i++) {
            boolean idle = shadowOf(Looper.getMainLooper()).isIdle() && !requestInFlight()
                    && (server == null || server.idleMillis() > 200);
            shadowOf(Looper.getMainLooper()).idle();
            quiet = idle ? quiet + 1 : 0;
            pause(20);
        }
    }

    /** Settles until the app is ready (a server's answer can come late); false if it never is. */
    public static boolean settleUntil(BooleanSupplier ready) {
        settle(0);
        for (int i = 0; i < 100 && !ready.getAsBoolean(); i++) settle(100);
        return ready.getAsBoolean();
    }

    /** OkHttp names the thread of a call in flight after its URL. */
    private static boolean requestInFlight() {
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread.getName().startsWith("OkHttp http")) return true;
        return false;
    }

    /**
     * Starts each activity the app has asked for, as the device would; then a finished activity on
     * top hands back to the one it covered: that one gets the result it asked for and is resumed.
     * Returns the activity on top.
     */
    @SuppressWarnings("unchecked")
    public static Activity top() {
        Activity top = stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
        Intent next;
        while (top != null && (next = shadowOf(top.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) continue; // another app's screen: browser, contacts, permission prompt
            ShadowActivity.IntentForResult asked = shadowOf(top).peekNextStartedActivityForResult();
            int requestCode = asked != null && asked.intent == next ? shadowOf(top).getNextStartedActivityForResult().requestCode : -1;
            try {
                top = launch((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next, requestCode);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            settle(0);
        }
        if (top == null || !top.isFinishing() || stack.size() < 2) return top;
        Screen finished = stack.remove(stack.size() - 1);
        Screen below = stack.get(stack.size() - 1);
        boolean answers = finished.requestCode >= 0;
        while (below.controller.get().isFinishing() && stack.size() > 1) { // finished while covered: gone too
            stack.remove(stack.size() - 1).controller.destroy();
            below = stack.get(stack.size() - 1);
            answers = false;
        }
        finished.controller.pause();
        if (!below.controller.get().isFinishing()) {
            below.controller.restart();
            Activity child = finished.controller.get();
            if (answers)
                shadowOf(below.controller.get()).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
            below.controller.resume();
        }
        finished.controller.stop().destroy();
        settle(0);
        return below.controller.get().isFinishing() ? below.controller.get() : top();
    }

    /** An activity on the stack, and the request code it was started for (-1: no result asked). */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    /** The texts a person sees on the activity's screen, one a line. */
    public static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts a person sees in the view, one a line. */
    public static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                out.append(texts(((ViewGroup) view).getChildAt(i)));
        return out.toString();
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
