/*
 * Deletes the files in the directory that PreviewPdfController uses for PDFs and returns an empty
 * JSON object.
 */
package cn.com.solvovex.bacchus.modules.js2androidcontroller;

import android.util.Log;

import cn.com.solvovex.bacchus.BaseActivity;
import cn.com.solvovex.bacchus.modules.annotation.ComponentController;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * controller类,调用String SimpleName [即controller的name]跟
 * 这个类名一样，清除已下载的pdf文件
 * <p>
 * 备注：规范3，为了与js请求对应好，这里规范一个注解“”
 */
@ComponentController(value = "ClearDownloadFileController")
public class ClearDownloadFileController {
	private static final String TAG = "ClearDownloadFile";

	public JSONObject clearAppLocalData(JSONObject para, BaseActivity context) throws JSONException {
		File file = new File(PreviewPdfController.pdfPath);
		if (file.exists()) {
			// listFiles is null when the path is not a directory or cannot be read; only direct
			// entries are deleted and delete results are not checked, so a non-empty subdirectory
			// stays.
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					f.delete();
				}
			}
		}
		Log.d(TAG, "clear cache finish");
		return new JSONObject();
	}
}
