/*
 * Holds a signed-in user's identity fields, a map of custom properties and two permission sets.
 * Each permission set is a LinkedHashMap used as an ordered set: only the key counts and the value
 * is always "". One set holds plain function ids. The other holds function ids scoped to an
 * organisation number, under a combined key built the same way when adding and when checking.
 * deepClone copies the whole object through Java serialization, so every field and every stored
 * property value has to be Serializable.
 */
package com.solvovex.framework.util;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 当前用户对象，记录了用户信息，权限信息等
 */
public class CurrentUser implements Serializable,Cloneable {
	private static final long serialVersionUID = 1L;
	private String userid;
	private String username;
	private String password;
	private String email;
	private String appRuntimeInstitution; // 应用从属机构
	/**
	 * A ConcurrentHashMap rejects null keys and values, so property names passed to these methods
	 * must not be null.
	 */
	private ConcurrentHashMap<String,Object> customPropertyMap = new ConcurrentHashMap<String,Object> ();
	private LinkedHashMap<String,String> functionIdMap = new LinkedHashMap<String,String>();
	private LinkedHashMap<String,String> orgFunctionIdMap = new LinkedHashMap<String,String>();
	private String ip;
    
	public Object getValue(String propertyName)
	{
		// A missing name gives null, and because setProperty never stores null, a null result
		// always means the name is absent.
		if (customPropertyMap.containsKey(propertyName))
		{
			return customPropertyMap.get(propertyName);
		}
		else
		{
			return null;
		}
	}

	/**
	 * 
	 * 1.方法功能：1）给当前用户，在等录Spirit平台后设置属性。并不是所有的属性都能加在当前用户中的<br/>
	 * 2）这些属性最好是在应用中需要较多通用的。
	 * 
	 * @param propertyName
	 * @param property
	 */
	public void setProperty(String propertyName, Object property)
	{
		// A null value is ignored rather than stored, so setting null leaves any earlier value in
		// place; removeProperty is what clears it.
		if (property != null)
		{
			customPropertyMap.put(propertyName, property);
		}
	}

	/**
	 * 
	 * 1.方法功能：在用户拥有的属性中删除指定的属性名称
	 * 
	 * @param propertyName
	 */
	public void removeProperty(String propertyName)
	{
		if (customPropertyMap.containsKey(propertyName))
		{
			customPropertyMap.remove(propertyName);
		}
	}

	/**
	 * 
	 * 1.方法功能：判断用户的属性中是否包含指定名称的属性，
	 * 
	 * @param propertyName
	 * @return
	 */
	public boolean containsProperty(String propertyName)
	{
		return customPropertyMap.containsKey(propertyName);
	}

	/**
	 * 
	 * 1.方法功能：返回用户的所有属性，
	 * 
	 * @return
	 */
	public HashMap<String,Object> getPropertyMap()
	{
		// Returns a copy, so changes to the returned map do not reach the user's properties.
		HashMap<String,Object> tmp = new HashMap<String,Object>();
		for (Map.Entry<String, Object> key : customPropertyMap.entrySet()) 
		{
			tmp.put(key.getKey(), key.getValue());
		}
		return tmp;
	}

	public String getAppRuntimeInstitution()
	{
		return appRuntimeInstitution;
	}

	public void setAppRuntimeInstition(String appRuntimeInstitution)
	{
		this.appRuntimeInstitution = appRuntimeInstitution;
	}

	/**
	 * 
	 * 1.方法功能：添加一个权限点，不考虑组织机构思用
	 * 
	 * @param functionId
	 * @throws BusinessException
	 */
	public void addFunction(String functionId) throws BusinessException
	{
		if (functionId == null || "".equals(functionId))
		{
			throw new BusinessException("增加权限时，参数functionId不能为null或空，请检查!");
		}
		// Adding the same id twice keeps one entry in its first position.
		functionIdMap.put(functionId, "");
	}

