/*
 * Owns one process-wide MongoDB client built from the table-driven settings in MongoDBConfigBean.
 * It uses that client to read, write and remove archived PI documents in the archive_pi_instance
 * database, in the collection named by ProcessConstants. getDefaultMongoDBEngineAPI builds the
 * client once, and queryPIByPiid, insertPI and deletePI then locate documents by their piid field.
 * Writes pass through convertDataObject2DBObject, with regularizeDataStore and toStorableNumber
 * handling row sets and numbers; reads pass back through convertDBObject2DataObject. The two
 * conversions are not exact mirrors, so a written Date comes back as text.
 */
package com.solvovex.apps.process.archive.mongodb;

import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.BlobUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DataStoreUtil;
import com.solvovex.framework.util.DateUtil;
import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.mongodb.Mongo;
import com.mongodb.MongoException;
import com.mongodb.MongoOptions;
import com.mongodb.ServerAddress;
import com.mongodb.WriteConcern;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.Blob;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

/**
 * MongoDB引擎API
 */
public class MongoDBEngineAPI {

	/* MongoDB引擎(单例) */
	private static volatile MongoDBEngineAPI mdb = null;

	/* 连接池 */
	private Mongo mongo;

	/**
	 * 获取默认的MongoDB引擎
	 * 
	 * @return
	 * @throws AppException
	 */
	public static MongoDBEngineAPI getDefaultMongoDBEngineAPI()
			throws AppException {
		// Double-checked locking: the volatile field lets the unsynchronized first check see a
		// fully built instance, and the second check inside the lock stops two threads that both
		// saw null from building two clients.
		if (mdb == null) {
			synchronized (MongoDBEngineAPI.class) {
				if (mdb == null) {
					try {
						mdb = new MongoDBEngineAPI();
					} catch (Exception e) {
						e.printStackTrace();
						throw new AppException(e);
					}
				}
			}
		}
		return mdb;
	}

	/**
	 * 构造函数，初始化连接池
	 * 
	 * @throws Exception
	 */
	private MongoDBEngineAPI() throws Exception {
		try {
			if (this.mongo == null) {
				// load MongoDB config
				MongoDBConfigBean mbean = new MongoDBConfigBean();

				MongoOptions options = new MongoOptions();
				options.autoConnectRetry = mbean.isAUTOCONNECT_RETRY();// 激活自动重连
				options.connectionsPerHost = mbean.getCONNECTION_SPER_HOST();// 每个主机的连接数
				options.safe = mbean.isSAFE();
				options.w = mbean.getW();
				options.j = mbean.isJ();
				options.fsync = mbean.isFSYNC();
				options.socketKeepAlive = mbean.isSET_SOCKET_KEEP_ALIVE();
				options.setSocketKeepAlive(mbean.isSET_SOCKET_KEEP_ALIVE());
				options.maxAutoConnectRetryTime = mbean
						.getSET_MAX_AUTO_CONNECT_RETRY_TIME();
				options.setMaxAutoConnectRetryTime(mbean
						.getSET_MAX_AUTO_CONNECT_RETRY_TIME());
				options.maxWaitTime = mbean.getMAX_WAIT_TIME();// 请求可以等待的时间
				options.socketTimeout = mbean.getSOCKET_TIME_OUT();// 套接字超时时间
				options.connectTimeout = mbean.getCONNECT_TIME_OUT();// 连接超时时间
				options.threadsAllowedToBlockForConnectionMultiplier = mbean
						.getTHREADS_ALLOWED_TO_BLOCK_FOR_CONNECTION_MULTIPLIER();// 连接数的倍数，决定最多可阻塞等待的线程数

				// Each comma-separated entry must be exactly host:port, so "h1:27017,h2:27017"
				// gives two addresses. An empty list, or an empty entry such as the middle of
				// "a:1,,b:2", throws. String.split drops trailing empties, so "a:1," still yields
				// one address.
				List<ServerAddress> addrs = new ArrayList<ServerAddress>();
				String[] mongoDB_addr_arr = mbean.getMONGODB_SERVER_LIST()
						.split(",");
				for (int i = 0; i < mongoDB_addr_arr.length; i++) {
					String mongoDB_addr = mongoDB_addr_arr[i];
					if (mongoDB_addr == null || "".equals(mongoDB_addr)) {
						throw new Exception("连接池列"
								+ mbean.getMONGODB_SERVER_LIST() + "配置有问题，请检查！");
					}

					String[] mongoDB_IP = mongoDB_addr.split(":");
					if (mongoDB_IP.length != 2) {
						throw new Exception("连接池列"
								+ mbean.getMONGODB_SERVER_LIST() + "配置有问题，请检查！");
					}

					// A non-numeric port throws NumberFormatException here; it is not a
					// MongoException, so it passes the catch below unchanged.
					addrs.add(new ServerAddress(mongoDB_IP[0], Integer
							.parseInt(mongoDB_IP[1])));
				}

				this.mongo = new Mongo(addrs, options);
				// Sets the default write concern for operations that pass none, such as findOne in
				// queryPIByPiid; insertPI and deletePI override it with SAFE on each call.
				this.mongo.setWriteConcern(WriteConcern.NORMAL);
			}
		} catch (MongoException e) {
			e.printStackTrace();
			throw new Exception("连接池打开失败,无法与MongoDB连接!" + e.getMessage());
		}
	}

