/*
 * Holds the result of device initialization. The launcher fills it either through the constructor
 * or by parsing a server JSON reply with Gson, then reads it to choose the entry URL and the
 * update path. Under the NYMPH flavor, getIniturl and getUpdateappurl return appurl and updateurl
 * instead. No constructor or setter here writes those two fields, so they only get values through
 * deserialization.
 */
package cn.com.solvovex.bacchus.modules.launcher.bean;

import cn.com.solvovex.bacchus.utils.Flavor;

/**
 * 设备初始化获取到的参数对象
 */

public class InitParam {

    // app name
    private String name;

    // app init server
    private String initurl;

    // app version
    private int version;

    // app update server
    private String updateappurl;

    // 升级标识  NA 不更新  FORCE 强制更新  其他 普通更新
    private String updateflag;

    // 应用入口
    private String appurl;

    // 错误代码
    private String errorcode;

    // 错误信息
    private String errortext;

    //更新url
    private String updateurl;

    /**
     * Leaves appurl, errortext and updateurl null, so under NYMPH the two URL getters return null
     * for objects built this way.
     */
    public InitParam(String name, String initurl, int version, String updateappurl,String updateflag,String errorcode) {
        this.name = name;
        this.initurl = initurl;
        this.version = version;
        this.updateappurl = updateappurl;
        this.updateflag = updateflag;
        this.errorcode = errorcode;
    }

    public InitParam() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    /**
     * Under NYMPH this returns appurl, not initurl, so setIniturl has no effect on what NYMPH
     * callers read.
     */
    public String getIniturl() {
        if(Flavor.NYMPH.match()){
            return appurl;
        }
        return initurl;
    }

    public void setIniturl(String initurl) {
        this.initurl = initurl;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Under NYMPH this returns updateurl, which setUpdateappurl never touches.
     */
    public String getUpdateappurl() {
        if(Flavor.NYMPH.match()){
            return updateurl;
        }
        return updateappurl;
    }

    public void setUpdateappurl(String updateappurl) {
        this.updateappurl = updateappurl;
    }

    public String getErrortext() {
        return errortext;
    }

    public void setErrortext(String errortext) {
        this.errortext = errortext;
    }


    public String getErrorcode() {
        return errorcode;
    }

    public void setErrorcode(String errorcode) {
        this.errorcode = errorcode;
    }

    public String getUpdateflag() {
        return updateflag;
    }

    public void setUpdateflag(String updateflag) {
        this.updateflag = updateflag;
    }

    @Override
    public String toString() {
        // Prints only name, initurl, version and updateappurl, and reads the raw fields rather
        // than the flavor-dependent getters.
        return "InitParam{" +
                "name='" + name + '\'' +
                ", initurl='" + initurl + '\'' +
                ", version=" + version +
                ", updateappurl='" + updateappurl + '\'' +
                '}';
    }
}
