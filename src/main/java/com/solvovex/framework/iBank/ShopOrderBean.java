/*
 * Mutable holder for one order record: fourteen String fields and one int amount, each private
 * with a plain getter and setter. Setters store the argument as given, with no checks, so null and
 * empty strings are kept, and no field must be set before another. With no constructor declared,
 * the implicit no-argument one leaves the strings null and the amount 0.
 */
package com.solvovex.framework.iBank;

public class ShopOrderBean {
    //订单信息
    private String orderid;

    public String getOrderid() {
        return orderid;
    }

    /**
     * Setters overwrite without comparing to the old value; the bean defines no equality, so two
     * beans with the same orderid are still distinct objects.
     */
    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    //交易码
    private String jym;

    public String getJym() {
        return jym;
    }

    public void setJym(String jym) {
        this.jym = jym;
    }

    //appId号
    private String appid;

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    //第三方系统订单号
    private String dsforderid;

    public String getDsforderid() {
        return dsforderid;
    }

    public void setDsforderid(String dsforderid) {
        this.dsforderid = dsforderid;
    }

    //机构编号
    private String jgid;

    public String getJgid() {
        return jgid;
    }

    public void setJgid(String jgid) {
        this.jgid = jgid;
    }

    //业务类型编号
    private String ywlxid;

    public String getYwlxid() {
        return ywlxid;
    }

    public void setYwlxid(String ywlxid) {
        this.ywlxid = ywlxid;
    }

    //金额信息
    private int jfje_fen;

    /**
     * The accessor pair is named JfjeFen while the field is jfje_fen, so JavaBeans introspection
     * reports the property as jfjeFen.
     */
    public int getJfjeFen() {
        return jfje_fen;
    }

    /**
     * Any int is accepted, including zero and negatives; the value is not scaled or rounded here.
     */
    public void setJfjeFen(int jfje_fen) {
        this.jfje_fen = jfje_fen;
    }

    //客户类型
    private String customtype;

    public String getCustomtype() {
        return customtype;
    }

    public void setCustomtype(String customtype) {
        this.customtype = customtype;
    }

    //客户id
    private String customid;

    public String getCustomid() {
        return customid;
    }

    public void setCustomid(String customid) {
        this.customid = customid;
    }

    //客户姓名
    private String customname;

    public String getCustomname() {
        return customname;
    }

    public void setCustomname(String customname) {
        this.customname = customname;
    }

    //描述
    private String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    //状态码
    private String statecode;

    public String getStatecode() {
        return statecode;
    }

    public void setStatecode(String statecode) {
        this.statecode = statecode;
    }

    //状态描述
    private String statecontent;

    public String getStatecontent() {
        return statecontent;
    }

    public void setStatecontent(String statecontent) {
        this.statecontent = statecontent;
    }

    //缴费到账时间
    private String jfdzsj;

    /**
     * Held as an unparsed string; no date or time format is checked.
     */
    public String getJfdzsj() {
        return jfdzsj;
    }

    public void setJfdzsj(String jfdzsj) {
        this.jfdzsj = jfdzsj;
    }

    //银行id
    private String yhid;

    public String getYhid() {
        return yhid;
    }

    public void setYhid(String yhid) {
        this.yhid = yhid;
    }

}
