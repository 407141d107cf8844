/*
 * Event that hands one Bitmap to its receiver; the event id goes to BaseEvent and the bitmap
 * reference is kept exactly as given.
 */
package cn.com.solvovex.bacchus.modules.test;

import android.graphics.Bitmap;

import android.support.annotation.NonNull;

import cn.com.solvovex.bacchus.BaseEvent;

/**
 * Event carrying a bitmap to show.
 */
public class BitmapModel extends BaseEvent {

    private Bitmap bitmap;

    public BitmapModel(@NonNull String eventId, Bitmap bitmap) {
        super(eventId);
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
