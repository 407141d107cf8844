/*
 * Opens the scan screen by resolving its activity class by name under the app's package at run
 * time, then starting it with the caller's map as the "para" extra.
 */
package cn.com.solvovex.bacchus.modules.device.urovo.scan;

import android.content.Intent;

import cn.com.solvovex.bacchus.BaseActivity;

import java.util.HashMap;

//用来跳转到对应页面的
public class ScanHandle {

    private BaseActivity baseActivity;

    public ScanHandle(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    public void scan(HashMap<String, String> para) {
        try {
            Class<?> clazz = Class.forName(baseActivity.getPackageName() + ".modules.scan.view.activity.ScanActivity");
            Intent intent = new Intent(baseActivity, clazz);
            intent.putExtra("para", para);
            baseActivity.startActivity(intent);
        } catch (ClassNotFoundException e) {
            // When the class cannot be found, only the trace is printed and no screen opens.
            e.printStackTrace();
        }
    }

}
