/*
 * Renders PDFs for PdfRenderer's processor under Robolectric by using PDFBox. create loads the
 * whole document into one field. The page-count, page-size and render methods then all read that
 * document, and ensurePdfDestroyed closes it.
 */
package cn.com.solvovex.bacchus;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.LoadParams;
import android.graphics.pdf.RenderParams;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Robolectric has no pdfium: PdfRenderer's processor reads and renders the document with PDFBox instead,
 * so PdfViewActivity runs unchanged. A null transform fits the page to the bitmap, as on a device.
 */
@Implements(className = "android.graphics.pdf.PdfProcessor", isInAndroidSdk = false)
public class ShadowPdfProcessor {

    private PDDocument document;

    @Implementation
    protected void create(ParcelFileDescriptor input, LoadParams params) throws IOException {
        // Reads every byte from the descriptor; document stays null until this runs, and the
        // count, size and render methods need it.
        document = Loader.loadPDF(new FileInputStream(input.getFileDescriptor()).readAllBytes());
    }

    @Implementation
    protected int getNumPages() {
        return document.getNumberOfPages();
    }

    @Implementation
    protected int getPageWidth(int index) {
        // Media box size in points, truncated by the cast; the 200x100 pt test PDF gives 200 and
        // 100.
        return (int) document.getPage(index).getMediaBox().getWidth();
    }

    @Implementation
    protected int getPageHeight(int index) {
        return (int) document.getPage(index).getMediaBox().getHeight();
    }

    /**
     * No-ops: each call looks the page up from document, so there is nothing to hold or free per
     * page.
     */
    @Implementation
    protected void retainPage(int index) {
    }

    @Implementation
    protected void releasePage(int index) {
    }

    @Implementation
    protected void renderPage(int index, Bitmap bitmap, Rect clip, Matrix transform, RenderParams params, boolean renderForm)
            throws IOException {
        // Scale is bitmap width over page width, so a 400 px bitmap of a 200 pt page renders at
        // 2x; clip, transform and params are not used.
        BufferedImage image = new PDFRenderer(document).renderImage(index, bitmap.getWidth() / (float) getPageWidth(index));
        // Copies only the overlap of image and bitmap, so a one-pixel rounding difference cannot
        // overrun either.
        int w = Math.min(bitmap.getWidth(), image.getWidth());
        int h = Math.min(bitmap.getHeight(), image.getHeight());
        bitmap.setPixels(image.getRGB(0, 0, w, h, null, 0, w), 0, w, 0, 0, w, h);
    }

    @Implementation
    protected void ensurePdfDestroyed() throws IOException {
        // The null check makes a second call do nothing.
        if (document != null) {
            document.close();
            document = null;
        }
    }
}
