/*
 * Plain data holder for one side-menu entry: an int icon value, a string id and a display name,
 * each read and written through a matching getter and setter that stores or returns the value with
 * no checks.
 */
package cn.com.solvovex.bacchus.modules.main.bean;

/**
 * 侧边菜单的功能项
 */
public class Function {

    private int functionIcon;
    private String functionId;
    private String functionName;

    public int getFunctionIcon() {
        return functionIcon;
    }

    public void setFunctionIcon(int functionIcon) {
        this.functionIcon = functionIcon;
    }

    public String getFunctionId() {
        return functionId;
    }

    public void setFunctionId(String functionId) {
        this.functionId = functionId;
    }

    public String getFunctionName() {
        return functionName;
    }

    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }
}
