/*
 * Tests the SDK's statistics logs against the local backend: the content of game, role and
 * pay-flow logs, and the init statistics and heartbeat timing. It also covers logs kept in the
 * SDK's SQLite databases, STAT for statistics and LOGS for debug logs, when the backend is down or
 * refuses them, and their resending later. Results are read from the bodies the backend received,
 * in order, and by counting rows in those databases directly. Some tests call startApp a second
 * time to act as a next launch in the same application, so kept rows and stored ids carry over.
 */
package sdktest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import backend.SdkBackend;
import solnetia.android.pay.solnetia_Entry;
import solnetia.android.pay.solnetia_Entry_Model;
import solnetia.android.pay.solnetia_Init_Data;
import solnetia.android.pay.solnetia_Statics;

public class StatisticsTest extends SdkTestBase {
    /**
     * The debug-log endpoint the backend records as "logid logStr".
     */
    private static final String DEBUG = "/logmonitor/sdk/stat/ac";
    /**
     * Pairs of database file name and table name, as rows() takes them.
     */
    private static final String[] STAT = {"STAT_Info_v1.db", "STAT_Info_Table"};
    private static final String[] LOGS = {"LOGS_Info_v1.db", "LOGS_Info_Table"};

    @Test
    public void gameLogsReachTheBackendWithRoleLevelsAndSpecialAttributes() throws Exception {
        privacyAgreedBefore();
        startApp();
        // Once the init answer gives the statistics url, logs are sent at once instead of waiting
        // in memory.
        assertTrue(waitFor(StatisticsTest::statisticsUrlKnown, 10));
        solnetia_Entry sdk = solnetia_Entry.getInstance(controller.get());
        HashMap<String, String> attr = new HashMap<>();
        attr.put("vip", "gold");
        // Special attributes set here are attached to logs sent until solnetia_CleanSpecAttr
        // clears them.
        sdk.solnetia_SetSpecAttr(attr);
        sdk.solnetia_SetGameInfo(2, "Server 1", "s1", "Hero", "r42", "17", "3");
        // Clearing comes after the role log (log 7) and before the pay flow log, so only the role
        // log carries vip, as checked below.
        sdk.solnetia_CleanSpecAttr();
        sdk.solnetia_SendPayFlowsLogs("PayStart", "gold100", "info", "ext", "", "", "", "E1", "");
        // Pay flow logs have id 118 and carry their event key inside values.
        assertTrue(waitFor(() -> logs("118").stream().anyMatch(l -> l.optJSONObject("values").optString("eventKey").equals("PayStart")), 10));

        JSONObject role = logs("7").get(0);
        assertEquals("r42", role.getString("roleId"));
        assertEquals("17", role.getJSONObject("values").getString("roleLevel"));
        assertEquals("3", role.getJSONObject("values").getString("roleVipLevel"));
        assertEquals("gold", role.getJSONObject("specAttr").getString("vip"));
        // No Firebase channel in this build: no instance id, so no log 1003 (it would have come before the pay flow log).
        assertTrue(logs("1003").isEmpty());

        JSONObject pay = logs("118").stream().filter(l -> l.optJSONObject("values").optString("eventKey").equals("PayStart")).findFirst().get();
        assertFalse(pay.getJSONObject("specAttr").has("vip"));
        // eventParams is a JSON text nested in values, so it is parsed a second time.
        JSONObject params = new JSONObject(pay.getJSONObject("values").getString("eventParams"));
        assertEquals("gold100", params.getString("propId"));
        assertEquals("E1", params.getString("errorCode"));
        assertFalse(params.has("sign"));
    }

