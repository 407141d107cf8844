/*
 * Wraps one legacy Mongo driver client and one database, and converts between the framework's
 * DataObject/DataStore maps and BSON documents for insert and query. A process-wide instance lives
 * in mdb. getMongoDBUtil creates it lazily from GridParas under the class lock, and the
 * resetMongoDBUtil overloads replace it under the same lock and close the replaced client. Every
 * constructor goes through connectMongoServer, which validates its arguments, fills MongoOptions
 * from a fresh MongoDBConfig and opens the client. The authenticating constructor then checks the
 * login and closes the client if it fails.
 */
package com.solvovex.framework.mongoDB;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.taglib.sgrid.GridParas;
import com.solvovex.framework.util.BlobUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DataStoreUtil;
import com.solvovex.framework.util.DateUtil;
import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;
import com.mongodb.Mongo;
import com.mongodb.MongoOptions;
import com.mongodb.ServerAddress;
import com.mongodb.WriteConcern;

import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.sql.Blob;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;

public class MongoDBUtil {
	/**
	 * Volatile, so a thread that sees a non-null value in the unlocked check of getMongoDBUtil
	 * also sees the instance fully constructed.
	 */
	private static volatile MongoDBUtil mdb = null;

	private DB db;

	private Mongo mongo;
	
	/**
	 * Passes no credentials, so the new shared instance does not authenticate even when GridParas
	 * holds a login name.
	 */
	public static void resetMongoDBUtil() throws AppException {
		synchronized(MongoDBUtil.class){
			resetMongoDBUtil(GridParas.MOGODB_IP, GridParas.MOGODB_PORT, GridParas.MOGODB_DBNAME);
		}
	}
	
	/**
	 * 设置mdb
	 * @param ip 服务器地址
	 * @param port 服务器端口
	 * @param dbName
	 * @throws AppException 
	 */
	public static void resetMongoDBUtil(String ip, int port, String dbName) throws AppException {
		synchronized(MongoDBUtil.class){
			resetMongoDBUtil(ip, port, dbName, null, null);
		}
	}
	
	/**
	 * The new instance is built before mdb is reassigned. If construction throws, mdb keeps the
	 * old instance and its client stays open. Callers still holding the old reference get a closed
	 * client once this succeeds.
	 */
	public static void resetMongoDBUtil(String ip, int port, String dbName, String username, String password) throws AppException {
		synchronized(MongoDBUtil.class){
			MongoDBUtil old = mdb;
			// Authentication is skipped when both username and password are null or empty.
			if((username == null || username.equals("")) && (password == null || password.equals(""))){
				mdb = new MongoDBUtil(ip, port, dbName);
			}else{
				mdb = new MongoDBUtil(ip, port, dbName, username, password);
			}
			if (old != null && old != mdb && old.mongo != null) {
				old.mongo.close();
			}
		}
	}
	
	/**
	 * Double-checked creation. The unlocked test is the fast path, and the second test inside the
	 * lock stops two racing threads from both connecting. Any failure, even an AppException, is
	 * wrapped in a new AppException.
	 */
	public static MongoDBUtil getMongoDBUtil() throws AppException{		
		if (mdb == null) {
			synchronized(MongoDBUtil.class){
				if (mdb == null) {
					try {
						// Uses the login name and password from GridParas, so the first shared
						// instance authenticates when either is set.
						resetMongoDBUtil(GridParas.MOGODB_IP, GridParas.MOGODB_PORT, GridParas.MOGODB_DBNAME, GridParas.MOGODB_LOGINNAME, GridParas.MOGODB_PWD);
					} catch (Exception e) {
						throw new AppException(e);
					}
				}
			}
		}
		return mdb;
	}
	
	/**
	 * Connects with the GridParas address and database but without credentials.
	 */
	public MongoDBUtil() throws AppException{
		this(GridParas.MOGODB_IP, GridParas.MOGODB_PORT, GridParas.MOGODB_DBNAME);
	}
	/**
	 * 根据服务器地址和数据库名称创建Mongo DB实例。
	 * @param ip 服务器地址
	 * @param port 服务器端口
	 * @param dbName 数据库名称
	 * @throws AppException 
	 */
	public MongoDBUtil(String ip, int port, String dbName) throws AppException {
		connectMongoServer(ip, port, dbName);		
	}
	
