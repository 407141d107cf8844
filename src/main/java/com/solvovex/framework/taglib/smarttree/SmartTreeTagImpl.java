/*
 * Renders a tree tag as an empty `ul` placeholder plus a JavaScript expression that builds a
 * `SmartTree` from a JSON configuration. `genHTML` emits the placeholder, and `genJS` queues a
 * `doActionAfterInit` call on the parent before wrapping `toJSON` output in an immediately invoked
 * function. `toJSON` starts from the superclass JSON, adds the tree's own settings and collects
 * `name:value` pairs from child tags into `initPara`. The setters must run before rendering.
 * `genJS` needs a parent element, because `addAfterInitJS` throws without one.
 */
package com.solvovex.framework.taglib.smarttree;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.plugin.DebugModeConfig;
import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.theme.ThemeNames;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("serial")
public class SmartTreeTagImpl extends SImpl {
    private String treeName;
    private String domID;
    private String className;
    private String initMethod;
    private boolean singlePath;
    private boolean isExpandRoot;
    private boolean showIcon;
    private boolean haveCheckBox;
    private String treeSessionId;
    private String leafSheetContainer;
    /**
     * Height reported while visible; `calculateHeight` gives 40, or 0 when hidden.
     */
    private final int MIN_HEIGHT = 40;


    @Override
    public String genHTML() throws JspException {
        // The two theme branches differ only in the CSS class. If `THEME_TYPE` is neither
        // "default" nor "ext", ignoring case, no branch runs and an empty string is returned.
        // Height and width are the content box minus 17px, so a 200x40 content box yields a 183px
        // by 23px list.
        StringBuffer myOutput = new StringBuffer();
        if (ThemeNames.THEME_TYPE.equalsIgnoreCase("default")) {
            myOutput.append("<ul style=\"height:" + (this.getContentHeight() - 17) + "px;width:" + (this.getContentWidth() - 17) + "px;margin-top:" + this.getMarginTop() + "px;margin-right:" + this.getMarginRight() + "px;margin-bottom:" + this.getMarginBottom() + "px;margin-left:" + this.getMarginLeft() + "px;" + (this.isHidden() ? "display:none;" : "") + "\" class=\"ztree\" id=\"" + domID + "\" name=\"" + treeName + "\"></ul>");
        } else if (ThemeNames.THEME_TYPE.equalsIgnoreCase("ext")) {
            myOutput.append("<ul style=\"height:" + (this.getContentHeight() - 17) + "px;width:" + (this.getContentWidth() - 17) + "px;margin-top:" + this.getMarginTop() + "px;margin-right:" + this.getMarginRight() + "px;margin-bottom:" + this.getMarginBottom() + "px;margin-left:" + this.getMarginLeft() + "px;" + (this.isHidden() ? "display:none;" : "") + "\" class=\"ztreeExt\" id=\"" + domID + "\" name=\"" + treeName + "\"></ul>");
        }
        return myOutput.toString();
    }

    /**
     * Registers the after-init script with the parent first, so a missing parent fails before any
     * JSON is built. The returned string is an expression that evaluates to the new `SmartTree`
     * object.
     */
    @Override
    public String genJS() throws JspException {
        // 添加调用初始化方法
        this.addAfterInitJS(" getObject(\"" + treeName + "\").doActionAfterInit(); ");

        StringBuffer myOutput = new StringBuffer();
        myOutput.append("(function(){");
        myOutput.append("		return new SmartTree(");
        myOutput.append(toJSON());
        myOutput.append("		);");
        myOutput.append("}())");

        return myOutput.toString();
    }

    @Override
    public String toJSON() throws JspException {
        try {
            JSONObject initPara = new JSONObject();
            // The `className` check sits inside the loop, so it fails only when at least one child
            // exists; a tree without child tags needs no class name.
            for (int i = 0; i < this.getChildren().size(); i++) {
                if (className == null || "".equals(className)) {
                    throw new JspException("当前树没有配置后台对应java类，但传入初始化参数，使用方式不正确！");
                }

                // Each child renders "name:value". The text before the first colon becomes the key
                // and the rest the value. A later child with the same name replaces an earlier one.
                // With no children, initPara is an empty object.
                SImpl record = this.getChildren().get(i);
                // 子标签输出格式为“参数名:参数值”
                String paraArray[] = record.genHTML().split(":", 2);
                try {
                    // Splitting with limit 2 keeps later colons in the value, so "url:a:b" gives
                    // key "url" and value "a:b".
                    initPara.put(paraArray[0], paraArray[1]);
                } catch (JSONException e) {
                    throw new JspException("解析初始化标签时出错：" + e.getMessage(), e);
                }
            }

            // The base JSON is parsed back into an object so the tree fields can be added. A key
            // set below replaces a base key of the same name.
            String jsonStr = super.toJSON();

            JSONObject jsonObject = new JSONObject(jsonStr);
            // With org.json, putting a null value removes the key, so unset string fields are
            // absent from the output. The booleans are always written.
            jsonObject.put("name", treeName);
            jsonObject.put("leafSheetContainer", leafSheetContainer);
            jsonObject.put("domID", domID);
            jsonObject.put("treeSessionId", treeSessionId);
            jsonObject.put("className", className);
            jsonObject.put("initMethod", initMethod);
            jsonObject.put("singlePath", singlePath);
            jsonObject.put("isExpandRoot", isExpandRoot);
            jsonObject.put("haveCheckBox", haveCheckBox);
            jsonObject.put("showIcon", showIcon);
            jsonObject.put("initPara", initPara);

            // Debug mode comes from global configuration, not from this tag.
            jsonObject.put("debugMode", DebugModeConfig.getDebugMode());

            return jsonObject.toString();

        } catch (JSONException e) {
            throw new JspException(e);
        } catch (AppException e) {
            // An `AppException` raised while building the JSON is wrapped so callers only see
            // `JspException`.
            throw new JspException("解析初始化标签时出错：" + e.getMessage(), e);
        }
    }

    /**
     * No setup is needed; all work happens during rendering.
     */
    @Override
    public void init() throws JspException {
    }


    public void setTreeName(String treeName) {
        this.treeName = treeName;
    }

    public void setDomID(String domID) {
        this.domID = domID;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setInitMethod(String initMethod) {
        this.initMethod = initMethod;
    }

    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
    }

    public void setHaveCheckBox(boolean haveCheckBox) {
        this.haveCheckBox = haveCheckBox;
    }

    public void setTreeSessionId(String treeSessionId) {
        this.treeSessionId = treeSessionId;
    }

    public void setSinglePath(boolean singlePath) {
        this.singlePath = singlePath;
    }

    public void setIsExpandRoot(boolean isExpandRoot) {
        this.isExpandRoot = isExpandRoot;
    }

    public void setLeafSheetContainer(String leafSheetContainer) {
        this.leafSheetContainer = leafSheetContainer;
    }

    @Override
    public int calculateHeight() throws JspException {
        return this.isHidden() ? 0 : MIN_HEIGHT;
    }

    @Override
    public int calculateWidth() throws JspException {
        // Width is fixed at 200 even when hidden, unlike the height.
        return 200;
    }

    /**
     * Scripts are not kept here; they are forwarded to the parent so they run as part of the
     * parent's initialisation.
     */
    @Override
    public void addAfterInitJS(String afterInitJS) throws JspException {
        SImpl parent = this.getParent();
        if (parent == null) {
            throw new JspException("解析【SmartTreeTagImpl】时，找不到父元素。");
        }
        parent.addAfterInitJS(afterInitJS);
    }
}
