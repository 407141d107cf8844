/*
 * Renders a multi-file upload widget for a JSP tag in two parts that read the same attribute
 * fields. genHTML writes the static markup: a sized, margined container holding a header with a
 * label and button divs, plus an empty queue area, with element ids built from domID. genJS emits
 * a self-invoking script that constructs a MultiFileUpload object from the configuration built by
 * toJSON, which layers this tag's attributes over what the base class serializes. Scripts meant to
 * run after initialization are handed to the enclosing tag rather than kept here.
 */
package com.solvovex.framework.taglib.multiFileUpload;

import com.solvovex.framework.taglib.SImpl;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * widget标签实现类
 */
public class MultiFileUploadTagImpl extends SImpl {
    /**
     * Prefix for the element ids in the markup (_Container, _widget, _queue) and also sent in the
     * JSON config, so the generated HTML and script share the same value.
     */
    private String domID;
    private String name;
    private String labelValue;
    private String action;
    private boolean autoUpload;
    private String fileTypes;
    private String height;
    private String fileSizeLimit;
    private boolean showUploadButton;
    private boolean showSuspendButton;
    private boolean showCancelButton;
    private String onCanceled;
    private String onAllFileUploadSuccess;
    private String onEachFileUploadSuccess;
    private String onEachFileSelected;
    private String jsessionid;

    public MultiFileUploadTagImpl() {
        super();
    }

    public void init() throws JspException {

    }

    /**
     * Width is a fixed 300 whatever attributes are set.
     */
    public int calculateWidth() throws JspException {
        return 300;
    }

    public int calculateHeight() throws JspException {
        return 0;
    }

    public String genHTML() throws JspException {
        StringBuffer sb = new StringBuffer();

        // Size and margins come from the base class getters; display type 0 adds inline-block
        // styling with the star and backslash-zero property hacks aimed at older Internet
        // Explorer, and a hidden tag appends display:none afterwards, which wins because the later
        // declaration overrides the earlier one.
        sb.append("<div id=\"" + domID + "_Container\" style=\"height:" + getContentHeight() +
                  "px;width:" + getContentWidth() + "px;margin-top:" + getMarginTop() +
                  "px;margin-right:" + getMarginRight() + "px;margin-bottom:" +
                  getMarginBottom() + "px;margin-left:" + getMarginLeft() + "px;" +
                  (getDisplayType() == 0 ?
                   "display:inline-block;*display:inline;zoom:1;vertical-align:bottom;vertical-align:baseline\\0;" :
                   "") + (isHidden() ? "display:none;" : "") + "\">");

        // The inner div carries the name attribute and the dw_multifileupload class.
        sb.append("<div id=\"" + domID + "\" name=\"" + name +
                  "\" class=\"dw_multifileupload\">");
        sb.append("<div class=\"header\">");
        sb.append("<div class=\"text\">" + labelValue + "</div>");
        // Only the select button gets its own id (domID_widget); the upload, suspend and cancel
        // buttons are identified by class alone.
        sb.append("<div class=\"selectBtn\" id=\"" + domID + "_widget\">选择文件</div>");
        sb.append("<div class=\"uploadBtn\">开始上传</div>");
        sb.append("<div class=\"suspendBtn\">全部暂停</div>");
        sb.append("<div class=\"cancelBtn\">全部取消</div>");
        sb.append("</div>");
        // The queue is the content height minus 57 pixels in total, so a content height of 300
        // gives 243, and a content height under 57 gives a negative value.
        sb.append("<div id=\"" + domID + "_queue\" style=\"height:" +
                  (getContentHeight() - 46 - 11) + "px;\">");
        sb.append("</div>");
        sb.append("</div>");

        sb.append("</div>");

        return sb.toString();
    }


    public String genJS() throws JspException {
        StringBuffer sb = new StringBuffer();

        // Wrapping the constructor call in an immediately invoked function makes the whole script
        // one expression whose value is the new MultiFileUpload instance.
        sb.append("(function(){");
        sb.append(
                "\t\treturn new MultiFileUpload(" + toJSON() +
                ");");
        sb.append("}())");

        return sb.toString();
    }