	/**
	 * 根据服务器地址和数据库名称创建Mongo DB实例。
	 * @param ip 服务器地址
	 * @param port 服务器端口
	 * @param dbName 数据库名称
	 * @param username 用户名
	 * @param password 密码
	 * @throws AppException 
	 */
	private MongoDBUtil(String ip, int port, String dbName, String username, String password) throws AppException {
		// The client must be open first so that db exists to authenticate against.
		connectMongoServer(ip, port, dbName);
		if (!db.authenticate(username, password.toCharArray())) {
			// Closing before the throw leaves no open client behind when the login is rejected.
			mongo.close();
			throw new AppException("调用MongoDBUtil时出错：用户认证失败!");
		}
	}
	
	private void connectMongoServer(String ip, int port, String dbName) throws AppException  {
		if ((ip == null) || (ip.equals(""))) {
			throw new AppException("调用MongDBUtil.connectMongoServer()出错：参数[ip]为null!");
		}
		// Rejects 0 and negative ports; ip and dbName must be non-null and non-empty.
		if (port < 1) {
			throw new AppException("调用MongDBUtil.connectMongoServer()出错：参数[port]为null!");
		}
		if ((dbName == null) || (dbName.equals(""))) {
			throw new AppException("调用MongDBUtil.connectMongoServer()出错：参数[dbName]为null!");
		}
		if (mongo != null) {
			mongo.close();
		}

		MongoDBConfig mbean = new MongoDBConfig();
		MongoOptions options = new MongoOptions();
		options.autoConnectRetry = mbean.isAUTOCONNECT_RETRY();
		options.connectionsPerHost = mbean.getCONNECTION_SPER_HOST();
		options.safe=mbean.isSAFE();
		options.w=mbean.getW();
		options.j=mbean.isJ();
		options.fsync=mbean.isFSYNC();

		options.socketKeepAlive = mbean.isSET_SOCKET_KEEP_ALIVE();
		options.setSocketKeepAlive(mbean.isSET_SOCKET_KEEP_ALIVE());
		options.maxAutoConnectRetryTime = mbean.getSET_MAX_AUTO_CONNECT_RETRY_TIME();
		options.setMaxAutoConnectRetryTime(mbean.getSET_MAX_AUTO_CONNECT_RETRY_TIME());
		
		options.maxWaitTime = mbean.getMAX_WAIT_TIME();
		options.socketTimeout = mbean.getSOCKET_TIME_OUT();
		options.connectTimeout = mbean.getCONNECT_TIME_OUT();
		options.threadsAllowedToBlockForConnectionMultiplier = mbean.getTHREADS_ALLOWED_TO_BLOCK_FOR_CONNECTION_MULTIPLIER();
		try {
			// Only UnknownHostException is wrapped here; other exceptions from the driver
			// propagate as they are.
			mongo = new Mongo(new ServerAddress(ip, port), options);
			
			// Sets the client's default write concern after construction, so operations that pass
			// no concern of their own use NORMAL; insert passes SAFE explicitly.
			mongo.setWriteConcern(WriteConcern.NORMAL);
			
			db = mongo.getDB(dbName);
		} catch (UnknownHostException e) {
			throw new AppException(e);
		}
	}
	
	/**
	 * 根据dataObject参数将数据插入Mongo DB实例。
	 * @param collectionName 集合名称
	 * @param dataObject 待插入的文档对象
	 * @throws AppException
	 */
	public void insert(String collectionName, DataObject dataObject) throws AppException {
		try {
			// A null or empty document is rejected before conversion. This AppException is caught
			// below and wrapped inside another one.
			if ((dataObject == null) || (dataObject.isEmpty() == true)) {
				throw new AppException("调用调用接口MongoDBEngineAPI.insertPI时出错：入参[doc]为空。");
			}
			BasicDBObject doc = convertDataObject2DBObject(dataObject);
			// requestStart/requestDone keep the thread on one connection for the write, and the
			// finally releases it even if the insert throws. SAFE waits for the server's reply, so
			// write errors surface here as exceptions.
			db.requestStart();
			try {
				db.getCollection(collectionName).insert(doc,WriteConcern.SAFE);
			} finally {
				db.requestDone();
			}
		
		} catch (Exception e) {
			throw new AppException(e);
		}
	}
	
