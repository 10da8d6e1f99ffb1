package com.zalvito.buyer.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;

import com.zalvito.buyer.AppHost;
import com.zalvito.buyer.R;
import com.zalvito.buyer.activities.HomePage;
import com.zalvito.buyer.activities.SplashActivity;
import com.zalvito.buyer.views.FloatLabel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test helper doing Android's part that AppHost.follow leaves out: the back stack and activity
 * results. Each activity the app starts is built on top of the one that started it; when one
 * finishes, its result goes to the activity that started it for a result (with
 * FLAG_ACTIVITY_FORWARD_RESULT, to the one its starter was to answer) and the one beneath resumes.
 * Intents for screens of other apps, or of classes the test holds back, are only recorded; a test
 * may answer one as that screen would.
 */
class BackStack {

    private static class Entry {
        final ActivityController<? extends Activity> controller;
        Entry resultTo;
        int requestCode = -1;
        boolean resumed = true;

        Entry(ActivityController<? extends Activity> controller) {
            this.controller = controller;
        }
    }

    private final List<Entry> entries = new ArrayList<>();
    /** Intents not built: other apps' screens and held-back classes. */
    final List<Intent> others = new ArrayList<>();
    private final List<String> heldBack = new ArrayList<>();
    private final Map<String, Intent> answers = new HashMap<>();

    /** The app's start, as AppHost.launch does it, followed until it settles. */
    static BackStack launch() {
        AppHost.server();
        AppHost.connectNetwork();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        return start(launcher);
    }

    /** Builds the activity an intent names as the bottom of a new stack, then settles. */
    static BackStack start(Intent intent) {
        AppHost.server();
        BackStack stack = new BackStack();
        stack.push(intent, null, -1);
        stack.settle();
        return stack;
    }

    /** Started intents for this class are recorded in others, not built. */
    BackStack holdBack(Class<? extends Activity> type) {
        heldBack.add(type.getName());
        return this;
    }

    /** The next intent for this class gets RESULT_OK with data, as that screen would give it. */
    BackStack answer(Class<? extends Activity> type, Intent data) {
        answers.put(type.getName(), data);
        return this;
    }

    Activity top() {
        return entries.get(entries.size() - 1).controller.get();
    }

    @SuppressWarnings("unchecked")
    <T extends Activity> T top(Class<T> type) {
        Activity top = top();
        if (!type.isInstance(top))
            throw new AssertionError("expected " + type.getSimpleName() + " on top, found " + top.getClass().getSimpleName());
        return (T) top;
    }

    /** Types into an EditText or a FloatLabel of the top screen. */
    void type(int id, String text) {
        View field = top().findViewById(id);
        ((field instanceof FloatLabel) ? ((FloatLabel) field).getEditText() : (EditText) field).setText(text);
    }

    /** Taps a view of the top screen and lets what it starts run. */
    void click(int id) {
        View view = top().findViewById(id);
        if (view.getVisibility() != View.VISIBLE || !view.isEnabled())
            throw new AssertionError("view " + top().getResources().getResourceEntryName(id) + " cannot be tapped");
        view.performClick();
        settle();
    }

    /** Taps an item of the home page's drawer. */
    void drawer(int itemId) {
        NavigationView drawer = top(HomePage.class).findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(itemId, 0);
        settle();
    }

    /** A view of the home page's drawer header. */
    View drawerHeader(int id) {
        NavigationView drawer = top(HomePage.class).findViewById(R.id.nav_view);
        return drawer.getHeaderView(0).findViewById(id);
    }

    /** The shown texts of the top screen, one a line. */
    String texts() {
        return AppHost.visibleTexts(top().getWindow().getDecorView());
    }

    /**
     * Runs the looper, starts and finishes activities, until nothing happens for a while: no
     * activity starts or finishes, no progress dialog shows and the splash screen has moved on.
     */
    void settle() {
        long quietUntil = System.currentTimeMillis() + 1000;
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < quietUntil && System.currentTimeMillis() < end) {
            AppHost.idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (startNext() || finishDone() || (dialog != null && dialog.isShowing() && ownDialog(dialog))
                    || (!entries.isEmpty() && top() instanceof SplashActivity))
                quietUntil = System.currentTimeMillis() + 1000;
        }
    }

    /** A dialog of one of this stack's screens (a late reply of an earlier test may show others). */
    private boolean ownDialog(Dialog dialog) {
        for (Entry entry : entries)
            if (dialog.getOwnerActivity() == entry.controller.get())
                return true;
        return false;
    }

    private boolean startNext() {
        if (entries.isEmpty())
            return false;
        ShadowActivity.IntentForResult started = shadowOf(top()).getNextStartedActivityForResult();
        if (started == null)
            return false;
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Intent intent = started.intent;
        String type = intent.getComponent() == null ? null : intent.getComponent().getClassName();
        Entry starter = entries.get(entries.size() - 1);
        if (answers.containsKey(type)) {
            shadowOf(starter.controller.get()).callOnActivityResult(started.requestCode, Activity.RESULT_OK, answers.remove(type));
        } else if (type == null || heldBack.contains(type)
                || !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            others.add(intent);
        } else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0) {
            push(intent, starter.resultTo, starter.requestCode);
            starter.resultTo = null;
        } else {
            push(intent, started.requestCode >= 0 ? starter : null, started.requestCode);
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private void push(Intent intent, Entry resultTo, int requestCode) {
        if (!entries.isEmpty()) {
            Entry below = entries.get(entries.size() - 1);
            if (below.resumed && !below.controller.get().isFinishing()) {
                below.controller.pause().stop();
                below.resumed = false;
            }
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Entry entry = new Entry(Robolectric.buildActivity(type, intent));
            entry.resultTo = resultTo;
            entry.requestCode = requestCode;
            entries.add(entry);
            entry.controller.setup();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    private boolean finishDone() {
        for (int i = entries.size() - 1; i >= 0; i--) {
            Entry entry = entries.get(i);
            Activity activity = entry.controller.get();
            if (!activity.isFinishing())
                continue;
            entries.remove(i);
            if (entry.resumed)
                entry.controller.pause().stop();
            entry.controller.destroy();
            Entry top = entries.isEmpty() ? null : entries.get(entries.size() - 1);
            if (top != null && !top.resumed)
                top.controller.restart();
            if (entry.resultTo != null && entries.contains(entry.resultTo))
                shadowOf(entry.resultTo.controller.get()).callOnActivityResult(entry.requestCode,
                        shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            if (top != null && !top.resumed) {
                top.controller.resume();
                top.resumed = true;
            }
            return true;
        }
        return false;
    }
}
