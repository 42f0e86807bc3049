package sdktest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.TextView;

import java.net.URLEncoder;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import solnetia.android.account.prompt.solnetia_Prompt_Confirm;
import solnetia.android.account.prompt.solnetia_Prompt_Entry;
import solnetia.android.account.prompt.solnetia_Prompt_Open;
import solnetia.android.account.prompt.solnetia_Prompt_Webview;
import solnetia.android.pay.solnetia_Entry;
import solnetia.android.pay.solnetia_GetResId;
import solnetia.android.pay.solnetia_Statics;
import solnetia.android.view.solnetia_Exit;

/** Covers the privacy protocol, update and exit dialogs. */
public class DialogsTest extends SdkTestBase {

    /** A prompt left open by a failed test would keep the next test's prompt from showing. */
    @After
    public void forgetPrompt() {
        // @After runs whether the test passed or failed, so the static prompt is always cleared.
        ReflectionHelpers.setStaticField(solnetia_Prompt_Entry.class, "mqjvxwemk_Prompt_Open", null);
    }

    private static SharedPreferences prefs() {
        // The default preferences hold the prompt flag, the agreed protocol version and the
        // version the user asked not to be reminded of, all checked below.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static boolean showing(Class<?> type) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only the most recent dialog is checked, so an older dialog that is still open does not
        // count.
        return type.isInstance(d) && d.isShowing();
    }

