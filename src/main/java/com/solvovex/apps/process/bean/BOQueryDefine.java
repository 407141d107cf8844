/*
 * Holds one BO query definition as a mutable bean, with a getter and a setter for each column. It
 * has no logic or validation, so every field stays null until a caller sets it. The tree-related
 * fields only matter for tree-style queries, and vaptype is kept as a raw String.
 */
package com.solvovex.apps.process.bean;

/**
 * VAP表对应的 java bean
 */

public class BOQueryDefine {
    private String vapid;         //BO查询Id
    private String vaplabel;      //BO查询标题
    private String vaptype;       //查询类型
    private String vapwintitle;    //查询窗口标题
    private String vapurl;        //查询条件初始化URL
    private String vaptreeclassname;  //树状查询树节点种类
    private String vaptreeinitmethod;  //树状查询树节点初始化方法
    private String vaptreepara;     // 树状查询的查询参数
    private String vaptreekey;     // 树状查询关键字
    /**
     * Icon id for the query, stored as given.
     */
    private String iconid;
    /**
     * Kept as a String rather than a boolean, so callers compare it against whatever flag values
     * the data uses.
     */
    private String isPicVap;       //是否图片BO查询


    public String getVapid() {
        return vapid;
    }

    public void setVapid(String vapid) {
        this.vapid = vapid;
    }

    public String getVaplabel() {
        return vaplabel;
    }

    public void setVaplabel(String vaplabel) {
        this.vaplabel = vaplabel;
    }

    public String getVaptype() {
        return vaptype;
    }

    public void setVaptype(String vaptype) {
        this.vaptype = vaptype;
    }

    public String getVapwintitle() {
        return vapwintitle;
    }

    public void setVapwintitle(String vapwintitle) {
        this.vapwintitle = vapwintitle;
    }

    public String getVapurl() {
        return vapurl;
    }

    public void setVapurl(String vapurl) {
        this.vapurl = vapurl;
    }

    public String getVaptreeclassname() {
        return vaptreeclassname;
    }

    public void setVaptreeclassname(String vaptreeclassname) {
        this.vaptreeclassname = vaptreeclassname;
    }

    public String getVaptreeinitmethod() {
        return vaptreeinitmethod;
    }

    public void setVaptreeinitmethod(String vaptreeinitmethod) {
        this.vaptreeinitmethod = vaptreeinitmethod;
    }

    public String getVaptreepara() {
        return vaptreepara;
    }

    public void setVaptreepara(String vaptreepara) {
        this.vaptreepara = vaptreepara;
    }

    public String getVaptreekey() {
        return vaptreekey;
    }

    public void setVaptreekey(String vaptreekey) {
        this.vaptreekey = vaptreekey;
    }

    public String getIconid() {
        return iconid;
    }

    public void setIconid(String iconid) {
        this.iconid = iconid;
    }

    public String getIsPicVap() {
        return isPicVap;
    }

    public void setIsPicVap(String isPicVap) {
        this.isPicVap = isPicVap;
    }
}
