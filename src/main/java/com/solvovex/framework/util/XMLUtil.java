/*
 * Converts between a flat XML exchange format and DataObject/DataStore values. The format has
 * single-value `s` elements whose attributes are scalar parameters, and `d` elements named by
 * their `k` attribute whose `r` children are rows, with the placeholder `` `k `` standing for
 * null. Three string readers share the same steps: reject DOCTYPE/ENTITY text with checkXXE, parse
 * with DocumentHelper, read every `s` element into the result first, then build one DataStore per
 * `d`. They differ only in how row values are typed. The writer, DataObjectToXmlString, emits all
 * single values before all DataStores, so the `typelistfor<name>` parameters it writes are already
 * in the result when parseByDom4jWithDSTypeConvert reaches the DataStores that need them. The file
 * reader uses SAXReader features instead of the text check and keeps every value as a string.
 */
package com.solvovex.framework.util;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.ExceptionCode;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.web.multipart.commons.CommonsMultipartFile;

/**
 * Dom4j XML工具类
 */
public class XMLUtil {
  /**
   * Datawindow 名称的属性名
   */
  private static final String DataWindow_Name = "k";

  /**
   * 空值占位符
   */
  private static final String NULL_CHAR = "`k";

  /**
   * Datawindow 节点名称
   */
  private static final String DataWindow_QName = "d";

  /**
   * Datawindow Row 节点名称
   */
  private static final String Row_QName = "r";

  /**
   *  SingleValue 节点名
   */
  private static final String SingleValue_QName = "s";

  /**
   * XML字符串转换成DataObject对象
   * @param xmlString
   *            XML格式类似如下 <root> <s depcode="191"></s> <d k="dw_a"> <r
   *            aab="value1" aac="value2"></r> <r aab="value1" aac="value2"></r> </d>
   *            <d k="dw_b"> <r aab="value1" aac="value2"></r> <r aab="value1"
   * aac="value2"></r> </d> </root>
   * @return DataObject对象 默认日期格式为yyyyMMddhhmmss
   */
  public static DataObject xmlStringToDataObject(String xmlString) throws AppException {
    // Dates are only converted for columns listed in a `d` element's dateColNames attribute;
    // everything else stays a String.
    return parseByDom4j(xmlString);
  }
  


  /**
   * xml字符串是否全部是DataStore,以及DataStore对应类型列表（通过打印单值是否有typeListfor命名来判断)
   * 
   * @param xmlString
   * @return
   */
  @SuppressWarnings("unchecked")
public static boolean isAllDataStoreWithTypeList(String xmlString) throws AppException{
    // The check must come before parsing, so a rejected string throws AppException without
    // reaching the parser.
    checkXXE(xmlString);
    Document document;
     try {
     document = DocumentHelper.parseText(xmlString);
    } catch (DocumentException e) {
      throw new AppException(ExceptionCode.XMLError, "解析XML出错,错误原因:[" + e.getMessage() + "]");
    }
    Element root = document.getRootElement();
    // 将单值参数的名字存到集合里
    Set<String> singleParaNames = new HashSet<String>();
    List<Element> singleParaNodes = (List<Element>) root.elements("s");
    for (Iterator<Element> iterator = singleParaNodes.iterator(); iterator.hasNext();) {
      Element s = iterator.next();
      for (int i = 0; i < s.attributeCount(); i++) {
        Attribute attr = s.attribute(i);
        singleParaNames.add(attr.getName());
      }
    }
    // 检查每个DataStore是否有对应的类型列表单值参数
    List<Element> datawindowNodes = (List<Element>) root.elements("d");
    // An empty or missing list of `d` elements skips this loop and yields true. A `d` without a
    // `k` attribute is looked up as "typelistfornull".
    for (Iterator<Element> it = datawindowNodes.iterator(); it.hasNext();) {
      Element dataWindowElement = it.next();
      String typeListName = "typelistfor" + dataWindowElement.attributeValue(DataWindow_Name);
      if (!singleParaNames.contains(typeListName)) {
        return false;
      }
    }
    return true;
  }
  
