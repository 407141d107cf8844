/*
 * Provides the Java-serialization helpers for session data: a debug-only check that a value can be
 * serialized, and two methods that turn an object into base64 text and back. serialize and
 * deserialize are inverses built on ObjectOutputStream and ObjectInputStream plus SecUtil's base64
 * coding. deserialize refuses any class outside a fixed set of package prefixes. The check walks
 * maps and collections itself, so a failure names the path of container classes that leads to the
 * offending object.
 */
package com.solvovex.framework.deployConfig;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.plugin.DebugModeConfig;
import com.solvovex.framework.util.SecUtil;
import com.solvovex.framework.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Map;

public class SerializeUtil {

	public SerializeUtil() {
	}
	
	/**
	 * 功能：递归校验对象可序列化
	 * @param obj
	 * @throws AppException
	 */
	public static void validObjectSerializable(Object obj,String objectPath) throws AppException {
		// Outside debug mode, or for a null object, the method returns without checking anything.
		boolean debug = DebugModeConfig.getDebugMode();
		if (debug && obj != null) {
			if (objectPath == null || objectPath == "") {
				objectPath = "";
			}
			// Segments are joined with " --> ", so a Thread in an ArrayList inside a HashMap is
			// reported as java.util.HashMap --> java.util.ArrayList --> java.lang.Thread.
			if(!objectPath.equals("")){
				objectPath = objectPath + " --> ";
			}
			objectPath = objectPath + obj.getClass().getName();
			// Only map values are visited, never keys. Maps and collections themselves are not
			// written, only their contents.
			if (obj instanceof Map) {
				Map<?, ?> mapObject = (Map<?, ?>) obj;
				Object[] c = mapObject.values().toArray();
				for (Object object : c) {
					validObjectSerializable(object,objectPath);
				}
			} else {
				if (obj instanceof Collection) {
					Collection<?> clt = (Collection<?>)obj;
					Object[] c = clt.toArray();
					for (Object object : c) {
						validObjectSerializable(object,objectPath);
					}
				}else{
					try {
						// Each check writes to a new uniquely named file in the working directory,
						// and the finally block deletes it whether or not writing succeeded.
						String fileName = "session.serializable.check" + StringUtil.getUUID();
						FileOutputStream fileOutputStream = new FileOutputStream(
								fileName);
						try {
							ObjectOutputStream out = new ObjectOutputStream(
									fileOutputStream);
							out.writeObject(obj);
							out.flush();
							out.close();
						} finally {
							fileOutputStream.close();
							File file = new File(fileName);
							if (file.exists()) {
								file.delete();
							}
						}
					} catch(NotSerializableException e){
						// Only NotSerializableException is reported with the built-up path; other
						// I/O failures are wrapped without it.
						throw new AppException("请勿将不可序列化的对象放入SESSION，不可序列化对象路径为【" + objectPath + "】，请检查代码!",e);
					}catch (FileNotFoundException e) {
						throw new AppException(e);
					}catch (IOException e) {
						throw new AppException(e);
					}catch (ConcurrentModificationException e) {
						
					}
				}
			}
		}
	}
	
	/**
	 * 方法描述：将一个序列化对象转换成可以传递和存储的字符串
	 * @param object
	 * @return 返回对象的base64序列化字符串
	 * @throws AppException
	 */
	public static String serialize(Object object) throws AppException{
		ByteArrayOutputStream bps = null;
		ObjectOutputStream oos = null;
		try {
			if (object == null) {
				throw new AppException("序列化时入参Object不能为空！");
			}
			bps = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(bps);
			oos.writeObject(object);
			byte[] byteArry = bps.toByteArray();
			// The whole stream, header included, is base64-encoded, which is the form deserialize
			// expects.
			String objBase64Str = SecUtil.base64Encode(byteArry);
			return objBase64Str;
		} catch (AppException e) {
			throw new AppException(e.getMessage(),e);
		} catch (IOException e) {
			throw new AppException(e.getMessage(),e);
		} finally {
			if (bps != null) {
				try {
					bps.flush();
					bps.close();
				} catch (IOException e) {
					throw new AppException(e.getMessage(),e);
				}
			}
			if (oos != null) {
				try {
					oos.flush();
					oos.close();
				} catch (IOException e) {
					throw new AppException(e.getMessage(),e);
				}
			}
		}
	}
	
	/**
	 * 方法描述：将已序列化的base64字符串转换成对象
	 * 只还原本程序的类（com.solvovex.）及JDK的java.lang（不含子包）、java.util、java.math、java.sql的类和它们的数组，其余类一律拒绝
	 * @param serializedBase64Str
	 * @return 反序列化后的object对象
	 * @throws AppException
	 */
	public static Object deserialize(String serializedBase64Str) throws AppException{
		ByteArrayInputStream bis = null;
		ObjectInputStream ois = null;
		try {
			if(serializedBase64Str==null || "".equals(serializedBase64Str)){
				throw new AppException("反序列化时入参String不能为空！");
			}
			byte[] objbyte = SecUtil.base64Decode(serializedBase64Str);
			bis = new ByteArrayInputStream(objbyte);
			ois = new ObjectInputStream(bis) {
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					String name = desc.getName().replaceAll("^\\[+(?:L(.*);|[ZBCSIJFD])$", "$1");
					// java.lang. is ten characters long, so indexOf('.', 10) finds a further dot
					// only in a subpackage. java.lang.Integer passes, while
					// java.lang.reflect.Proxy, with a dot at index 17, is rejected. The other
					// prefixes also admit their subpackages.
					if (!(name.isEmpty() || name.startsWith("com.solvovex.") || name.startsWith("java.util.")
							|| name.startsWith("java.math.") || name.startsWith("java.sql.")
							|| (name.startsWith("java.lang.") && name.indexOf('.', 10) < 0))) {
						// This runs for every class descriptor in the stream, so one rejected
						// class anywhere in the object graph fails the whole read as an
						// AppException.
						throw new InvalidClassException(desc.getName(), "不允许反序列化的类");
					}
					return super.resolveClass(desc);
				}
			};
			return ois.readObject();
		} catch (AppException e) {
			throw new AppException(e.getMessage(),e);
		} catch (IOException e) {
			throw new AppException(e.getMessage(),e);
		} catch (ClassNotFoundException e) {
			throw new AppException(e.getMessage(),e);
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					throw new AppException(e.getMessage(),e);
				}
			}
			if (ois != null) {
				try {
					ois.close();
				} catch (IOException e) {
					throw new AppException(e.getMessage(),e);
				}
			}
		}
	}
	
}
