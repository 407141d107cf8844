/*
 * Lets the user enter the initial site URL and stores it through SP2BeanUtils. onCreate prefills
 * the input with any stored URL. Pressing finish rejects an empty entry with a toast, or else
 * saves it and returns RESULT_OK to the caller.
 */
package cn.com.solvovex.bacchus.modules.setting.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.com.solvovex.bacchus.BaseActivity;
import cn.com.solvovex.bacchus.R;
import cn.com.solvovex.bacchus.utils.AlertUtils;
import cn.com.solvovex.bacchus.utils.sp_manager.SP2BeanUtils;

/**
 * 定制化设置
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener{

    @Bind(R.id.et_initurl)
    TextInputEditText etIniturl;

    @Bind(R.id.tl_custom)
    Toolbar tlCustom;

    @Bind(R.id.btn_finish)
    Button btnFinish;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ButterKnife.bind(this);
        // The title below is set through getSupportActionBar on this toolbar, so the toolbar has
        // to become the action bar first.
        setSupportActionBar(tlCustom);
        tlCustom.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        getSupportActionBar().setTitle("设置");
        //已经存储过Url
        String url = SP2BeanUtils.getInitUrl();
        // isEmpty covers both null and "", so when nothing is stored the field stays blank.
        if(!TextUtils.isEmpty(url)){
            etIniturl.setText(url);
        }
        btnFinish.setOnClickListener(this);
    }

    @Override
    public void execCallback(String callbackMethodName, String... strings) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_finish:
                String initUrl = etIniturl.getText().toString();
                // Only null or "" is rejected; a lone space such as " " passes and is saved as the
                // URL.
                if(TextUtils.isEmpty(initUrl)){
                    AlertUtils.getInstance(this).showToast("请输入网站的url");
                }else{
                    SP2BeanUtils.saveInitUrl(initUrl);
                    Intent data = new Intent();
                    // The result intent carries no extras, so the caller learns only that a URL
                    // was saved, not what it is.
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
                break;
            default:
                break;
        }
    }
}
