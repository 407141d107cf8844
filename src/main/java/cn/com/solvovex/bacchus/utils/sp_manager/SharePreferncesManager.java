/*
 * Wraps one private SharedPreferences file named sp_Bacchus, opened from the BaseApplication
 * instance. It offers typed save and read methods and a clear. Every write uses commit, which
 * writes synchronously.
 */
package cn.com.solvovex.bacchus.utils.sp_manager;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.solvovex.bacchus.BaseApplication;

public class SharePreferncesManager
{
    private static final String SP_NAME = "sp_Bacchus";

    private SharedPreferences sharedPreferences;

    private SharePreferncesManager()
    {
        // BaseApplication.getInstance() must already be available, because the file is opened from
        // it.
        sharedPreferences = BaseApplication.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static SharePreferncesManager getInstance()
    {
        // Builds a new manager on each call instead of caching one, and every one of them reads
        // and writes the same named file.
        return new SharePreferncesManager();
    }

    public void saveInt(String name, int param)
    {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(name, param);
        // commit blocks until the write finishes, and its boolean result is not checked.
        editor.commit();
    }

    public int getInt(String name, int defalutValue)
    {
        return sharedPreferences.getInt(name, defalutValue);
    }

    public void saveFloat(String name, float param)
    {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putFloat(name, param);
        editor.commit();
    }

    public float getFloat(String name, float defalutValue)
    {
        return sharedPreferences.getFloat(name, defalutValue);
    }

    public void saveString(String name, String param)
    {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(name, param);
        editor.commit();
    }

    public String getString(String name, String defalutValue)
    {
        return sharedPreferences.getString(name, defalutValue);
    }

    public void clearSp()
    {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        // Removes every key in the file, including the ones SP2BeanUtils reads and writes.
        editor.commit();
    }
}
