/*
 * Event payload with a URL, a title and the title's font and background colors. The values are set
 * only through the constructor and read through getters.
 */
package cn.com.solvovex.bacchus.modules.test;

import android.support.annotation.NonNull;

import cn.com.solvovex.bacchus.BaseEvent;

public class PDFModel extends BaseEvent {

    private String url;
    private String title;
    private String titleFontColor;
    private String titleBgColor;


    public PDFModel(@NonNull String eventId, String url, String title, String titleFontColor, String titleBgColor) {
        super(eventId);
        this.url = url;
        this.title = title;
        this.titleFontColor = titleFontColor;
        this.titleBgColor = titleBgColor;
    }

    public String getUrl() {
        return url;
    }


    public String getTitle() {
        return title;
    }

    public String getTitleFontColor() {
        return titleFontColor;
    }

    public String getTitleBgColor() {
        return titleBgColor;
    }

    @Override
    public String toString() {
        // Every field is printed even when null, which shows as url='null'.
        return "PDFModel{" +
                "url='" + url + '\'' +
                ", title='" + title + '\'' +
                ", titleFontColor='" + titleFontColor + '\'' +
                ", titleBgColor='" + titleBgColor + '\'' +
                '}';
    }
}
