package com.zalvito.buyer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvito.buyer.activities.SplashActivity;
import com.zalvito.buyer.retrofit.ApiClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

import stubserver.StubServer;

/**
 * Does the host's part for the tests and the launcher: starts the stand-in server, sends the
 * sticky connectivity broadcast that Android sends, builds the launcher activity, runs the main
 * looper while background work finishes, and builds each activity that the app starts.
 */
public class AppHost {
    private static final Map<Activity, ActivityController<? extends Activity>> built = new HashMap<>();

    public static StubServer server() {
        presentAsAndroidToRetrofit();
        try {
            StubServer.start();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return StubServer.running();
    }

    /**
     * Retrofit picks its platform once, from java.vm.name: only on Android ("Dalvik") does it call
     * back on the main thread, as the app's callbacks expect.
     */
    private static void presentAsAndroidToRetrofit() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            new retrofit2.Retrofit.Builder();
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /** Android's sticky CONNECTIVITY_ACTION, as the system sends it for a connected network. */
    public static void connectNetwork() {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        intent.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(intent);
    }

    /** Starts the app as the launcher does and follows it until it settles; returns the screen shown. */
    public static Activity launch() {
        server();
        connectNetwork();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        return follow(Robolectric.buildActivity(SplashActivity.class, launcher).setup().get());
    }

    /** Runs the looper and builds every activity the app starts, until nothing new starts for a while. */
    public static Activity follow(Activity current) {
        long quietUntil = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < quietUntil) {
            idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                current = start(next);
                quietUntil = System.currentTimeMillis() + 2000;
            }
        }
        return current;
    }

    /** Builds the activity that an intent names, as Android would for startActivity. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            built.put(controller.get(), controller);
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** The user's back on a screen that start built: one that finishes is then destroyed, as Android does. */
    public static void back(Activity activity) {
        activity.onBackPressed();
        idle();
        if (activity.isFinishing()) built.get(activity).pause().stop().destroy();
        idle();
    }

    /** Runs what is due on the main looper, giving background threads a moment. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the background work of a test end inside that test: runs the looper until no AsyncTask
     * or Retrofit call is under way (for at most ten seconds), so that no late reply reaches the next
     * test's looper. Test classes call it after each test.
     */
    public static void settle() {
        waitFor(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0
                && retrofitCalls() == 0);
        idle();
        built.clear();
        // The next test is a new process: no snackbar of this one waits in the support library's queue.
        try {
            java.lang.reflect.Field snackbars = Class.forName("android.support.design.widget.SnackbarManager")
                    .getDeclaredField("snackbarManager");
            snackbars.setAccessible(true);
            snackbars.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static int retrofitCalls() {
        try {
            java.lang.reflect.Field field = ApiClient.class.getDeclaredField("client");
            field.setAccessible(true);
            Retrofit client = (Retrofit) field.get(null);
            return client == null ? 0 : ((OkHttpClient) client.callFactory()).dispatcher().runningCallsCount();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs the looper until the condition holds, for at most ten seconds. */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) return true;
        }
        return false;
    }

    /** The texts of the shown TextViews (buttons and fields included), one a line. */
    public static String visibleTexts(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) out.append(text.toString().trim()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /** Draws the activity's window into target/screenshots/name.png (needs native graphics). */
    public static File screenshot(Activity activity, String name) throws Exception {
        idle();
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screenshots");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