	public DB getDB(String db_name) {
		return mongo.getDB(db_name);
	}

	/**
	 * 获取数据库的表
	 * 
	 * @param db_name
	 * @param collection_name
	 * @return
	 */
	public DBCollection getDBCollection(String db_name, String collection_name) {
		return mongo.getDB(db_name).getCollection(collection_name);
	}

	/**
	 * 根据piid查询归档库中的PI数据
	 * 
	 * @param piid
	 * @return
	 * @throws AppException
	 */
	public DataObject queryPIByPiid(String piid) throws AppException {
		if (piid == null || "".equals(piid))
			throw new AppException("调用接口MongoDBEngineAPI.getPIByPiid时出错：入参[piid]为空。");

		// 构造查询条件
		BasicDBObject pi_query_obj = new BasicDBObject();
		pi_query_obj.put("piid", piid);

		// mongodb查询结果
		DBObject pi_mongo_obj = this.mongo.getDB("archive_pi_instance")
				.getCollection(ProcessConstants.getARCHIVE_COLLECTION_NAME())
				.findOne(pi_query_obj);

		// findOne returns the first matching document or null, so no match gives the caller null
		// rather than an exception.
		return (pi_mongo_obj == null ? null
				: convertDBObject2DataObject(pi_mongo_obj));
	}

	/**
	 * 插入新的PIDO
	 * 
	 * @param pi_do
	 * @throws AppException
	 */
	public void insertPI(DataObject pi_do) throws AppException {
		if (pi_do == null || pi_do.isEmpty())
			throw new AppException("调用接口MongoDBEngineAPI.insertPI时出错：入参[pi_do]为空。");

		// PIID为空
		String piid = pi_do.getString("piid", "");
		// getString with default "" maps a missing piid to empty text, which this check rejects,
		// so every stored document carries a piid to query and delete by.
		if (piid == null || "".equals(piid))
			throw new AppException("调用接口MongoDBEngineAPI.insertPI时出错：入参[pi_do]中piid为空。");

		// 转换DataObject->BasicDBObject
		BasicDBObject pi_mongo_obj = convertDataObject2DBObject(pi_do);

		DB db = this.mongo.getDB("archive_pi_instance");
		// requestStart and requestDone keep the insert on one pooled connection; the finally block
		// releases it even when insert throws.
		db.requestStart();
		try {
			db.getCollection(ProcessConstants.getARCHIVE_COLLECTION_NAME()).insert(
					pi_mongo_obj, WriteConcern.SAFE);
		} finally {
			db.requestDone();
		}
	}

	/**
	 * 
	 * 删除MongoDB归档表中piid的数据
	 * 
	 * @param piid
	 * @throws AppException
	 */
	public void deletePI(String piid) throws AppException {
		if (piid == null || "".equals(piid))
			throw new AppException("调用接口MongoDBEngineAPI.deletePI时出错：入参[piid]为空。");

		// 构造查询条件
		BasicDBObject pi_obj = new BasicDBObject();
		pi_obj.put("piid", piid);

		DB db = this.mongo.getDB("archive_pi_instance");
		db.requestStart();
		try {
			// remove deletes every document whose piid matches, not only the first.
			db.getCollection(ProcessConstants.getARCHIVE_COLLECTION_NAME()).remove(
					pi_obj, WriteConcern.SAFE);
		} finally {
			db.requestDone();
		}
	}

