package sdktest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import solnetia.android.account.prompt.solnetia_Prompt_Open;

import solnetia.android.pay.solnetia_Entry_Model;

public class StartTest extends SdkTestBase {

    @Test
    public void initReachesTheGameWithNetInitDataFromTheBackend() throws Exception {
        startApp();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof solnetia_Prompt_Open, 10));
        clickInLatestDialog("solnetia_protocol_show_agree_button");
        assertTrue(waitFor(() -> listener.contains("InitSuccess"), 5));
        assertEquals("http://127.0.0.1:18931/statistics.do", solnetia_Entry_Model.getInstance().netInitData.getStatistics_url());
        assertEquals("1.0", solnetia_Entry_Model.getInstance().netInitData.getProtocolVer());
        assertTrue(waitFor(() -> backend.bodies("/statistics.do").stream().anyMatch(b -> b.contains("SdkOpen")), 10));
    }
}
