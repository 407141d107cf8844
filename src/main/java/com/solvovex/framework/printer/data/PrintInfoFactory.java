/*
 * Builds a PrintInfo from an XML file. buildFromXml reads the file with dom4j's SAXReader and then
 * walks the root's direct children. A child named ROWDATA, in any case, becomes a DataStore stored
 * under its name attribute: each of its children is one row, and each grandchild supplies a column
 * name and its text. Any other child is treated as a group whose children become single values
 * keyed by tag name. This matches the ALIASDATA and ROWDATA layout that PrintInfo.toXmlString
 * writes, but every value read back is a string.
 */
package com.solvovex.framework.printer.data;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.printer.assemble.exception.PrinterAssembleException;
import com.solvovex.framework.util.DataStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class PrintInfoFactory
{
    /**
     * 从xml文件创建PrintInfo对象
     * @param xmlFileName
     *            包括路径的完整文件名
     * @return PrintInfo对象
     * @throws PrinterAssembleException 
     * @throws AppException 
     */
    public static PrintInfo buildFromXml(String xmlFileName)
            throws PrinterAssembleException, AppException
    {
        String fileName=xmlFileName;
        // Only null is rejected here; a missing or unreadable file is reported by
        // getDocumentByFileName.
        if(fileName==null)
        {
            throw new PrinterAssembleException("xml文件名为空!");
        }
        // An instance is created because the parsing helpers are instance methods.
        PrintInfoFactory pif=new PrintInfoFactory();
        Document doc=pif.getDocumentByFileName(fileName);
        return pif.getPiFromXML(doc);
    }
    /**
     * 创建空的PrintInfo对象
     * @return 空的PrintInfo对象
     */
    public PrintInfo buildEmptyInfo()
    {
        return new PrintInfo();
    }

    /**
     * 根据文件名获取xml文档对象
     * @param fileName 文件名[包括完整路径]
     * @return The Document.
     */
    private Document getDocumentByFileName(String fileName)
            throws PrinterAssembleException
    {
        SAXReader reader=new SAXReader();
        File fname=new File(fileName);
        // A path that does not exist is reported as missing; a path that exists but cannot be
        // parsed is reported as an open failure.
        if(fname.exists() || fname.isFile())
        {    
            try
            {
                // 不加载外部实体与外部DTD
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                return reader.read(fname);
            }
            catch(Exception e)
            {
                // Failures from setFeature or read both land here, and only the file name reaches
                // the message; the cause is dropped.
                throw new PrinterAssembleException("xml文件["+fileName+"]打开失败!");
            }
        }
        else
        {
            throw new PrinterAssembleException("xml文件["+fileName+"]不存在!");
        }
    }

    /**
     * 获取文档的根元素对象<br>
     * @param doc
     *            xml文档对象.
     * @return The Element.
     */
    private Element getRootElement(Document doc)
    {
        Document vdoc=doc;
        // A null document yields a null root, and getPiFromXML then returns an empty PrintInfo.
        return vdoc==null?null:doc.getRootElement();
    }


    /**
     * 从xml文档对象创建printinfo对象[遍历xml文档]<br>
     * @param doc
     *            xml文档对象.
     * @return PrintInfo对象.
     */
    private PrintInfo getPiFromXML(Document doc)
            throws PrinterAssembleException, AppException
    {
        PrintInfo pi=buildEmptyInfo();
        Element element=getRootElement(doc);
        Element vElement=element;
        if(vElement!=null)
        {
            ArrayList<Element> al=getChildElement(vElement);
            for(int i=0;i<al.size();i++)
            {
                Element elmnt=al.get(i);
                // The name is matched ignoring case, so rowdata also counts as a data set; every
                // other root child, ALIASDATA included, goes to the single-value branch.
                String name=elmnt.getName();
                //判断是否为数据集
                if("ROWDATA".equalsIgnoreCase(name))
                {
                    getDsPiFromXml(elmnt,pi);
                }
                else
                {//不是dataSet，是singleValue
                    getSinglePiFromElement(elmnt,pi);
                }
            }
        }
        return pi;
    }
    /**
     * 获取元素的所有直接子元素
     * @param element
     * @return 子元素列表
     */
    private ArrayList<Element> getChildElement(Element element)
    {
        ArrayList<Element> arraylist=new ArrayList<Element>();
        Element vElement=element;
        if(vElement!=null){
            Iterator<?> i=vElement.elementIterator();
            while(i.hasNext()){
                Element elmnt=(Element)i.next(); // 逐个获取子节点
                arraylist.add(elmnt);
            }
        }
        return arraylist;
    }
    /**
     * 将单列值Element下的各子元素[name:content]放入PrintInfo对象。
     * 其中name:标签名字，content:标签值
     * @param e
     *            单列值的Element对象.
     * @param pInfo
     *            目标PrintInfo对象.
     */
    private void getSinglePiFromElement(Element e,PrintInfo pInfo)
            throws PrinterAssembleException
    {
        // Only direct children are read and keyed by tag name, so a repeated name, even from
        // another group, replaces the earlier value.
        PrintInfo pi=pInfo;
        Element element=e;
        if(element==null)
        {
            throw new PrinterAssembleException("处理xml文件得到变量时，传入元素为空!");
        }
        Iterator<?> j=element.elementIterator();
        while(j.hasNext()){
            Element et=(Element)j.next();
            pi.putSingleValue(et.getName(), et.getText());
        }
    }
    /**
     * 将dataSet的Element解析为DataStore并放入PrintInfo对象
     * @param e <ROWDATA>的Element
     * @param pInfo 目标PrintInfo对象
     */
    private void getDsPiFromXml(Element e,PrintInfo pInfo)
            throws PrinterAssembleException, AppException
    {
        PrintInfo pi=pInfo;
        Element element=e;
        if(element==null)
        {
            throw new PrinterAssembleException("处理xml文件得到数据集时，传入元素为空!");
        }
        //获取dataStore的name属性
        String vDsName=element.valueOf("@name"); //获取该元素的name属性
        DataStore vds=getDsFromDataElement(element);
        // A later ROWDATA with the same name attribute replaces the earlier data set.
        pi.putDataStore(vDsName,vds);
    }
    /**
     * 从ROWDATA的Element对象获取DataStore对象<br>
     * @param e
     *            ROWDATA的Element对象.
     * @return DataStore对象.
     * @throws AppException 
     * @throws PrinterAssembleException 
     */
    private DataStore getDsFromDataElement(Element e)
            throws PrinterAssembleException , AppException
    {
        DataStore vds=new DataStore();
        Element element=e;
        // A null element gives an empty DataStore rather than an error.
        if(e==null){
            return vds;
        }
        // i is the 0-based index of the row just added, kept in step with each addRow so that put
        // targets it; for example, the third row child fills row 2.
        int i=0;
        //row 行
        Iterator<?> j=element.elementIterator();
        // Every row child adds a row, including one with no column children, which stays empty.
        while(j.hasNext())
        {
            //row
            Element elmnt=(Element)j.next();
            //新建一行
            vds.addRow();
            //row>colum 行>列
            Iterator<?> k=elmnt.elementIterator();
            while(k.hasNext()){
                Element et=(Element)k.next();
                try
                {
                    // Column names come from tag names and values are always the element text as a
                    // String.
                    vds.put(i,et.getName(),et.getText()); //将获得的列名和值设置到Row中        
                }
                catch(AppException e1)
                {
                    // An AppException from put is rethrown with the row index, tag name and text;
                    // the original exception is not attached.
                    throw new PrinterAssembleException("DataStore put参数不成功，第["+i+"]行" +
                    "，名字["+et.getName()+"]，值["+et.getText()+"]有误!");
                }
            }
            i++;
        }
        return vds;
    }
}
