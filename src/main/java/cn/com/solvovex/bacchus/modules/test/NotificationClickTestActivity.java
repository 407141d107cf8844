/*
 * Bare activity that only shows the notification click test layout, with no logic or state of its
 * own.
 */
package cn.com.solvovex.bacchus.modules.test;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cn.com.solvovex.bacchus.R;

public class NotificationClickTestActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_click_test_layout);
    }

}
