/*
 * Shows remote PDFs in PdfViewActivity, keeping downloaded copies in the shared pdfPath folder.
 * previewpdf only posts a "downloadPdf" PDFModel on EventBus. download, given an activity and such
 * a model, opens a cached copy at once when searchFile finds one. Otherwise it calls downloadFile,
 * which fetches the file with DownloadUtil behind a cancellable progress dialog and opens the
 * viewer from the finish callback. The cache key is the URL with every "/" and ":" replaced by
 * "_".
 */
package cn.com.solvovex.bacchus.modules.js2androidcontroller;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import cn.com.solvovex.bacchus.BaseActivity;
import cn.com.solvovex.bacchus.PdfViewActivity;
import cn.com.solvovex.bacchus.ResponeEvent;
import cn.com.solvovex.bacchus.modules.annotation.ComponentController;
import cn.com.solvovex.bacchus.modules.test.PDFModel;
import cn.com.solvovex.bacchus.utils.AlertUtils;
import cn.com.solvovex.bacchus.utils.downloader.DownloadCallback;
import cn.com.solvovex.bacchus.utils.downloader.DownloadRecord;
import cn.com.solvovex.bacchus.utils.downloader.DownloadRequest;
import cn.com.solvovex.bacchus.utils.downloader.DownloadUtil;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

@ComponentController(value =
	"PreviewPdfController"
)
public class PreviewPdfController
{
	private static final String TAG = "PreviewPdfController";

	/**
	 * Resolved once when the class loads, so every download shares this folder.
	 */
	public static final String pdfPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/bacchus/pdfs/";

	public PreviewPdfController()
	{
	}

	public JSONObject previewpdf(JSONObject para, BaseActivity context) throws JSONException
	{
		String url = para.getString("url");
		String title = para.getString("title");
		String titleFontColor = para.getString("titleFontColor");
		String titleBgColor = para.getString("titleBgColor");
		PDFModel pdfModel = new PDFModel("downloadPdf", url, title, titleFontColor, titleBgColor);

		ResponeEvent responeEvent = new ResponeEvent(1);
		responeEvent.setEvent(pdfModel);

		EventBus.getDefault().post(responeEvent);
		return new JSONObject();
	}

	public JSONObject isPreviewPdfExist(JSONObject para, BaseActivity context) throws JSONException
	{
		return new JSONObject();
	}

	public void download(BaseActivity activity, PDFModel pdfModel)
	{
		Log.d(TAG, "download() called with: activity = [" + activity + "], pdfModel = [" + pdfModel + "]");

		File file = searchFile(pdfModel.getUrl());
		if (file != null)
		{
			Intent intent = new Intent(activity, PdfViewActivity.class);
			intent.putExtra("url", file.getAbsolutePath());
			intent.putExtra("title", pdfModel.getTitle());
			intent.putExtra("titleFontColor", pdfModel.getTitleFontColor());
			intent.putExtra("titleBgColor", pdfModel.getTitleBgColor());
			activity.startActivity(intent);
		} else
		{
			downloadFile(activity, pdfModel.getUrl(), pdfPath, pdfModel.getUrl().replace("/", "_").replace(":", "_"), new DownloadCallback()
			{
				@Override
				public void onFinish(DownloadRecord record)
				{
					// Runs from the onFinish of the listener registered in downloadFile, after the
					// dialog is dismissed. It opens the viewer on the path the download record
					// reports.
					super.onFinish(record);

					Intent intent = new Intent(activity, PdfViewActivity.class);
					intent.putExtra("url", record.getFilePath());
					intent.putExtra("title", pdfModel.getTitle());
					intent.putExtra("titleFontColor", pdfModel.getTitleFontColor());
					intent.putExtra("titleBgColor", pdfModel.getTitleBgColor());
					activity.startActivity(intent);
				}
			});
		}
	}


	private File searchFile(String url)
	{
		File file;
		// A null or empty URL, a missing folder, an empty or unreadable folder, or no matching
		// name all return null, and that null sends download to downloadFile.
		if (url == null || url.isEmpty())
		{
			file = null;
		} else
		{
			url = url.replace("/", "_").replace(":", "_");
			final File parentFile = new File(pdfPath);
			if (!parentFile.exists())
			{
				file = null;
			} else
			{
				File[] files = parentFile.listFiles();
				if (files == null || files.length == 0)
				{
					file = null;
				} else
				{

					for (File f : files)
					{
						// Names are compared exactly and case-sensitively against the mapped URL.
						if (url.equals(f.getName()))
						{
							file = f;
							return file;
						}
					}
					file = null;
				}
			}
		}

		return file;
	}

	private void downloadFile(BaseActivity activity, String realUrl, String filePath, String fileName, DownloadCallback callback)
	{
		try
		{
			File file = new File(filePath);
			final File targetFile = new File(filePath + File.separator + fileName);
			if (!file.exists())
			{
				file.mkdirs();
			}

			if (targetFile.exists())
			{
				targetFile.delete();
			}
			// DownloadUtil.get() is treated as one shared instance here and in the callbacks. It
			// is initialised and its records cleared before each request, and destroy() is called
			// on finish or failure.
			DownloadUtil downloadUtil = DownloadUtil.get();
			downloadUtil.init(activity);
			downloadUtil.clearAllRecords();
			final DownloadRequest request = DownloadRequest.newBuilder().downloadUrl(realUrl).downloadName(fileName).downloadDir(filePath).build();
			AlertUtils alert = AlertUtils.getInstance(activity);

			// The cancel button cancels by request id and deletes the target file. request and
			// targetFile are final so the anonymous listener can reach them.
			final ProgressDialog d = alert.showProgressDialog("正在下载...", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					DownloadUtil.get().cancel(request.getId());
					targetFile.delete();
				}
			});
			DownloadUtil.get().registerListener(activity, new DownloadCallback(){
				@Override
				public void onProgress(DownloadRecord record)
				{
					Log.d(TAG, "onProgress: "+record.getCurrentLength());
					// Adding the difference moves the bar to the record's progress. For example, a
					// dialog at 30 with a record at 45 is incremented by 15, ending at 45.
					d.incrementProgressBy(record.getProgress()-d.getProgress());
				}

				@Override
				public void onNewTaskAdd(DownloadRecord record)
				{
					Log.d(TAG, "onNewTaskAdd: ");
				}

				@Override
				public void onFailed(DownloadRecord record, String errMsg)
				{
					// On failure the dialog closes and DownloadUtil is destroyed, but the callback
					// is not called, so no viewer opens and the caller gets no report.
					Log.d(TAG, "onFailed: ");
					d.dismiss();
					DownloadUtil.get().destroy();
				}

				@Override
				public void onStart(DownloadRecord record)
				{
					Log.d(TAG, "onStart: ");
				}

				@Override
				public void onFinish(DownloadRecord record)
				{
					Log.d(TAG, "onFinish: ");
					d.dismiss();

					// download always passes a non-null callback; the check only guards other
					// callers.
					if (callback != null)
					{
						callback.onFinish(record);
					}
					DownloadUtil.get().destroy();
				}

				@Override
				public void onPaused(DownloadRecord record)
				{
					Log.d(TAG, "onPaused: ");
				}

				@Override
				public void onReEnqueue(DownloadRecord record)
				{
					Log.d(TAG, "onReEnqueue: ");
				}

				@Override
				public void onResume(DownloadRecord record)
				{
					Log.d(TAG, "onResume: ");
				}
			});
			DownloadUtil.get().enqueue(request);
		}
		catch (Exception e)
		{
			// Any exception during setup is only printed, so the caller receives no signal.
			e.printStackTrace();
		}

	}
}
