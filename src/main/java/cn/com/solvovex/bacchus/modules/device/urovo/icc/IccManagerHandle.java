/*
 * Opens the ICC manager screen by looking up its activity class by name under the app's own
 * package at run time, then starting it with the caller's map passed as the "para" extra.
 */
package cn.com.solvovex.bacchus.modules.device.urovo.icc;

import android.content.Intent;

import cn.com.solvovex.bacchus.BaseActivity;

import java.util.HashMap;

//用来跳转到对应页面的
public class IccManagerHandle {

    private BaseActivity baseActivity;

    public IccManagerHandle(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    public void iccManage(HashMap<String, String> para) {
        try {
            Class<?> clazz = Class.forName(baseActivity.getPackageName() + ".modules.scan.view.activity.IccManagerActivity");
            Intent intent = new Intent(baseActivity, clazz);
            intent.putExtra("para", para);
            baseActivity.startActivity(intent);
        } catch (ClassNotFoundException e) {
            // A missing class only prints the trace, so the caller gets no sign that nothing
            // opened.
            e.printStackTrace();
        }
    }

}
