/*
 * Turns JavaScript image requests into camera or gallery intents, plus a compression task, and
 * posts them on EventBus as a PhotoModel instead of launching them here. takePhoto prepares a
 * timestamped JPEG target under the external "bacchus" folder. Below Android N it hands the camera
 * a file URI; from N on it hands it a MediaStore content URI. getPhotoFromAlbum builds an
 * ACTION_PICK intent with no target file. In both cases the CompressAndCallbackTask carries the
 * JavaScript callback name, and its onPostExecute passes the resulting JSON to that callback.
 */
package cn.com.solvovex.bacchus.modules.js2androidcontroller;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import cn.com.solvovex.bacchus.BaseActivity;
import cn.com.solvovex.bacchus.BaseApplication;
import cn.com.solvovex.bacchus.ResponeEvent;
import cn.com.solvovex.bacchus.modules.annotation.ComponentController;
import cn.com.solvovex.bacchus.modules.test.PhotoModel;
import cn.com.solvovex.bacchus.utils.CompressTask;
import cn.com.solvovex.bacchus.utils.webview.WebViewConfigUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

@ComponentController(value =
	"ImageController"
)
public class ImageController
{

	/**
	 * These fields are overwritten on every takePhoto call, so they describe only the most recent
	 * request.
	 */
	public Intent intent;
	public JSONObject jsonObject;
	public File tempFile;
	public Uri imageUri;


	public ImageController()
	{
	}

	public JSONObject takePhoto(JSONObject para, BaseActivity context) throws JSONException
	{
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 临时文件名
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
		// The name has second resolution, so two takePhoto calls within the same second map to the
		// same file.
		String fileName = sdf.format(new Date());
		String callbackfn = para.optString("callbacksuccess");

		// Each target stays -1 when its key is absent or its value is not an integer string. For
		// example, "targetWidth":"800" gives 800, while "abc" leaves -1. The values reach
		// CompressTask unchanged.
		int targetWidth = -1;
		int targetHeight = -1;
		int targetSize = -1;

		try
		{
			targetWidth = Integer.parseInt(para.getString("targetWidth"));
		} catch (Exception e)
		{
		}
		try
		{
			targetHeight = Integer.parseInt(para.getString("targetHeight"));
		} catch (Exception e)
		{
		}
		try
		{
			targetSize = Integer.parseInt(para.getString("targetSize"));
		} catch (Exception e)
		{
		}

		// 准备好一张图片供相机存储使用
		String path = Environment.getExternalStorageDirectory() + File.separator + "bacchus";
		tempFile = new File(path, fileName + ".jpg");
		File parentFile = tempFile.getParentFile();
		// Creates the bacchus folder on first use so the camera has a directory to write into.
		if (!parentFile.exists())
		{
			parentFile.mkdirs();
		}
		if (currentapiVersion < Build.VERSION_CODES.N)
		{
			imageUri = Uri.fromFile(tempFile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		} else
		{
			ContentValues contentValues = new ContentValues(1);
			contentValues.put(MediaStore.Images.Media.DATA, tempFile.getAbsolutePath());
			if (ContextCompat.checkSelfPermission(BaseApplication.getInstance(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
			{//有存储权限
				imageUri = BaseApplication.getInstance().getContentResolver()
					                                          .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			} else
			{
				// Without storage permission it only shows a toast and returns before posting
				// anything, so no camera opens and the callback never runs.
				Toast.makeText(BaseApplication.getInstance(), "请开启存储权限", Toast.LENGTH_SHORT).show();
				return jsonObject;
			}
		}

		CompressAndCallbackTask task = new CompressAndCallbackTask(targetWidth, targetHeight, targetSize);
		task.setAsTakePhoto(tempFile);
		task.setCallback(callbackfn);

		// Nothing is launched here; the event subscriber receives the intent, callback name,
		// target file and task together.
		PhotoModel photoModel = new PhotoModel(
			"takephoto",
			intent,
			callbackfn,
			tempFile, task
		);

		ResponeEvent responeEvent = new ResponeEvent(1);
		responeEvent.setEvent(photoModel);

		EventBus.getDefault().post(responeEvent);
		return jsonObject;
	}

	public JSONObject getPhotoFromAlbum(JSONObject para, BaseActivity context) throws JSONException
	{
		final String callbackfn = para.optString("callbacksuccess");
		Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
		intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		int targetWidth = -1;
		int targetHeight = -1;
		int targetSize = -1;

		try
		{
			String ws = para.getString("targetWidth");
			targetWidth = Integer.parseInt(ws);
		} catch (Exception e)
		{
		}
		try
		{
			String ws = para.getString("targetHeight");
			targetHeight = Integer.parseInt(ws);
		} catch (Exception e)
		{
		}
		try
		{
			String ws = para.getString("targetSize");
			targetSize = Integer.parseInt(ws);
		} catch (Exception e)
		{
		}

		CompressAndCallbackTask task = new CompressAndCallbackTask(targetWidth, targetHeight, targetSize);
		task.setCallback(callbackfn);


		PhotoModel photoModel = new PhotoModel(
			"getPhotoFromAlbum",
			intentFromGallery,
			callbackfn,
			null,
			task
		);

		ResponeEvent responeEvent = new ResponeEvent(1);
		responeEvent.setEvent(photoModel);

		EventBus.getDefault().post(responeEvent);

		return jsonObject;
	}

	/**
	 * Returns true only when the state equals MEDIA_MOUNTED, so a read-only mount counts as no
	 * card.
	 */
	public static boolean hasSdcard()
	{
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED))
		{
			return true;
		} else
		{
			return false;
		}
	}

	/**
	 * Setters return this so they can be chained. utils must be set before onPostExecute runs,
	 * because that method dereferences it.
	 */
	public class CompressAndCallbackTask extends CompressTask
	{
		private String callback;
		private WebViewConfigUtils utils;

		public CompressAndCallbackTask(int targetWidth, int targetHeight, int targetSize) {
			super(targetWidth, targetHeight, targetSize);
		}

		public CompressAndCallbackTask setCallback(String callback) {
			this.callback = callback;
			return this;
		}

		public CompressAndCallbackTask setUtils(WebViewConfigUtils utils) {
			this.utils = utils;
			return this;
		}

		/**
		 * For example, callback "onPhoto" with result {"a":1} produces onPhoto("{\"a\":1}"), so
		 * the JavaScript side receives a string and must parse it itself.
		 */
		@Override
		protected void onPostExecute(JSONObject jsonObject) {
			// 结果作为已转义的JS字符串字面量传给回调
			utils.loadJsMethod(callback + "(" + JSONObject.quote(jsonObject.toString()) + ")");
		}

	}
}
