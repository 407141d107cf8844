/*
 * Wraps one process-wide MongoDB connection for business-scene logs and converts between the
 * framework's DataObject/DataStore maps and the driver's BasicDBObject documents. getMongoDBUtil
 * lazily builds the shared instance from BizSceneLoggerConstant using double-checked locking on
 * the volatile mdb field. resetMongoDBUtil swaps in a new instance and then closes the old client.
 * Each instance opens its client in connectMongoServer, which parses the address list and applies
 * the BizSceneMongoDBConfig options. insert, update, delete and query wrap their driver calls in
 * requestStart/requestDone, and the two converters recurse into nested documents and lists.
 */
package com.solvovex.framework.bizscene;

import com.solvovex.framework.exception.AppException;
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
import java.sql.Blob;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

/**
 * Desc:业务场景日志使用的mongodb工具类
 */
@SuppressWarnings("deprecation")
public class BizSceneMongoDBUtil  { 
	/**
	 * This field is volatile so that the unlocked null check in getMongoDBUtil sees a fully built
	 * instance when another thread has published it.
	 */
	private static volatile BizSceneMongoDBUtil mdb = null;
	private DB db ;
	private Mongo mongo ;

	public BizSceneMongoDBUtil() throws AppException  {
		this(BizSceneLoggerConstant.MONGODB_ADDR, BizSceneLoggerConstant.MOGODB_DBNAME);
	}
	public static void resetMongoDBUtil() throws AppException {
		synchronized (BizSceneMongoDBUtil.class) {
			// No credentials are passed, so this path always connects without authentication, even
			// when MOGODB_LOGINNAME or MOGODB_PWD are set.
			resetMongoDBUtil(BizSceneLoggerConstant.MONGODB_ADDR,BizSceneLoggerConstant.MOGODB_DBNAME);
		}
	}

	public static void resetMongoDBUtil(String mongoAddr, String dbName) throws AppException {
		synchronized (BizSceneMongoDBUtil.class) {
			resetMongoDBUtil(mongoAddr, dbName, null, null);
		}
	}

	public static void resetMongoDBUtil(String mongoAddr, String dbName, String username, String password) throws AppException {
		synchronized (BizSceneMongoDBUtil.class) {
			// The old instance is kept so its client can be closed only after the new one is
			// built. If construction throws, mdb still refers to the old instance and nothing is
			// closed.
			BizSceneMongoDBUtil old = mdb;
			// 配置了用户名或密码时使用认证连接
			if ((username != null && !username.equals("")) || (password != null && !password.equals(""))){
				mdb = new BizSceneMongoDBUtil(mongoAddr, dbName, username, password);
			}else{
				mdb = new BizSceneMongoDBUtil(mongoAddr, dbName);
			}
			// Callers that fetched the previous instance before the swap will find its client
			// closed from this point on.
			if (old != null && old != mdb && old.mongo != null) {
				old.mongo.close();
			}
		}
	}

