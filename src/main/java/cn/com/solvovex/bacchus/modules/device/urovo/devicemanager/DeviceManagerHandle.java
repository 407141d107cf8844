/*
 * Opens the device-manager screen by resolving its activity class by name under the running app's
 * package, then starting it with the caller's parameter map attached as the "para" extra.
 */
package cn.com.solvovex.bacchus.modules.device.urovo.devicemanager;

import android.content.Intent;

import cn.com.solvovex.bacchus.BaseActivity;

import java.util.HashMap;

//用来跳转到对应页面的
public class DeviceManagerHandle {

    private BaseActivity baseActivity;

    public DeviceManagerHandle(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    public void deviceManage(HashMap<String, String> para) {
        try {
            Class<?> clazz = Class.forName(baseActivity.getPackageName() + ".modules.scan.view.activity.DeviceManagerActivity");
            Intent intent = new Intent(baseActivity, clazz);
            intent.putExtra("para", para);
            baseActivity.startActivity(intent);
        } catch (ClassNotFoundException e) {
            // If no class has that name, the stack trace is printed and no screen is started.
            e.printStackTrace();
        }
    }

}
