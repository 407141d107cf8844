/*
 * Turns a badge group and its children into HTML, JS and JSON, and reports its size to the layout.
 * The column count comes from the content width (box width minus margins and padding), capped by
 * maxColSpan. Visible badges are limited to maxRowSpan rows of that many columns. On overflow, one
 * cell goes to a "more" badge whose popup lists the hidden badges; genHTML, genJS and
 * genMoreBadgeOnclickJs each recount from the children, so they agree only while the children and
 * box metrics stay unchanged.
 */
package com.solvovex.muif.taglib.badge;

import com.solvovex.muif.taglib.MUISImpl;

import java.util.List;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 【MUI Try-Catch Self】
 * 首页badge组件的容器标签Impl。
 */
public class MUIBadgeGroupTagImpl extends MUISImpl {
    /**
     * 标题高度
     */
    private static final int BADGE_TITLE_HEIGHT = 40;
    /**
     * Height that calculateHeight adds for each badge row.
     */
    private static final int BADGE_HEIGHT = 100;



    /**
     * 指定组件名称
     */

    private String name;
    /**
     * 指定是否隐藏组件
     */
    private boolean hidden;
    /**
     * 设定 badges 区域限制显示的最大行数,默认为 65534
     */
    private int maxRowSpan;
    /**
     * 设置 badges 区域显示的最大列数,默认为 65534
     */
    private int maxColSpan;
    /**
     *  设置默认"更多"按钮图标
     */
    private String moreBtnIconId;
    /**
     * 组件的id，即domID。
     */
    private String domID;
    /**
     * 更多badge标签生成对象
     */
    private MUIBadgeTagImpl moreBadgeImpl;

    @Override
    public void init() throws JspException {
        // Placeholder "more" badge, so genJS has an object even if genHTML never replaces it.
        this.moreBadgeImpl = new MUIBadgeTagImpl();
    }

    @Override
    public String genHTML() throws JspException {
        StringBuffer sb = new StringBuffer();
        sb.append("<div class=\"dw-mui-badge-group\" id=\"" + domID + "\" name=\"" + name + "\" >");
        List<MUISImpl> childs = this.getChildren();

        //渲染标题
        for (MUISImpl child : childs) {
            // Titles are rendered first, ahead of all badges, whatever their position among the
            // children.
            if (child instanceof MUIBadgeTitleTagImpl)
                sb.append(child.genHTML());
        }
        //获取显示badge标签的width
        int badgeTagWidth = genBadgeTagWidth();
        //获取显示的badge标签的数量
        int displayBadgeNum = genDisplayBadgeNum();
        sb.append("\t<div class=\"dw-mui-badges-container\">");
        sb.append("\t\t<ul class=\"dw-mui-badges\">");
        //渲染需显示的badge标签
        for (MUISImpl child : childs) {
            // Badges are taken in child order until the display count runs out; later badges are
            // left to the "more" popup.
            if (child instanceof MUIBadgeTagImpl && displayBadgeNum > 0) {
                sb.append("<li class=\"dw-mui-badge-container\" style=\"width: "+badgeTagWidth+"px\" >");
                sb.append(child.genHTML());
                sb.append("</li>");
                displayBadgeNum--;
            }
        }
        //动态调整后有隐藏Badge标签则生成更多按钮Bagde
        if (genDisplayBadgeNum() < genBadgeNum()) {
            moreBadgeImpl = new MUIBadgeTagImpl();
            moreBadgeImpl.setName("dw_mui_badge_more");
            moreBadgeImpl.setValue("更多");
            moreBadgeImpl.setIconId(moreBtnIconId);
            moreBadgeImpl.setOnclick("mui_badge_more_open_menu()");
            sb.append("<li class=\"dw-mui-badge-container\" style=\"width: "+badgeTagWidth+"px\" >");
            sb.append(moreBadgeImpl.genHTML());
            sb.append("</li>");
        }
        sb.append("\t\t</ul>");
        sb.append("\t</div>");
        sb.append("</div>");
        return sb.toString();
    }