	/**
	 * DataObject转换为BasicDBObject
	 * 
	 * @param do_obj
	 * @return
	 * @throws AppException
	 */
	private BasicDBObject convertDataObject2DBObject(DataObject do_obj)
			throws AppException {
		BasicDBObject mongo_obj = new BasicDBObject();

		BasicDBObject basic_mongo_obj;
		// Each key of the DataObject becomes a field of the same name; null values are stored as
		// explicit nulls rather than dropped.
		for (Iterator<String> iterator = do_obj.keySet().iterator(); iterator
				.hasNext();) {
			String var_name = iterator.next();
			Object var_value = do_obj.get(var_name);

			if (var_value == null) {
				mongo_obj.put(var_name, null);
				continue;
			}

			// JSONArray(DataObject中文本变量为JSONArray类型)
			if (var_value instanceof JSONArray) {
				mongo_obj.put(var_name,
						DataStoreUtil.parseJSON(var_value.toString()));
				continue;
			}

			// 浮点数
			if (var_value instanceof Double) {
				// Double is tested before Number so fractional values keep their decimals; the
				// Number branch stores fractional values as double and whole values as int or long.
				mongo_obj.put(var_name, ((Double) var_value).doubleValue());
				continue;
			}

			// 日期转换为字符串
			if (var_value instanceof Date) {
				// Dates are stored as fixed-width digit text in yyyyMMddHHmmss form, so text order
				// matches time order; they are read back as that text, not as Date.
				mongo_obj.put(var_name, DateUtil.FormatDate((Date) var_value,
						"yyyyMMddHHmmss"));
				continue;
			}

			// 数值
			if (var_value instanceof Number) {
				mongo_obj.put(var_name, toStorableNumber((Number) var_value));
				continue;
			}

			// 布尔
			if (var_value instanceof Boolean) {
				mongo_obj.put(var_name, (Boolean) var_value);
				continue;
			}

			// 多表
			if (var_value instanceof DataStore) {
				mongo_obj.put(var_name,
						regularizeDataStore((DataStore) var_value));
				continue;
			}

			// 单表
			if (var_value instanceof DataObject) {
				// Nested DataObject values recurse, so the structure can nest to any depth.
				basic_mongo_obj = convertDataObject2DBObject((DataObject) var_value);
				mongo_obj.put(var_name, basic_mongo_obj);
				continue;
			}

			// 其他剩余类型，转换为字符串(用户自行保证)
			mongo_obj.put(var_name, var_value.toString());
		}

		return mongo_obj;
	}

	/**
	 * 对多表内容进行规则化处理(用于DataObject->DBObject时)
	 * 
	 * @param pds
	 * @return
	 * @throws AppException
	 */
	private DataStore regularizeDataStore(DataStore pds) throws AppException {
		DataStore return_ds;

		if (pds == null) {
			return_ds = null;
		} else {
			// Only Number, Blob, DataStore and DataObject cells are rewritten; other cells,
			// including null, Date and JSONArray, keep their value.
			return_ds = new DataStore();

			// 对多表一条记录(DataObject)进行规则化
			Blob value_blob;
			DataObject row_do;
			String value_str;
			String var_name;
			Object var_value;
			for (int i = 0; i < pds.rowCount(); i++) {
				// 获取待处理的某一行，并进行规则化处理
				row_do = pds.get(i);
				BasicDBObject basic_mongo_obj;
				for (Iterator<String> iterator = row_do.keySet().iterator(); iterator
						.hasNext();) {
					var_name = iterator.next();
					var_value = row_do.get(var_name);
					if (var_value instanceof Number) {
						row_do.put(var_name, toStorableNumber((Number) var_value));
						continue;
					}

					if (var_value instanceof Blob) {
						value_blob = (Blob) var_value;
						value_str = "";
						if (value_blob != null) {
							try {
								// Blob contents are decoded as UTF-8 text; UTF-8 is always
								// supported, so the catch exists only for the checked exception.
								value_str = new String(
										BlobUtil.getBytes(value_blob), "UTF-8");
							} catch (UnsupportedEncodingException e) {
								throw new AppException(e);
							}
						}
						row_do.put(var_name, value_str);
						continue;
					}

					if (var_value instanceof DataStore) {
						// Nested row sets recurse, so tables inside rows are normalised the same
						// way.
						row_do.put(
								var_name,
								regularizeDataStore((DataStore) var_value));
						continue;
					}

					if (var_value instanceof DataObject) {
						basic_mongo_obj = convertDataObject2DBObject((DataObject) var_value);
						row_do.put(var_name, basic_mongo_obj);
					}
				}

				// 某一行处理完，加入结果集
				return_ds.addRow(row_do);
			}
		}

		return return_ds;
	}