  /**
   * Expects the shape DataObjectToXmlString produces: for each DataStore named dw, an `s`
   * attribute typelistfordw holding its type list. isAllDataStoreWithTypeList tests for exactly
   * that precondition.
   */
  public static DataObject xmlStringToDataObjectWithDSTypeConvert(String xmlString) throws AppException{
	  return parseByDom4jWithDSTypeConvert(xmlString);
  }

  /**
   *     * 根据DataStore的typelist把xml中的string格式的属性值转换成为相应的类型
   * @param xmlString
   * @return
   * @throws AppException
   */
  @SuppressWarnings("unchecked")
  private static DataObject parseByDom4jWithDSTypeConvert(String xmlString)
      throws AppException {
    checkXXE(xmlString);
    
    Document doc;
    try {
      doc = DocumentHelper.parseText(xmlString);
    } catch (DocumentException e) {
      throw new AppException(ExceptionCode.XMLError, "解析XML出错,错误原因:[" + e.getMessage() + "]");
    }
    DataObject result = new DataObject();
    Element root = doc.getRootElement();

    // 读取单值参数
    List<Element> singleParaNodes = (List<Element>) root.elements(SingleValue_QName);
    // Single values are read before any DataStore, because the typelist lookup below reads them
    // back out of result. The typelist entries also stay in the returned DataObject as ordinary
    // strings.
    for (Iterator<Element> iterator = singleParaNodes.iterator(); iterator.hasNext();) {
      Element s = iterator.next();
      for (int i = 0; i < s.attributeCount(); i++) {
        Attribute attr = s.attribute(i);
        String data = attr.getData().toString();
        if (NULL_CHAR.equals(data)) {
          result.put(attr.getName(), null);
        } else {
          result.put(attr.getName(), data);
        }
      }
    }
    
    // 读取DataStore
    List<Element> datawindowNodes = (List<Element>) root.elements(DataWindow_QName);
    for (Iterator<Element> it = datawindowNodes.iterator(); it.hasNext();) {
      Element dataWindowElement = it.next();
      DataStore vds = new DataStore();//新建每一个DataStore
	  // When no matching single value exists, getString gets no entry and whatever it returns is
	  // handed to setTypeList.
	  String typelist = result.getString("typelistfor"+dataWindowElement.attributeValue(DataWindow_Name));
	  vds.setTypeList(typelist);
      // 读取DataStore的一行
      List<Element> datawindowRowNodes = (List<Element>) dataWindowElement.elements(Row_QName);
      for (Iterator<Element> iterator = datawindowRowNodes.iterator(); iterator.hasNext();) {
        Element rowElement = iterator.next();
        DataObject rowObject = new DataObject();
        // 读取属性
        for (int i = 0; i < rowElement.attributeCount(); i++) {
          Attribute attr = rowElement.attribute(i);
          String data = attr.getData().toString();
          if (NULL_CHAR.equals(data)) {
            rowObject.put(attr.getName(), null);
          } else {     
        	  // The column's type comes from the map that setTypeList built. Comparisons ignore
        	  // case, and any unrecognised type keeps the raw string.
        	  String type = vds.getTypeMap().get(attr.getName());// 得到属性对应的类型
        	  if (type.equalsIgnoreCase("string")) { // string
        		  rowObject.put(attr.getName(), data.toString());
        	  } else if (type.equalsIgnoreCase("number")) { // Double
        		  rowObject.put(attr.getName(), StringUtil.stringToDouble(
        		    		    		  data.toString()));
        	  } else if (type.equalsIgnoreCase("date")) { // 默认日期格式
        		  rowObject.put(attr.getName(), DateUtil.stringToDate(data.toString()));
        	  } else if (type.equalsIgnoreCase("boolean")) { // Boolean
        		  // new Boolean(String) yields true only for "true" in any case; every other text
        		  // becomes false.
        		  rowObject.put(attr.getName(), new Boolean(data));
        	  } else if (type.equalsIgnoreCase("null")) { // 未指定类型，按原值处理
        		  rowObject.put(attr.getName(), data);
        	  } else { // 类型错误,默认以string型处理
        		  rowObject.put(attr.getName(), data);
        	  }
          }
        }
        vds.addRow(rowObject);
      }
      // The DataStore is stored under its `k` name, replacing any single value of the same name
      // read earlier.
      result.put(dataWindowElement.attributeValue(DataWindow_Name), vds);
    }
    return result;
  }
    

