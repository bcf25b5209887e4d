/*
 * Robolectric tests for NetworkModule and BaseService against a local HTTP server. setUp starts
 * the app, fetches the module and points DataController's server address at the server, and
 * tearDown closes it. Module calls take a success and a failure Calls, and the tests compare what
 * arrives there with the request the server recorded: method, URI, headers and body. Login details
 * are written to the DBuyFileCache preferences to check which headers requests carry. BaseService
 * tests use a listener that turns each answer into an "ok" or "failed" string, which is also how
 * cancelling by service, by group tag and for all services is checked.
 */
package com.norrera.common.network;

import static com.norrera.TestSupport.module;
import static com.norrera.TestSupport.startApp;
import static com.norrera.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.android.volley.NetworkResponse;
import com.facebook.react.ReactInstanceManager;
import com.norrera.TestSupport;
import com.norrera.TestSupport.Calls;
import com.norrera.TestSupport.Server;
import com.norrera.common.datacontroller.DataController;
import com.norrera.common.module.NetworkModule;
import com.norrera.common.network.baseservice.BaseService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest {
    /**
     * New for each test; closed in tearDown, and closed early in the unreachable-server test.
     */
    private Server server;
    private NetworkModule network;

    @Before
    public void setUp() throws Exception {
        ReactInstanceManager host = startApp();
        network = module(host, "NetworkModule");
        server = new Server();
        DataController.setServerAddress(server.url("/"));
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Stores the login JSON that request headers are read from; commit writes it before the
     * request is made.
     */
    private void storeLogin(String json) {
        RuntimeEnvironment.getApplication().getSharedPreferences("DBuyFileCache", Context.MODE_PRIVATE)
                .edit().putString("loginUserInfo", json).commit();
    }

    @Test
    public void postServiceSendsJsonWithLoginHeadersAndHandsOnTheBody() {
        server.answer("/api/cart", 200, "{\"count\":3}");
        storeLogin("{\"userId\":\"u7\",\"sessionId\":\"s9\"}");
        Calls success = new Calls();
        // The path has no leading slash and must be joined to the server address as /api/cart; the
        // stored login adds userId and sessionId headers.
        network.postService("api/cart", "{\"sku\":\"A1\"}", success, new Calls());

        assertEquals("{\"count\":3}", success.await()[0]);
        TestSupport.Recorded sent = server.last();
        assertEquals("POST", sent.method);
        assertEquals("/api/cart", sent.uri);
        assertEquals("{\"sku\":\"A1\"}", sent.bodyText());
        assertEquals("u7", sent.headers.getFirst("userId"));
        assertEquals("s9", sent.headers.getFirst("sessionId"));
        assertEquals("application/json", sent.headers.getFirst("Accept"));
        assertEquals("1.1.1", sent.headers.getFirst("versionNo"));
    }

    @Test
    public void putServiceSendsABodyAndAnEmptyAnswerIsOk() {
        // A 204 with an empty body still counts as success and is answered with the fixed
        // {"message":"ok"}.
        server.answer("/api/address", 204, "");
        Calls success = new Calls();
        // A leading slash on the path must also end up at /api/address.
        network.putService("/api/address", "{\"city\":\"Hangzhou\"}", success, new Calls());

        assertEquals("{\"message\":\"ok\"}", success.await()[0]);
        assertEquals("PUT", server.last().method);
        assertEquals("{\"city\":\"Hangzhou\"}", server.last().bodyText());
    }

    @Test
    public void getServiceSendsAQueryAndWrapsAnArray() {
        server.answer("/api/list", 200, "[1,2]");
        Calls success = new Calls();
        // Trace: q becomes q=red+shoes in form encoding, the empty value and the text "null" are
        // dropped, page 2 is kept, giving ?q=red+shoes&page=2; the array answer [1,2] comes back
        // wrapped as {"data":[1,2]}.
        network.getService("api/list", "{\"q\":\"red shoes\",\"empty\":\"\",\"gone\":\"null\",\"page\":2}", success, new Calls());

        assertEquals("{\"data\":[1,2]}", success.await()[0]);
        assertEquals("GET", server.last().method);
        assertEquals("/api/list?q=red+shoes&page=2", server.last().uri);
        // A GET carries no body.
        assertEquals(0, server.last().body.length);
    }

    @Test
    public void deleteSendsTheParamsAsAQuery() throws Exception {
        server.answer("/api/fav", 200, "{}");
        BaseService service = new BaseService();
        // param is set directly; delete must send it as a query string, and the listener receives
        // "ok {}".
        service.param = new org.json.JSONObject("{\"id\":\"5\"}");
        List<String> results = new ArrayList<>();
        service.deleteWithApi("api/fav", listener(results));

        waitFor(() -> !results.isEmpty());
        assertEquals("ok {}", results.get(0));
        assertEquals("DELETE", server.last().method);
        assertEquals("/api/fav?id=5", server.last().uri);
    }

    @Test
    public void loginHeadersNeedBothKeysAndSkipTheTextNull() {
        server.answer("/a", 200, "{}");
        // A userId of the text "null" counts as absent, so only sessionId is sent; in the second
        // half sessionId is missing, and then neither header is sent although userId is set.
        storeLogin("{\"userId\":\"null\",\"sessionId\":\"s1\"}");
        Calls first = new Calls();
        network.getService("a", "{}", first, null);
        first.await();
        assertNull(server.last().headers.getFirst("userId"));
        assertEquals("s1", server.last().headers.getFirst("sessionId"));

        storeLogin("{\"userId\":\"u1\"}");
        Calls second = new Calls();
        network.getService("a", "{}", second, null);
        second.await();
        assertNull(server.last().headers.getFirst("userId"));
        assertNull(server.last().headers.getFirst("sessionId"));
    }

    @Test
    public void failuresHandOnTheStatusAndTheServersMessage() {
        server.answer("/one", 400, "{\"message\":\"sold out\"}");
        server.answer("/many", 422, "{\"message\":[\"first\",\"second\"]}");
        server.answer("/text", 500, "text/plain", "oops".getBytes(StandardCharsets.UTF_8));
        // Each case is path, status and expected message: a JSON message string passes through, a
        // message array gives its first item, and a non-JSON body gives the default failure
        // message; the status leads the failure callback's arguments.
        String[][] cases = {
                {"one", "400", "{\"message\":\"sold out\"}"},
                {"many", "422", "{\"message\":\"first\"}"},
                {"text", "500", "{\"message\":\"请求数据失败\"}"},
        };
        for (String[] c : cases) {
            Calls failed = new Calls();
            network.postService(c[0], "{}", new Calls(), failed);
            assertArrayEquals(c[0], new Object[]{Integer.valueOf(c[1]), c[2]}, failed.await());
        }
    }

    @Test
    public void anUnreachableServerFailsWith1000() {
        // Closing the server first makes the connection fail, which must be reported as status
        // 1000 with the default message.
        server.close();
        Calls failed = new Calls();
        network.getService("api/x", "{}", new Calls(), failed);
        assertArrayEquals(new Object[]{1000, "{\"message\":\"请求数据失败\"}"}, failed.await());
    }

    @Test
    public void uploadSendsTheFileAsPartFile() throws Exception {
        server.answer("/upload", 200, "{\"id\":\"img1\"}");
        File file = File.createTempFile("avatar", ".jpg");
        Files.write(file.toPath(), "JPEGDATA".getBytes(StandardCharsets.UTF_8));
        Calls success = new Calls();
        network.changeUserIcon("upload", file.getAbsolutePath(), success, new Calls());

        assertEquals("{\"id\":\"img1\"}", success.await()[0]);
        String body = server.last().bodyText();
        assertEquals("POST", server.last().method);
        // The upload must be multipart, with the file in a part named "file" carrying the temp
        // file's own name.
        assertTrue(server.last().headers.getFirst("Content-Type").startsWith("multipart/form-data; boundary="));
        assertTrue(body.contains("name=\"file\"; filename=\"" + file.getName() + "\""));
        assertTrue(body.contains("JPEGDATA"));
    }

    @Test
    public void uploadFailsWith1000WhenTheAnswerIsNoJsonObject() throws Exception {
        // A 200 answer that is not a JSON object still counts as failure, status 1000, for both
        // upload and changeUserIcon.
        server.answer("/upload", 200, "text/plain", "done".getBytes(StandardCharsets.UTF_8));
        File file = File.createTempFile("pic", ".jpg");
        Calls failed = new Calls();
        network.upload("upload", file.getAbsolutePath(), new Calls(), failed);
        Calls iconFailed = new Calls();
        network.changeUserIcon("upload", file.getAbsolutePath(), new Calls(), iconFailed);

        assertArrayEquals(new Object[]{1000, "{\"message\":\"请求数据失败\"}"}, failed.await());
        assertArrayEquals(new Object[]{1000, "{\"message\":\"请求数据失败\"}"}, iconFailed.await());
    }

    /**
     * NATIVE graphics mode makes Bitmap decoding and encoding work on real pixels, which the width
     * check needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void downloadImageSavesAHalfSizeJpegIntoDcim() throws Exception {
        // A 40x20 PNG; the saved JPEG is expected at half size, so 20 wide.
        server.answer("/p.png", 200, "image/png", TestSupport.png(40, 20, 0x000000));
        server.answer("/missing.png", 404, "{}");
        Application app = RuntimeEnvironment.getApplication();
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dcim.mkdirs();

        // Without the storage permission the module must ask the activity for
        // WRITE_EXTERNAL_STORAGE and not call back.
        Calls denied = new Calls();
        network.downloadImage(server.url("/p.png"), denied);
        assertTrue(java.util.Arrays.asList(shadowOf(TestSupport.activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertTrue(denied.list.isEmpty());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Calls saved = new Calls();
        network.downloadImage(server.url("/p.png"), saved);
        assertEquals("success", saved.await()[0]);
        File[] jpegs = dcim.listFiles();
        assertEquals(1, jpegs.length);
        android.graphics.Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(jpegs[0].getPath());
        assertEquals(20, bitmap.getWidth());
        // The download is also kept in the external cache dir under a name made from the URL
        // string's hashCode.
        assertTrue(new File(app.getExternalCacheDir(), "" + server.url("/p.png").hashCode()).exists());

        Calls failed = new Calls();
        network.downloadImage(server.url("/missing.png"), failed);
        // A 404 answer reports "failed".
        assertEquals("failed", failed.await()[0]);
    }

    @Test
    public void cancelReportsNinetyNineAndTheLateAnswerReachesNoListener() throws Exception {
        // The gate holds back all three /slow answers until it is counted down, so every request
        // is still open when the cancels run.
        CountDownLatch gate = new CountDownLatch(1);
        server.answerAfter(gate, "/slow", 200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
        List<String> single = new ArrayList<>();
        List<String> grouped = new ArrayList<>();
        List<String> other = new ArrayList<>();
        BaseService one = new BaseService();
        one.postWithApi("slow", listener(single));
        BaseService inGroup = new BaseService();
        inGroup.groupTag = 7;
        inGroup.postWithApi("slow", listener(grouped));
        BaseService outside = new BaseService();
        outside.postWithApi("slow", listener(other));
        // Waits until the server has recorded all three requests, so the cancels reach requests in
        // flight.
        waitFor(() -> server.requests.size() == 3);

        // cancel on one service and cancelAll on group 7 each report 999 to their listener at
        // once; the service with no group tag is untouched until the cancelAll with no argument.
        one.cancel();
        BaseService.cancelAll(7);
        assertEquals("[failed 999]", single.toString());
        assertEquals("[failed 999]", grouped.toString());
        assertTrue(other.isEmpty());

        BaseService.cancelAll();
        assertEquals("[failed 999]", other.toString());
        // Releasing the gate lets the late 200 answers arrive; after the sleep and idle, each
        // listener still holds only its 999 failure.
        gate.countDown();
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("[failed 999]", single.toString());
        assertEquals("[failed 999]", grouped.toString());
        assertEquals("[failed 999]", other.toString());
    }

    @Test
    public void aServiceStartedFromAFailureCallbackStopsNoCancel() {
        List<String> results = new ArrayList<>();
        BaseService.Listener retrying = new BaseService.Listener() {
            @Override
            public void onServiceSuccess(BaseService service, String result) {
            }

            @Override
            public void onServiceFailed(BaseService service, NetworkResponse error) {
                new BaseService();
            }
        };
        for (int group : new int[]{8, 0}) {
            BaseService first = new BaseService();
            first.mListener = retrying;
            BaseService second = new BaseService();
            second.mListener = listener(results);
            first.groupTag = second.groupTag = group;
            if (group == 8) {
                BaseService.cancelAll(8);
            } else {
                BaseService.cancelAll();
            }
        }
        assertEquals("[failed 999, failed 999]", results.toString());
    }

    /**
     * Turns each answer into "ok body" or "failed status" so a test can compare the whole history
     * as one string.
     */
    private static BaseService.Listener listener(List<String> results) {
        return new BaseService.Listener() {
            @Override
            public void onServiceSuccess(BaseService service, String result) {
                results.add("ok " + result);
            }

            @Override
            public void onServiceFailed(BaseService service, NetworkResponse error) {
                results.add("failed " + error.statusCode);
            }
        };
    }
}
