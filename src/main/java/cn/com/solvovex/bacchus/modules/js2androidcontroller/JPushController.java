/*
 * Lets JavaScript set the push alias through JPushInterface.setAlias on the application context.
 * setJPushAlias passes the "Alias" parameter and throws JSONException to its caller if the key is
 * missing. delJPushAlias makes the same call with an empty string. Both leave the result callback
 * empty, so the outcome is never reported back, and both return an empty JSON object at once.
 */
package cn.com.solvovex.bacchus.modules.js2androidcontroller;

import cn.com.solvovex.bacchus.BaseActivity;
import cn.com.solvovex.bacchus.BaseApplication;
import cn.com.solvovex.bacchus.modules.annotation.ComponentController;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

@ComponentController(value =
	"JPushController"
)
public class JPushController
{
	private String TAG = "JPushController";


	public JPushController()
	{
	}

	public JSONObject setJPushAlias(JSONObject para, BaseActivity context) throws JSONException
	{
		JSONObject jsonObject = new JSONObject();
		String Alias = para.getString("Alias");

		JPushInterface.setAlias(BaseApplication.getInstance(), Alias, new TagAliasCallback()
		{
			@Override
			public void gotResult(int code, String alias, Set<String> set)
			{
			}
		});

		return jsonObject;
	};

	public JSONObject delJPushAlias(JSONObject para, BaseActivity context) throws JSONException
	{
		JSONObject jsonObject = new JSONObject();
		JPushInterface.setAlias(BaseApplication.getInstance(), "", new TagAliasCallback()
		{
			@Override
			public void gotResult(int code, String alias, Set<String> set)
			{

			}
		});

		return jsonObject;
	};

}
