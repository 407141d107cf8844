/*
 * Shows a local PDF as a vertical list of page images under a title bar coloured from the extras.
 * Every page is rendered once in onCreate into a bitmap as wide as the screen. The renderer stays
 * open while the screen lives and is closed in onDestroy. If the file cannot be opened, the screen
 * shows a toast and finishes.
 */
package cn.com.solvovex.bacchus;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * PDF预览. extras: url 本地文件路径, title 标题, titleFontColor/titleBgColor 标题颜色
 */
public class PdfViewActivity extends AppCompatActivity {

    /**
     * Holds the open file descriptor; it is null when opening failed, and onDestroy checks for
     * that.
     */
    private PdfRenderer renderer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_view);
        TextView titleTv = (TextView) findViewById(R.id.tv_title);
        titleTv.setText(getIntent().getStringExtra("title"));
        String fontColor = getIntent().getStringExtra("titleFontColor");
        String bgColor = getIntent().getStringExtra("titleBgColor");
        // Colours are applied only when given, so the layout's own colours stay otherwise;
        // parseColor needs a form such as "#336699".
        if (!TextUtils.isEmpty(fontColor)) {
            titleTv.setTextColor(Color.parseColor(fontColor));
        }
        if (!TextUtils.isEmpty(bgColor)) {
            findViewById(R.id.layout_title_bar).setBackgroundColor(Color.parseColor(bgColor));
        }
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        try {
            File file = new File(getIntent().getStringExtra("url"));
            ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            // If the renderer cannot read the file, the descriptor is closed here and the error
            // goes on to the outer handler; once the renderer is built, closing the renderer
            // closes the descriptor too.
            try {
                renderer = new PdfRenderer(fd);
            } catch (IOException e) {
                fd.close();
                throw e;
            }
            LinearLayout pages = (LinearLayout) findViewById(R.id.ll_pages);
            int width = getResources().getDisplayMetrics().widthPixels;
            for (int i = 0; i < renderer.getPageCount(); i++) {
                PdfRenderer.Page page = renderer.openPage(i);
                // The height keeps the page's aspect ratio; a 612x792 page on a 1080-pixel screen
                // gives 1080*792/612 = 1397 after integer division.
                Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
                // Any area the page leaves transparent shows white instead of transparent.
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                // PdfRenderer allows only one open page at a time, so each page is closed before
                // the next is opened.
                page.close();
                ImageView imageView = new ImageView(this);
                imageView.setAdjustViewBounds(true);
                imageView.setImageBitmap(bitmap);
                pages.addView(imageView);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "文件打开失败", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (renderer != null) {
            renderer.close();
        }
        super.onDestroy();
    }
}