    @Override
    public String genJS() throws JspException {
        // The popup function is handed to the parent, so the parent must exist before genJS runs.
        this.addAfterInitJS(this.genMoreBadgeOnclickJs());
        StringBuffer sb = new StringBuffer();
        sb.append("(function(){");
        sb.append("\t\treturn new MUIBadgeGroup(");
        sb.append(toJSON());
        for (int i = 0; i < getChildren().size(); i++) {
            MUISImpl child = getChildren().get(i);
            if (child instanceof MUIBadgeTitleTagImpl) {
                String tagJS = child.genJS();
                if (tagJS != null && !"".equals(tagJS))
                    sb.append("," + tagJS);
            }
        }
        //获取显示的badges数量
        int displayBadgeNum = genDisplayBadgeNum();
        for (MUISImpl child : getChildren()) {
            if (child instanceof MUIBadgeTagImpl && displayBadgeNum > 0) {
                String tagJS = child.genJS();
                if (tagJS != null && !"".equals(tagJS))
                    sb.append("," + tagJS);
                displayBadgeNum--;
            }
        }
        // Same overflow test as genHTML, so the "more" badge script is added exactly when its HTML
        // cell was.
        if(genDisplayBadgeNum() < genBadgeNum()){
            sb.append("," + this.moreBadgeImpl.genJS());
        }

        sb.append("\t\t);");
        sb.append("}())");

        return sb.toString();
    }

    @Override
    public String toJSON() throws JspException {
        JSONObject jsonObject;
        try {
            // Starts from the base class JSON and overlays this group's own fields.
            jsonObject = new JSONObject(super.toJSON());
            // 添加当前Impl的私有属性。（公共属性由父类Impl添加，不能也不需要在此添加）
            jsonObject.put("name", this.name);
            jsonObject.put("hidden", this.hidden);
            jsonObject.put("maxRowSpan", this.maxRowSpan);
            jsonObject.put("maxColSpan", this.maxColSpan);
            jsonObject.put("moreBtnIconId", this.moreBtnIconId);
            jsonObject.put("domID", this.domID);
        } catch (JSONException e) {
            throw new JspException(e);
        }
        return jsonObject.toString();
    }

    @Override
    public void addAfterInitJS(String afterInitJS) throws JspException {
        MUISImpl parent = this.getParent();
        if (parent == null) {
            throw new JspException("解析【MenuBarTagImpl】时，找不到父元素。");
        }
        parent.addAfterInitJS(afterInitJS);
    }

    @Override
    public int calculateHeight() throws JspException {
        // Example: 1 title and 7 badges at content width 900 with maxColSpan 5 give 4 columns and
        // 2 rows, so the height is 40 + 2*100 = 240. With maxRowSpan 1 it is 40 + 100 = 140.
        int badgeGroupTagHeight = 0;
        List<MUISImpl> childs = this.getChildren();
        for (MUISImpl child : childs) {
            if (child instanceof MUIBadgeTitleTagImpl)
                badgeGroupTagHeight += BADGE_TITLE_HEIGHT;
        }
        int badgeNum = genBadgeNum();
        int badgeColSpan = genBadgeColSpan();
        int i;
        // Ceiling division for the row count. A column count of 0, which maxColSpan 0 would
        // produce, throws ArithmeticException.
        if (badgeNum % badgeColSpan == 0)
            i = badgeNum / badgeColSpan;
        else
            i = badgeNum / badgeColSpan + 1;
        badgeGroupTagHeight += i > maxRowSpan ? (maxRowSpan * BADGE_HEIGHT) : (i * BADGE_HEIGHT);
        return badgeGroupTagHeight;
    }

    @Override
    public int calculateWidth() throws JspException {
        // Content width: the box width less left and right margins and padding.
        int width = getBoxWidth() -
                getMarginLeft() -
                getMarginRight() -
                getPaddingLeft() -
                getPaddingRight();
        return width;
    }

