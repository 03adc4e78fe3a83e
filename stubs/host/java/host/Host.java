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

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stands in for the device under Robolectric: the activity manager that starts what the app
 * starts, the main looper's clock, and the app's server (stubs/server) on this machine.
 */
public final class Host {
    public static final int PORT = Integer.getInteger("server.port", 18080);
    private static StubServer server;
    private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private static Application application;

    private Host() {
    }

    /** A fresh server seeded from stubs/server/data.json. */
    public static StubServer startServer() throws Exception {
        stopServer();
        server = StubServer.start(PORT, Paths.get(System.getProperty("server.data", "stubs/server/data.json")));
        return server;
    }

    public static void stopServer() {
        if (server != null) server.stop();
        server = null;
    }

    public static StubServer server() {
        return server;
    }

    public static <T extends Activity> T launch(Class<T> activity, Intent intent) throws Exception {
        if (application != RuntimeEnvironment.getApplication()) startApplication();
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
        stack.add(controller);
        return controller.get();
    }

    /** A new application (each test has its own): no activities yet, and the manifest's providers started. */
    private static void startApplication() throws Exception {
        application = RuntimeEnvironment.getApplication();
        stack.clear();
        PackageInfo info = application.getPackageManager().getPackageInfo(application.getPackageName(), PackageManager.GET_PROVIDERS);
        if (info.providers != null)
            for (ProviderInfo provider : info.providers)
                Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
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

    /** OkHttp names the thread of a call in flight after its URL. */
    private static boolean requestInFlight() {
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread.getName().startsWith("OkHttp http")) return true;
        return false;
    }

    /** Starts each activity the app has asked for, as the device would, and returns the one on top. */
    @SuppressWarnings("unchecked")
    public static Activity top() throws Exception {
        Activity top = stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
        Intent next;
        while (top != null && (next = shadowOf(top.getApplication()).getNextStartedActivity()) != null) {
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            top = launch(c, next);
            settle(0);
        }
        while (top != null && top.isFinishing() && stack.size() > 1) {
            stack.remove(stack.size() - 1);
            top = stack.get(stack.size() - 1).get();
        }
        return top;
    }

    /** The texts a person sees on the activity's screen, one a line. */
    public static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        texts(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), out);
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
