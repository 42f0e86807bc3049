/*
 * Runs the public helper classes under Robolectric: the HTTP client against an in-process
 * HttpServer or HttpsServer, the DES and MD5 helpers, the SQLite wrappers and their upgrades, the
 * permission check, notch detection and Logs. serve() starts one server per test and stores it so
 * stop() can shut it down. It answers each path with a fixed case: range replies, redirects,
 * errors and a stalled body. download() seeds a target file with earlier bytes, so each result
 * shows whether the client resumed, replaced or appended.
 */
package sdktest;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.*;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import com.sun.net.httpserver.*;
import com.zenlaza.gplay.AppStart;
import gamesdk.android.account.SdkHasNotchInScreen;
import gamesdk.android.account.SdkSQLiteOpenHelper;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.*;
import javax.net.ssl.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import solnetia.android.uitls.solnetia_Permission;
import solnetia.tools.android.http.*;
import solnetia.tools.android.logs.Logs;
import solnetia.tools.android.secret.*;
import solnetia.tools.android.sqlite.*;

/** The public helper classes the game may call directly. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    /**
     * Ten distinct characters, so any byte offset shows in the content: a file seeded with "01234"
     * that gets "56789" from offset 5 reads back as FILE only if the resume point was right.
     */
    private static final String FILE = "0123456789";
    /**
     * One table spec, a table name and its column definitions, passed as the table list to every
     * database wrapper below.
     */
    private static final String[][] ITEM = {{"item", "_id integer primary key autoincrement, name text not null"}};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by serve() so that stop() can shut the server down even when an assertion fails mid
     * test.
     */
    private HttpServer server;

    @Before
    public void wifi() {
        AppStart.onWifi();
    }

    @After
    public void stop() {
        // Null when the test started no server; stop(0) waits for no open exchange.
        if (server != null) server.stop(0);
    }

    /**
     * /file serves FILE from the asked Range on; /whole serves all of it, ignoring the Range, and says Accept-Ranges; /moved
     * redirects to /e?r=1; /gone answers 404; /cut sends half of FILE and stalls; other paths echo method, query,
     * Content-Type, header dk and body.
     */
    private String serve(HttpServer s) {
        server = s;
        s.createContext("/", ex -> {
            // Range is read only for /file, so /whole always sends all of FILE with 200 even when
            // the client asked for a Range.
            String path = ex.getRequestURI().getPath(), range = path.equals("/file") ? ex.getRequestHeaders().getFirst("Range") : null,
                    h = ex.getRequestHeaders().getFirst("Content-Type") + " " + ex.getRequestHeaders().getFirst("dk");
            // The offset is the digits of the Range header: "bytes=5-" becomes "5", so the body is
            // FILE.substring(5), "56789". Missing headers or an absent query echo as "null".
            byte[] body = (path.equals("/file") || path.equals("/whole") ? FILE.substring(range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", "")))
                    : ex.getRequestMethod() + " " + ex.getRequestURI().getQuery() + " " + h + " " + new String(ex.getRequestBody().readAllBytes(), UTF_8)).getBytes(UTF_8);
            if (path.equals("/whole")) ex.getResponseHeaders().add("Accept-Ranges", "bytes");
            if (path.equals("/moved")) ex.getResponseHeaders().add("Location", "/e?r=1");
            // 302 for /moved, 404 for /gone (its body is the echo), 206 only when a Range was
            // honoured on /file, else 200.
            ex.sendResponseHeaders(path.equals("/moved") ? 302 : path.equals("/gone") ? 404 : range == null ? 200 : 206, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        // HttpServer picks the longest matching context, so /cut goes here rather than to "/". It
        // declares FILE.length() (10) bytes but writes five and then holds the connection.
        s.createContext("/cut", ex -> {
            ex.sendResponseHeaders(200, FILE.length());
            ex.getResponseBody().write(FILE.substring(5).getBytes(UTF_8));
            ex.getResponseBody().flush();
            try {
                // Three seconds outlasts the 1000 ms SetTimeOut used in the https test, so the
                // client times out mid body.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that sleep cleared.
                Thread.currentThread().interrupt();
            }
            ex.close();
        });
        s.start();
        // Port 0 lets the OS choose a free port. The returned host:port serves as both the http
        // and the https prefix.
        return "127.0.0.1:" + s.getAddress().getPort();
    }

    private String download(solnetia_Go_Http http, String url, String have) throws Exception {
        // The name carries the seed length ("dl5" for "01234"), so seeds of different lengths use
        // different files.
        File f = new File(app.getCacheDir(), "dl" + have.length());
        if (!have.isEmpty()) Files.write(f.toPath(), have.getBytes(UTF_8));
        assertTrue(http.downLoadFiles(url, null, false, null, f.getPath(), 0));
        return new String(Files.readAllBytes(f.toPath()), UTF_8);
    }

    /** Redirects to a path, a URL without one, resumes that the server ignores or refuses, and a client reused after a resume. */
    private void redirectsAndResumes(solnetia_Go_Http http, String url, solnetia_Client client) throws Exception {
        // /moved sends Location /e?r=1, so the echo "GET r=1 null null" shows the redirect was
        // followed to its path and query.
        assertEquals("GET r=1 null null", http.Get_HttpString(url + "/moved", null, true, false, null, 0));
        assertEquals("GET null null null", http.Get_HttpString(url, null, true, false, null, 0));
        // /whole ignores the Range, so the seeded "01234" must be replaced, not appended to, for
        // the file to equal FILE.
        assertEquals(FILE, download(http, url + "/whole", "01234"));
        File f = new File(app.getCacheDir(), "dl5");
        // A 404 makes the download fail. The next line shows dl5 still holds what the /whole
        // download left.
        assertFalse(http.downLoadFiles(url + "/gone", null, false, null, f.getPath(), 0));
        assertEquals(FILE, new String(Files.readAllBytes(f.toPath()), UTF_8));

        // Re-seeds five bytes for a resume through the client itself. The following call() without
        // a file must return all of FILE, not "56789", so the resume's Range must not carry over
        // to the reused client.
        Files.write(f.toPath(), "01234".getBytes(UTF_8));
        client.update(url + "/file");
        client.call(f.getPath());
        client.update(url + "/file");
        assertEquals(FILE, new String(client.call(), UTF_8));
    }

    @Test
    public void httpGetPostDownloadAndErrors() throws Exception {
        String host = serve(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
        solnetia_Go_Http http = new solnetia_Go_Http(app);
        // The URL carries "&amp;" and the echoed query reads "a=1&b=2". Header dk comes from the
        // map, and Content-Type is null for a GET.
        assertEquals("GET a=1&b=2 null k1", http.Get_HttpString("http://" + host + "/e?a=1&amp;b=2", null, true, false, new HashMap<>(Map.of("dk", "k1")), 0));
        assertEquals("POST null application/x-www-form-urlencoded null x=\u00e9", http.Get_HttpString("http://" + host + "/e", "x=\u00e9", false, true, null, 0));
        assertEquals(FILE, download(http, "http://" + host + "/file", "01234"));
        assertEquals(FILE, download(http, "http://" + host + "/file", ""));

        // Runs the shared redirect and resume checks over plain http.
        redirectsAndResumes(http, "http://" + host, new solnetia_ClientProxy());
        solnetia_ClientProxy client = new solnetia_ClientProxy();
        client.update("http://" + host + "/whole");
        File f = new File(app.getCacheDir(), "dl5");
        Files.write(f.toPath(), "01234".getBytes(UTF_8));
        // Same seeded file against /whole: the call must succeed and leave exactly FILE.
        assertTrue(client.call(f, new Handler(Looper.getMainLooper()), 1));
        assertEquals(FILE, new String(Files.readAllBytes(f.toPath()), UTF_8));

        // The .invalid top-level domain never resolves, which yields null and error code 3.
        assertNull(http.Get_HttpString("http://no-such-host.invalid/e", null, true, false, null, 0));
        assertEquals(3, http.mErrorCode);
        // The bytes form keeps the trailing space left by the empty body, while the string forms
        // above come back without it.
        assertEquals("GET null null null ", new String(http.Get_HttpBytes("http://" + host + "/e", null, true, false, null, 0), UTF_8));
        assertFalse(http.downLoadFiles("http://127.0.0.1:1/file", null, false, null, app.getCacheDir() + "/x", 0));
        assertEquals(4, http.mErrorCode);
        // A one-byte seed, so the download resumes from offset 1.
        assertEquals(FILE, download(http, "http://" + host + "/file", "0"));
    }

    /** The https client checks the server against the platform's trust store and host name. */
    @Test
    public void httpsNeedsATrustedCertificate() throws Exception {
        File ks = new File(app.getCacheDir(), "tls.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA", "-dname", "CN=localhost",
                "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", ks.getPath(), "-storepass", "secret").redirectErrorStream(true).start();
        // Drains keytool's output before waitFor so a full pipe cannot block the process.
        keytool.getInputStream().readAllBytes();
        assertEquals(0, keytool.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(new FileInputStream(ks), "secret".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "secret".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        // The server presents only its key. No trust managers are given, since it checks no client
        // certificate.
        tls.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        String url = "https://" + serve(https);
        solnetia_Go_Http http = new solnetia_Go_Http(app);

        // Before the trust store points at the keystore, the self-signed certificate is refused:
        // null and error code 4.
        assertNull(http.Get_HttpString(url + "/e", null, true, false, null, 0));
        assertEquals(4, http.mErrorCode);
        // The default trust store is pointed at the same PKCS12 file. The finally block clears
        // both properties so later tests see the default.
        System.setProperty("javax.net.ssl.trustStore", ks.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "secret");
        try {
            assertEquals("POST null text/plain null s", http.Get_HttpString(url + "/e", "s", false, false, null, 0));
            assertEquals(FILE, download(http, url + "/file", "0123"));
            redirectsAndResumes(http, url, new solnetia_SSLClientProxy_ex());
            // With a 1000 ms timeout and /cut stalling for 3000 ms, the read fails mid body with
            // error code 5.
            http.SetTimeOut(1000);
            assertNull(http.Get_HttpString(url + "/cut", null, true, false, null, 0));
            assertEquals(5, http.mErrorCode);
        } finally {
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStorePassword");
        }
    }

    @Test
    public void desRoundTripsAndMd5() throws Exception {
        String text = "{\"a\":\"\u4e2d\u6587\"}";
        // The key string is eight bytes, a DES key's length. The text mixes JSON and non-ASCII
        // characters, so the round trip also checks the encoding.
        assertEquals(text, DK_CreateSecret.DecryptByDESFromStringKey(DK_CreateSecret.EncryptByDESFromStringKey(text, "key12345"), "key12345"));
        javax.crypto.SecretKey key = DK_CreateSecret.CreateSecretKey("DES");
        assertEquals(text, DK_CreateSecret.DecryptByDESFromKey("DES", key, DK_CreateSecret.EncryptToDESFromKey("DES", key, text)));

        // MD5 of "abc" is the standard test vector. The two string helpers give upper-case hex,
        // while the file helper gives lower-case.
        assertEquals("90DAD17FCFF9DC007EECF3757E79146E", DK_CreateMD5.Create_MD5("abc"));
        assertEquals("90DAD17FCFF9DC007EECF3757E79146E", DK_CreateSecret.CreateToMD5("abc"));
        File f = new File(app.getCacheDir(), "abc");
        Files.write(f.toPath(), "abc".getBytes(UTF_8));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", DK_CreateMD5.Create_FileMD5(f.getPath()));
    }

    /**
     * Closes the cursor after counting, so callers must read what they need before calling it.
     */
    private static int count(Cursor c) {
        int n = c.getCount();
        c.close();
        return n;
    }

    private static ContentValues name(String name) {
        ContentValues v = new ContentValues();
        v.put("name", name);
        return v;
    }

    @Test
    public void useSqlLiteAddsQueriesAndDeletes() {
        DK_UseSqlLite db = new DK_UseSqlLite(app);
        db.OpenWriteDB("lib.db", 1, ITEM);
        // 1 is the first rowid of the fresh autoincrement table.
        assertEquals(1, db.AddDatatoDB(name("a"), "item"));
        assertTrue(db.AddDatastoDB(Arrays.asList(name("b"), name("c")), "item"));
        // Delete reports true when a row went and false when none matched, as the repeat on the
        // next line shows.
        assertTrue(db.DeleteDataFromDB("item", "name", "a"));
        assertFalse(db.DeleteDataFromDB("item", "name", "a"));
        // Ordered by _id, so the last row is "c". "b" and "c" remain, two rows.
        Cursor c = db.QueryDB("item", new String[] {"name"}, null, null, null, null, "_id", null);
        assertTrue(c.moveToLast());
        assertEquals("c", c.getString(0));
        assertEquals(2, count(c));
        db.CloseDB();

        db = new DK_UseSqlLite(app);
        // With drop names set, opening at version 2 drops item and recreates it empty, so zero
        // rows remain.
        db.setDropTableName(new String[] {"item"});
        db.OpenWriteDB("lib.db", 2, ITEM);
        assertEquals(0, count(db.RawQueryDB("select * from item")));
        db.CloseDB();
    }

    @Test
    public void useSqlLiteNewAndDataBaseHelperUpgrade() {
        DK_UseSqlLite_new db = new DK_UseSqlLite_new(app, "new.db", 1, ITEM);
        db.OpenWriteDB();
        assertEquals(1, db.AddDatatoDB(name("a"), "item"));
        db.OpenWriteDB();
        assertFalse(db.AddDatastoDB(Arrays.asList(name("b"), new ContentValues()), "item"));
        db.OpenReadDB();
        assertEquals(1, count(db.QueryDB("item", null, "name=?", new String[] {"a"}, null, null, null, null)));
        db.OpenWriteDB();
        assertTrue(db.DeleteDataFromDB("item", "name", "a"));
        db.OpenWriteDB();
        assertEquals(0, count(db.RawQueryDB("select * from item")));
        db.OpenWriteDB();
        db.AddDatatoDB(name("kept"), "item");
        db.CloseDB();

        // Version 2 with no drop names keeps the "kept" row.
        DK_DataBaseHelper helper = new DK_DataBaseHelper(app, "new.db", null, 2, ITEM);
        assertEquals(1, count(helper.getWritableDatabase().rawQuery("select * from item", null)));
        helper.close();
        // Version 3 with item named for dropping leaves the table empty.
        helper = new DK_DataBaseHelper(app, "new.db", null, 3, ITEM);
        helper.setDropTableName(new String[] {"item"});
        assertEquals(0, count(helper.getWritableDatabase().rawQuery("select * from item", null)));
        helper.close();
        // item is listed twice alongside another table: creation still succeeds, and "other"
        // exists with no rows.
        helper = new DK_DataBaseHelper(app, "two.db", null, 1, new String[][] {ITEM[0], ITEM[0], {"other", "x"}});
        assertEquals(0, count(helper.getWritableDatabase().rawQuery("select * from other", null)));
        helper.close();
    }

    @Test
    public void accountTableUpgradeKeepsRowsAndAddsColumns() {
        // Builds the version-3 UserInfo schema by hand, with one row, for SdkSQLiteOpenHelper to
        // upgrade.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("solnetia_sdk.db"), null);
        old.execSQL("create table UserInfo(_id integer primary key autoincrement, userid text not null unique, userpwd text, usertoken text not null, useremail text)");
        old.execSQL("insert into UserInfo(userid, usertoken, useremail) values (?, ?, ?)", new Object[] {"u1", "t1", "u1@x"});
        old.setVersion(3);
        old.close();

        SQLiteDatabase db = new SdkSQLiteOpenHelper(app).getWritableDatabase();
        // This select fails unless the upgrade added userloginflag and updatetime. The old row's
        // updatetime reads null.
        Cursor c = db.rawQuery("select userid, usertoken, useremail, userloginflag, updatetime from UserInfo", null);
        assertTrue(c.moveToFirst());
        assertEquals("u1 t1 u1@x null", c.getString(0) + " " + c.getString(1) + " " + c.getString(2) + " " + c.getString(4));
        assertEquals(1, count(c));
        db.close();
    }

    @Test
    public void checkPermissionAsksOnlyForWhatIsNotGranted() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(solnetia_Permission.checkPermission(act, Manifest.permission.CAMERA));
        // With every permission granted, the check passes and no request is made.
        assertNull(shadowOf(act).getLastRequestedPermission());

        // With one permission missing, the check fails and requests only RECORD_AUDIO.
        assertFalse(solnetia_Permission.checkPermission(act, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO));
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO}, shadowOf(act).getLastRequestedPermission().requestedPermissions);
    }

    /** Robolectric's brand is no vendor's; vendor classes missing here give no notch. */
    @Test
    public void notchDetectionByBrand() {
        // The default brand gives no notch and height 0. HUAWEI also gives none, since its vendor
        // classes are absent here.
        assertFalse(SdkHasNotchInScreen.hasNotchInScreen(app));
        assertEquals(0, SdkHasNotchInScreen.getNotchPixelSize_height(app));
        ShadowBuild.setBrand("HUAWEI");
        assertFalse(SdkHasNotchInScreen.hasNotchInScreen(app));

        ShadowBuild.setBrand("OPPO");
        // For OPPO the notch comes from this system feature, and the height is a fixed 80.
        shadowOf(app.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        assertTrue(SdkHasNotchInScreen.hasNotchInScreen(app));
        assertEquals(80, SdkHasNotchInScreen.getNotchPixelSize_height(app));

        ShadowBuild.setBrand("Xiaomi");
        // For Xiaomi, force_black set to 1 counts as the switch being open, and the current-state
        // check then reports no notch.
        Settings.Global.putInt(app.getContentResolver(), "force_black", 1);
        assertTrue(SdkHasNotchInScreen.IsNotchSwitchOpen(app));
        assertFalse(SdkHasNotchInScreen.hasNotchInScreen_CurrentState(app));
    }

    @Test
    public void logsNameTheCallerAndShowInfoOnlyWhenAsked() {
        // Info is hidden while isShowLog is false. Error is logged with a "[Class:method:line]: "
        // prefix.
        Logs.i("lib", "hidden");
        Logs.e("lib", "shown");
        assertTrue(ShadowLog.getLogsForTag("lib").get(0).msg.matches("\\[LibraryTest:logsNameTheCallerAndShowInfoOnlyWhenAsked:\\d+\\]: shown"));
        // isShowLog is static, so it is reset to false for later tests. Two entries result:
        // "shown" and "info".
        Logs.isShowLog = true;
        Logs.i("lib", "info");
        Logs.isShowLog = false;
        assertEquals(2, ShadowLog.getLogsForTag("lib").size());
    }
}
