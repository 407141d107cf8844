package com.solvovex.framework.dwPrint;

import com.solvovex.framework.exception.BusinessException;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.SQLException;

/**
 * <p>
 * Title: this is used to join a string array into one string, and split a blob into a string array
 * Description:
 * </p>
 */


public class PrintUtil
{
    /*
     * 将一个String数组拼接成以~n分隔的字符串
     */
    public static String stringArrayToString(String[] vreport)
    {
        // Puts ~n between elements but not after the last one, so {"a","b"} becomes "a~nb" and an
        // empty array becomes "".
        StringBuffer bf = new StringBuffer();
        int count = vreport.length;
        for (int vi = 0; vi < count; vi++)
        {
            if (vi < count -1){
                bf.append(vreport[vi] + "~n");//每行结尾加入~n便于后面分割
            }else{
                bf.append(vreport[vi]);
            }
        }
        return new String(bf);
    }

    /*
     * 将一个Blob类型的数据按~n分割成String数组
     */
    public static String[] BlobToStringArray(Blob blob) throws Exception
    {
        try
        {
            int zbnrLen = new BigDecimal(blob.length()).intValue();
            // Blob byte positions start at 1, so this reads the whole blob.
            byte[] vbyte = blob.getBytes(1, zbnrLen);
            // The bytes are decoded as GBK, and split drops trailing empty parts, so "a~nb~n"
            // gives {"a","b"}.
            return new String(vbyte, "GBK").split("~n");
        }
        catch (SQLException e)
        {
            // Only SQLException is wrapped; a decoding exception propagates as it is.
            throw new BusinessException("读取模板内容时出错");
        }
    }
}
