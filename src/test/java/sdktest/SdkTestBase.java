package sdktest;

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
import java.util.Collections;
import java.util.List;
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
        if (backend != null) {
            backend.stop();
        }
        portLock.channel().close();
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
