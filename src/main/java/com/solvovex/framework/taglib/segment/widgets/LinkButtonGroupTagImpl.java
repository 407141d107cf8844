/*
 * Builds the HTML and JavaScript for a drop-down group of link buttons: a trigger button plus a
 * hidden table that lays the child elements out in two or three columns. initButtonGroupMatrix
 * first places the children into rows of a SegmentMatrix and records whether any button-like child
 * exists. The widest child label then decides the column count and the pixel width, and those two
 * values drive the row-height sum and the table markup. The matrix, column count, width and
 * widest-label length are kept in fields and filled lazily, so genHTML must run before genJS or
 * toJSON if the JSON is to carry the computed column count and width.
 */
package com.solvovex.framework.taglib.segment.widgets;

import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.segment.SegmentElement;
import com.solvovex.framework.taglib.segment.SegmentElementImplI;
import com.solvovex.framework.taglib.segment.SegmentLine;
import com.solvovex.framework.taglib.segment.SegmentMatrix;
import com.solvovex.framework.util.LabelValueUtil;
import com.solvovex.framework.util.StringUtil;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkButtonGroupTagImpl extends SegmentElement implements SegmentElementImplI
{

    private static final int LINKBUTTONGROUP_TABLE_MARGIN_LEFT           = 12;                        // 按钮组table左边际宽度
    private static final int LINKBUTTONGROUP_TABLE_MARGIN_RIGHT          = 12;                        // 按钮组table右边际宽度
    private static final int LINKBUTTONGROUP_TABLE_MARGIN_BOTTOM         = 5;                         // 按钮组table底边际高度
    private static final int DOT_WIDTH                                   = 12;                        // 小圆点宽度
    private static final int LINKBUTTONGROUP_BETWEEN_EUR_WIDTH           = 12;                        // 文字与小圆点间隔宽度
    private static final int MIN_CHARACTER_TOWCOL                        = 9;                         // 二列布局时，列表每一列最少能容纳字符数
    private static final int MAX_CHARACTER_TOWCOL                        = 22;                        // 二列布局时，列表每一列最多只能容纳字符数
    private static final int MIN_CHARACTER_THREECOL                      = 9;                         // 三列布局时，列表每一列最少能容纳字符数
    private static final int MAX_CHARACTER_THREECOL                      = 15;                        // 三列布局时，列表每一列最多只能容纳字符数
    private static final int MIN_LINKBUTTONGROUP_WIDTH_TOWCOL            = 324;                       // 二列布局下按钮组最小值
    private static final int MAX_LINKBUTTONGROUP_WIDTH_TOWCOL            = 688;                       // 二列布局下按钮组最大值
    private static final int MIN_LINKBUTTONGROUP_WIDTH_THREECOL          = 474;                       // 三列布局下按钮组最小值
    private static final int MAX_LINKBUTTONGROUP_WIDTH_THREECOL          = 726;                       // 三列布局下按钮组最大值
    private static final int CH_CHAR_WIDTH                               = 14;                                                                          // 汉字字符宽度

    private String           name;                                                                                                                                    //【原】【SegmentTagImpl】有
    // name属性，所以需要重写方法setName
    private String           value;                                                                    //【原】原【SegmentTagImpl】无，无法重写value属性
    /**
     * Title text for the trigger button; when null the resolved label value is used instead, while
     * an empty string is kept as is.
     */
    private String           tip;
    private String           btnDomID;
    private String           buttonGroupDomID;
    private String           buttonGroupContainerDomID;

    /**
     * This group's own column span in the enclosing layout; setColspan and setItemColspan both
     * write this one field.
     */
    private int              colspan;
    /**
     * Number of columns in the drop-down table, 0 until genHTML sets it or
     * calculateButtonGroupWidth fills it lazily; calculateButtonGroupHeight divides by it, so it
     * must be nonzero before that call.
     */
    private int              buttonGroupColspan;
    /**
     * Pixel width of the drop-down, 0 until computed; the table inside it is 24 px narrower.
     */
    private int              buttonGroupWidth;
    /**
     * Also acts as a cache: 0 means not yet measured, so a group whose widest child measures 0 is
     * measured again on each call.
     */
    private int              maxLinkButtonLength;                                                      //一组按钮组中按钮的最大宽度

    /**
     * Row layout of the children, built lazily by whichever calculation runs first and rebuilt in
     * genHTML once the column count is known.
     */
    private SegmentMatrix    sMatrix;

    public LinkButtonGroupTagImpl()
    {
    }

    public void init() throws JspException
    {
    }

    /**
     * Order matters: the column count is fixed first, then the width (which reads that count),
     * then the matrix is rebuilt and the height summed from it; the result is an empty string when
     * no button-like child exists.
     */
    public String genHTML() throws JspException
    {
        SegmentElementImplI curEle;
        SImpl tagImpl;
        int tempButtonGroupColspan = this.calculateButtonGroupColspan();
        this.setButtonGroupColspan(tempButtonGroupColspan);
        int tempbuttonGroupWidth = this.calculateButtonGroupWidth();
        this.setButtonGroupWidth(tempbuttonGroupWidth);

        // 按钮组table的宽度
        int buttonGroupTableWidth = buttonGroupWidth - LINKBUTTONGROUP_TABLE_MARGIN_LEFT - LINKBUTTONGROUP_TABLE_MARGIN_RIGHT;

        // 初始化下拉框列表内元素矩阵
        sMatrix = initButtonGroupMatrix();

        StringBuffer out = new StringBuffer();
        int i, j;
        int curEleColspan;
        // Computed before the empty check below, so it runs even when nothing is rendered.
        int buttonGroupHeight = this.calculateButtonGroupHeight();

        if (!sMatrix.hasLinkButton)
        {
            // 如果列表内元素矩阵内不存在按钮，那么不生成按钮组标签

            return "";
        }
        else
        {
            // The label value is resolved through LabelValueUtil once and used for both the button
            // text and the fallback title.
            String linkButtonGroupValue = LabelValueUtil.getLabelValue(value);
            out.append("<div class=\"dw-segment-linkButtonGroup-btn\" name=\""
                    + name + "\"  id=\"" + btnDomID + "\">");

            out
                    .append("<div class=\"dw-segment-linkButtonGroup-btn-pic\"></div>");
            out
                    .append("<input class=\"dw-segment-linkButtonGroup-btn-text\"" +
                            " type=\"button\" value=\""
                            + linkButtonGroupValue
                            + "\"title=\""
                            + (tip == null ? linkButtonGroupValue : tip)
                            + "\" />");
            out.append("</div>");
            //不设置外层高度，以内容决定其高度
            out.append("<div class=\"dw-segment-linkButtonGroup-container\"  id=\""
                    + buttonGroupContainerDomID
                    + "\" style=\"width:"
                    + buttonGroupWidth + "px;\">");
            // 开始定义按钮组外层容器
            out
                    .append("<div class=\"dw-segment-linkButtonGroup-buttonGroup\"  id=\""
                            + buttonGroupDomID
                            + "\" style=\"height:"
                            + buttonGroupHeight
                            + "px; width:"
                            + buttonGroupWidth + "px;display:none;\">");

            out
                    .append("<div class=\"dw-segment-linkButtonGroup-buttonGroup-leftBorderLine\"></div>");
            out
                    .append("<div class=\"dw-segment-linkButtonGroup-buttonGroup-rightBorderLine\"></div>");

            // 开始定义按钮组table
            out.append("<table class=\"dw-linkButtonGroup-buttonGroup-table\" "
                    + "style=\"" + "width:" + buttonGroupTableWidth + "px;\">");

            // One empty header cell per column fixes the table's column count, so the body cells'
            // colspan values line up against it.
            out.append("<thead>");
            out.append("<tr>");
            // 表头按按钮组列数生成空列
            for (i = 0; i < buttonGroupColspan; i++)
            {
                out.append("<th></th>");
            }
            out.append("</tr>");
            out.append("</thead>");

            out.append("<tbody>");
            for (i = 0; i < sMatrix.getSegmentLineList().size(); i++)
            {
                // Rows are fetched with a 1-based index while the loop counts from 0.
                SegmentLine line = sMatrix.getSegmentLine(i + 1);
                // Only the first row can be empty, because every later row is created right before
                // an item is added to it.
                if (line.getItemList().size() == 0)
                {
                    out.append("<tr>");
                    out.append("<td colspan=\"" + buttonGroupColspan + "\">");
                    // 如果这一行还没有任何元素，那就添加一个空元素
                    out
                            .append("<div class=\"dw-linkButtonGroup-buttonGroup-table-emptyrow\"></div>");
                    out.append("</td>");
                    out.append("</tr>");
                }
                else
                {
                    out.append("<tr>");
                    // 消息标签的宽度为整个一行的长度，其余元素按自身colspan
                    for (j = 0; j < line.getItemList().size(); j++)
                    {
                        curEle = line.getItemList().get(j);
                        // Every matrix item is cast to SImpl so it can render its own HTML into
                        // the cell.
                        tagImpl = (SImpl) curEle;
                        // 消息标签占满整行
                        if (curEle instanceof SegmentMessageTagImpl)
                        {
                            curEleColspan = buttonGroupColspan;
                        }
                        else
                        {
                            // After initButtonGroupMatrix every non-message item has colspan 1, so
                            // each button fills one cell.
                            curEleColspan = curEle.getItemColspan();
                        }
                        out.append("<td colspan=\"" + curEleColspan + "\">");
                        out.append(tagImpl.genHTML());
                        out.append("</td>");
                    }
                    out.append("</tr>");
                }
            }
            out.append("</tbody>");
            out.append("</table>");
            out.append("</div>");
            out.append("</div>");

            return out.toString();
        }

    }

    /**
     * Produces a self-invoking function expression that returns new LinkButtonGroup(json,
     * child1JS, child2JS, ...); children come from getChildren, not from the matrix, so children
     * the matrix skips, such as line breaks, still contribute their JS if they produce any.
     */
    public String genJS() throws JspException
    {
        StringBuffer out = new StringBuffer();
        try
        {
            out.append("(function(){");
            out.append("		return new LinkButtonGroup(");
            out.append(this.toJSON());
            // 所有直接子元素的JSON字符串添加入JSON字符串
            String tagJS;
            SImpl tagImpl;
            for (int i = 0; i < this.getChildren().size(); i++)
            {
                tagImpl = this.getChildren().get(i);
                tagJS = tagImpl.genJS();
                // Null or empty child output is skipped so no stray comma appears in the argument
                // list.
                if(tagJS != null && !"".equals(tagJS))
                {
                    out.append(","+tagJS);
                }
            }
            out.append("		);");
            out.append("}())");
        }
        catch (Exception e)
        {
            // Any failure, in JSON building or in a child's JS, is rewrapped in a JspException
            // with the cause attached.
            throw new JspException("\u751f\u6210\u6807\u7b7e\u5c5e\u6027JSON\u6570\u636e\u65f6\u51fa\u9519\uff01", e);
        }

        return out.toString();
    }

    /**
     * Extends the inherited JSON by parsing the parent's string and adding this group's keys; the
     * column count and width are whatever the fields hold, so they read 0 if genHTML has not run.
     */
    public String toJSON() throws JspException
    {
        /***********************************************************************
         * 生成本元素JSON字符串
         ***********************************************************************/
        try
        {
            JSONObject jsonObject;

            // 使用此方法将继承的JSON属性设置到JSON对象中
            String jsonStr = super.toJSON();
            jsonObject = new JSONObject(jsonStr);

            // 使用JSONObject对象的put方法将JAVA对象中的属性设置到JSONObject对象中
            jsonObject.put("name", name);
            jsonObject.put("value", value);
            jsonObject.put("tip", tip);
            jsonObject.put("btnDomID", btnDomID);
            jsonObject.put("buttonGroupDomID", buttonGroupDomID);
            jsonObject.put("buttonGroupContainerDomID",
                    buttonGroupContainerDomID);

            jsonObject.put("colspan", colspan);
            jsonObject.put("buttonGroupColspan", buttonGroupColspan);
            jsonObject.put("buttonGroupWidth", buttonGroupWidth);

            return jsonObject.toString();
        }
        catch (JSONException e)
        {
            throw new JspException(e);
        }
    }

    /**
     * 初始化下拉框列表内元素矩阵
     * 
     * @return
     * @throws JspException
     */
    private SegmentMatrix initButtonGroupMatrix() throws JspException
    {
        SegmentElementImplI tag;

        // 初始化思路：行高度尽量的小的实现方法，不要使用LineWord的方式，应该为
        // 1.先定义一个矩阵
        // 2.矩阵中也不要存LineWord的行高度
        // 3.在强制换行标签出将直接向矩阵中加一个行位置
        // 4.其他的标签就加到当前行中
        // 5.对于“远行缩进”的功能，可以延后，一点点粗糙没有关系
        // 6.也不要进行“远素分行” 的处理

        SegmentMatrix sMatrix = new SegmentMatrix(buttonGroupColspan);

        // 先在此矩阵中加入第一行
        sMatrix.newLine();

        // Each child is either skipped, given a whole row (messages), or forced to one column and
        // counted as a button; the column total is buttonGroupColspan as it stands, so this must
        // run after that field is set to get the final layout.
        for (int i = 0; i < this.getChildren().size(); i++)
        {
            tag = (SegmentElementImplI) this.getChildren().get(i);

            // Line-break and blank children never enter the matrix, so rows break only when a row
            // has too few columns left.
            if (tag instanceof NextLineTagImpl || tag instanceof BlankTagImpl)
            {
                // 如果当前组件是强制换行，或者是空行，就不往矩阵里面存
                continue;
            }
            else
            {
                // 如果当前元素的colspan大于这个矩阵的总列数
                if (tag.getItemColspan() > buttonGroupColspan)
                {
                    // 那就将其设置为矩阵的总列数
                    tag.setItemColspan(buttonGroupColspan);
                }
                // Only negative spans are raised to 1; a span of 0 is kept, and
                // calculateButtonGroupHeight later measures 0 as the whole row.
                if (tag.getItemColspan() < 0)
                {
                    tag.setItemColspan(1);
                }
            }

            // 行当前元素所占的列 数 比行剩余列数大时，如果不是当前行首元素
            int currentItemNeedColspan;

            // Messages need every column, so a message after a partly filled row starts a new row;
            // any other remaining child sets hasLinkButton and is forced to one column whatever
            // its class, unlike hasLinkButton(), which counts only LinkButtonTagImpl.
            if (tag instanceof SegmentMessageTagImpl)
            {
                // 消息标签占满整行
                currentItemNeedColspan = buttonGroupColspan;
            }
            else if (tag instanceof BlankTagImpl)
            {
                // 如果是空格，那么colspan记为1；
                tag.setItemColspan(1);
                currentItemNeedColspan = tag.getItemColspan();
            }
            else
            {
                // 否则就表明在一组按钮组中已经存在子标签linkButton
                sMatrix.hasLinkButton = true;
                // 如果是linkButton，那么colspan记为1；
                tag.setItemColspan(1);
                currentItemNeedColspan = tag.getItemColspan();
            }

            // A new row starts only when the current one has fewer remaining columns than needed;
            // an item never spans two rows.
            if (sMatrix.getCurrentLine().getRemainingColCount() < currentItemNeedColspan)
            {
                // 就换到下一行，
                sMatrix.newLine();
            }
            sMatrix.getCurrentLine().addItem(tag);
        }
        return sMatrix;
    }

    /**
     * 将afterInitJS交由父元素添加
     */
    public void addAfterInitJS(String afterInitJS) throws JspException
    {
        SImpl parent;
        parent = this.getParent();
        // The script is handed to the parent to be collected further up; a group without a parent
        // raises a JspException.
        if (parent == null)
        {
            throw new JspException("\u89e3\u6790\u3010SegmentTagImpl\u3011\u65f6\uff0c\u627e\u4e0d\u5230\u7236\u5143\u7d20\u3002");
        }
        // addAfterInitJS---以层叠方式进行默认参数的添加
        parent.addAfterInitJS(afterInitJS);
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setTip(String tip)
    {
        this.tip = tip;
    }

    public void setBtnDomID(String btnDomID)
    {
        this.btnDomID = btnDomID;
    }

    public void setButtonGroupDomID(String buttonGroupDomID)
    {
        this.buttonGroupDomID = buttonGroupDomID;
    }

    public void setButtonGroupContainerDomID(String buttonGroupContainerDomID)
    {
        this.buttonGroupContainerDomID = buttonGroupContainerDomID;
    }

    public int getItemColspan()
    {
        return colspan;
    }

    public void setItemColspan(int colspan)
    {
        this.colspan = colspan;
    }

    public boolean getNextFollowed()
    {
        return false;
    }

    public String getName()
    {
        return name;
    }

    public void setValue(String str)
    {
        this.value = str;
    }

    public int calculateHeight() throws JspException
    {
        return 0;
    }

    /**
     * The width argument is ignored; the same fixed height is reported regardless of the children.
     */
    public int calculateElementHeight(int width) throws JspException
    {
         return SegmentElement.SEGMENT_LINKBUTTONGROUP_HEIGHT;

    }

    /**
     * 判断当前按钮组内是否含有linkButton标签
     * @return boolean
     * @throws JspException
     */
    public boolean hasLinkButton() throws JspException
    {
        // Scans direct children and stops at the first LinkButtonTagImpl; a JspException from
        // getChildren is rewrapped with its cause.
        try
        {
            for (int i = 0; i < this.getChildren().size(); i++)
            {
                SImpl impl = this.getChildren().get(i);

                if (impl instanceof LinkButtonTagImpl)
                {
                    return true;
                }
            }

            return false;
        }
        catch (JspException e)
        {
            throw new JspException("\u89e3\u6790\u6807\u7b7e\u3010linkButtonGroup\u3011\u662f\u5426\u5b58\u5728\u5b50\u6807\u7b7e\u3010linkButtonGroup\u3011\u51fa\u9519\uff01", e);
        }
    }

    /**
     * 获取按钮组中超链接最大宽度
     * @return int
     * @throws JspException
     */
    public int calculateLinkButtonMaxWidth() throws JspException
    {
        // 首先建立buttonGroup组内的元素矩阵，维护存放此一组按钮组内的元素
    	
        if(sMatrix == null)
        {
            // Builds the matrix if no earlier calculation has; only matrix items are measured, so
            // line-break and blank children never count.
            sMatrix = this.initButtonGroupMatrix();
        }

        int maxWidth = 0;

        SegmentElementImplI curEle;
        int curEleWidth;

        for (int i = 0; i < sMatrix.getSegmentLineList().size(); i++)
        {
            SegmentLine line = sMatrix.getSegmentLine(i + 1);
            if (line.getItemList().size() == 0)
            {
                // 空行不做处理
            }
            else
            {
                // 循环到行中的每一个元素
                for (int j = 0; j < line.getItemList().size(); j++)
                {
                    curEle = line.getItemList().get(j);
                    // 如果当前元素为消息标签，不做处理
                    if (curEle instanceof SegmentMessageTagImpl)
                    {
                        curEleWidth = 0;
                    }
                    else
                    {
                        // 计算元素宽度
                        curEleWidth = curEle.calculateElementWidth();
                    }

                    if (curEleWidth > maxWidth)
                    {
                        maxWidth = curEleWidth;
                    }
                }
            }
        }

        // Returns 0 when there are no items or only messages, which leaves maxLinkButtonLength
        // looking unmeasured.
        return maxWidth;
    }

    /**
     * 计算按钮组高度
     * @return
     * @throws JspException
     */
    public int calculateButtonGroupHeight() throws JspException
    {
        // 首先建立buttonGroup组内的元素矩阵，维护存放此一组按钮组内的元素
        if (sMatrix == null)
        {
            sMatrix = this.initButtonGroupMatrix();
        }
        
        // 定义单列宽度
        int colspanWidth = (buttonGroupWidth - LINKBUTTONGROUP_TABLE_MARGIN_LEFT - LINKBUTTONGROUP_TABLE_MARGIN_RIGHT)
                / buttonGroupColspan;

        // Width and column count must already be set: the column width above divides by the column
        // count and throws ArithmeticException when it is 0. E.g., width 324 with 2 columns gives
        // (324 - 24) / 2 = 150 px per column.
        int totalHeight = 0;
        int lineHeight;
        int curEleHeight;
        int curEleColspan;
        // 循环到所有行
        for (int i = 0; i < sMatrix.getSegmentLineList().size(); i++)
        {
            // Each row adds its tallest item: buttons count as the fixed line height, messages as
            // their own height at their span's pixel width minus 12, and a row without items adds
            // the fixed line height.
            SegmentLine line = sMatrix.getSegmentLine(i + 1);
            lineHeight = SegmentElement.SEGMENT_LINKBUTTONGROUP_BUTTONGROUP_LINEHEIGHT;

            if (line.getItemList().size() == 0)
            {
                // 空行不做处理
            }
            else
            {
                // 循环单行内的每个元素
                int eleInLineMaxHeight = 0;
                SegmentElementImplI curEle;
                for (int j = 0; j < line.getItemList().size(); j++)
                {
                    curEle = line.getItemList().get(j);
                    // 计算当前元素所占列数
                    curEleColspan = curEle.getItemColspan();
                    // A span of 0, which initButtonGroupMatrix leaves untouched, is measured
                    // across the whole row.
                    if (curEleColspan == 0)
                    {
                        curEleColspan = buttonGroupColspan;
                    }
                    if (curEle instanceof SegmentMessageTagImpl)
                    {
                    	curEleHeight = curEle.calculateElementHeight(colspanWidth
                                * curEleColspan);
                        curEleHeight = curEleHeight - 12;
                    }
                    else
                    {
                        curEleHeight = SegmentElement.SEGMENT_LINKBUTTONGROUP_BUTTONGROUP_LINEHEIGHT;
                    }
                    if (curEleHeight > eleInLineMaxHeight)
                    {
                        eleInLineMaxHeight = curEleHeight;
                    }
                }
                // A row holding only messages can come out lower than the fixed line height, since
                // the row takes its tallest item rather than at least the line height.
                lineHeight = eleInLineMaxHeight;
            }
            
            totalHeight = totalHeight + lineHeight;
        }

        // Adds the 5 px bottom margin plus one more pixel; e.g., three button rows give 3 × line
        // height + 6.
        totalHeight = totalHeight + LINKBUTTONGROUP_TABLE_MARGIN_BOTTOM+1;
        return totalHeight;
    }
    /**
     * 计算下拉框列数
     * @return int
     * @throws JspException
     */
    public int calculateButtonGroupColspan() throws JspException
    {
        try
        {   
            if(sMatrix == null)
            {
                sMatrix = this.initButtonGroupMatrix();
            }
            // 0 is the not-measured marker, so the widest label is measured on first need and
            // reused after that.
            if(maxLinkButtonLength == 0)
            {
                maxLinkButtonLength = calculateLinkButtonMaxWidth();
            }
            
        	// E.g., 6 rows with a widest label of 200 px (at most 15 × 14 = 210) give 3 columns; 5
        	// rows, or 6 rows whose widest label is 211 px, give 2. The row count is that of the
        	// matrix already held, built with the column count in effect at the time.
        	if(sMatrix.getSegmentLineList().size() > 5 && maxLinkButtonLength <= (MAX_CHARACTER_THREECOL * CH_CHAR_WIDTH))
            {
                //如果当前行数大于5，
                //并且按钮最大宽度不超过三列布局下每列最多字符的宽度，采用三列
                return 3;
            }
            else
            {
                return 2;
            }
        }
        catch (JspException e)
        {
            throw new JspException("\u8ba1\u7b97\u6807\u7b7e\u3010linkButtonGroup\u3011\u4e0b\u62c9\u6846\u5217\u6570\u3010colspan\u3011\u51fa\u9519\uff01", e);
        }
    }

    /**
     * 计算下拉框宽度
     * @return int
     * @throws JspException
     */
    public int calculateButtonGroupWidth() throws JspException
    {
        try
        {   
            if(sMatrix == null)
            {
                sMatrix = this.initButtonGroupMatrix();
            }
            if(maxLinkButtonLength == 0)
            {
                maxLinkButtonLength = calculateLinkButtonMaxWidth();
            }
            // Fills the column count lazily when genHTML has not already set it.
            if(buttonGroupColspan == 0)
            {
                buttonGroupColspan = calculateButtonGroupColspan();
            }
            
            int buttonGroupWidth;
            
            // Two columns: labels up to 324/2 - 36 = 126 px give the 324 px minimum, labels above
            // 688/2 - 36 = 308 px give the 688 px maximum, and in between the width is 2 × label +
            // 72; e.g., 200 px gives 472, and both limits meet the formula exactly (126 gives 324,
            // 308 gives 688).
            if(buttonGroupColspan == 2 )
            {
                if(maxLinkButtonLength <= (MIN_LINKBUTTONGROUP_WIDTH_TOWCOL/2-LINKBUTTONGROUP_TABLE_MARGIN_RIGHT-LINKBUTTONGROUP_TABLE_MARGIN_LEFT-DOT_WIDTH))
                {
                    buttonGroupWidth = MIN_LINKBUTTONGROUP_WIDTH_TOWCOL;
                }
                else if(maxLinkButtonLength > (MAX_LINKBUTTONGROUP_WIDTH_TOWCOL/2-LINKBUTTONGROUP_TABLE_MARGIN_LEFT-LINKBUTTONGROUP_TABLE_MARGIN_RIGHT -DOT_WIDTH))
                {
                   buttonGroupWidth = MAX_LINKBUTTONGROUP_WIDTH_TOWCOL;
                }
                else
                {
                	//按钮最大宽度乘以列数 + colspan*左右margin间距 + table左右边际
                   buttonGroupWidth =  (maxLinkButtonLength * buttonGroupColspan
                           + buttonGroupColspan * (LINKBUTTONGROUP_TABLE_MARGIN_LEFT) + buttonGroupColspan * (LINKBUTTONGROUP_TABLE_MARGIN_RIGHT)
                           + LINKBUTTONGROUP_TABLE_MARGIN_LEFT + LINKBUTTONGROUP_TABLE_MARGIN_RIGHT);
                }
             }
            else 
            {
            	// Any column count other than 2 uses this rule: up to 9 × 14 = 126 px gives 474,
            	// above 15 × 14 = 210 px gives 726, otherwise 3 × label + 96; e.g., 150 px gives
            	// 546, and 126 and 210 map exactly onto the two limits.
            	if(maxLinkButtonLength <= (MIN_CHARACTER_THREECOL * CH_CHAR_WIDTH))
            	{
            		buttonGroupWidth = MIN_LINKBUTTONGROUP_WIDTH_THREECOL;
            	}
            	else if(maxLinkButtonLength > (MAX_CHARACTER_THREECOL * CH_CHAR_WIDTH))
            	{
            		buttonGroupWidth = MAX_LINKBUTTONGROUP_WIDTH_THREECOL;
            	}
            	else 
                {
                     buttonGroupWidth =  (maxLinkButtonLength * buttonGroupColspan
                             + buttonGroupColspan * (LINKBUTTONGROUP_TABLE_MARGIN_LEFT) + buttonGroupColspan * (LINKBUTTONGROUP_TABLE_MARGIN_RIGHT)
                             + LINKBUTTONGROUP_TABLE_MARGIN_LEFT + LINKBUTTONGROUP_TABLE_MARGIN_RIGHT);
                }
             }
            
            return buttonGroupWidth;
        }
        catch (JspException e)
        {
            throw new JspException("\u8ba1\u7b97\u6807\u7b7e\u3010linkButtonGroup\u3011\u4e0b\u62c9\u6846\u5217\u6570\u3010colspan\u3011\u51fa\u9519\uff01", e);
        }
    }

    public void setColspan(int colspan)
    {
        this.colspan = colspan;
    }

    public int getColspan()
    {
        return colspan;
    }

    public void setButtonGroupColspan(int buttonGroupColspan)
    {
        this.buttonGroupColspan = buttonGroupColspan;
    }

    public int getButtonGroupColspan()
    {
        return buttonGroupColspan;
    }

    public void setButtonGroupWidth(int buttonGroupWidth)
    {
        this.buttonGroupWidth = buttonGroupWidth;
    }

    public int getButtonGroupWidth()
    {
        return buttonGroupWidth;
    }

    /**
     * Measures this group's own label, not its children: the getChnNumber count times 14 plus the
     * getchrNumber count times 8; e.g., counts of 2 and 3 give 28 + 24 = 52 px.
     */
    public int calculateElementWidth() throws JspException
    {
        // 定义单个汉字占用宽度
        int CHN_CHAR_WIDTH_PX = CH_CHAR_WIDTH;
        // 定义单个非汉字字符占用宽度
        int ENG_CHAR_WIDTH_PX = 8;

        int valueWidthInPx = StringUtil.getChnNumber(value) * CHN_CHAR_WIDTH_PX
                + StringUtil.getchrNumber(value) * ENG_CHAR_WIDTH_PX;
        return valueWidthInPx;
    }
}
