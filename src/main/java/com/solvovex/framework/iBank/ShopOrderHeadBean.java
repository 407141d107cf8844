/*
 * Plain mutable bean: both fields start null and are read and written only through their getter
 * and setter pairs.
 */
package com.solvovex.framework.iBank;

/**
 * 生成订单后返回的订单头：订单号和交易码。
 */
public class ShopOrderHeadBean {
    //订单号
    private String orderid;

    //交易码
    private String jym;

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getJym() {
        return jym;
    }

    public void setJym(String jym) {
        this.jym = jym;
    }
}