	/**
	 * 根据object参数的条件查询Mongo DB实例中的文档。
	 * @param collectionName 集合名称
	 * @param object 查询条件
	 * @return 查询结果
	 * @throws AppException
	 */
	public DataStore query(String collectionName, DataObject object) throws AppException {
		
		DataStore ds = null;
		
		if (object == null) {
			throw new AppException("调用接口MongoDBUtil.query时出错：入参[object]为空。");
		} 
		
		// Each key and value is copied unconverted, giving an equality match on every field. An
		// empty DataObject yields {} and matches every document.
		BasicDBObject dbObject = new BasicDBObject();
		
		for (Object key : object.keySet()) {			
			dbObject.put((String)key, object.get(key));
		}
		
		db.requestStart();
		DBCursor cursor = db.getCollection(collectionName).find(dbObject);
		db.requestDone();
		ds = new DataStore();
		try {
			while (cursor.hasNext()) {
				DataObject do_res = convertDBObject2DataObject(cursor.next());
				ds.add(do_res);
			}
		} finally {
			// Closing in finally frees the server-side cursor even when converting a document
			// throws.
			cursor.close();
		}
		
		return ds;
	}
	
	/**
	 * 将Mongo DB的文档对象BasicDBObject转化为DataObject。
	 * @param mongo_obj BasicDBObject对象
	 * @return DataObject对象
	 * @throws AppException
	 */
	private DataObject convertDBObject2DataObject(DBObject mongo_obj) throws AppException {
		// Branch order matters: Double is tested before the general Number branch, and nested
		// documents are handled by recursion. Dates come back as "yyyy-MM-dd HH:mm:ss" strings, so
		// a Date stored by insert returns as text, not as a Date.
		if (mongo_obj == null) {
			throw new AppException("调用convertDBObject2DataObject将DataObject转化为DBObject时出错：入参[mongo_obj]为空。");
		}
		DataObject return_do = new DataObject();
		
		Iterator<String> iterator = mongo_obj.keySet().iterator();
		while (iterator.hasNext()) {
			String var_name = iterator.next();
			Object var_value = mongo_obj.get(var_name);
			if (var_value == null) {
				return_do.put(var_name, null);
			} else if (var_value instanceof JSONArray) {
				DataStore ds = DataStoreUtil.parseJSON(var_value.toString());
				return_do.put(var_name, ds);
			} else if (var_value instanceof Double) {				
				double d = ((Double) var_value).doubleValue();
				return_do.put(var_name, d);				
			} else if (var_value instanceof Date) {
				return_do.put(var_name, DateUtil.FormatDate((Date) var_value, "yyyy-MM-dd HH:mm:ss"));
			} else if (var_value instanceof Number) {				
				return_do.put(var_name, (Number) var_value);
			} else if (var_value instanceof Boolean) {
				return_do.put(var_name, (Boolean) var_value);
			} else if (var_value instanceof BasicDBList) {
				
				// An array of documents becomes a DataStore with one row per element. If a plain
				// element appears after some documents, the rows already built are dropped and the
				// whole array becomes its text.
				Iterator<Object> list_iterator = ((BasicDBList) var_value).iterator();
				DataStore list_ds = new DataStore();
				boolean plain = false;
				while (list_iterator.hasNext()) {
					// An array holding any plain value is returned as its toString text.
					Object list_item = list_iterator.next();
					if (!(list_item instanceof BasicDBObject)) {
						plain = true;
						break;
					}
					DataObject list_do = convertDBObject2DataObject((BasicDBObject) list_item);
					list_ds.addRow(list_do);
				}				
				return_do.put(var_name, plain ? var_value.toString() : list_ds);				
			} else if (var_value instanceof BasicDBObject) {
				DataObject basic_obj = convertDBObject2DataObject((BasicDBObject) var_value);
				return_do.put(var_name, basic_obj);
			} else {
				// Other types, such as the ObjectId in _id, become their toString text.
				return_do.put(var_name, var_value.toString());
			}
		}
	
		return return_do;
	}
	
	
	/**
	 * 将DataObject转化为BasicDBObject。
	 * @param do_obj DataObject对象
	 * @return BasicDBObject对象
	 * @throws AppException
	 */
	private BasicDBObject convertDataObject2DBObject(DataObject do_obj) throws AppException {
		
		// Mirrors convertDBObject2DataObject, but Date values are stored unchanged. DataStore
		// values pass through regularizeDataStore, and nested DataObjects recurse into nested
		// BasicDBObjects.
		BasicDBObject mongo_obj = new BasicDBObject();
		
		Iterator<String> iterator = do_obj.keySet().iterator();
		while (iterator.hasNext()) {
			String var_name = iterator.next();
			Object var_value = do_obj.get(var_name);
			if (var_value == null) {
				mongo_obj.put(var_name, null);
			} else if (var_value instanceof JSONArray) {				
				DataStore ds = DataStoreUtil.parseJSON(var_value.toString());	
				mongo_obj.put(var_name, ds);
			} else if (var_value instanceof Double) {			
				double d = ((Double) var_value).doubleValue();
				mongo_obj.put(var_name, d);
			} else if (var_value instanceof Date) {
				mongo_obj.put(var_name, var_value);
			} else if (var_value instanceof Number) {
				mongo_obj.put(var_name, (Number) var_value);
			} else if (var_value instanceof Boolean) {
				mongo_obj.put(var_name, (Boolean) var_value);
			} else if (var_value instanceof DataStore) {
				mongo_obj.put(var_name, this.regularizeDataStore((DataStore) var_value));
			} else if (var_value instanceof DataObject) {
				BasicDBObject basic_mongo_obj = convertDataObject2DBObject((DataObject) var_value);
				mongo_obj.put(var_name, basic_mongo_obj);
			} else {
				mongo_obj.put(var_name, var_value.toString());
			}
		}
	
		return mongo_obj;
	}
	
