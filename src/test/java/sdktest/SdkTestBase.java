package sdktest;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.SdkBackend;
import com.zenlaza.gplay.AppStart;
import com.zenlaza.gplay.CustomUnityActivity;
import solnetia.android.pay.solnetia_GetResId;
import solnetia.android.pay.solnetia_Statics;
import solnetia.android.statistics.solnetia_Statistics_Entry;

/** Starts the backend stand-in and the app's activity the way the host does, and records what the game gets. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected SdkBackend backend;
    protected ActivityController<CustomUnityActivity> controller;
    /** "key data..." of each spread, and each listener call, in order. */
    protected final List<String> spreads = Collections.synchronizedList(new ArrayList<String>());
    protected final List<String> listener = Collections.synchronizedList(new ArrayList<String>());

    /** Test runs on this machine share the backend's port: one test at a time holds it. */
    private FileLock portLock;

    @Before
    public void startBackend() throws Exception {
        portLock = FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"), "sdk-backend-18931.lock"),
                StandardOpenOption.CREATE, StandardOpenOption.WRITE).lock();
        backend = new SdkBackend(18931);
        backend.start();
        AppStart.onWifi();
        solnetia_Statics.mSpreadsCallBack = (key, data) -> spreads.add(key + (data.length > 0 ? " " + String.join(" ", data) : ""));
    }

    @After
    public void stopBackend() throws Exception {
        endLaunchWork();
        if (backend != null) {
            backend.stop();
        }
        portLock.channel().close();
    }

    /**
     * Ends what this test's launches left running, as the end of the app's process would, so that
     * none of it reaches a later test. SDK threads that sleep or wait are interrupted (an
     * interrupted init statistics thread sends them at once); the statistics sender and requests
     * under way are waited for; once only the heartbeat is left, it is stopped and woken. A looper
     * thread only waits for its messages.
     */
    private static void endLaunchWork() throws InterruptedException {
        Map<Thread, String> running = new HashMap<>();
        for (int i = 0, quiet = 0; i < 1000 && quiet < 2; i++) {
            running.clear();
            for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                String stack = Arrays.toString(thread.getValue());
                if (thread.getKey() != Thread.currentThread() && stack.matches(".*\\b(solnetia|sdk\\.android|com\\.zenlaza)\\..*")
                        && !stack.contains("android.os.Looper.loop(")) {
                    running.put(thread.getKey(), stack);
                }
            }
            boolean heartbeatsOnly = running.values().stream().allMatch(stack -> stack.contains("solnetia_Statistics_heartBeat.run"));
            if (heartbeatsOnly) {
                solnetia_Statistics_Entry.getInstance().destroyStatistics();
            }
            for (Map.Entry<Thread, String> thread : running.entrySet()) {
                if (thread.getKey().getState() != Thread.State.RUNNABLE && !thread.getValue().contains("ThreadPoolExecutor")
                        && (heartbeatsOnly || !thread.getValue().contains("solnetia_Statistics_heartBeat.run"))) {
                    thread.getKey().interrupt();
                }
            }
            quiet = running.isEmpty() ? quiet + 1 : 0;
            Thread.sleep(10);
        }
        assertTrue("still running: " + running, running.isEmpty());
    }

    /** Stores the privacy protocol as agreed in the backend's version, as an earlier launch would have. */
    protected static void privacyAgreedBefore() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("Our_Overseas_PromptFlag", "1").putString("Our_Overseas_PromptUpdateVer", "1.0").commit();
    }

    /** Creates and resumes CustomUnityActivity (which calls solnetia_Init) and records the listener calls. */
    protected CustomUnityActivity startApp() {
        controller = Robolectric.buildActivity(CustomUnityActivity.class).create();
        AppStart.observeGame(listener::add);
        controller.start().resume().visible();
        return controller.get();
    }

    /**
     * Starts the app as a later launch does (privacy protocol agreed before, so billing starts
     * with the init) and tells whether the init answer came: the update check follows it.
     */
    protected boolean startAgreedApp() throws InterruptedException {
        privacyAgreedBefore();
        startApp();
        return waitFor(() -> !backend.bodies("/uMember/userLoginMgr.do").isEmpty(), 10);
    }

    /** Clicks the view of the given id name in the dialog shown last. */
    protected static void clickInLatestDialog(String idName) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(solnetia_GetResId.GetId(dialog.getContext(), idName, "id")).performClick();
    }

    /** Runs the SDK's threads and the main looper until done holds, for at most seconds. */
    protected static boolean waitFor(BooleanSupplier done, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return done.getAsBoolean();
    }
}
