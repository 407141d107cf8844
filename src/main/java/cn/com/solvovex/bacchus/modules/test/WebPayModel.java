/*
 * Parcelable event describing a web payment page: its title, URL, callback name, title bar colours
 * and back icon choice. WebPayActivity receives it as an intent extra and reads each value through
 * the getters. writeToParcel and the Parcel constructor must handle the six strings in the same
 * order, or values land in the wrong fields.
 */
package cn.com.solvovex.bacchus.modules.test;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import cn.com.solvovex.bacchus.BaseEvent;

public class WebPayModel  extends BaseEvent implements Parcelable {
    /**
     * Lets Android rebuild the model from a parcel, for example when it is read out of an intent
     * extra.
     */
    public static final Parcelable.Creator<WebPayModel> CREATOR = new Parcelable.Creator<WebPayModel>() {
        @Override
        public WebPayModel createFromParcel(Parcel source) {
            return new WebPayModel(source);
        }

        @Override
        public WebPayModel[] newArray(int size) {
            return new WebPayModel[size];
        }
    };

    public WebPayModel(@NonNull String eventId,String title, String url, String callback, String bgcolor, String fontcolor, String returnicon) {
        super(eventId);
        this.title = title;
        this.url = url;
        this.callback = callback;
        this.bgcolor = bgcolor;
        this.fontColor = fontcolor;
        this.returnicon = returnicon;
    }

    private String title;

    private String url;
    private String callback;
    private String bgcolor;
    private String fontColor;
    private String returnicon;

    protected WebPayModel(Parcel in) {
        // The event id is not written to the parcel, so a rebuilt model does not keep the id given
        // to the public constructor.
        super("");
        this.title = in.readString();
        this.url = in.readString();
        this.callback = in.readString();
        this.bgcolor = in.readString();
        this.fontColor = in.readString();
        this.returnicon = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.url);
        dest.writeString(this.callback);
        dest.writeString(this.bgcolor);
        dest.writeString(this.fontColor);
        dest.writeString(this.returnicon);
    }

    public String getTitle() {
        return this.title;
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