  /**
   * 使用Dom4j解析XML
   * 
   * @param xmlString
   * @return XML字符串转换成DataObject对象
   */
  @SuppressWarnings("unchecked")
  private static DataObject parseByDom4j(String xmlString) throws AppException {
    checkXXE(xmlString);   
    // Holds the dateColNames of the current `d` element. It is reset for each one so a previous
    // DataStore's date columns never carry over.
    List<String> tempList = null;
   
    Document doc;
    try {
      doc = DocumentHelper.parseText(xmlString);
    } catch (DocumentException e) {
      throw new AppException(ExceptionCode.XMLError, "解析XML出错,错误原因:[" + e.getMessage() + "]");
    }
    DataObject result = new DataObject();
    Element root = doc.getRootElement();

    // 读取单值参数
    List<Element> singleParaNodes = (List<Element>) root.elements(SingleValue_QName);
    for (Iterator<Element> iterator = singleParaNodes.iterator(); iterator.hasNext();) {
      Element s = iterator.next();
      for (int i = 0; i < s.attributeCount(); i++) {
        Attribute attr = s.attribute(i);
        String data = attr.getData().toString();
        if (NULL_CHAR.equals(data)) {
          result.put(attr.getName(), null);
        } else {
          result.put(attr.getName(), data);
        }
      }
    }

    // 读取DataStore
    List<Element> datawindowNodes = (List<Element>) root.elements(DataWindow_QName);
    for (Iterator<Element> it = datawindowNodes.iterator(); it.hasNext();) {
      Element dataWindowElement = it.next();
      tempList = null;
      for (int j = 0; j < dataWindowElement.attributeCount(); j++) {
        Attribute attr = dataWindowElement.attribute(j);
        if ("dateColNames".equals(attr.getName())) {
          String data = attr.getData().toString();
          // The split does no trimming, so "c1,c2" lists c1 and c2, but "c1, c2" lists " c2",
          // which matches no attribute name.
          tempList = Arrays.asList(data.split(","));
        }
      }
      DataStore vds = new DataStore();
      // 读取DataStore的一行
      List<Element> datawindowRowNodes = (List<Element>) dataWindowElement.elements(Row_QName);
      for (Iterator<Element> iterator = datawindowRowNodes.iterator(); iterator.hasNext();) {
        Element rowElement = iterator.next();
        DataObject rowObject = new DataObject();
        // 读取属性
        for (int i = 0; i < rowElement.attributeCount(); i++) {
          Attribute attr = rowElement.attribute(i);
          String data = attr.getData().toString();
          String colName = attr.getName();
          if (NULL_CHAR.equals(data)) {
            rowObject.put(attr.getName(), null);
          } else {
        	  if (tempList != null && tempList.contains(colName)) {
        		  // An empty date column becomes null rather than being handed to the date parser;
        		  // other columns keep the empty string.
        		  if (data != null && !"".equals(data)) {
        			  rowObject.put(attr.getName(), DateUtil.stringToDate(data, "yyyyMMddhhmmss"));
				}else{
				      rowObject.put(attr.getName(), null);
				}
              }else {
            	  rowObject.put(attr.getName(), data);
            }
          }
        }
        vds.addRow(rowObject);
      }
      result.put(dataWindowElement.attributeValue(DataWindow_Name), vds);
    }
    return result;   
  }