	/**
	 * The first null check avoids locking once the instance exists. The second check, inside the
	 * lock, stops two threads from both connecting. This path passes the login settings, so it
	 * authenticates when either the username or the password is non-empty.
	 */
	public static BizSceneMongoDBUtil getMongoDBUtil() throws AppException {
		if(mdb == null){
			synchronized(BizSceneMongoDBUtil.class){
				if(mdb == null){
					try {
						resetMongoDBUtil(BizSceneLoggerConstant.MONGODB_ADDR, BizSceneLoggerConstant.MOGODB_DBNAME, BizSceneLoggerConstant.MOGODB_LOGINNAME, BizSceneLoggerConstant.MOGODB_PWD);

					} catch (Exception e) {
						// Runtime errors from authentication are caught here too and rethrown as
						// AppException.
						throw new AppException(e);
					} 
				}
			}
		}
		return mdb;
	}
	public BizSceneMongoDBUtil(String mongoAddr, String dbName) throws AppException {
		connectMongoServer(mongoAddr, dbName);
	}
	/**
	 * Authenticates against the database only after the client is open. If authentication throws,
	 * the new client is closed before the exception propagates, so no open connection is left
	 * behind.
	 */
	private BizSceneMongoDBUtil(String mongoAddr, String dbName, String username, String password) throws AppException {
		connectMongoServer(mongoAddr, dbName);
		try {
			db.authenticate(username, password.toCharArray());
		} catch (RuntimeException e) {
			mongo.close();
			throw e;
		}
	}
	private void connectMongoServer(String mongoAddr, String dbName) throws AppException {
		if(mongoAddr == null || mongoAddr.equals("")){
			throw new AppException("调用MongDBUtil.connectMongoServer()出错：参数[mongoAddr]为null!");
		}
		if(dbName == null || dbName.equals("")){
			throw new AppException("调用MongDBUtil.connectMongoServer()出错：参数[dbName]为null!");
		}
		
		// Only closes a client this instance already holds. During construction mongo is still
		// null, so nothing is closed.
		if(mongo != null){
			mongo.close();
		}
		BizSceneMongoDBConfig mbean = new BizSceneMongoDBConfig();
		MongoOptions options = new MongoOptions();
		options.autoConnectRetry = mbean.isAUTOCONNECT_RETRY();
		options.connectionsPerHost = mbean.getCONNECTION_SPER_HOST();
		options.safe = mbean.isSAFE();
		options.w = mbean.getW();
		options.j = mbean.isJ();
		options.fsync = mbean.isFSYNC();
		options.socketKeepAlive = mbean.isSET_SOCKET_KEEP_ALIVE();
		// The field and the setter are both given the same value; the same pattern applies to
		// maxAutoConnectRetryTime below.
		options.setSocketKeepAlive(mbean.isSET_SOCKET_KEEP_ALIVE());
		options.maxAutoConnectRetryTime = mbean.getSET_MAX_AUTO_CONNECT_RETRY_TIME();
		options.setMaxAutoConnectRetryTime(mbean.getSET_MAX_AUTO_CONNECT_RETRY_TIME());
		options.maxWaitTime = mbean.getMAX_WAIT_TIME();
		options.socketTimeout = mbean.getSOCKET_TIME_OUT();
		options.connectTimeout = mbean.getCONNECT_TIME_OUT();
		options.threadsAllowedToBlockForConnectionMultiplier = mbean.getTHREADS_ALLOWED_TO_BLOCK_FOR_CONNECTION_MULTIPLIER();
		try{
			// 地址格式为 host:port，多个地址以逗号分隔
			List<ServerAddress> addrs=new ArrayList<ServerAddress>();
			// For example, "h1:27017,h2:27018" yields two ServerAddress entries. "h1:27017,,h2:1"
			// fails on the empty entry, while a single trailing comma is dropped by split. A
			// non-numeric port throws from parseInt, and that error is wrapped at the catch below.
			String[] mongoDB_addr_arr = mongoAddr.split(",");
			for (int i = 0; i < mongoDB_addr_arr.length; i++) {
				String mongoDB_addr = mongoDB_addr_arr[i];
				if (mongoDB_addr == null || "".equals(mongoDB_addr)) {
					throw new Exception("连接池列" + mongoAddr + "配置有问题，请检查！");
				}
				String[] mongoDB_IP = mongoDB_addr.split(":");
				if (mongoDB_IP.length != 2) {
					throw new Exception("连接池列" + mongoAddr + "配置有问题，请检查！");
				}
				addrs.add(new ServerAddress(mongoDB_IP[0],Integer.parseInt(mongoDB_IP[1])));
			}
			mongo = new Mongo(addrs,options);
			// Operations that pass no write concern of their own, such as update here, use this
			// client-wide setting.
			mongo.setWriteConcern(WriteConcern.NORMAL);
			db = mongo.getDB(dbName);
		}catch(Exception e){
			throw new AppException(e);
		}
	}