	/**
	 * 数值规则化：小数保存为double，整数保存为int或long
	 */
	private static Object toStorableNumber(Number n) {
		// Floats and doubles become Double. A BigDecimal with real fraction digits also becomes
		// Double: 12.50 strips to 12.5 with scale 1, giving Double 12.5, while 12.00 strips to 12
		// with scale 0 and goes on to the integer path.
		if (n instanceof Double || n instanceof Float)
			return Double.valueOf(n.doubleValue());
		// Zero goes to the integer path whatever its scale, so 0.00 becomes Integer 0.
		if (n instanceof BigDecimal && ((BigDecimal) n).signum() != 0
				&& ((BigDecimal) n).stripTrailingZeros().scale() > 0)
			return Double.valueOf(n.doubleValue());
		long l = n.longValue();
		// Values unchanged by a cast to int become Integer, others Long: 5 gives Integer 5, while
		// 3000000000 differs from its int cast and gives Long.
		return (l == (int) l) ? (Object) Integer.valueOf((int) l) : (Object) Long.valueOf(l);
	}

	/**
	 * 将MongoDB查询的结果集转换为DataObject
	 * 
	 * @param mongo_obj
	 * @return
	 * @throws AppException
	 */
	private DataObject convertDBObject2DataObject(DBObject mongo_obj)
			throws AppException {
		// 判断是否为空值
		if (mongo_obj == null)
			throw new AppException("调用convertDBObject2DataObject将DataObject转化为DBObject时出错：入参[mongo_obj]为空。");

		DataObject return_do = new DataObject();

		DataStore list_ds;
		DataObject list_do;
		BasicDBList basic_list;
		BasicDBObject list_item;
		Iterator<Object> list_iterator;
		DataObject basic_obj;
		String var_name;
		Object var_value;
		for (Iterator<String> iterator = mongo_obj.keySet().iterator(); iterator
				.hasNext();) {
			var_name = iterator.next();
			var_value = mongo_obj.get(var_name);

			// Null fields come back as explicit nulls, matching how the write path stores them.
			if (var_value == null) {
				return_do.put(var_name, null);
				continue;
			}

			// JSON串
			if (var_value instanceof JSONArray) {
				return_do.put(var_name,
						DataStoreUtil.parseJSON(var_value.toString()));
				continue;
			}

			// 浮点数
			if (var_value instanceof Double) {
				return_do.put(var_name, ((Double) var_value).doubleValue());
				continue;
			}

			// 日期转换为字符串
			if (var_value instanceof Date) {
				return_do.put(var_name, DateUtil.FormatDate((Date) var_value,
						"yyyy-MM-dd HH:mm:ss"));
				continue;
			}

			// 数值
			if (var_value instanceof Number) {
				// Numbers keep their stored type.
				return_do.put(var_name, (Number) var_value);
				continue;
			}

			// 布尔
			if (var_value instanceof Boolean) {
				return_do.put(var_name, (Boolean) var_value);
				continue;
			}

			// 多表
			if (var_value instanceof BasicDBList) {
				// Each list element is cast to BasicDBObject, so a list must hold documents, and a
				// list of plain values such as strings throws ClassCastException. Each element
				// becomes one row of a new DataStore, in list order.
				basic_list = (BasicDBList) var_value;
				list_iterator = basic_list.iterator();
				list_ds = new DataStore();
				while (list_iterator.hasNext()) {
					list_item = (BasicDBObject) list_iterator.next();
					list_do = convertDBObject2DataObject(list_item);
					list_ds.addRow(list_do);
				}
				return_do.put(var_name, list_ds);
				continue;
			}

			// 单表
			if (var_value instanceof BasicDBObject) {
				basic_obj = convertDBObject2DataObject((BasicDBObject) var_value);
				return_do.put(var_name, basic_obj);
				continue;
			}

			// 其他剩余类型，转换为字符串(用户自行保证)
			return_do.put(var_name, var_value.toString());
		}

		return return_do;
	}
}