    @Test
    public void initStatisticsSendTheWaitingLogsAndStartTheHeartbeatAtTheLogPeriod() throws Exception {
        // With a 1 s period the heartbeat should post at least three more times within the 8 s
        // wait below.
        backend.logPeriod = 1;
        privacyAgreedBefore();
        startApp();
        // The init statistics wait 10 s for an advertising id that never comes here.
        assertTrue(waitFor(() -> !backend.bodies("/heartbeat.do").isEmpty(), 30));
        int beats = backend.bodies("/heartbeat.do").size();
        assertTrue(waitFor(() -> backend.bodies("/heartbeat.do").size() >= beats + 3, 8));
        // SdkOpen was logged before the statistics url was known: it waited for the init statistics.
        List<String> stat = backend.bodies("/statistics.do");
        // Bodies start with "logid eventKey ", so "1 sdk-init " finds the init statistics log and
        // SdkOpen must come after it.
        int init = indexOf(stat, "1 sdk-init ");
        int open = indexOf(stat, "\"SdkOpen\"");
        assertTrue(init >= 0 && open > init);
    }

    @Test
    public void logsThatFindTheBackendDownAreKeptAndFollowTheNextAcceptedLog() throws Exception {
        // The init answer turns debug logging off, which the LOGS count of 0 below relies on.
        backend.logSwitch = "0";
        privacyAgreedBefore();
        startApp();
        assertTrue(waitFor(StatisticsTest::statisticsUrlKnown, 10));
        // Stopped after the url is known, so the next log is sent and fails.
        backend.stop();
        solnetia_Entry sdk = solnetia_Entry.getInstance(controller.get());
        sdk.solnetia_SendGameInfoLog("901", "while-down", new HashMap<String, Object>());
        // This launch's init statistics, about 10 s after init, find the backend down too; the
        // heartbeat they start last shows that their own resend of the kept logs is over.
        String launch = "%" + solnetia_Statics.launchUUID + "%";
        // Exactly one kept init log of this launch and the kept 901 log are required, together
        // with a running heartbeat.
        assertTrue(waitFor(() -> rows(STAT, "logid=? and logvalue like ?", "1", launch) == 1 && rows(STAT, "logid=?", "901") == 1
                && heartbeatRunning(), 30));
        // A new server on the same port that the SDK's urls point to, with an empty record of
        // received bodies.
        backend = new SdkBackend(18931);
        backend.start();
        sdk.solnetia_SendGameInfoLog("902", "back-up", new HashMap<String, Object>());
        // Every kept row is removed once resent. The new 902 log is received first, and the kept
        // ones follow it.
        assertTrue(waitFor(() -> rows(STAT, null) == 0, 20));
        List<String> stat = backend.bodies("/statistics.do");
        assertTrue(indexOf(stat, "902 back-up ") < indexOf(stat, "901 while-down "));
        assertTrue(indexOf(stat, "1 sdk-init ") >= 0);
        // logSwitch "0": the refused logs made no debug log, so none was kept either.
        assertEquals(0, rows(LOGS, null));
        // Closing the game ends the heartbeat at once, so a next launch within the period runs only its own.
        controller.pause().stop().destroy();
        // The heartbeat thread is expected to end within 5 s of destroy.
        assertTrue(waitFor(() -> !heartbeatRunning(), 5));
    }

    @Test
    public void aRefusedDebugLogIsKeptAndRemovedOnceResentOnTheNextLaunch() throws Exception {
        privacyAgreedBefore();
        startApp();
        // This first launch's UUID, used to find its init log.
        String launch = solnetia_Statics.launchUUID;
        assertTrue(waitFor(() -> backend.bodies("/statistics.do").stream().anyMatch(b -> b.startsWith("1 sdk-init ") && b.contains(launch)), 20));
        // Both endpoints now answer 500, so the 903 log is refused, and so is the debug log about
        // it, which is then kept in LOGS.
        backend.statisticsCode = 500;
        backend.debugLogCode = 500;
        solnetia_Entry.getInstance(controller.get()).solnetia_SendGameInfoLog("903", "refused", new HashMap<String, Object>());
        assertTrue(waitFor(() -> rows(LOGS, "logid=?", "903") == 1, 10));
        // The backend still records the refused debug log, whose text names the refusal.
        assertTrue(backend.bodies(DEBUG).stream().anyMatch(b -> b.startsWith("903 ") && b.contains("statistics log not accepted: refused")));

        backend.statisticsCode = 200;
        backend.debugLogCode = 200;
        // A second start stands for the next launch; with both endpoints back to 200, the kept
        // debug log is resent and its row removed, which makes at least two 903 bodies.
        startApp();
        assertTrue(waitFor(() -> rows(LOGS, null) == 0, 30));
        assertTrue(backend.bodies(DEBUG).stream().filter(b -> b.startsWith("903 ")).count() >= 2);
    }