    private int genBadgeTagWidth() throws JspException{
        int badgeGroupTagWidth = getBoxWidth() -
                getMarginLeft() -
                getMarginRight() -
                getPaddingLeft() -
                getPaddingRight();
        // Integer division drops the remainder; for example, 900 / 4 = 225 pixels per badge cell.
        return badgeGroupTagWidth / genBadgeColSpan();
    }
    private int genBadgeColSpan() {
        int badgeGroupTagWidth = getBoxWidth() -
                getMarginLeft() -
                getMarginRight() -
                getPaddingLeft() -
                getPaddingRight();
        int badgeColSpan;
        // Widths under 800 get 3 columns, 800 to 999 get 4 and 1000 or more get 5. The result is
        // then capped by maxColSpan, so maxColSpan 2 yields 2.
        if (badgeGroupTagWidth < 800)
            badgeColSpan = 3;
        else if (badgeGroupTagWidth < 1000)
            badgeColSpan = 4;
        else
            badgeColSpan = 5;
        if (badgeColSpan >= maxColSpan)
            badgeColSpan = maxColSpan;
        return badgeColSpan;
    }

    private int genDisplayBadgeNum() throws JspException {
        List<MUISImpl> childs = this.getChildren();
        int displayBadgeNum = 0;
        int badgeColSpan = genBadgeColSpan();
        for (MUISImpl child : childs) {
            if (child instanceof MUIBadgeTagImpl) {
                displayBadgeNum++;
            }
        }
        // 超出可显示数量时，留出一个位置给“更多”按钮
        if (displayBadgeNum > maxRowSpan * badgeColSpan)
            displayBadgeNum = maxRowSpan * badgeColSpan - 1;
        return displayBadgeNum;
    }

    private int genBadgeNum() throws JspException {
        List<MUISImpl> childs = this.getChildren();
        int badgeNum = 0;
        for (MUISImpl child : childs) {
            if (child instanceof MUIBadgeTagImpl)
                badgeNum++;
        }
        return badgeNum;
    }


    private String genMoreBadgeOnclickJs() throws JspException {
        StringBuffer sb = new StringBuffer();
        sb.append("mui_badge_more_open_menu = function(){");
        sb.append("\tshowPopMenu([");
        // Walks the children from the end, so the first N badges met are exactly the hidden tail,
        // listed in reverse. With 7 badges and 5 shown, the popup lists badge 7 and then badge 6.
        int hidenBadgeNum = genBadgeNum() - genDisplayBadgeNum();
        for (int i = getChildren().size() - 1; i > -1; i--) {
            MUISImpl child = getChildren().get(i);
            if (child instanceof MUIBadgeTagImpl && hidenBadgeNum > 0) {
                String value = (((MUIBadgeTagImpl) child).getValue());
                String onclickEvent = (((MUIBadgeTagImpl) child).getOnclick());
                String iconId = (((MUIBadgeTagImpl) child).getIconId());
                // A null icon id becomes a single space.
                if (iconId == null)
                    iconId = " ";
                sb.append("{");
                sb.append("iconid:\"" + iconId + "\",");
                sb.append("value:\"" + value + "\",");
                // A badge without an onclick handler gets a null action in the popup item.
                if(onclickEvent==null|| onclickEvent.equalsIgnoreCase(""))
                {
                    sb.append("action:null");
                }
                else
                    sb.append("action:function(){" + onclickEvent + ";}");
                sb.append("}");
                // Decrements before comparing, so a comma separates items and none follows the
                // last. With no hidden badges, the array stays empty.
                if (--hidenBadgeNum != 0)
                    sb.append(",");
            }
        }
        sb.append("])");
        sb.append("};");
        return sb.toString();
    }
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
        super.setHidden(hidden);
    }

    public void setMaxRowSpan(int maxRowSpan) {
        this.maxRowSpan = maxRowSpan;
    }

    public void setMaxColSpan(int maxColSpan) {
        this.maxColSpan = maxColSpan;
    }

    public void setMoreBtnIconId(String moreBtnIconId) {
        this.moreBtnIconId = moreBtnIconId;
    }

    public void setDomID(String domID) {
        this.domID = domID;
    }
}