  /**
   * 将DataObject转换成相应的xml字符串，供传递使用
   * 
   * @param result
   * @return
   * @throws AppException
   */
  public static String DataObjectToXmlString(DataObject result) throws AppException {

    // Readers take the children of whatever the root element is, so the `p` root written here
    // parses the same as the `root` in the reader documentation.
    StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"GBK\"?><p>");
    sb.append(doParseByDom4j(result)).append("</p>");
    return sb.toString();
  }

  /**
   * DataObject转换成XML
   * 
   * @param result
   *            xml转换DataObject结果
   * @return DataObject对象转换成xml字符串
   */
  private static String doParseByDom4j(DataObject result) throws AppException {
    // A null DataObject yields an empty body, so DataObjectToXmlString returns just the `p`
    // element with no children.
    if (result == null) {
      return "";
    }

    // Single values and DataStores go into separate buffers and are joined at the end, so every
    // `s` element precedes every `d` element regardless of key order. The typed reader relies on
    // that order.
    StringBuffer sb_sp = new StringBuffer();
    StringBuffer sb_ds = new StringBuffer();
    for (Iterator<String> it = result.keySet().iterator(); it.hasNext();) {
      String key = it.next();
      Object value = result.get(key);
      // A nested DataObject becomes one `s` element carrying all its keys. On reading, those keys
      // come back as top-level entries, so the nesting level is not preserved.
      if (value instanceof DataObject) {
        sb_sp.append("<").append(SingleValue_QName).append(" ");
        DataObject childDataObject = (DataObject) value;
        for (Iterator<String> childit = childDataObject.keySet().iterator(); childit.hasNext();) {
          String childKey = childit.next();
          Object childValue = childDataObject.get(childKey);         
          addValueToStringBuffer(sb_sp, childKey, childValue);
        }
        sb_sp.append("/>");
      } else if (value instanceof DataStore) {
        // Example: key dw holding one row {c:"y"} produces `<d k="dw" ><r c="y" /></d>` here and
        // `<s typelistfordw="…" />` in the single-value buffer. An empty row writes `<r />`.
        sb_ds.append("<").append(DataWindow_QName).append(" ").append(DataWindow_Name)
            .append("=\"").append(key).append("\" >");
        for (int i = 0; i < ((DataStore) value).rowCount(); i++) {
          DataObject childDataObject = ((DataStore) value).get(i);
          Iterator<String> childit = childDataObject.keySet().iterator();
          sb_ds.append("<").append(Row_QName).append(" ");
          while (childit.hasNext()) {
            String childKey = childit.next();
            Object childValue = childDataObject.get(childKey);
            addValueToStringBuffer(sb_ds, childKey, childValue);
          }
          sb_ds.append("/>");
        }
        sb_ds.append("</").append(DataWindow_QName).append(">");
        // The type list text is written as is, without going through replaceSpecialChr.
        sb_sp.append("<").append(SingleValue_QName).append(" ").append("typelistfor").append(key)
            .append("=\"").append(((DataStore) value).getTypeList()).append("\" />");
      } else {
        sb_sp.append("<").append(SingleValue_QName).append(" ");
        addValueToStringBuffer(sb_sp, key, value);
        sb_sp.append("/>");
      }
    }
    return sb_sp.append(sb_ds).toString();
  }

  /**
   * 将DataObject值添加到StringBuffer中，以便xml转换
   * 
   * @param sb
   * @param key
   * @param value
   * @return
   */
  private static StringBuffer addValueToStringBuffer(StringBuffer sb, String key, Object value)
      throws AppException {
    // Each accepted type goes through a formatter and is appended as `key="text" `. The trailing
    // space separates attributes, so an element ends with `" />`.
    if (value instanceof Date) {
      sb.append(key).append("=\"").append(DateUtil.dateTimeToString((Date) value)).append("\" ");
    } else if (value instanceof Integer) {
      sb.append(key).append("=\"").append(DataFormat.formatInt((Integer) value)).append("\" ");
    } else if (value instanceof BigDecimal) {
      // BigDecimal and Double both pass through a double with 8 as the formatter argument, so
      // BigDecimal precision beyond a double is not kept.
      sb.append(key).append("=\"")
          .append(DataFormat.formatDouble(((BigDecimal) value).doubleValue(), 8)).append("\" ");
    } else if (value instanceof Double) {
      sb.append(key).append("=\"").append(DataFormat.formatDouble(((Double) value).doubleValue(), 8))
          .append("\" ");
    } else if (value instanceof Boolean) {
      sb.append(key).append("=\"").append(DataFormat.formatBoolean(((Boolean) value).booleanValue()))
          .append("\" ");
    } else if (value instanceof String) {
      Object escapedValue = replaceSpecialChr((String) value);
      sb.append(key).append("=\"").append(escapedValue).append("\" ");
    } else if (value == null) {
      // Null is written as the placeholder that the readers turn back into null, since an XML
      // attribute cannot hold null.
      sb.append(key).append("=\"").append(NULL_CHAR).append("\" ");
    } else {
      // 这7种格式之外，别的格式不能接受！！！！！
      throw new AppException(ExceptionCode.XMLError, "服务传入参数值【" + value + "】的格式为【" + value.getClass().getName()
          + "】,可接受的格式为：Date,int,double,String,boolean!");
    }
    return sb;
  }

  /**
   * 去除无效字符并转义xml特殊字符
   */
  public static Object replaceSpecialChr(String o) {
    // Stripping and escaping happen in one pass: stripNonValidXMLCharacters calls
    // filterSpecialChars for each kept character.
    return stripNonValidXMLCharacters(o);

  }

  /**
   * 转义xml里的一些特殊字符
   * 
   * @param in
   *          要转义的字符，非特殊字符不变
   * @return 转义后的字符串
   */
  private static String filterSpecialChars(char in) {
    String s;
    switch (in) {
    // Carriage return, line feed and tab are written as character references. A parser applying
    // XML attribute-value normalization turns these characters into spaces when they appear
    // literally, so without this "a\nb" would read back as "a b".
    case '\r':
      s = "&#xD;";
      break;

    case '\n':
      s = "&#xA;";
      break;

    case '\t':
      s = "&#x9;";
      break;

    case '<':
      s = "&lt;";
      break;

    case '>':
      s = "&gt;";
      break;

    case '&':
      s = "&amp;";
      break;

    // Both quote characters are escaped, so the value is safe inside either kind of attribute
    // delimiter; the writer uses double quotes.
    case '"':
      s = "&quot;";
      break;

    case '\'':
      s = "&apos;";
      break;
    default:
      s = String.valueOf(in);
      break;
    }
    return s;
  }

  /**
   * 去除在XML中无效的字符
   */
  public static String stripNonValidXMLCharacters(String in) {
    StringBuffer out = new StringBuffer();
    if ("".equals(in))
      return "";
    for (int i = 0; i < in.length(); i++) {
      char current = in.charAt(i); // NOTE: No IndexOutOfBoundsException caught here; it should not happen.
      // a valid surrogate pair encodes a character in 0x10000-0x10FFFF and is kept whole
      if (Character.isHighSurrogate(current) && i + 1 < in.length() && Character.isLowSurrogate(in.charAt(i + 1))) {
        // The low surrogate is appended and the index advanced past it, so the pair is never
        // tested as two separate chars. A lone surrogate falls outside every kept range below and
        // is dropped.
        out.append(current).append(in.charAt(++i));
        continue;
      }

      // These are the XML 1.0 Char ranges. Control characters below 0x20 other than tab, LF and
      // CR, and U+FFFE/U+FFFF, are removed.
      if ((current == 0x9) || (current == 0xA) || (current == 0xD) || ((current >= 0x20) && (current <= 0xD7FF))
          || ((current >= 0xE000) && (current <= 0xFFFD)) || ((current >= 0x10000) && (current <= 0x10FFFF)))
        out.append(filterSpecialChars(current));
    }
    return out.toString();
  }
  
  /**
   * xml文件转换成DataObject对象 
   * @param attachFile 上传的xml文件
   * @return DataObject对象
   */
  public static DataObject xmlFileToDataObject(CommonsMultipartFile attachFile) throws AppException {
    // Unlike xmlStringToDataObject, this path does no dateColNames or typelist conversion; every
    // non-null value stays a String.
    return parseFileByDom4j(attachFile);
  }
  
  /**
   * xml文件转换为DataObject对象
   */
  @SuppressWarnings("unchecked")
  private static DataObject parseFileByDom4j(CommonsMultipartFile attachFile) throws AppException {
    
    SAXReader saxReader = new SAXReader();
    Document doc;
    try {
    	// 禁止加载外部实体和外部DTD
    	saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
    	saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    	saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    	doc = saxReader.read(attachFile.getInputStream());
    } catch (Exception e) { 
      // Any failure while configuring the reader, opening the upload stream or parsing is reported
      // as the same XMLError.
      throw new AppException(ExceptionCode.XMLError, "解析XML出错,错误原因:[" + e.getMessage() + "]");
    }
    
    DataObject result = new DataObject();
    Element root = doc.getRootElement();

    // 读取单值参数
    List<Element> singleParaNodes = (List<Element>) root.elements(SingleValue_QName);
    for (Iterator<Element> iterator = singleParaNodes.iterator(); iterator.hasNext();) {
      Element s = iterator.next();
      for (int i = 0; i < s.attributeCount(); i++) {
        Attribute attr = s.attribute(i);
        String data = attr.getData().toString();
        if (NULL_CHAR.equals(data)) {
          result.put(attr.getName(), null);
        } else {
          result.put(attr.getName(), data);
        }
      }
    }

    // 读取DataStore
    List<Element> datawindowNodes = (List<Element>) root.elements(DataWindow_QName);
    // Here `d` elements have no dateColNames handling and the DataStore gets no type list, so rows
    // hold only Strings and nulls.
    for (Iterator<Element> it = datawindowNodes.iterator(); it.hasNext();) {
      Element dataWindowElement = it.next();
      DataStore vds = new DataStore();
      // 读取DataStore的一行
      List<Element> datawindowRowNodes = (List<Element>) dataWindowElement.elements(Row_QName);
      for (Iterator<Element> iterator = datawindowRowNodes.iterator(); iterator.hasNext();) {
        Element rowElement = iterator.next();
        DataObject rowObject = new DataObject();
        // 读取属性
        for (int i = 0; i < rowElement.attributeCount(); i++) {
          Attribute attr = rowElement.attribute(i);
          String data = attr.getData().toString();
          if (NULL_CHAR.equals(data)) {
            rowObject.put(attr.getName(), null);
          } else {
              rowObject.put(attr.getName(), data);
          }
        }
        vds.addRow(rowObject);
      }
      result.put(dataWindowElement.attributeValue(DataWindow_Name), vds);
    }
    return result;
  }
  private static void checkXXE(String xmlStr) throws AppException {
	  // The test is a case-sensitive substring search of the raw text, so it also rejects those
	  // words inside attribute values or comments. A null string passes the check.
	  if(xmlStr != null && (xmlStr.indexOf("<!DOCTYPE")>-1 || xmlStr.indexOf("<!ENTITY")>-1)){
		  // The message includes the entire rejected XML string.
		  throw new AppException("xml中不能携带【ENTITY】或【DOCTYPE】信息: 【" + xmlStr + "】");
	  }
  }
  
  /**
   * Demonstrates rejection and a round trip. The first string contains DOCTYPE, so checkXXE throws
   * and the AppException leaves main at that call.
   */
  public static void main(String[] args) throws AppException {
	  
	  String xmlStr = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE a [<!ENTITY test SYSTEM \"http://203.0.113.10:8089/sef/demo.do?method=verifyDDA\">]><root>&test;</root>";
	  XMLUtil.xmlStringToDataObject(xmlStr);
	  DataObject vdo = new DataObject();
	  // The newline would be written as `&#xA;` and read back as a newline, giving a DataObject
	  // equal to the original.
	  vdo.put("a", "a\nb");
	  String xml = XMLUtil.DataObjectToXmlString(vdo);
	  System.out.println(xml);
	  DataObject vdo2 = XMLUtil.xmlStringToDataObject(xml);
	  System.out.println(vdo2);
  }


}