    @Test
    public void logsWaitingAtExitAreSavedAndSentOnTheNextLaunch() throws Exception {
        // The backend is down from the start, so init fails and the statistics url stays unknown.
        backend.stop();
        privacyAgreedBefore();
        startApp();
        // The init fails: the statistics url stays unknown and the logs wait in memory.
        String firstLaunch = solnetia_Statics.launchUUID;
        // The flag is set once init has an answer, a failed one included.
        assertTrue(waitFor(() -> solnetia_Init_Data.getInstance().mInitAnswered, 10));
        // Exiting saves the logs still waiting in memory, among them pay flow rows with id 118.
        solnetia_Entry.getInstance(controller.get()).solnetia_ExitGame(false);
        assertTrue(waitFor(() -> listener.contains("ExitGame"), 5));
        assertTrue(rows(STAT, "logid=?", "118") > 0);

        backend = new SdkBackend(18931);
        backend.start();
        startApp();
        // The next launch, now with the backend up, sends a log carrying the first launch's UUID.
        assertTrue(waitFor(() -> indexOf(backend.bodies("/statistics.do"), firstLaunch) >= 0, 30));
    }

    private static boolean statisticsUrlKnown() {
        // Null until an init answer gives the statistics url.
        return solnetia_Entry_Model.getInstance().netInitData.getStatistics_url() != null;
    }

    /** The statistics logs of logId that reached the backend, as sent. */
    private List<JSONObject> logs(String logId) {
        List<JSONObject> result = new ArrayList<>();
        for (String body : backend.bodies("/statistics.do")) {
            if (body.startsWith(logId + " ")) {
                try {
                    // logStr is the JSON part, so parsing starts at the first brace after the
                    // "logid eventKey " prefix.
                    result.add(new JSONObject(body.substring(body.indexOf('{'))));
                } catch (JSONException e) {
                    // A body that does not parse fails the test, with the body as the message.
                    throw new AssertionError(body, e);
                }
            }
        }
        return result;
    }

    private static boolean heartbeatRunning() {
        // The heartbeat is found by its run method in any thread's stack.
        return Thread.getAllStackTraces().values().stream().anyMatch(s -> Arrays.toString(s).contains("solnetia_Statistics_heartBeat.run"));
    }

    /**
     * Index of the first body containing part, or -1 when none does, so order checks compare
     * positions in received order.
     */
    private static int indexOf(List<String> bodies, String part) {
        for (int i = 0; i < bodies.size(); i++) {
            if (bodies.get(i).contains(part)) {
                return i;
            }
        }
        return -1;
    }

    /** Rows kept in the SDK's table {database, table} (where given); -1 while the database cannot be read. */
    private static long rows(String[] table, String where, String... args) {
        File file = RuntimeEnvironment.getApplication().getDatabasePath(table[0]);
        // No database file yet means no rows are kept, so 0 rather than -1.
        if (!file.exists()) {
            return 0;
        }
        // Read-only so the SDK's own writes are left alone. A read that fails while the SDK holds
        // the file gives -1, which no wait condition accepts, so waitFor asks again.
        try (SQLiteDatabase d = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
            // A null where counts every row of the table.
            return DatabaseUtils.queryNumEntries(d, table[1], where, args);
        } catch (Exception e) {
            return -1;
        }
    }
}
