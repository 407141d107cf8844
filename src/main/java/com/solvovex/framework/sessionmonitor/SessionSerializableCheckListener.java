/*
 * Listens to session creation, session destruction, and attribute add, remove and replace events.
 * It tests each value involved by writing it with Java serialization to a file in the working
 * directory and reading it back. A failure appends a line to a fixed error file. Map and List
 * values that fail are then tested entry by entry to find the failing element. Every listener
 * method drops the returned message, so the log line is the only result. check is synchronized, so
 * calls on one listener do not interleave on the shared file.
 */
package com.solvovex.framework.sessionmonitor;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionAttributeListener;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * SESSION序列化检查监听								
 */
public class SessionSerializableCheckListener implements HttpSessionListener,HttpSessionAttributeListener {

	public void sessionCreated(HttpSessionEvent event)
	{
		HttpSession session = event.getSession();
		Enumeration es = session.getAttributeNames();
		for(;es.hasMoreElements();)
		{
			String key = (String)es.nextElement();
			Object ob = session.getAttribute(key);
			chekcObject("SESSION_CREATED", key, ob);
		}
	}
	
	public void sessionDestroyed(HttpSessionEvent event)
	{
		HttpSession session = event.getSession();//获取session
		Enumeration es =session.getAttributeNames();//获取session中的属性
		for(;es.hasMoreElements();){//遍历所有属性
			String key=(String)es.nextElement();//取出属性名是String类型的
			Object o=session.getAttribute(key);//取出属性名为key的属性值
			chekcObject("SESSION_DESTROYED", key, o);
		}
	}
	
	public void attributeAdded(HttpSessionBindingEvent event)
	{
		chekcObject("SESSION_ATTR_ADDED", event.getName(), event.getValue());
	}

	public void attributeRemoved(HttpSessionBindingEvent event)
	{
		// For a removal the value is the attribute that was just removed.
		chekcObject("SESSION_ATTR_REMOVED", event.getName(), event.getValue());
	}

	public void attributeReplaced(HttpSessionBindingEvent event)
	{
		// By the servlet API, getValue here returns the old value that was replaced, not the new
		// one.
		chekcObject("SESSION_ATTR_REPLACED", event.getName(), event.getValue());
	}

	/**
	 * Returns "" when the object round-trips or when key or obj is null. On failure, Map and List
	 * contents are checked one by one, with key paths joined by commas (for example "user,roles").
	 * Only the last element's message is returned. Map keys of any type are named by their text.
	 */
	private String chekcObject(String title, String key, Object obj)
	{
		String msg;
		if(key != null && obj != null){
			if((msg = check(title, key, obj)).equals(""))
			{
				msg = "";
			}
			else
			//如果检查未通过，则逐个检查对象中的元素
			if(obj instanceof Map)
			{
				Map mp = (Map)obj;
				Set setkey = mp.keySet();
				for(Iterator iterator = setkey.iterator(); iterator.hasNext();)
				{
					Object mapkey = iterator.next();
					Object valueObj = mp.get(mapkey);
					msg = chekcObject(title, (new StringBuilder(String.valueOf(key))).append(",").append(mapkey).toString(), valueObj);
				}

			}
			else
			if(obj instanceof List)
			{
				List lsto = (List)obj;
				for(int i = 0; i < lsto.size(); i++)
					msg = chekcObject(title, (new StringBuilder(String.valueOf(key))).append(",").append(lsto.get(i) == null ? null : lsto.get(i).getClass()).toString(), lsto.get(i));

			}
		}else
		{
			msg = "";
		}
		return msg;
	}

	private synchronized String check(String title, String key, Object o)
	{
		String msg;
		try
		{
			if(key != null && o != null)
			{
				msg = "";
				// The relative name resolves against the JVM's working directory, and the file is
				// truncated on each call.
				FileOutputStream fos = new FileOutputStream("session.serializable.check");
				try
				{
					ObjectOutputStream out = new ObjectOutputStream(fos);
					// A value that is not Serializable fails here with NotSerializableException.
					// Reading back can fail too, for example with ClassNotFoundException. Both are
					// caught below.
					out.writeObject(o);
					// The flush pushes buffered bytes to the file before only fos is closed.
					out.flush();
				}
				finally
				{
					fos.close();
				}
				FileInputStream fis = new FileInputStream("session.serializable.check");
				try
				{
					ObjectInputStream in = new ObjectInputStream(fis);
					in.readObject();
				}
				finally
				{
					fis.close();
				}
			}else
			{
				msg = "";
			}
		}
		catch(Exception e)
		{
			// o is non-null here, because only the branch with non-null key and o can throw.
			msg = e.toString();
			// The logged line holds the event title, the key and the value's class name.
			error((new StringBuilder("\u3010")).append(title).append("\u3011:SESSION\u4E2Dkey\u4E3A\u3010").append(key).append("\u3011\u7684\u5BF9\u8C61\u3010").append(o.getClass().getName()).append("\u3011\u4E0D\u80FD\u5E8F\u5217\u5316!").toString());
		}
		return msg;
	}

	private void error(String log)
	{
		FileOutputStream fileout = null;
		String s = log + "\r\n";
		try
		{
			// Opened in append mode at a fixed absolute path. getBytes uses the platform's default
			// charset, and write failures are only printed to standard error.
			fileout = new FileOutputStream("d:/checkfile.error", true);
			fileout.write(s.getBytes());
			fileout.flush();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(fileout != null)
				try
				{
					fileout.close();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
		}
	}

	
}
