/*
 * Lays out a segment's child elements in a fixed number of columns and renders them as an HTML
 * table plus a script that builds a client-side Segment. calculateHeight picks the column count
 * and packs the children into lines through initSegmentMatrix. genHTML and getFMatrixArry reuse
 * that cached matrix, or build one with the current colspan if none exists yet. genJS passes this
 * segment's JSON followed by each child's script to the Segment constructor.
 */
package com.solvovex.framework.taglib.segment;

import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.STagConstants;
import com.solvovex.framework.taglib.segment.widgets.BlankTagImpl;
import com.solvovex.framework.taglib.segment.widgets.NextLineTagImpl;
import com.solvovex.framework.taglib.segment.widgets.SegmentMessageTagImpl;
import com.solvovex.framework.taglib.segment.widgets.SegmentTitleTagImpl;

import javax.servlet.jsp.JspException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SegmentTagImpl extends SImpl
{
    private String name;

    private String domID;

    private int minHeight;

    private int colspan;

    /**
     * Read only by genHTML when no child counts as a component: 'nobuild' yields no markup,
     * 'showMessage' appends emptyMessage, 'normal' adds nothing, and any other value, null
     * included, makes genHTML throw.
     */
    private String emptyViewMode;// nobuild,showMessage,normal

    private String emptyMessage;

    /**
     * calculateHeight rebuilds this on every call, while genHTML and getFMatrixArry build it only
     * when it is still null.
     */
    private SegmentMatrix sMatrix;

    private int fixedColSpan;// 由jsp中用户定义的表单元素一行列数，-1表示根据宽度自动计算

    @Override
    public String genHTML() throws JspException
    {
        String html = "";
        if (sMatrix == null)
        {
            sMatrix = initSegmentMatrix();
        }
        StringBuffer sb = new StringBuffer();

        // Markup is produced when at least one child counted as a component, or when emptyViewMode
        // is anything but 'nobuild'; otherwise the result is an empty string.
        if (sMatrix.hasLinkButton || !"nobuild".equals(emptyViewMode))
        {
            sb.append("<div style=\"width:" + getContentWidth() + "px; " + "height:" + getContentHeight() + "px; "
                    + "margin-top:" + getMarginTop() + "px;" + "margin-right:" + getMarginRight() + "px;"
                    + "margin-bottom:" + getMarginBottom() + "px;" + "margin-left:" + getMarginLeft() + "px;"
                    + "overflow:hidden;" + (isHidden() ? "display:none;" : "") + "\"" + "  id=\"" + domID
                    + "_container\">");
            sb.append("		<div id=\"" + domID + "\" name=\"" + name + "\" class=\"dw-segment\">   ");

            sb.append("				<table class=\"dw-segment-table\">		");
            sb.append("					<thead>								");

            // 记录表单一行有多少列
            sb.append("						<tr>							");
            // One empty header cell per column fixes the column count, so colspan 4 gives four th
            // cells that the body cells' colspans line up against.
            for (int k = 0; k < colspan; k++)
            {
                sb.append("						<th></th>					");
            }
            sb.append("						</tr>							");

            sb.append("					</thead>							");
            sb.append("					<tbody>								");
            // 按行遍历所有的children,并通过tag里的colspan算出其需要占用的列数
            for (int i = 0; i < sMatrix.getSegmentLineList().size(); i++)
            {
                SegmentLine line = sMatrix.getSegmentLine(i + 1);
                // A line that received no items renders as one empty row spanning every column;
                // calculateHeight gives such a row SEGMENT_EMPTY_ROW_HEIGHT.
                if (line.getItemList().size() == 0)
                {
                    sb.append("				<tr>							");
                    sb.append("					<td colspan=\"" + colspan + "\">");
                    sb.append("						<div class=\"dw-segment-emptyrow\"></div>");
                    sb.append("					</td>						");
                    sb.append("				</tr>							");
                }
                else
                {
                    sb.append("				<tr>							");
                    for (int j = 0; j < line.getItemList().size(); j++)
                    {
                        SegmentElementImplI tag = line.getItemList().get(j);
                        int colNum;
                        // Message and title cells span the full width whatever their own colspan,
                        // matching the full-width space initSegmentMatrix reserved for them.
                        if (tag instanceof SegmentMessageTagImpl || tag instanceof SegmentTitleTagImpl)
                        {
                            colNum = colspan;
                        }
                        else
                        {
                            colNum = tag.getItemColspan();
                        }
                        sb.append("				<td colspan=\"" + colNum + "\">	");
                        sb.append(((SImpl) tag).genHTML());
                        sb.append("				</td>						");
                    }
                    sb.append("				</tr>							");
                }
            }
            // 没有组件时，按emptyViewMode决定是否显示emptyMessage
            if (!sMatrix.hasLinkButton)
            {
                // Only reached when no child counted as a component, and 'nobuild' cannot arrive
                // here because of the outer check.
                if ("showMessage".equals(emptyViewMode))
                {
                    sb.append("				<tr>");
                    sb.append("					<td colspan=" + colspan + ">");
                    sb.append("						<div class=\"dw-segment-emptyViewMode\">");
                    sb.append("							<div class=\"dw-segment-emptyViewMode-img\"></div>");
                    sb.append("							<div class=\"dw-segment-emptyViewMode-text\">" + emptyMessage
                            + "</div>");
                    sb.append("						</div>");
                    sb.append("					</td>");
                    sb.append("				</tr>");
                }
                else if (!"normal".equals(emptyViewMode))
                {
                    throw new JspException("segment标签的emptyViewMode属性值只能是【'nobuild','showMessage','normal'】中的其中的一个,"
                            + "请检查！");
                }
            }
            sb.append("					</tbody>							");
            sb.append("			</table>									");
            sb.append("		</div>											");
            sb.append("</div>												");
            html = sb.toString();
        }
        else
        {
            html = "";
        }
        return html;
    }

    @Override
    public String genJS() throws JspException
    {
        try
        {
            StringBuffer sb = new StringBuffer();
            // Output is an immediately invoked function returning new Segment(json, childJS, ...);
            // children whose script is null or empty are skipped, so no empty argument is emitted.
            sb.append("(function(){");
            sb.append("		return new Segment(");
            sb.append(this.toJSON());

            for (int i = 0; i < this.getChildren().size(); i++)
            {
                SImpl inp = this.getChildren().get(i);
                String tagJS = inp.genJS();
                if (tagJS != null && !"".equals(tagJS))
                {
                    sb.append("," + tagJS);
                }
            }
            sb.append("		);");
            sb.append("}())");

            return sb.toString();
        }
        catch (Exception e)
        {
            throw new JspException("生成标签【segment:" + this.name + "】属性JSON数据时出错！", e);
        }
    }

    @Override
    public String toJSON() throws JspException
    {
        try
        {
            // The layout fields are added on top of the base JSON; fMatrix is stored as the string
            // form of the array, not as a nested array.
            JSONObject jsonObject = new JSONObject(super.toJSON());
            jsonObject.put("name", name);
            jsonObject.put("domID", domID);
            jsonObject.put("minHeight", minHeight);
            jsonObject.put("colspan", colspan);
            jsonObject.put("fixedColSpan", fixedColSpan);
            jsonObject.put("fMatrix", this.getFMatrixArry().toString());
            return jsonObject.toString();
        }
        catch (JSONException e)
        {
            throw new JspException(e);
        }
    }

    // 返回值如下：
    // [
    // [0,1,2],
    // [],
    // [3,4]
    // ]
    private JSONArray getFMatrixArry() throws JspException
    {
        // Numbers the non-blank items in line order, with the count continuing across lines; a
        // blank takes a cell but no index. E.g. three fields and a blank, then an empty line, then
        // two fields give [[0,1,2],[],[3,4]].
        if (this.sMatrix == null)
        {
            sMatrix = initSegmentMatrix();
        }
        JSONArray fMatrixArry = new JSONArray();
        int index = 0;
        for (int i = 0; i < sMatrix.getSegmentLineList().size(); i++)
        {
            JSONArray LineObj = new JSONArray();
            SegmentLine line = sMatrix.getSegmentLine(i + 1);
            for (int j = 0; j < line.getItemList().size(); j++)
            {
                if (!(line.getItemList().get(j) instanceof BlankTagImpl))
                {
                    LineObj.put(index);
                    index++;
                }
            }
            fMatrixArry.put(LineObj);

        }
        return fMatrixArry;
    }

    @Override
    public void init() throws JspException
    {

    }

    /**
     * Packs children into lines in document order: colspans are clamped, title and message tags
     * claim every column, and a new line starts whenever the current one reports fewer remaining
     * columns than the item needs. E.g. with 1 column remaining, a 2-column item starts a new
     * line.
     */
    private SegmentMatrix initSegmentMatrix() throws JspException
    {
        SegmentMatrix sMatrix = new SegmentMatrix(colspan);
        sMatrix.newLine();

        int currentItemNeedColspan;
        for (int i = 0; i < getChildren().size(); i++)
        {
            SegmentElementImplI tag = (SegmentElementImplI) getChildren().get(i);
            // A nextLine tag only starts a new line and is never added as an item.
            if (tag instanceof NextLineTagImpl)
            {
                sMatrix.newLine();
            }
            else
            {
                // 如果tag上设置的colspan > @Segment的colspan属性，则将tag的colspan设置为@Segment的colspan
                // 如果tag上设置的colspan为负数，则设置为1
                if (tag.getItemColspan() > colspan)
                {
                    tag.setItemColspan(colspan);
                }
                // A colspan of exactly 0 passes both checks and stays 0; calculateHeight then
                // measures such an item at full width.
                if (tag.getItemColspan() < 0)
                {
                    tag.setItemColspan(1);
                }

                // Only the final branch sets hasLinkButton, which genHTML reads to choose between
                // normal rendering and the empty-view handling.
                if (tag instanceof SegmentTitleTagImpl || tag instanceof SegmentMessageTagImpl)
                {
                    // 标题和消息类型标签在segment中占满所有列
                    currentItemNeedColspan = colspan;
                }
                else if (tag instanceof BlankTagImpl)
                {
                    // 计算占位符标签占用的列数
                    currentItemNeedColspan = tag.getItemColspan();
                }
                else
                {
                    // 计算组件占用的列数
                    sMatrix.hasLinkButton = true;
                    currentItemNeedColspan = tag.getItemColspan();
                }
                if (sMatrix.getCurrentLine().getRemainingColCount() < currentItemNeedColspan)
                {
                    sMatrix.newLine();
                }
                sMatrix.getCurrentLine().addItem(tag);
            }
        }
        return sMatrix;
    }

    @Override
    public int calculateHeight() throws JspException
    {
        int totalHeight = 0;
        // Column count and matrix are recomputed before the hidden check, so later rendering uses
        // these values even for a hidden segment.
        colspan = calculateColspan();
        this.setColspan(colspan);
        sMatrix = this.initSegmentMatrix();

        if (isHidden())
        {
            // 如果隐藏则返回 0
            totalHeight = 0;
        }
        else
        {
            // Box 1200 with margins 10 and 10 gives 1180, and at 4 columns integer division gives
            // 295 px per column.
            int avaiWidth = getBoxWidth() - getMarginLeft() - getMarginRight();
            int colspanWidth = avaiWidth / colspan;
            for (int i = 0; i < sMatrix.getSegmentLineList().size(); i++)
            {
                int lineHeight;
                SegmentLine line = sMatrix.getSegmentLine(i + 1);
                if (line.getItemList().size() == 0)
                {
                    // 如果是空行，则默认固定高度40px
                    lineHeight = SegmentElement.SEGMENT_EMPTY_ROW_HEIGHT;
                }
                else
                {
                    int eleInLineMaxHeight = 0;
                    // 算出每行组件高的最大值
                    for (int j = 0; j < line.getItemList().size(); j++)
                    {
                        SegmentElementImplI curEle = line.getItemList().get(j);
                        int curEleColspan = curEle.getItemColspan();
                        // E.g. an item at colspan 0 with 295 px columns and colspan 4 is measured
                        // at 1180 px; the row takes its tallest item.
                        if (curEleColspan == 0)
                        {
                            curEleColspan = colspan;
                        }
                        int curEleHeight = curEle.calculateElementHeight(colspanWidth * curEleColspan);
                        if (curEleHeight > (eleInLineMaxHeight))
                        {
                            eleInLineMaxHeight = curEleHeight;
                        }
                    }
                    lineHeight = eleInLineMaxHeight;
                }
                totalHeight += lineHeight;
            }
            // 最后总的高度
            if (totalHeight < minHeight)
            {
                totalHeight = minHeight;
            }

            // One pixel is added after the minHeight floor, so minHeight 100 with shorter content
            // reports 101.
            totalHeight = totalHeight + 1;
        }
        return totalHeight;
    }

    @Override
    public int calculateWidth() throws JspException
    {
        return 300;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setDomID(String domID)
    {
        this.domID = domID;
    }

    public void setColspan(int colspan)
    {
        this.colspan = colspan;
    }

    @Override
    public void setMinHeight(int minHeight)
    {
        this.minHeight = minHeight;
    }

    public void setEmptyViewMode(String emptyViewMode)
    {
        this.emptyViewMode = emptyViewMode;
    }

    public void setEmptyMessage(String emptyMessage)
    {
        this.emptyMessage = emptyMessage;
    }

    public int getFixedColSpan()
    {
        return fixedColSpan;
    }

    public void setFixedColSpan(int fixedColSpan)
    {
        this.fixedColSpan = fixedColSpan;
    }

    /**
     * Box-width thresholds for calculateColspan: at or above oneLevelWidth gives 5 columns, at or
     * above twoLevelWidth gives 4.
     */
    private final int oneLevelWidth = 1366;

    private final int twoLevelWidth = 1024;

    /**
     * Returns the count without storing it; calculateHeight assigns it. Box width 1365 gives 4 and
     * 1023 gives 3.
     */
    public int calculateColspan()
    {
        int colspan;
        // @Segment中可以设置fixedColSpan的值，由用户自己规定一行有多少列
        if (fixedColSpan != STagConstants.NOT_SETTED)
        {
            colspan = fixedColSpan;
        }
        else
        {
            // 如果是默认值-1，则根据box宽度自动设置一行应该有多少列
            int avaiWidth = this.getBoxWidth();

            // 开始计算应该有多少列
            if (avaiWidth >= oneLevelWidth)
            {
                // 当宽度大于等于1366时，一行5列
                colspan = 5;
            }
            else if (avaiWidth >= twoLevelWidth && avaiWidth < oneLevelWidth)
            {
                // 当宽度大于等于1024且小于1366时，一行4列
                colspan = 4;
            }
            else
            {
                // 当宽度小于1024时，一行3列
                colspan = 3;
            }
        }
        return colspan;
    }

    /**
     * A segment without a parent raises a JspException instead of dropping the script.
     */
    @Override
    public void addAfterInitJS(String afterInitJS) throws JspException
    {
        // addAfterInitJS交给父元素去处理
        SImpl parent = getParent();
        if (parent != null)
        {
            parent.addAfterInitJS(afterInitJS);
        }
        else
        {
            throw new JspException("解析【SegmentTagImpl】时，找不到父元素。");
        }
    }

}