    public String toJSON() throws JspException {
        try {
            // Starts from the base class JSON so its settings are kept, and keys put here replace
            // same-named ones; with org.json, putting a null value removes the key, so unset
            // string attributes are absent from the config.
            JSONObject jObj = new JSONObject(super.toJSON());
            jObj.put("domID", domID);
            jObj.put("name", name);
            jObj.put("labelValue", labelValue);
            jObj.put("action", action);
            // Boolean flags are primitives that default to false when never set, so each one is
            // always present in the config.
            jObj.put("autoUpload", autoUpload);
            jObj.put("fileTypes", fileTypes);
            jObj.put("height", height);
            jObj.put("fileSizeLimit", fileSizeLimit);
            jObj.put("showUploadButton", showUploadButton);
            jObj.put("showSuspendButton", showSuspendButton);
            jObj.put("showCancelButton", showCancelButton);
            jObj.put("onCanceled", onCanceled);
            jObj.put("onAllFileUploadSuccess", onAllFileUploadSuccess);
            jObj.put("onEachFileUploadSuccess", onEachFileUploadSuccess);
            jObj.put("onEachFileSelected", onEachFileSelected);
            jObj.put("jsessionid", jsessionid);


            return jObj.toString();
        } catch (JSONException ex) {
            throw new JspException(ex);
        }
    }

    public String getDomID() {
        return domID;
    }

    public void setDomID(String domID) {
        this.domID = domID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabelValue() {
        return labelValue;
    }

    public void setLabelValue(String labelValue) {
        this.labelValue = labelValue;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public boolean isAutoUpload() {
        return autoUpload;
    }

    public void setAutoUpload(boolean autoUpload) {
        this.autoUpload = autoUpload;
    }

    public String getFileTypes() {
        return fileTypes;
    }

    public void setFileTypes(String fileTypes) {
        this.fileTypes = fileTypes;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getFileSizeLimit() {
        return fileSizeLimit;
    }

    public void setFileSizeLimit(String fileSizeLimit) {
        this.fileSizeLimit = fileSizeLimit;
    }

    public boolean isShowUploadButton() {
        return showUploadButton;
    }

    public void setShowUploadButton(boolean showUploadButton) {
        this.showUploadButton = showUploadButton;
    }

    public boolean isShowSuspendButton() {
        return showSuspendButton;
    }

    public void setShowSuspendButton(boolean showSuspendButton) {
        this.showSuspendButton = showSuspendButton;
    }

    public boolean isShowCancelButton() {
        return showCancelButton;
    }

    public void setShowCancelButton(boolean showCancelButton) {
        this.showCancelButton = showCancelButton;
    }

    public String getOnCanceled() {
        return onCanceled;
    }

    public void setOnCanceled(String onCanceled) {
        this.onCanceled = onCanceled;
    }

    public String getOnAllFileUploadSuccess() {
        return onAllFileUploadSuccess;
    }

    public void setOnAllFileUploadSuccess(String onAllFileUploadSuccess) {
        this.onAllFileUploadSuccess = onAllFileUploadSuccess;
    }

    public String getOnEachFileUploadSuccess() {
        return onEachFileUploadSuccess;
    }

    public void setOnEachFileUploadSuccess(String onEachFileUploadSuccess) {
        this.onEachFileUploadSuccess = onEachFileUploadSuccess;
    }

    public String getOnEachFileSelected() {
        return onEachFileSelected;
    }

    public void setOnEachFileSelected(String onEachFileSelected) {
        this.onEachFileSelected = onEachFileSelected;
    }

    public String getJsessionid() {
        return jsessionid;
    }

    public void setJsessionid(String jsessionid) {
        this.jsessionid = jsessionid;
    }

    /**
     重写addAfterInitJS，把脚本交给父元素处理。
     */
		public void addAfterInitJS(String afterInitJS) throws JspException {
            // Without an enclosing tag the script has nowhere to go, so the tag fails with a
            // JspException rather than dropping it.
            SImpl parent = this.getParent();
            if (parent == null)
                throw new JspException("解析【MultiFileUploadTagImpl】时，找不到父元素。");
            parent.addAfterInitJS(afterInitJS);

		}

}