	public void insert(String collectionName, DataObject dataObject) throws AppException{
		try {
			// This AppException is caught by the outer catch and wrapped in another AppException.
			if(dataObject == null || dataObject.isEmpty()){
				throw new AppException("调用调用接口MongoDBEngineAPI.insertPI时出错：入参[doc]为空。");
			}
			BasicDBObject doc = convertDataObject2DBObject(dataObject);
			// The legacy driver runs the calls between requestStart and requestDone on one
			// connection. The finally block releases that connection even when the insert throws.
			db.requestStart() ;
			try {
				db.getCollection(collectionName).insert(doc, WriteConcern.SAFE);
			} finally {
				db.requestDone() ;
			}
		} catch (Exception e) {
			throw new AppException(e);
		} 
	}
	public void update(String collectionName, DataObject q,DataObject o) throws AppException {
		try {
			if(q == null || q.isEmpty()){
				throw new AppException("调用调用接口MongoDBEngineAPI.insertPI时出错：入参[q]为空。");
			}
			if(o == null || o.isEmpty()){
				throw new AppException("调用调用接口MongoDBEngineAPI.insertPI时出错：入参[o]为空。");
			}
			BasicDBObject qq = convertDataObject2DBObject(q);
			BasicDBObject oo = convertDataObject2DBObject(o);
			db.requestStart() ;
			try {
				// Updates only the first matching document and does not insert when nothing
				// matches. If oo has no update operators, it replaces that whole document.
				db.getCollection(collectionName).update(qq, oo);
			} finally {
				db.requestDone() ;
			}
		} catch (Exception e) {
			throw new AppException(e);
		}
	}
	public void delete(String collectionName, DataObject object) throws AppException {
		if(object == null || object.isEmpty()){
			throw new AppException("调用接口MongoDBUtil.delete时出错：入参[object]为空。");
		}
		BasicDBObject dbObject = new BasicDBObject();
		// Unlike insert and update, the keys and values are copied without conversion, and driver
		// exceptions are not wrapped in AppException.
		for (Object key : object.keySet()) {
			dbObject.put((String) key, object.get(key));
		}
		db.requestStart() ;
		try {
			db.getCollection(collectionName).remove(dbObject, WriteConcern.SAFE);
		} finally {
			db.requestDone() ;
		}
	}
	
