/*
 * Tests launches of CustomUnityActivity against the local backend. The first launch asks for
 * privacy consent, and a launch with the backend down still goes through the consent step.
 * Lifecycle, intent, configuration and orientation calls are checked to reach the SDK's managers
 * with the saved locale and portrait kept. Identity and configuration values come from the local
 * config and stay the same across launches, and the Unity bridge is checked both ways. Most tests
 * call privacyAgreedBefore first so no consent dialog blocks init.
 */
package sdktest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.appsflyer.AppsFlyerLib;
import com.unity3d.player.UnityPlayer;
import com.zenlaza.gplay.CustomUnityActivity;
import com.zenlaza.gplay.sdkutil;
import solnetia.android.account.prompt.solnetia_Prompt_Open;
import solnetia.android.pay.solnetia_Entry;
import solnetia.android.pay.solnetia_Entry_Model;
import solnetia.android.pay.solnetia_Statics;
import solnetia.android.uitls.solnetia_LocaleUtils;

public class StartTest extends SdkTestBase {

    @Test
    public void initReachesTheGameWithNetInitDataFromTheBackend() throws Exception {
        startApp();
        // No consent was stored, so this first launch shows the privacy prompt, and init only
        // reaches the game once agree is clicked.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof solnetia_Prompt_Open, 10));
        clickInLatestDialog("solnetia_protocol_show_agree_button");
        assertTrue(waitFor(() -> listener.contains("InitSuccess"), 5));
        // Both values come from the backend's init answer: its base url plus /statistics.do on
        // port 18931, and its protocolVer setting.
        assertEquals("http://127.0.0.1:18931/statistics.do", solnetia_Entry_Model.getInstance().netInitData.getStatistics_url());
        assertEquals("1.0", solnetia_Entry_Model.getInstance().netInitData.getProtocolVer());
        // SdkOpen came before the statistics url: it waits for the init statistics, 10 s without an advertising id.
        assertTrue(waitFor(() -> backend.bodies("/statistics.do").stream().anyMatch(b -> b.contains("SdkOpen")), 20));
    }

    @Test
    public void withTheBackendDownInitFailStillDoesTheConsentStepAndSendsOpen() throws Exception {
        // The server is stopped before launch, so the init request fails.
        backend.stop();
        startApp();
        // Even so, the privacy step is handed to the game through the spreads, InitSuccess is
        // reported, the AppsFlyer "open" event is logged, and no consent prompt dialog is shown.
        assertTrue(waitFor(() -> spreads.contains("OpenPrivacyProtocol 1"), 10));
        assertTrue(listener.contains("InitSuccess"));
        assertTrue(AppsFlyerLib.getInstance().eventNames.contains("open"));
        assertTrue(ShadowDialog.getLatestDialog() == null || !(ShadowDialog.getLatestDialog() instanceof solnetia_Prompt_Open));
    }

    @Test
    public void lifecycleCallsReachTheManagersAndKeepTheLocaleAndPortrait() throws Exception {
        privacyAgreedBefore();
        CustomUnityActivity activity = startApp();
        // The choice is saved after start, and the restart cycle below makes resume apply it to
        // the activity's resources.
        solnetia_LocaleUtils.saveUserLocale(activity, solnetia_LocaleUtils.LOCALE_DE);
        controller.pause().stop().restart().start().resume();
        assertEquals(Locale.GERMANY, activity.getResources().getConfiguration().getLocales().get(0));
        controller.newIntent(new Intent("open.from.push"));
        assertEquals("open.from.push", activity.getIntent().getAction());
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.setLocale(Locale.US);
        // A configuration change to US leaves the activity in the saved GERMANY locale.
        controller.configurationChange(config);
        assertEquals(Locale.GERMANY, activity.getResources().getConfiguration().getLocales().get(0));
        Intent settings = new Intent("android.settings.WIRELESS_SETTINGS");
        // The result for request code 7 is delivered back to the activity, which has to accept it
        // without throwing.
        activity.startActivityForResult(settings, 7);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, new Intent());
        // The landscape request is overridden, so the activity stays portrait.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        controller.pause().stop().destroy();
    }

    @Test
    public void identityAndConfigComeFromTheLocalConfigAndStayAcrossLaunches() throws Exception {
        privacyAgreedBefore();
        CustomUnityActivity first = startApp();
        solnetia_Entry entry = solnetia_Entry.getInstance(first);
        // Kept to compare with the id after a relaunch at the end of the test.
        String udid = entry.getNewUdId();
        assertFalse(udid.isEmpty());
        assertEquals("1001", entry.getServiceId());
        assertEquals("2001", entry.getChannelId());
        assertEquals("google", entry.getChannelName());
        assertEquals("1", entry.getProtocolSwitch());
        assertEquals("0", entry.getPromptFlag());
        // The interface switches come back as one JSON object text.
        assertEquals("{\"Pay\":true,\"QQ\":true,\"Weixin\":false}", entry.solnetia_GetEnableInterface());
        entry.SetLogs(true);
        assertTrue(waitFor(() -> "Logging is on.".equals(ShadowToast.getTextOfLatestToast()), 5));
        // The toast is shown without leaving a thread whose stack runs through solnetia_Toast.
        assertFalse(Thread.getAllStackTraces().values().stream().anyMatch(s -> Arrays.toString(s).contains("solnetia_Toast")));
        entry.SetLogs(false);

        // With the update flag set, login only marks solnetia_IsUpdate_Login and sends nothing.
        // Both flags are static, so they are cleared before the real login, which sends
        // BaseLoginStart.
        solnetia_Statics.solnetia_IsUpdate = true;
        entry.solnetia_Login();
        assertTrue(solnetia_Statics.solnetia_IsUpdate_Login);
        solnetia_Statics.solnetia_IsUpdate = false;
        solnetia_Statics.solnetia_IsUpdate_Login = false;
        entry.solnetia_Login();
        assertTrue(waitFor(() -> backend.bodies("/statistics.do").stream().anyMatch(b -> b.contains("BaseLoginStart")), 10));

        controller.pause().stop().destroy();
        // A second launch in the same application reads the stored id back instead of making a new
        // one.
        startApp();
        assertEquals(udid, solnetia_Entry.getInstance(controller.get()).getNewUdId());
    }

    @Test
    public void unityBridgeSendsToTheGameObjectAndReachesTheSdk() throws Exception {
        privacyAgreedBefore();
        startApp();
        // Waits for the init answer before using the bridge, since the game log below goes to the
        // statistics url it gives.
        assertTrue(waitFor(() -> solnetia_Entry_Model.getInstance().netInitData.getStatistics_url() != null, 10));
        sdkutil.sendToUnity("OnPaySuccess", "order-1");
        // Each message sent to Unity is kept as an array of game object, method and message; the
        // last one is checked.
        String[] last = UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
        assertEquals("SDKAgent OnPaySuccess order-1", String.join(" ", last));
        assertEquals(solnetia_Statics.getNewUdId(), sdkutil.GetNewUdId());
        HashMap<String, Object> data = new HashMap<>();
        data.put("stage", "tutorial-3");
        sdkutil.SendGameInfoLog("1004", "game-act", data);
        // The backend keeps "logid eventKey logStr", so the body starts with the log id and key,
        // and the data map shows up in logStr.
        assertTrue(waitFor(() -> backend.bodies("/statistics.do").stream().anyMatch(b -> b.startsWith("1004 game-act") && b.contains("tutorial-3")), 10));
    }
}
