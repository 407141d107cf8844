/*
 * Hands content to other apps through ACTION_VIEW intents. A URL goes straight to whatever app
 * handles it. Base64 data is first decoded into a file under FILE_DIR, then shared through a
 * FileProvider content URI typed by its extension. Both paths start the activity from the
 * BaseActivity given to the constructor.
 */
package cn.com.solvovex.bacchus.utils.openfile;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import cn.com.solvovex.bacchus.BaseActivity;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.FileIOTool;

import java.io.File;
import java.util.Locale;

/**
 * 用其他应用打开文件: 浏览器打开地址, 或按扩展名打开Base64编码的文件
 */
public class OpenFileUtils {

    /**
     * 预览文件的存放目录
     */
    public static final String FILE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/bacchus/files/";

    private BaseActivity context;

    public OpenFileUtils(BaseActivity context) {
        this.context = context;
    }

    /**
     * 用浏览器打开地址
     */
    public void openWithBrowser(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }

    /**
     * 把Base64内容存为 文件名.扩展名, 再交给能打开该类型的应用
     */
    public void previewBase64File(String fileName, String extension, String base64) {
        // Saving "report" with "pdf" writes FILE_DIR/report.pdf, replacing any earlier file of
        // that name.
        File file = new File(FILE_DIR, fileName + "." + extension);
        file.getParentFile().mkdirs();
        try {
            FileIOTool.writeBytesToFile(Base64.decode(base64, Base64.DEFAULT), file);
        } catch (AppException e) {
            // A write failure surfaces as an unchecked exception, so no viewer is launched.
            throw new IllegalStateException(e.getMessage(), e);
        }
        // Lowercased with Locale.ROOT so "PDF" looks up "pdf"; an unknown extension gives null
        // here.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));
        // getUriForFile throws IllegalArgumentException unless a provider with this authority is
        // declared and its paths cover FILE_DIR.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type == null ? "*/*" : type);
        // Lets the receiving app read the content URI without needing storage permission of its
        // own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
