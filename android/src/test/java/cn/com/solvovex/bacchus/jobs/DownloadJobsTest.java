/*
 * Tests downloads that the page asks for, served by an in-process HTTP server on a free loopback
 * port. Any path under /missing answers 404 with no body; every other path answers 200 with the
 * one-page PDF in BODY. Robolectric only records started services, so each test runs
 * DownloadService itself from the queued intent. It then finds the DownloadRecord by URL in
 * DownloadUtil and polls its status while the main looper runs. PDF previews are checked through
 * the PdfViewActivity intent and the bitmap of the rendered page.
 */
package cn.com.solvovex.bacchus.jobs;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import cn.com.solvovex.bacchus.PdfViewActivity;
import cn.com.solvovex.bacchus.R;
import cn.com.solvovex.bacchus.modules.download.view.activity.DownloadManageActivity;
import cn.com.solvovex.bacchus.modules.download.view.adapter.TaskListAdapter;
import cn.com.solvovex.bacchus.modules.download.view.service.DownloadService;
import cn.com.solvovex.bacchus.modules.js2androidcontroller.PreviewPdfController;
import cn.com.solvovex.bacchus.modules.main.view.activity.MainActivity;
import cn.com.solvovex.bacchus.utils.downloader.DownloadRecord;
import cn.com.solvovex.bacchus.utils.downloader.DownloadUtil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Downloads asked for by the page, from a local HTTP server: a file through DownloadService into the manager screen,
 * and a PDF into the preview.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {

    /** A one-page PDF, 200x100 pt, with a black box in the middle (no xref: readers rebuild it). */
    private static final byte[] BODY = ("%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n"
            + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 200 100]/Contents 4 0 R>>endobj\n"
            + "4 0 obj<</Length 17>>stream\n50 25 100 50 re f\nendstream endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n").getBytes(StandardCharsets.US_ASCII);

    private HttpServer server;
    private String base;
    private ActivityController<MainActivity> main;
    private Page page;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port; a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // Any path starting /missing, such as /missing/report.txt, gets 404; a length of
                // -1 means no body is sent.
                if (exchange.getRequestURI().getPath().startsWith("/missing")) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                // Every other path gets BODY at its exact length, whatever file name the URL ends
                // with.
                exchange.sendResponseHeaders(200, BODY.length);
                OutputStream out = exchange.getResponseBody();
                out.write(BODY);
                out.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // startMain waits until the WebChromeClient is set, so the prompts below have a handler.
        main = Page.startMain();
        page = Page.of(main.get());
    }

    @After
    public void stop() {
        main.pause().stop().destroy();
        // stop(0) closes at once without waiting for open exchanges.
        server.stop(0);
    }

    /**
     * Searches all tasks in turn and returns the first with this URL, or null, which the waits
     * treat as not there yet.
     */
    private static DownloadRecord record(String url) {
        for (DownloadRecord r : DownloadUtil.get().getAllTasks()) {
            if (r.getUrl().equals(url)) {
                return r;
            }
        }
        return null;
    }

    @Test
    public void downloadGoesThroughTheServiceIntoTheManagerScreen() throws Exception {
        final String url = base + "/files/report.txt";
        // Only queues a start of DownloadService; nothing is fetched until the test runs the
        // service.
        page.call("download", "startDownload", "{\"url\":\"" + url + "\",\"filename\":\"report.txt\"}");

        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        // Runs the service by hand with the queued intent, flags 0 and start id 1.
        Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
        // The download also opens the manager screen; nextStarted passes over other started
        // activities to reach it.
        Intent manager = Page.nextStarted(main.get(), Page.to(DownloadManageActivity.class));
        DownloadManageActivity screen = Robolectric.buildActivity(DownloadManageActivity.class, manager).setup().get();

        // record is called twice per check because it can still be null on the first one.
        Page.waitFor(() -> record(url) != null && record(url).getStatus() == DownloadRecord.STATUS_FINISHED);
        assertArrayEquals(BODY, Files.readAllBytes(new File(record(url).getFilePath()).toPath()));
        assertEquals("report.txt", new File(record(url).getFilePath()).getName());
        // A finished record reports progress 100.
        assertEquals(100, record(url).getProgress());

        RecyclerView list = screen.findViewById(R.id.list_download);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.rl_nodata).getVisibility());
        TaskListAdapter adapter = (TaskListAdapter) list.getAdapter();
        // The newest task is the adapter's last item.
        assertEquals(url, adapter.getItem(adapter.getItemCount() - 1).getUrl());
    }

    @Test
    public void aFailedDownloadIsMarkedAndLeavesNoFile() throws Exception {
        final String url = base + "/missing/report.txt";
        page.call("download", "startDownload", "{\"url\":\"" + url + "\",\"filename\":\"missing.txt\"}");
        Robolectric.buildService(DownloadService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService())
                .create().startCommand(0, 1);
        Page.waitFor(() -> record(url) != null && record(url).getStatus() == DownloadRecord.STATUS_FAILED);
        // A failed record still names a path, but no file is left there.
        assertFalse(new File(record(url).getFilePath()).exists());
    }

    @Test
    public void aFailedPdfDownloadClosesItsProgressDialog() throws Exception {
        // Asks to preview a PDF under /missing, so its download gets 404.
        page.call("PreviewPdfController", "previewpdf", "{\"url\":\"" + base + "/missing/b.pdf\",\"title\":\"合同\",\"titleFontColor\":\"#000000\",\"titleBgColor\":\"#ffffff\"}");
        // Read right after the call, before the looper runs, while the progress dialog is the
        // latest one.
        android.app.Dialog progress = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The test passes only once the dialog is no longer showing.
        Page.waitFor(() -> !progress.isShowing());
    }

    @Test
    public void pdfIsDownloadedOnceThenPreviewed() throws Exception {
        String url = base + "/doc/a.pdf";
        // Created before the preview and reused at the end for a second download.
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create(); // from an earlier download
        String para = "{\"url\":\"" + url + "\",\"title\":\"合同\",\"titleFontColor\":\"#000000\",\"titleBgColor\":\"#ffffff\"}";
        page.call("PreviewPdfController", "previewpdf", para);

        final File cached = new File(PreviewPdfController.pdfPath, url.replace("/", "_").replace(":", "_"));
        Intent[] preview = new Intent[1];
        // nextStarted uses up the intents it passes, so the match is kept in the array for use
        // after the wait.
        Page.waitFor(() -> (preview[0] = Page.nextStarted(main.get(), Page.to(PdfViewActivity.class))) != null);
        // The viewer gets the local cached path, not the remote URL.
        assertEquals(cached.getAbsolutePath(), preview[0].getStringExtra("url"));
        assertEquals("合同", preview[0].getStringExtra("title"));
        assertEquals("#ffffff", preview[0].getStringExtra("titleBgColor"));
        assertArrayEquals(BODY, Files.readAllBytes(cached.toPath()));
        ActivityController<PdfViewActivity> viewer = Robolectric.buildActivity(PdfViewActivity.class, preview[0]).setup();
        LinearLayout pages = viewer.get().findViewById(R.id.ll_pages);
        // The one-page PDF gives exactly one ImageView in ll_pages.
        assertEquals(1, pages.getChildCount());
        Bitmap shown = ((BitmapDrawable) ((ImageView) pages.getChildAt(0)).getDrawable()).getBitmap();
        // The page is 200x100 pt, so a bitmap fitted to its width is twice as wide as it is high.
        assertEquals(shown.getWidth() / 2, shown.getHeight());
        // The black box covers the page centre, while the pixel at (2,2) lies outside it on white.
        assertEquals(Color.BLACK, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        assertEquals(Color.WHITE, shown.getPixel(2, 2));
        viewer.pause().stop().destroy();

        // the running download service still takes the next download after the preview released DownloadUtil
        DownloadService.startDownload(main.get(), url + "?2", "b.pdf");
        // The same service instance takes the next queued intent, with start id 2.
        service.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 2);
        // The ?2 query gives a distinct URL, so this record is found apart from the first.
        Page.waitFor(() -> record(url + "?2") != null && record(url + "?2").getStatus() == DownloadRecord.STATUS_FINISHED);

        // the second time it opens the cached file at once
        server.stop(0);
        // With the server stopped, only the cached file can answer. The next line reads the intent
        // without waiting, so the viewer must be started within this call.
        page.call("PreviewPdfController", "previewpdf", para);
        assertEquals(cached.getAbsolutePath(), shadowOf(main.get()).getNextStartedActivity().getStringExtra("url"));
    }
}
