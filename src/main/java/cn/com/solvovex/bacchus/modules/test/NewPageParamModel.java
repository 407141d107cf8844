/*
 * Parcelable bundle of page settings (title, URL, callback, background and font colors, return
 * icon) that can be carried in an intent. It is read-only once built.
 */
package cn.com.solvovex.bacchus.modules.test;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

public class NewPageParamModel implements Parcelable{


    private String title;
    private String url;
    private String callback;
    private String bgcolor;
    private String fontColor;
    private String returnicon;

    /**
     * eventId is accepted but not stored, so it is dropped here and never written to a parcel.
     */
    public NewPageParamModel(@NonNull String eventId, String title, String url, String callback, String bgcolor, String fontColor, String returnicon) {
        this.title = title;
        this.url = url;
        this.callback = callback;
        this.bgcolor = bgcolor;
        this.fontColor = fontColor;
        this.returnicon = returnicon;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing one order without
     * the other shifts every value into the wrong field.
     */
    protected NewPageParamModel(Parcel in) {
        title = in.readString();
        url = in.readString();
        callback = in.readString();
        bgcolor = in.readString();
        fontColor = in.readString();
        returnicon = in.readString();
    }



    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(callback);
        dest.writeString(bgcolor);
        dest.writeString(fontColor);
        dest.writeString(returnicon);
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild instances from a parcel.
     */
    public static final Creator<NewPageParamModel> CREATOR = new Creator<NewPageParamModel>() {
        @Override
        public NewPageParamModel createFromParcel(Parcel in) {
            return new NewPageParamModel(in);
        }

        @Override
        public NewPageParamModel[] newArray(int size) {
            return new NewPageParamModel[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getCallback() {
        return callback;
    }

    public String getBgcolor() {
        return bgcolor;
    }

    public String getFontColor() {
        return fontColor;
    }

    public String getReturnicon() {
        return returnicon;
    }

}
