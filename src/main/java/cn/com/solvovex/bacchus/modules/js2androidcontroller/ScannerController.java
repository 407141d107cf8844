/*
 * Returns the request parameters unchanged, so the caller gets back exactly the JSONObject it
 * sent.
 */
package cn.com.solvovex.bacchus.modules.js2androidcontroller;

import cn.com.solvovex.bacchus.BaseActivity;
import cn.com.solvovex.bacchus.modules.annotation.ComponentController;

import org.json.JSONObject;

@ComponentController("scanner")
public class ScannerController {
    public JSONObject init(JSONObject para, BaseActivity context) {

        return para;
    }
}
