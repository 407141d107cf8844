/*
 * Returns the WeChat app id for the running build flavor: NYMPH gets its set value, and any other
 * flavor gets an empty string.
 */
package cn.com.solvovex.bacchus.global;

import cn.com.solvovex.bacchus.utils.Flavor;

public class Const {

    public static String getWxAppId(){
        Flavor f  = Flavor.current();
        String appid = "";
        switch (f){
            case NYMPH:
                appid = "YOUR_WX_APP_ID";
                break;
        }

        return appid;
    }
}