    private static boolean updateDialogShowing() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The update dialog is recognised by its update_later view instead of by a class.
        return d != null && d.isShowing() && d.findViewById(solnetia_GetResId.GetId(d.getContext(), "update_later", "id")) != null;
    }

    private static void back(Dialog dialog) {
        // Only an ACTION_UP event is sent, and the dialogs here react to it.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void agreeStoresFlagAndVersionAndStartsChannels() throws Exception {
        startApp();
        assertTrue(waitFor(() -> showing(solnetia_Prompt_Open.class), 10));
        // Agreeing starts the channels, and the listener then gets InitSuccess.
        clickInLatestDialog("solnetia_protocol_show_agree_button");
        assertTrue(waitFor(() -> listener.contains("InitSuccess"), 5));
        assertTrue(spreads.contains("OpenPrivacyProtocol 0"));
        // "1" marks the agreement, and "1.0" is the agreed protocol version that later launches
        // compare against.
        assertEquals("1", prefs().getString("Our_Overseas_PromptFlag", null));
        assertEquals("1.0", prefs().getString("Our_Overseas_PromptUpdateVer", null));

        // The game can open the protocol again later.
        solnetia_Entry.getInstance(controller.get()).solnetia_OpenPrivacyProtocol();
        assertTrue(showing(solnetia_Prompt_Open.class));
        clickInLatestDialog("solnetia_protocol_show_agree_button");
        // A second agreement only closes the prompt.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backOpensConfirmWhoseReturnKeepsThePromptAndQuitEndsInSpreads2() throws Exception {
        startApp();
        assertTrue(waitFor(() -> showing(solnetia_Prompt_Open.class), 10));
        Dialog prompt = ShadowDialog.getLatestDialog();
        // Back on the prompt opens a confirm dialog instead of closing the prompt.
        back(prompt);
        assertTrue(showing(solnetia_Prompt_Confirm.class));
        clickInLatestDialog("solnetia_protocol_confirm_return_button");
        // Return closes only the confirm dialog, and the prompt stays up.
        assertTrue(prompt.isShowing());
        back(prompt);
        clickInLatestDialog("solnetia_protocol_confirm_exit_button");
        assertFalse(prompt.isShowing());
        assertTrue(spreads.contains("OpenPrivacyProtocol 2"));
        // Quitting spreads code 2 and stores flag "0", so the protocol counts as not agreed.
        assertEquals("0", solnetia_Prompt_Entry.getInstance().ReadPromptlFlag());
    }

    @Test
    public void policyLinkOpensTheWebviewWithItsBridgeAndCloses() throws Exception {
        startApp();
        assertTrue(waitFor(() -> showing(solnetia_Prompt_Open.class), 10));
        Dialog prompt = ShadowDialog.getLatestDialog();
        TextView link = prompt.findViewById(solnetia_GetResId.GetId(prompt.getContext(), "solnetia_protocol_show_dialog_privacy_view", "id"));
        // The first clickable span in the privacy text is the policy link.
        ClickableSpan span = ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0];
        span.onClick(link);
        assertTrue(showing(solnetia_Prompt_Webview.class));
        Dialog page = ShadowDialog.getLatestDialog();
        // The WebView is the first child of the first child of the dialog's content view.
        WebView web = (WebView) ((ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // The page URL is on the backend's host and port.
        assertEquals("http://127.0.0.1:18931/privacy.html", shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();

        // The page's JS bridge: data encrypted through the native library comes back decrypted.
        client.onPageStarted(web, "http://127.0.0.1:18931/privacy.html", null);
        // Handlers are invoked through an opbridge URL whose fragment carries the request (see
        // bridge).
        client.shouldOverrideUrlLoading(web, bridge("invokeSdkEncryptData", "hello", "7"));
        JSONObject encrypted = answer(web);
        // The answer echoes the callbackId so the page can match it to its request.
        assertEquals("7", encrypted.getString("callbackId"));
        client.shouldOverrideUrlLoading(web, bridge("invokeSdkDecodeData", encrypted.getString("data"), "8"));
        // Decoding the encrypted data yields "hello" again.
        assertEquals("hello", answer(web).getString("data"));
        // A page of another site, reached from there, gets no answer from the bridge.
        client.shouldOverrideUrlLoading(web, "http://localhost:18931/other.html");
        client.onPageStarted(web, "http://localhost:18931/other.html", null);
        client.shouldOverrideUrlLoading(web, bridge("invokeSdkDecodeData", encrypted.getString("data"), "9"));
        // The last loaded URL is still the other page, so no responseCallback script was loaded
        // for this request.
        assertEquals("http://localhost:18931/other.html", shadowOf(web).getLastLoadedUrl());

        // Error code -2 on the policy page makes the webview load the bundled error page.
        client.onReceivedError(web, -2, "no answer", "http://127.0.0.1:18931/privacy.html");
        assertEquals("file:///android_asset/html/error.html", shadowOf(web).getLastLoadedUrl());

        // The page's close link loads a url with event=close, which closes the webview.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        client.shouldOverrideUrlLoading(web, "http://127.0.0.1:18931/privacy.html?event=close");
        // The close is posted to the main looper, so idle runs it before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(page.isShowing());
        // Each click on the link opens a fresh webview dialog.
        span.onClick(link);
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again != page && again.isShowing());
        back(again);
        // Back closes the webview and leaves the prompt showing.
        assertFalse(again.isShowing());
        assertTrue(prompt.isShowing());
    }

    private static String bridge(String handler, String data, String callbackId) throws Exception {
        String json = new JSONObject().put("handler", handler).put("data", data).put("callbackId", callbackId).toString();
        return "opbridge://sdk1/#" + URLEncoder.encode(Base64.encodeToString(json.getBytes("UTF-8"), Base64.NO_WRAP), "UTF-8");
    }

    private static JSONObject answer(WebView web) throws Exception {
        String js = shadowOf(web).getLastLoadedUrl();
        String prefix = "javascript:window.WebViewJavascriptBridgeSimple.responseCallback(";
        assertTrue(js, js.startsWith(prefix));
        // The answer is the JSON argument of responseCallback, taken by cutting off the prefix and
        // the closing parenthesis.
        return new JSONObject(js.substring(prefix.length(), js.length() - 1));
    }

    @Test
    public void changedServerProtocolVersionShowsThePromptAgain() throws Exception {
        privacyAgreedBefore();
        // The server now reports protocol 2.0, while the stored agreement is for an older version.
        backend.protocolVer = "2.0";
        startApp();
        assertTrue(waitFor(() -> showing(solnetia_Prompt_Open.class), 10));
        clickInLatestDialog("solnetia_protocol_show_agree_button");
        // Code 3 marks agreement to a changed protocol, and the new version replaces the stored
        // one.
        assertTrue(spreads.contains("OpenPrivacyProtocol 3"));
        assertEquals("2.0", prefs().getString("Our_Overseas_PromptUpdateVer", null));
    }

    @Test
    public void switchOffShowsNoPrompt() throws Exception {
        // Called first so the local config is loaded before the test edits it in place.
        solnetia_Statics.get_cfg_value("protocolSwitch");
        JSONObject config = ReflectionHelpers.getStaticField(solnetia_Statics.class, "mLocalConfig");
        // "0" turns the protocol prompt off.
        config.put("protocolSwitch", "0");
        try {
            startApp();
            // Code 4 is spread without any prompt.
            assertTrue(spreads.contains("OpenPrivacyProtocol 4"));
            // The update check follows the init answer.
            assertTrue(waitFor(() -> !backend.bodies("/uMember/userLoginMgr.do").isEmpty(), 10));
            // By the time the update check reached the backend, the launch had got past the prompt
            // stage without showing any dialog.
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            // Restored in finally so later tests see the switch on again.
            config.put("protocolSwitch", "1");
        }
    }

    @Test
    public void noInitAnswerWithin5sStartsChannelsWithoutPrompt() throws Exception {
        // The backend answers init only after 5 seconds.
        backend.initDelayMillis = 5000;
        startApp();
        // Advancing the main looper by 5 seconds fires the SDK's wait, which starts the channels
        // with code 1 and reports InitSuccess.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(spreads.contains("OpenPrivacyProtocol 1"));
        assertTrue(listener.contains("InitSuccess"));
        // The late answer then goes on to the update check without a prompt.
        assertTrue(waitFor(() -> !backend.bodies("/uMember/userLoginMgr.do").isEmpty(), 15));
        // Even after the late answer arrives, no dialog has been shown.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void optionalUpdateLaterWithDontRemindIsNotShownAgainForThatVersion() throws Exception {
        privacyAgreedBefore();
        // A latest version of 0.0.160 makes an optional update dialog appear.
        backend.latestVersion = "0.0.160";
        startApp();
        assertTrue(waitFor(DialogsTest::updateDialogShowing, 10));
        Dialog update = ShadowDialog.getLatestDialog();
        // Logging in while the update dialog is open sets solnetia_IsUpdate_Login.
        solnetia_Entry.getInstance(controller.get()).solnetia_Login();
        assertTrue(solnetia_Statics.solnetia_IsUpdate_Login);
        ((CheckBox) update.findViewById(solnetia_GetResId.GetId(update.getContext(), "never_toast", "id"))).setChecked(true);
        // Later with never_toast checked closes the dialog, clears the login flag and stores the
        // version.
        clickInLatestDialog("update_later");
        assertFalse(update.isShowing());
        assertFalse(solnetia_Statics.solnetia_IsUpdate_Login);
        assertEquals("0.0.160", prefs().getString("solnetia_not_toast_version", null));

        // The next launch asks again and shows nothing for that version.
        controller.pause().stop().destroy();
        startApp();
        // Two login-manager requests mean the second launch's update check has been answered.
        assertTrue(waitFor(() -> backend.bodies("/uMember/userLoginMgr.do").size() == 2, 10));
        // Three seconds without the dialog show that the stored version suppresses it.
        assertFalse(waitFor(DialogsTest::updateDialogShowing, 3));
    }

    @Test
    public void optionalUpdateNowOffWifiWarnsThenOpensTheBrowser() throws Exception {
        privacyAgreedBefore();
        backend.latestVersion = "0.0.160";
        Activity activity = startApp();
        assertTrue(waitFor(DialogsTest::updateDialogShowing, 10));
        Dialog update = ShadowDialog.getLatestDialog();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Moving to mobile data after the dialog opened makes update_now warn first.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        clickInLatestDialog("update_now");
        // No browser is started before the warning is confirmed.
        assertNull(shadowOf(activity).getNextStartedActivity());
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idle runs what the positive button posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The download URL is the backend's with the version appended.
        assertEquals("http://127.0.0.1:18931/download/0.0.160", browser.getDataString());
        assertFalse(update.isShowing());
    }

    @Test
    public void forcedUpdateNowOpensTheBrowserAndExitReachesTheGame() throws Exception {
        privacyAgreedBefore();
        backend.latestVersion = "0.0.160";
        // A minimum version equal to the latest makes the update forced.
        backend.minVersion = "0.0.160";
        Activity activity = startApp();
        assertTrue(waitFor(DialogsTest::updateDialogShowing, 10));
        Dialog update = ShadowDialog.getLatestDialog();
        // never_toast is hidden when the update is forced.
        assertFalse(update.findViewById(solnetia_GetResId.GetId(update.getContext(), "never_toast", "id")).isShown());
        clickInLatestDialog("update_now");
        assertEquals("http://127.0.0.1:18931/download/0.0.160", shadowOf(activity).getNextStartedActivity().getDataString());
        // Update now also tells the game to exit.
        assertTrue(listener.contains("ExitGame"));
        listener.clear();
        clickInLatestDialog("update_later");
        // In a forced update, Later leads only to ExitGame, with nothing else recorded.
        assertEquals("[ExitGame]", listener.toString());
    }

    @Test
    public void exitGameShowsTheExitDialogOrTellsTheGame() throws Exception {
        privacyAgreedBefore();
        Activity activity = startApp();
        // With false no dialog is shown, and the game is told through its listener.
        solnetia_Entry.getInstance(activity).solnetia_ExitGame(false);
        assertTrue(waitFor(() -> listener.contains("ExitGame"), 5));

        solnetia_Entry.getInstance(activity).solnetia_ExitGame(true);
        // With true the solnetia_Exit dialog is shown instead.
        assertTrue(waitFor(() -> showing(solnetia_Exit.class), 5));
        clickInLatestDialog("solnetia_exit_cancel_btn");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Cancel leaves the activity running.
        assertFalse(activity.isFinishing());

        solnetia_Entry.getInstance(activity).solnetia_ExitGame(true);
        assertTrue(waitFor(() -> showing(solnetia_Exit.class), 5));
        clickInLatestDialog("solnetia_exit_confirm_btn");
        assertTrue(activity.isFinishing());
        // Confirm finishes the activity and kills the process, which ShadowProcess records.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
