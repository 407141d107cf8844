/*
 * Base for printable points: it holds a page number and four doubles, zx, zy, zw and zh, all zero
 * by default. It turns them into a JSON string with net.sf.json. Each subclass parses that string
 * again with org.json and adds its own fields and a pointType tag.
 */
package com.solvovex.framework.dwPrint.absoultePrint.point;

import com.solvovex.framework.exception.AppException;

import net.sf.json.JSONObject;

abstract public class AbstractPoint {
    private int pageNum;
    private double zx=0;
    private double zy=0;
    private double zw=0;
    private double zh=0;

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    /**
     * The keys are the field names, and no pointType is added at this level.
     */
    public String toJSON()throws AppException {
        JSONObject o =new JSONObject();
        o.put("pageNum",pageNum);
        o.put("zx",zx);
        o.put("zy",zy);
        o.put("zw",zw);
        o.put("zh",zh);
        return o.toString();
    }

    public double getZx() {
        return zx;
    }

    public void setZx(double zx) {
        this.zx = zx;
    }

    public double getZy() {
        return zy;
    }

    public void setZy(double zy) {
        this.zy = zy;
    }

    public double getZw() {
        return zw;
    }

    public void setZw(double zw) {
        this.zw = zw;
    }

    public double getZh() {
        return zh;
    }

    public void setZh(double zh) {
        this.zh = zh;
    }
}
