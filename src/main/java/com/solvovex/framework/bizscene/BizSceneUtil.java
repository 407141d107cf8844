package com.solvovex.framework.bizscene;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;
import com.solvovex.framework.exception.AppException;

import java.lang.reflect.Field;

import javax.servlet.jsp.tagext.TagSupport;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records a tag for business-scene restore; BizSceneRestoreTag rebuilds the tag from it.
 */
public class BizSceneUtil
{
	/**
	 * The @BizSceneTagAttr fields of the tag and of its superclasses, by field name. Null fields
	 * are left out.
	 */
	public static JSONObject genBizsceneTagAttrsByTagInstance(TagSupport tag) throws AppException
	{
		JSONObject attrs = new JSONObject();
		Class<?> clazz = tag.getClass();
		while (clazz != Object.class)
		{
			for (Field field : clazz.getDeclaredFields())
			{
				if (field.isAnnotationPresent(BizSceneTagAttr.class))
				{
					field.setAccessible(true);
					try
					{
						attrs.put(field.getName(), field.get(tag));
					}
					catch (IllegalAccessException e)
					{
						throw new AppException(e);
					}
					catch (JSONException e)
					{
						throw new AppException(e);
					}
				}
			}
			clazz = clazz.getSuperclass();
		}
		return attrs;
	}

	/** The fully qualified class name of the tag. */
	public static String genBizSceneTagNameByTagInstance(TagSupport tag) throws AppException
	{
		return tag.getClass().getName();
	}

	/**
	 * "dataSource" when the tag or a superclass has a field named dataSource, otherwise
	 * "setBizSceneData".
	 */
	public static String genBizSceneTagDataRefreshTypeByTagInstance(TagSupport tag) throws AppException
	{
		Class<?> clazz = tag.getClass();
		while (clazz != Object.class)
		{
			for (Field field : clazz.getDeclaredFields())
			{
				if (field.getName().equals("dataSource"))
					return BizSceneLoggerConstant.BIZ_SCENE_DATA_REFRESH_DATASOURCE;
			}
			clazz = clazz.getSuperclass();
		}
		return BizSceneLoggerConstant.BIZ_SCENE_DATA_REFRESH_SETBIZSCENEDATA;
	}
}
