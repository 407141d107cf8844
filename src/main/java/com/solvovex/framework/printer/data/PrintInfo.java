/*
 * Collects print data under names in two maps, one holding DataStore data sets and one holding
 * single values, and serializes both as one XML string. The constructor is protected, so instances
 * come from this package or from subclasses; PrintInfoFactory builds them from XML. toXmlString
 * writes an EtCell root holding an ALIASDATA element with one child per single value. Each data
 * set then follows as a ROWDATA element with ROW children and one element per column. Element
 * order follows HashMap key iteration, so it is not the insertion order.
 */
package com.solvovex.framework.printer.data;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.printer.assemble.exception.PrinterAssembleException;
import com.solvovex.framework.util.DataStore;

import java.util.HashMap;
import java.util.Set;

public class PrintInfo
{
    /**
     * Raw map from name to DataStore; getDataStore casts the stored value back.
     */
    private HashMap allDS=null;//ds类型数据
    private HashMap allSingleValue=null;//单列值

    protected PrintInfo()
    {
        allDS=new HashMap();
        allSingleValue=new HashMap();
    }

    public void putDataStore(String paraName,DataStore paraValue) throws PrinterAssembleException
    {
        if(allDS==null){
            throw new PrinterAssembleException("PrintInfo初始化失败，不能执行putDataStore方法!");
        }
        // Putting an existing name replaces the earlier data set.
        allDS.put(paraName,paraValue);
    }

    public DataStore getDataStore(String paraName) throws PrinterAssembleException
    {
        // An unknown name throws rather than returning null; a name stored with a null value
        // passes this test and returns null.
        if(allDS.containsKey(paraName)==false){
            throw new PrinterAssembleException("PrintInfo不存在名称为:"+paraName+"的DataStore");
        }
        return (DataStore)allDS.get(paraName);
    }

    public void putSingleValue(String paraName,Object obj) throws PrinterAssembleException
    {
        if(allSingleValue==null){
            throw new PrinterAssembleException("PrintInfo初始化失败，不能执行putSingleValue方法!");
        }
        allSingleValue.put(paraName,obj);
    }

    public Object getSingleValue(String paraName) throws PrinterAssembleException
    {
        // An unknown name throws, while a name stored with a null value comes back as an empty
        // string.
        if(allSingleValue.containsKey(paraName)==false){
            throw new PrinterAssembleException("不存在名称为:"+paraName+"的Item!");
        }
        Object vSingleValue=allSingleValue.get(paraName);
        Object item;
        if(vSingleValue==null){
            item="";
        }else{
            item=vSingleValue;
        }
        return item;
    }

    // 转义xml文本中的特殊字符
    private static String escapeXml(String text)
    {
        // Escapes &, <, > and double quotes, which covers element text and double-quoted attribute
        // values; for example a<b&c becomes a&lt;b&amp;c.
        StringBuilder out=new StringBuilder(text.length());
        for(int i=0;i<text.length();i++)
        {
            char c=text.charAt(i);
            switch(c)
            {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    public String toXmlString() throws PrinterAssembleException, AppException
    {
        StringBuffer sb=new StringBuffer();
        // Only the declaration names GBK; the method returns a String, so the caller must encode
        // it as GBK for the declaration to hold.
        sb.append("<?xml version=\"1.0\" encoding=\"GBK\" ?>");
        sb.append("<EtCell>");
        if(allSingleValue!=null)
        {
            sb.append("<ALIASDATA>");            
            Set keys=allSingleValue.keySet();
            Object[] obj=keys.toArray();
            for(int i=0;i<obj.length;i++)
            {
                String sname=obj[i].toString();
                // Keys become tag names without escaping, so every single-value name must be a
                // valid XML name.
                sb.append("<").append(sname).append(">");
                // Going through getSingleValue turns a null value into "", so it renders as an
                // empty element rather than the text null.
                Object scontent=getSingleValue(sname);
                sb.append(escapeXml(String.valueOf(scontent)));
                sb.append("</").append(sname).append(">");
            }
            sb.append("</ALIASDATA>");
        }
        if(allDS!=null)
        {
            Set dsSet=allDS.keySet();
            Object[] obj=dsSet.toArray();
            for(int i=0;i<obj.length;i++)
            {
                //datastore
                String dsname=obj[i].toString();
                //获取值
                DataStore vds=getDataStore(dsname);
                // The data set name is escaped here because it sits inside a quoted attribute,
                // unlike column names used as tags.
                sb.append("<ROWDATA name=\"").append(escapeXml(dsname)).append("\">");
                for(int j=0;j<vds.rowCount();j++)
                {
                    //row
                    sb.append("<ROW>");
                    String[] columns=vds.getColumnName();
                    for(int k=0;k<columns.length;k++)
                    {
                        //column name
                        String columnname=columns[k];
                        //start column name
                        sb.append("<").append(columnname).append(">");
                        //column value
                        Object object=vds.getObject(j, columnname);
                        //put value
                        if(object!=null){
                            sb.append(escapeXml(object.toString()));
                        }
                        //end column name
                        sb.append("</").append(columnname).append(">");
                    }
                    //end row
                    sb.append("</ROW>");
                }
                //end datastore
                sb.append("</ROWDATA>");
            }
        }
        sb.append("</EtCell>");
        return sb.toString();
    }
}