	public DataStore query(String collectionName,DataObject object) throws  AppException {
		if(object == null){
			throw new AppException("调用接口MongoDBUtil.query时出错：入参[object]为空。");
		}
		// Only a null filter is rejected; an empty DataObject matches every document in the
		// collection.
		BasicDBObject dbObject = new BasicDBObject();
		for (Object key : object.keySet()) {
			dbObject.put((String) key, object.get(key));
		}
		db.requestStart() ;
		DBCursor cursor = db.getCollection(collectionName).find(dbObject);
		db.requestDone() ;
		DataStore result = new DataStore();
		// The cursor is read after requestDone, so documents are fetched outside the request. Each
		// document is converted into one DataObject row.
		while (cursor.hasNext()) {
			result.add(convertDBObject2DataObject(cursor.next()));
		}
		return result;
	}
	
	
	//==============================================================
	private DataObject convertDBObject2DataObject(DBObject mongo_obj) throws AppException {
		// Maps driver values back to framework types and recurses into nested documents and
		// arrays.
		if (mongo_obj == null) {
			throw new AppException("调用convertDBObject2DataObject将DataObject转化为DBObject时出错：入参[mongo_obj]为空。");
		} 
		else {
			DataObject return_do = new DataObject();
			Iterator<String> iterator = mongo_obj.keySet().iterator();
			while (iterator.hasNext()) {
				String var_name = iterator.next();
				Object var_value = mongo_obj.get(var_name);
				if (var_value == null) {
					return_do.put(var_name, (String) null);
				} 
				else if (var_value instanceof JSONArray) {
					return_do.put(var_name, DataStoreUtil.parseJSON(var_value.toString()));
				} 
				else if (var_value instanceof Double) {
					return_do.put(var_name, ((Double) var_value).doubleValue());
				}
				else if (var_value instanceof Date) {
					// Dates come back as "yyyy-MM-dd HH:mm:ss" strings, so a Date stored by insert
					// is read back as text.
					return_do.put(var_name, DateUtil.FormatDate((Date) var_value, "yyyy-MM-dd HH:mm:ss"));
				}
				else if (var_value instanceof Number) {
					return_do.put(var_name, (Number)var_value);
				}
				else if (var_value instanceof Boolean) {
					return_do.put(var_name, (Boolean)var_value);
				}
				else if (var_value instanceof BasicDBList) {
					Iterator<Object> list_iterator = ((BasicDBList) var_value).iterator();
					DataStore list_ds = new DataStore();
					while (list_iterator.hasNext()) {
						// Every array element is cast to BasicDBObject, so an array of plain
						// values such as strings throws ClassCastException.
						BasicDBObject list_item = (BasicDBObject) list_iterator.next();
						DataObject list_do = convertDBObject2DataObject(list_item);
						list_ds.addRow(list_do);
					}
					return_do.put(var_name, list_ds);
				}
				else if (var_value instanceof BasicDBObject) {
					DataObject basic_obj = convertDBObject2DataObject((BasicDBObject) var_value);
					return_do.put(var_name, basic_obj);
				}
				else {
					// Any other type falls back to its string form; for example, the ObjectId in
					// _id becomes its hex string.
					return_do.put(var_name, var_value.toString());
				}
			}
			return return_do;
		}
	}
	/**
	 * Builds the document for insert and update. Dates stay as Date objects, nested DataObjects
	 * become nested documents, and DataStore values pass through regularizeDataStore first.
	 */
	private BasicDBObject convertDataObject2DBObject(DataObject do_obj) throws AppException {
		BasicDBObject mongo_obj = new BasicDBObject();
		Iterator<String> iterator = do_obj.keySet().iterator();
		while (iterator.hasNext()) {
			String var_name = iterator.next();
			Object var_value = do_obj.get(var_name);
			if (var_value == null) {
				mongo_obj.put(var_name, (String) null);
			} 
			else if (var_value instanceof JSONArray) {
				mongo_obj.put(var_name, DataStoreUtil.parseJSON(var_value.toString()));
			} 	
			else if (var_value instanceof Double) {
				mongo_obj.put(var_name, ((Double) var_value).doubleValue());
			}
			else if (var_value instanceof Date) {
				mongo_obj.put(var_name, (Date)var_value);
			}
			else if (var_value instanceof Number) {
				mongo_obj.put(var_name, (Number)var_value);
			}
			else if (var_value instanceof Boolean) {
				mongo_obj.put(var_name, (Boolean)var_value);
			}
			else if (var_value instanceof DataStore) {
				mongo_obj.put(var_name,regularizeDataStore((DataStore)var_value));
			}
			else if (var_value instanceof DataObject) {
				BasicDBObject basic_mongo_obj = convertDataObject2DBObject((DataObject)var_value);
				mongo_obj.put(var_name,basic_mongo_obj);
			}
			else {
				mongo_obj.put(var_name,var_value.toString());
			}
		}
		return mongo_obj;
	}
	/**
	 * Rewrites the rows of pds in place and adds those same row objects to the returned store, so
	 * the caller's rows change as well. Blobs become UTF-8 strings, nested DataStores are
	 * regularized recursively, and nested DataObjects become BasicDBObjects. A null input returns
	 * null.
	 */
	private DataStore regularizeDataStore(DataStore pds) throws AppException {
		DataStore return_ds = null;
		
		if(pds == null) {
			return_ds = null;
		}
		else {
			return_ds = new DataStore();
			
			for (int i = 0; i < pds.rowCount(); i++) {
				DataObject row_do = pds.get(i);
				Iterator<String> iterator = row_do.keySet().iterator();
				while (iterator.hasNext()) {
					String var_name = iterator.next();
					Object var_value = row_do.get(var_name);
					if (var_value instanceof Number) {
						// Puts the same Number back unchanged; numbers keep their value and type.
						row_do.put(var_name, (Number)var_value);
					}
					else if (var_value instanceof Blob) {
						// Blob内容按UTF-8转为字符串
						Blob value_blob = (Blob)var_value;
						String value_str = "";
					    if ( value_blob != null ){
							try {
								value_str = new String(BlobUtil.getBytes(value_blob), "UTF-8");
							} catch (UnsupportedEncodingException e) {
								throw new AppException(e);
							}
					    }
					    row_do.put(var_name, value_str);
					}
					else if (var_value instanceof DataStore) {
						row_do.put(var_name,regularizeDataStore((DataStore)var_value));
					}
					else if (var_value instanceof DataObject) {
						BasicDBObject basic_mongo_obj = convertDataObject2DBObject((DataObject)var_value);
						row_do.put(var_name,basic_mongo_obj);
					}
				}
				// Only the DataStore wrapper is new; each row added here is the same object as the
				// corresponding row in pds.
				return_ds.addRow(row_do);
			}
		}
		return return_ds;
	}
}
