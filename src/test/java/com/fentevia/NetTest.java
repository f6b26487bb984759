/*
 * Exercises the app's HTTP client, its background tasks, the file downloader and the image loader
 * against the content server at SERVER, plus one socket server built inside a test. Results that
 * arrive on background tasks are collected into lists and checked only after host.await sees the
 * expected entry. Failures are expected as JSON bodies carrying an rcode rather than as
 * exceptions. Some tests depend on call order, because the server's answers and the files on disk
 * change as the test runs.
 */
package com.fentevia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.widget.ImageView;

import com.brivirio.single_free.sheusurp.R;
import com.brivirio.testing.Host;
import com.fentevia.data.DownLoadData;
import com.fentevia.net.http.HttpConnect;
import com.fentevia.net.http.UURLConnection;
import com.fentevia.task.DownloadTask;
import com.fentevia.task.HttpMultiTask;
import com.fentevia.util.UFile;
import com.fentevia.util.UImageDrawable;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class NetTest {

    /**
     * Has to match StubServer.PORT, the port the content server is started on. Every /love/...
     * path below is one that server answers.
     */
    private static final String SERVER = "http://127.0.0.1:8093";
    /**
     * Supplies the device id sent as device_enc, and the await used before any assertion on a
     * result produced by a background task.
     */
    private final Host host = new Host();
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Reads the arguments as name, value, name, value, so fields("a", "b") gives one pair a=b. An
     * odd count makes kv[i + 1] run past the end and throw.
     */
    private Vector<NameValuePair> fields(String... kv) {
        Vector<NameValuePair> v = new Vector<>();
        for (int i = 0; i < kv.length; i += 2) v.add(new BasicNameValuePair(kv[i], kv[i + 1]));
        return v;
    }

    /**
     * Decodes the body as UTF-8 JSON and returns its rcode, or "0" when there is none. A body that
     * is not JSON throws, which fails the test.
     */
    private static String code(byte[] body) throws Exception {
        return new JSONObject(new String(body, "UTF-8")).optString("rcode", "0");
    }

    @Test
    public void httpConnectSendsFormsAndMultipartsAndAnswersItsFailuresAsCodes() throws Exception {
        HttpConnect http = new HttpConnect(app);
        // The order of these three calls matters. The form POST to init still answers agreement N
        // for this device, the multipart call to agreement.php answers Y, and after that init
        // answers Y as well.
        JSONObject form = new JSONObject(new String(http.sendMsg(SERVER + "/love/api/init.php", fields("device_enc", host.deviceId, "bid", "39")), "UTF-8"));
        assertEquals("N", form.getString("agreement"));
        JSONObject multi = new JSONObject(new String(http.sendMultiMsg(SERVER + "/love/api/agreement.php", fields("device_enc", host.deviceId)), "UTF-8"));
        assertEquals("Y", multi.getString("agreement"));
        assertEquals("Y", new JSONObject(new String(http.sendMultiMsg(SERVER + "/love/api/init.php", fields("device_enc", host.deviceId)), "UTF-8")).getString("agreement"));

        // Each failure is expected to come back as a code. A path the server lacks gives -1400. An
        // unreachable port 1 gives -1500. An attachment path in the second list that does not
        // exist also gives -1500.
        assertEquals("-1400", code(http.sendMultiMsg(SERVER + "/love/api/none.php", fields("a", "b"))));
        assertEquals("-1500", code(http.sendMultiMsg("http://127.0.0.1:1/x", fields("a", "b"))));
        assertEquals("-1500", code(http.sendMultiMsg(SERVER + "/love/api/init.php", fields("device_enc", "x"), fields("image", "/no/such/file.jpg"))));
        // Once there is no active network, both senders are expected to answer -1100 even though
        // the server is still up.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("-1100", code(http.sendMsg(SERVER + "/love/api/init.php", fields("a", "b"))));
        assertEquals("-1100", code(http.sendMultiMsg(SERVER + "/love/api/init.php", fields("a", "b"))));
    }

    @Test
    public void httpMultiTaskHandsTheBodyToItsListenerWithTypeAndUrl() {
        final List<Object> got = new ArrayList<>();
        // The listener records the type it was built with (21 here), the URL and the raw body, in
        // that order.
        HttpMultiTask task = new HttpMultiTask(app, (type, url, res) -> {
            got.add(type);
            got.add(url);
            got.add(res);
        }, 21);
        task.execute(SERVER + "/love/api/init.php", fields("device_enc", host.deviceId));
        host.await(() -> !got.isEmpty());
        assertEquals(21, got.get(0));
        assertEquals(SERVER + "/love/api/init.php", got.get(1));
        assertTrue(new String((byte[]) got.get(2)).contains("\"agreement\""));

        got.clear();
        // Executed with no URL and no fields, the task is expected still to call its listener,
        // with a null body.
        new HttpMultiTask(app, (type, url, res) -> got.add(res == null ? "null" : res), 1).execute();
        host.await(() -> !got.isEmpty());
        assertEquals("null", got.get(0));
    }

    @Test
    public void urlConnectionReadsABodyOrGivesNull() {
        UURLConnection get = new UURLConnection();
        // A GET returns the body bytes, 2161 of them for this cover. A path the server does not
        // have gives null instead of an empty array.
        assertEquals(2161, get.sendMsg(SERVER + "/love/files/cover/39.jpg").length);
        assertNull(get.sendMsg(SERVER + "/love/files/none.jpg"));
    }

    /**
     * Points at /love/files/39/res/<name> and saves under the same name in dir.
     */
    private DownLoadData item(String name, File dir) {
        DownLoadData d = new DownLoadData();
        d.strUrl = SERVER + "/love/files/39/res/" + name;
        d.strSavePath = dir.getPath();
        d.strSaveFileName = name;
        return d;
    }

    /** Runs a download and returns what its listener heard. */
    private List<String> download(List<DownLoadData> list, boolean stopOnError) {
        final List<String> heard = new ArrayList<>();
        DownloadTask task = new DownloadTask(app, 7, list, stopOnError);
        task.setOnDownloadTaskListener(listener(heard));
        task.execute();
        // Stops waiting on "completed" or on any "error ..." entry, so a run that only reports a
        // cancel would keep this waiting.
        host.await(() -> heard.contains("completed") || heard.stream().anyMatch(h -> h.startsWith("error")));
        return heard;
    }

    /**
     * Turns each callback into a string, such as "error 3 7" for code 3 in mode 7 (the mode given
     * to the DownloadTask constructor) or "2/3" for a count. Size reports are dropped.
     */
    private static DownloadTask.OnDownloadTaskListener listener(final List<String> heard) {
        return new DownloadTask.OnDownloadTaskListener() {
            public void onDownloadcompleted() { heard.add("completed"); }
            public void onDownloadError(int nError, int nMode) { heard.add("error " + nError + " " + nMode); }
            public void onDownloadCancel(int nMode) { heard.add("cancel " + nMode); }
            public void onDownloadCount(int nCount, int nTotalCount) { heard.add(nCount + "/" + nTotalCount); }
            public void onDownloadSize(int nDownSize, int nTotalSize) { }
        };
    }

    @Test
    public void downloadSkipsFilesAlreadyThereAndStopsOrPassesOverIoErrorsAsSet() throws IOException {
        // bg02.jpg is written as a single byte first. If it is still one byte after the run, that
        // proves a file already present is skipped rather than fetched again.
        File dir = new File(app.getExternalFilesDir(null), "dl");
        dir.mkdirs();
        File kept = new File(dir, "bg02.jpg");
        try (FileOutputStream out = new FileOutputStream(kept)) {
            out.write(1);
        }
        List<DownLoadData> list = new ArrayList<>();
        list.add(item("bg02.jpg", dir));
        list.add(item("missing.jpg", dir));
        list.add(item("bg03.jpg", dir));

        // With stopOnError false, the failure on missing.jpg does not end the run: it still
        // completes, and bg03.jpg arrives with its 3527 bytes.
        List<String> passed = download(list, false);
        assertTrue(passed.contains("completed"));
        assertEquals(1, kept.length());
        assertFalse(new File(dir, "missing.jpg").exists());
        assertEquals(3527, new File(dir, "bg03.jpg").length());

        // Deleting bg03.jpg forces a second fetch. With stopOnError true the run ends with error 3
        // at missing.jpg, so bg03.jpg, listed after it, is never written.
        new File(dir, "bg03.jpg").delete();
        List<String> stopped = download(list, true);
        assertEquals("error 3 7", stopped.get(stopped.size() - 1));
        assertFalse(new File(dir, "bg03.jpg").exists());
    }

    @Test
    public void cancelledDownloadLeavesNoPartialFile() throws Exception {
        // a file server that sends the first part of each body, then the rest once told to
        final CountDownLatch more = new CountDownLatch(1);
        // Port 0 takes any free port, bound on loopback only. The URL below reads the chosen port
        // back from the socket.
        final ServerSocket slow = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread serve = new Thread(() -> {
            try {
                while (true) {
                    Socket s = slow.accept();
                    new Thread(() -> {
                        try (Socket c = s; OutputStream out = c.getOutputStream()) {
                            // The header promises 100000 bytes, but at most 16384 are ever sent,
                            // so the body never completes. The final sleep keeps the connection
                            // open.
                            out.write("HTTP/1.0 200 OK\r\nContent-Length: 100000\r\n\r\n".getBytes());
                            out.write(new byte[8192]);
                            out.flush();
                            more.await();
                            out.write(new byte[8192]);
                            out.flush();
                            Thread.sleep(2000);
                        } catch (Exception e) {
                            // the client went away
                        }
                    }).start();
                }
            } catch (IOException e) {
                // closed
            }
        });
        serve.start();
        File dir = new File(app.getExternalFilesDir(null), "cancel");
        DownLoadData d = new DownLoadData();
        d.strUrl = "http://127.0.0.1:" + slow.getLocalPort() + "/big.jpg";
        d.strSavePath = dir.getPath();
        d.strSaveFileName = "big.jpg";
        List<DownLoadData> list = new ArrayList<>();
        list.add(d);
        final List<String> heard = new java.util.concurrent.CopyOnWriteArrayList<>();
        DownloadTask task = new DownloadTask(app, 7, list, true);
        task.setOnDownloadTaskListener(listener(heard));
        task.execute();
        File partial = new File(dir, "big.jpg");
        // Cancels only after some bytes reach the file, so a partial file exists. The cancel
        // passes false, so the thread is not interrupted.
        host.await(() -> partial.length() > 0);
        task.cancel(false);
        // Releasing the latch lets the server send its second chunk, so a read waiting on the
        // socket returns and the task can act on the cancel.
        more.countDown();
        // the listener hears of the cancel just before the partial file goes
        host.await(() -> heard.contains("cancel 7") && !partial.exists());
        // Closing the server socket makes accept throw, which ends the serve thread's loop.
        slow.close();
    }

    @Test
    public void imageLoaderUsesMemoryThenDiskThenNetworkAndFailsSmallBodies() throws IOException {
        UImageDrawable loader = new UImageDrawable(app);
        Bitmap cached = Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888);
        // The memory cache is keyed by UFile.getHashCode of the URL, and the assertion requires
        // the very same Bitmap instance back.
        loader.addBitmapToMemoryCache(UFile.getHashCode("mem://a"), cached);
        assertSame(cached, loader.getImage("mem://a"));

        // The server does not serve this path, so the 5x7 image can only come from the PNG saved
        // in the external cache under the URL's hash name. Its height, 7, shows it came from
        // there.
        String onDisk = SERVER + "/love/files/not-served.jpg";
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(5, 7, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        UFile.saveFile(app.getExternalCacheDir().toString(), UFile.getHashCode(onDisk), png.toByteArray());
        assertEquals(7, loader.getImage(onDisk).getHeight());

        String fetched = SERVER + "/love/files/thumb/me.jpg";
        // This one comes from the network, 400 wide, and is then expected on disk under its hash
        // name.
        assertEquals(400, loader.getImage(fetched).getWidth());
        assertTrue(new File(app.getExternalCacheDir(), UFile.getHashCode(fetched)).exists());
        // getImage is expected to return null for this URL, yet setImage below still shows it, 120
        // pixels wide.
        assertNull(loader.getImage(SERVER + "/love/files/shared/ee_heart.png"));

        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView view = new ImageView(a);
        loader.setImage(SERVER + "/love/files/shared/ee_heart.png", view, R.drawable.sms_image);
        // setImage fills the view later, so the test waits until the view holds a BitmapDrawable.
        host.await(() -> view.getDrawable() instanceof BitmapDrawable);
        assertEquals(120, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
    }
}
