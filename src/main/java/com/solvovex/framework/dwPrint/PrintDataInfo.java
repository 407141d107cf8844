/*
 * Collects the named values used to fill one print format: DataStore tables by key, single text
 * values and Base64 picture values. It also holds the model name, jgbh, the picture path prefix
 * and the local-printer switch. Each put method refuses a key already present in its own map, so a
 * name can be filled once per instance. The three maps are separate, so the same key may appear
 * once in each.
 */
package com.solvovex.framework.dwPrint;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.ExceptionCode;
import com.solvovex.framework.util.DataStore;

import java.util.HashMap;

public class PrintDataInfo {
    private HashMap<String, DataStore> DsMap = null;
    private HashMap<String, String> singleValueMap = null;
    private HashMap<String, String> singlePicValueMap = null;//用于引入外部图片，须用Base64编码
    private String modelName = "";
    private String jgbh = "";
    private String filePathPrefix;//类型为Picture时，打印格式文件内图片地址的前缀
    /**
     * This initializer gives "false" under all three constructors; the no-arg constructor sets the
     * same value again.
     */
    private String printDirectH = "false";//是否指定本地打印机打印

    public PrintDataInfo() {
        DsMap = new HashMap<String, DataStore>();
        singleValueMap = new HashMap<String, String>();
        singlePicValueMap = new HashMap<String, String>();
        printDirectH = "false";
    }

    public PrintDataInfo(String modelName) {
        this.modelName = modelName;
        DsMap = new HashMap<String, DataStore>();
        singleValueMap = new HashMap<String, String>();
        singlePicValueMap = new HashMap<String, String>();
    }

    public PrintDataInfo(String modelName, String jgbh) {
        this.modelName = modelName;
        this.jgbh = jgbh;
        DsMap = new HashMap<String, DataStore>();
        singleValueMap = new HashMap<String, String>();
        singlePicValueMap = new HashMap<String, String>();
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public void setJgbh(String jgbh) {
        this.jgbh = jgbh;
    }

    public void putSingleValue(String key, String value) throws AppException {
        // Every constructor creates this map and it has no setter, so this null check does not
        // fire for objects built here.
        if (singleValueMap == null)
            throw new AppException(ExceptionCode.PRINTEXCEPTION, "PrintDataInfo初始化失败，不能执行putSingleValue方法!");
        // A duplicate key throws AppException with PRINTEXCEPTION and keeps the earlier value. A
        // null value is stored as given.
        if (singleValueMap.containsKey(key))
            throw new AppException(ExceptionCode.PRINTEXCEPTION, "打印参数中已经存在名称为【" + key + "】的值");
        singleValueMap.put(key, value);
    }

    /**
     * 功能描述：用于给打印格式文件中插入图片
     *
     * @param key   图片名称
     * @param value BASE64编码后的图片内容
     */
    public void putPicSingleValue(String key, String value) throws AppException {
        // This map can be null after setSinglePicValueMap(null), which makes the put fail here.
        if (singlePicValueMap == null)
            throw new AppException(ExceptionCode.PRINTEXCEPTION, "PrintDataInfo初始化失败，不能执行putPicSingleValue方法!");
        if (singlePicValueMap.containsKey(key))
            throw new AppException(ExceptionCode.PRINTEXCEPTION, "打印参数中已经存在名称为【" + key + "】的值");
        // Tabs, carriage returns and line feeds are removed so wrapped Base64 becomes one line,
        // for example "ab\r\ncd" becomes "abcd". A null value throws NullPointerException here.
        String s = value.toString().replaceAll("\t", "").toString().replaceAll("\r", "").toString().replaceAll("\n", "");
        singlePicValueMap.put(key, s);
    }


    public void putDataStore(String key, DataStore vds) throws AppException {
        if (DsMap == null)
            throw new AppException(ExceptionCode.PRINTEXCEPTION, "PrintDataInfo初始化失败，不能执行putDataStore方法!");
        if (DsMap.containsKey(key))
            throw new AppException(ExceptionCode.PRINTEXCEPTION, "打印参数中已经存在名称为【" + key + "】的值");
        DsMap.put(key, vds);
    }

    public String getModelName() {
        return modelName;
    }

    public String getJgbh() {
        return jgbh;
    }

    public HashMap<String, DataStore> getDsMap() {
        // Returns the live map, so changes the caller makes go straight into this object without
        // the duplicate check.
        return DsMap;
    }

    public HashMap<String, String> getSingleValueMap() {
        return singleValueMap;
    }

    public String getFilePathPrefix() {
        return filePathPrefix;
    }

    public void setFilePathPrefix(String filePathPrefix) {
        this.filePathPrefix = filePathPrefix;
    }

    /**
     * 功能描述：用于给打印格式文件中插入图片
     *
     * @return 图片信息Map
     */
    public HashMap<String, String> getSinglePicValueMap() {
        return singlePicValueMap;
    }

    public void setSinglePicValueMap(HashMap<String, String> singlePicValueMap) {
        // Replaces the map as a whole, so entries it already holds skip the line-break removal and
        // duplicate check of putPicSingleValue.
        this.singlePicValueMap = singlePicValueMap;
    }

    /**
     * 功能描述：设置是否指定本地打印机打印（true - 指定，false - 不指定由用户选择）
     *
     * @param printDirectH 是否指定本地打印机打印
     */
    public void setPrintDirectH(String printDirectH) {
        this.printDirectH = printDirectH;
    }

    public String getPrintDirectH() {
        return printDirectH;
    }
}
