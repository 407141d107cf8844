package cn.com.solvovex.bacchus.modules.test;

import android.content.Intent;
import android.support.annotation.NonNull;

import cn.com.solvovex.bacchus.BaseEvent;
import cn.com.solvovex.bacchus.modules.js2androidcontroller.ImageController;

import java.io.File;

/**
 * Event payload that bundles an intent, a callback name, a temporary file and an ImageController
 * compression task under one event id. Each field can be replaced through its setter.
 */
public class PhotoModel extends BaseEvent {

    private Intent intent;
    private String callback;
    private File tempfile;
    private ImageController.CompressAndCallbackTask compressTask;

    /**
     * Stores the references exactly as given; a null argument is kept and returned unchanged by
     * its getter.
     */
    public PhotoModel(@NonNull String eventId, Intent intent, String callback, File tempfile, ImageController.CompressAndCallbackTask compressAndCallbackTask) {
        super(eventId);
        this.intent = intent;
        this.callback = callback;
        this.tempfile = tempfile;
        this.compressTask = compressAndCallbackTask;
    }


    public File getTempfile() {
        return tempfile;
    }

    public void setTempfile(File tempfile) {
        this.tempfile = tempfile;
    }

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public String getCallback() {
        return callback;
    }

    public void setCallback(String callback) {
        this.callback = callback;
    }

    public ImageController.CompressAndCallbackTask getCompressTask() {
        return compressTask;
    }

    public void setCompressTask(ImageController.CompressAndCallbackTask compressTask) {
        this.compressTask = compressTask;
    }
}