	/**
	 * 将DataStore中各行的Blob、嵌套DataStore和DataObject转化为可存入Mongo DB的值。
	 */
	private DataStore regularizeDataStore(DataStore pds) throws AppException {
	    // A null input gives null. The rows are changed in place and the same row objects are
	    // added to the result, so the caller's DataStore also ends up with strings in place of
	    // Blobs and BasicDBObjects in place of DataObjects.
	    DataStore return_ds = null;
	    if(pds == null){
	    	return_ds =null;
	    }else{
	    	return_ds=new DataStore();
	    for (int i = 0; i < pds.rowCount(); i++) {
	      DataObject row_do = pds.get(i);
	      Iterator<String> iterator = row_do.keySet().iterator();

	      while (iterator.hasNext()) {
	    	String var_name = iterator.next();
	        Object var_value = row_do.get(var_name);
	        if ((var_value instanceof Number)) {
	          Number value_double = (Number)var_value;
	          row_do.put(var_name, value_double);
	        }
	        else if ((var_value instanceof Blob)) {
	          Blob value_blob = (Blob)var_value;
	          String value_str = "";
	          if (value_blob != null) {
	            try {
	              // The Blob bytes are decoded as UTF-8 text, so binary content that is not valid
	              // UTF-8 is altered.
	              value_str = new String(BlobUtil.getBytes(value_blob), "UTF-8");
	            } catch (UnsupportedEncodingException e) {
	              throw new AppException(e);
	            }
	          }

	          row_do.put(var_name, value_str);
	        } else if ((var_value instanceof DataStore)) {
	          // Nested DataStores recurse. DataObject cells go through convertDataObject2DBObject,
	          // which can call back here, so the recursion depth follows the nesting depth.
	          row_do.put(var_name, regularizeDataStore((DataStore)var_value));
	        } else if ((var_value instanceof DataObject)) {
	          BasicDBObject basic_mongo_obj = convertDataObject2DBObject((DataObject)var_value);
	          row_do.put(var_name, basic_mongo_obj);
	        }
	      }
	      return_ds.addRow(row_do);
	    }
	    }
	    return return_ds;
	  }
}
