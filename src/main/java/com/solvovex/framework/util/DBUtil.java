/*
 * Database helpers that run on the current JdbcTemplate session or the framework's Sql class. They
 * fetch the next value of a named sequence, read a Blob as GBK text and send a debug message as a
 * query parameter.
 */
package com.solvovex.framework.util;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.ExceptionCode;
import com.solvovex.framework.plugin.DebugModeConfig;
import com.solvovex.framework.util.database.DatabaseSessionUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.sql.Blob;
import java.sql.SQLException;

import org.springframework.jdbc.core.JdbcTemplate;

public class DBUtil {
	public static String getSequence(String sequenceName) throws AppException {
		JdbcTemplate jdbcTemplate=DatabaseSessionUtil.getCurrentSession();
		String seq;
		int dbType=DatabaseSessionUtil.getDBType();
		
		// The sequence query depends on the session's database type: 0 uses the name.nextval form,
		// 1 calls NEXTVAL with the name as a string, and any other type throws.
		if(dbType==0) {
            seq = jdbcTemplate.queryForObject("select "+sequenceName+".nextval seqid from dual",String.class);
        } else if (dbType==1) {
            seq = jdbcTemplate.queryForObject("select NEXTVAL('" + sequenceName + "') from dual",String.class);
        } else {
            throw new AppException("数据库类型获取错误!");
        }

		return seq;
	}
	public static String dumpBlob(Blob blob) throws AppException,UnsupportedEncodingException {
		InputStream instream = null;
		byte[] buffer;
		try {
			instream = blob.getBinaryStream();
			// The buffer is sized from the Blob's length cast to int, and the loop fills it until
			// it is full or the stream ends; any unfilled tail stays as zero bytes.
			buffer = new byte[(int) blob.length()];
			// a single read may return fewer bytes than requested
			int offset = 0;
			int count;
			while (offset < buffer.length && (count = instream.read(buffer, offset, buffer.length - offset)) != -1) {
				offset += count;
			}
		}catch (SQLException e) {
			throw new AppException(ExceptionCode.SQLError, "获取blob字节流时出错");
		}catch (IOException e) {
			throw new AppException(ExceptionCode.IOError, "往inputStream中写入blob字节流时出错");
		} finally {
			if (instream != null)
				try {
					instream.close();
				} catch (IOException e) {
					throw new AppException(ExceptionCode.IOError, "关闭inputStream流时出错");
				}
		}
		return new String(buffer,"GBK");
	}
	public static void writeDebugMessage(String msg) throws AppException{
		// Outside debug mode nothing is sent; in debug mode the message is bound as a parameter
		// and the query's result is discarded.
		if(DebugModeConfig.getDebugMode() ){
			Sql sql = new Sql();
			sql.setSql(" select ? from dual ");
			sql.setString(1,msg);
			sql.executeQuery();
		}
	}
	
}