	/**
	 * 
	 * 1.方法功能：判断权限，不考虑组织机构，
	 * 
	 * @param functionId
	 * @return
	 * @throws BusinessException
	 */
	public boolean hasFunction(String functionId) throws BusinessException
	{
		// A null or empty id throws instead of returning false.
		if (functionId == null || "".equals(functionId))
		{
			throw new BusinessException("判定权限时，参数functionId不能为null或空，请检查!");
		}
		return functionIdMap.containsKey(functionId);
	}

	/**
	 * 
	 * 1.方法功能：无组织机构概念下清空权限，
	 * 
	 */
	public void clearFunction()
	{
		functionIdMap.clear();
	}

	/**
	 * 
	 * 1.方法功能：添加一个权限下点，考虑组织机构
	 * 
	 * 2.输入参数：String functionId 功能ID号 String orgNo 组织机构ID号
	 * 
	 */
	public void addFunction(String functionId,String orgNo) throws BusinessException
	{
		if (functionId == null || "".equals(functionId))
		{
			throw new BusinessException("增加权限时，参数functionId不能为null或空，请检查!");

		}
		if (orgNo == null || "".equals(orgNo))
		{
			throw new BusinessException("增加权限时，参数orgNo不能为null或空，请检查!");
		}
		// The key is the length of orgNo, a colon, orgNo and then functionId. For example, "01"
		// and "F1" give "2:01F1".
		orgFunctionIdMap.put(orgNo.length()+":"+orgNo+functionId, "");
	}

	/**
	 * 
	 * 1.方法功能：判断权限点权限，考虑组织机构
	 * 
	 * 2.输入参数：String functionId 功能ID号 String orgNo 组织机构ID号 返回结果： true 有此权限 fase 无此权限
	 * 
	 * @param functionId
	 * @param orgNo
	 * @return
	 * @throws BusinessException
	 * @throws AppException
	 */
	public boolean hasFunction(String functionId, String orgNo)
			throws BusinessException, AppException
	{
		if (functionId == null || "".equals(functionId))
		{
			throw new BusinessException("判定权限时，参数functionId不能为null或空，请检查!");
		}
		if (orgNo == null || "".equals(orgNo))
		{
			throw new BusinessException("判定权限时，参数orgNo不能为null或空，请检查!");

		}
		// The key must match the one built in addFunction. The length prefix keeps pairs apart:
		// org "0" with function "1F" gives "1:01F", while org "01" with "F" gives "2:01F".
		return orgFunctionIdMap.containsKey(orgNo.length()+":"+orgNo+functionId);

	}

	/**
	 * 
	 * 
	 * 1.方法功能：清空带组织机构概念的权限map
	 */
	public void clearOrgFunction()
	{
		orgFunctionIdMap.clear();
	}
	
	public String getUserid()
	{
		return userid;
	}

	public void setUserid(String userid)
	{
		this.userid = userid;
	}

	public String getUsername()
	{
		return username;
	}

	public void setUsername(String username)
	{
		this.username = username;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public String getEmail()
	{
		return email;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public String getIp()
	{
		return ip;
	}

	public void setIp(String newIp)
	{
		ip = newIp;
	}
	
	/**
	 * Writing the object to a byte array and reading it back gives a copy whose maps and strings
	 * are separate from this one's.
	 */
	public CurrentUser deepClone() throws Exception{
		try{
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ObjectOutputStream oo = new ObjectOutputStream(bo);
            oo.writeObject(this);
            
            oo.flush();
            oo.close();
            ByteArrayInputStream bi = new ByteArrayInputStream(bo.toByteArray()); 
            
            ObjectInputStream oi = new ObjectInputStream(bi); 
            CurrentUser user = (CurrentUser) oi.readObject(); 
            oi.close();
            return user;
		}catch(IOException e){
			// A property value that is not Serializable makes writeObject throw
			// NotSerializableException, an IOException, which arrives here wrapped in an
			// AppException.
			throw new AppException(e);
		}catch(ClassNotFoundException e){
			throw new AppException(e);
		}
	}
}
