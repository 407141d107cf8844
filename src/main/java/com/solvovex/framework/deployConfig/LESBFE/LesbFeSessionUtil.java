/*
 * Implements the session operations by sending each one as a request to the back end at
 * "beSessionUtil.do" through HttpClientUtilViaLesb. Each request passes the current
 * HttpServletRequest and a DataObject whose "method" entry names the operation. Every reply is
 * decoded as GBK text: boolean queries expect "true" or "false", writes and removes expect "true",
 * and reads expect a string that SerializeUtil.deserialize turns back into an object. Any other
 * reply text becomes an AppException message, and every AppException or encoding failure is
 * wrapped again before leaving the method. The class has no fields, so calls share no state here.
 */
package com.solvovex.framework.deployConfig.LESBFE;

import com.solvovex.framework.deployConfig.SerializeUtil;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.SessionUtilInterface;

import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServletRequest;

/**
 * Each method builds its own DataObject and URL string, so concurrent calls on one instance never
 * share parameters.
 */
public class LesbFeSessionUtil implements SessionUtilInterface
{    
	
	/**
	 * Asks the back end whether the session has a user, accepting "true" or "false" in any letter
	 * case, unlike containsObject, which needs exact lowercase.
	 */
	@Override
    public boolean isUserExist(HttpServletRequest request) throws AppException
    {
        try
        {
            String url = "beSessionUtil.do";
            DataObject params = new DataObject();

            params.put("method", "isUserExist");
            byte[] resultByte = HttpClientUtilViaLesb.executeBeMethodViaLesb(request, null, url, params);
            
            // The bytes are turned into text with GBK; if that charset were unavailable, the
            // UnsupportedEncodingException is caught below and wrapped.
            String resultStr = new String(resultByte, "GBK");
            
            try{
                // For example, "TRUE" passes this check and parseBoolean returns true, while
                // "session expired" fails it and that text becomes the exception message.
                if(!resultStr.equalsIgnoreCase("true") && !resultStr.equalsIgnoreCase("false")){
                    throw new AppException(resultStr);
                }
                return Boolean.parseBoolean(resultStr);
            }catch(Exception e){
                throw new AppException(resultStr);
            }
            
        }
        catch (AppException appE)
        {
            // Wraps the caught exception in a new AppException, so reply-text errors reach callers
            // one level deeper than they were thrown.
            throw new AppException(appE);
        }
        catch (UnsupportedEncodingException uee)
        {
            throw new AppException(uee);
        }
    }

    
	/**
	 * Reads the session user as a serialized CurrentUser; a reply that deserializes to another
	 * type fails the cast with a ClassCastException, which neither catch block handles.
	 */
	@Override
    public CurrentUser getUser(HttpServletRequest request) throws AppException
    {
        try
        {
            String url = "beSessionUtil.do";
            DataObject params = new DataObject();

            params.put("method", "getUser");
            
            byte[] resultByte = HttpClientUtilViaLesb.executeBeMethodViaLesb(request, null, url, params);
            String msgStr = new String(resultByte, "GBK"); 
            
            try{
                // Only an AppException from deserialize is converted to one carrying the raw
                // reply; getObject instead converts any Exception.
                return (CurrentUser)SerializeUtil.deserialize(msgStr);
            }catch(AppException appE){
                throw new AppException(msgStr);
            }
        }
        catch (AppException appE)
        {
            throw new AppException(appE);
        }
        catch (UnsupportedEncodingException uee)
        {
            throw new AppException(uee);
        }
    }

    
	@Override
    public void putObject(HttpServletRequest request, String key, Object obj) throws AppException
    {
        try
        {
            // Runs before serialization and the request, so any exception it throws stops the call
            // before anything is sent.
            SerializeUtil.validObjectSerializable(obj, null);
            
            String url = "beSessionUtil.do";
            
            DataObject params = new DataObject();
            String objBase64Str = SerializeUtil.serialize(obj);
                    
            // The parameter names are what the back end reads, and they differ per operation: put
            // sends "objPutKey", while get sends "getObjkey" and remove sends "removeObjKey".
            params.put("objBase64Str", objBase64Str);
            params.put("method", "putObject");
            params.put("objPutKey", key);
            
            byte[] resultByte = HttpClientUtilViaLesb.executeBeMethodViaLesb(request, null, url, params);
            String resultStr = new String(resultByte, "GBK"); 
            
            // The comparison is exact and case-sensitive, so a reply of "TRUE" or "true " is
            // treated as an error text.
            if(!resultStr.equals("true")){
                throw new AppException(resultStr);
            }   
        }
        catch (AppException appE)
        {
            throw new AppException(appE);
        }
        catch (UnsupportedEncodingException uee)
        {
            throw new AppException(uee);
        }
    }

    
	/**
	 * Fetches the value stored under key; the reply text goes straight to
	 * SerializeUtil.deserialize, and what an absent key returns depends on the back end's reply.
	 */
	@Override
	public Object getObject(HttpServletRequest request, String key) throws AppException
	{
        try
        {
            
            String url = "beSessionUtil.do";
            
            DataObject params = new DataObject();
            
            params.put("method", "getObject");
            params.put("getObjkey", key);
            
            byte[] resultByte = HttpClientUtilViaLesb.executeBeMethodViaLesb(request, null, url, params);
            String resultStr = new String(resultByte, "GBK"); 
            
            try{
                return SerializeUtil.deserialize(resultStr);
            }catch(Exception e){
                throw new AppException(resultStr);
            }
            
        }
        catch (AppException appE)
        {
            throw new AppException(appE);
        }
        catch (UnsupportedEncodingException uee)
        {
            throw new AppException(uee);
        }
	}

	
	/**
	 * Unlike isUserExist, this query accepts only exact lowercase words.
	 */
	@Override
	public boolean containsObject(HttpServletRequest request, String key) throws AppException
	{
	    try
        {
	        String url = "beSessionUtil.do";
	        
	        DataObject params = new DataObject();
            
	        params.put("method", "containsObject");
            params.put("containsObjectKey", key);
	        
	        byte[] resultByte = HttpClientUtilViaLesb.executeBeMethodViaLesb(request, null, url, params);
	        
            String resultStr = new String(resultByte, "GBK"); 
            
            // For example, "True" matches neither branch and is thrown as an error message.
            if(resultStr.equals("true")){
                return true;
            }else if(resultStr.equals("false")){
                return false;
            }else{
                throw new AppException(resultStr);
            }
            
        }
        catch (AppException appE)
        {
            throw new AppException(appE);
        }
        catch (UnsupportedEncodingException uee)
        {
            throw new AppException(uee);
        }
	}
	
	
	/**
	 * Removal succeeds only when the back end answers exactly "true"; anything else, such as an
	 * error text, is thrown.
	 */
	@Override
	public void removeObject(HttpServletRequest request, String key) throws AppException
	{
        try
        {
            String url = "beSessionUtil.do";
            DataObject params = new DataObject();
            
            params.put("method", "removeObject");
            params.put("removeObjKey", key);
            byte[] resultByte = HttpClientUtilViaLesb.executeBeMethodViaLesb(request, null, url, params);
            String resultStr = new String(resultByte, "GBK"); 
            
            if(!resultStr.equals("true")){
                throw new AppException(resultStr);
            }            
        }
        catch (AppException appE)
        {
            throw new AppException(appE);
        }
        catch (UnsupportedEncodingException uee)
        {
            throw new AppException(uee);
        }       
	}

	
	/**
	 * Same steps as putObject, including the "objPutKey" parameter name; only the "method" value
	 * differs, selecting the back end's separate "Alone" operation.
	 */
	@Override
	public void putObjectAlone(HttpServletRequest request, String key, Object obj) throws AppException
	{
	    try
        {
            SerializeUtil.validObjectSerializable(obj, null);
            
            String url = "beSessionUtil.do";
            
            DataObject params = new DataObject();
            String objBase64Str = SerializeUtil.serialize(obj);
                    
            params.put("objBase64Str", objBase64Str);
            params.put("method", "putObjectAlone");
            params.put("objPutKey", key);
            
            byte[] resultByte = HttpClientUtilViaLesb.executeBeMethodViaLesb(request, null, url, params);
            String resultStr = new String(resultByte, "GBK"); 
            
            if(!resultStr.equals("true")){
                throw new AppException(resultStr);
            }   
        }
        catch (AppException appE)
        {
            throw new AppException(appE);
        }
        catch (UnsupportedEncodingException uee)
        {
            throw new AppException(uee);
        }
	}
	
	
	/**
	 * Mirrors getObject and sends the same "getObjkey" parameter name, differing only in the
	 * "method" value.
	 */
	@Override
	public Object getObjectAlone(HttpServletRequest request, String key) throws AppException
	{
	    try
        {
            
            String url = "beSessionUtil.do";
            
            DataObject params = new DataObject();
            
            params.put("method", "getObjectAlone");
            params.put("getObjkey", key);
            
            byte[] resultByte = HttpClientUtilViaLesb.executeBeMethodViaLesb(request, null, url, params);
            String resultStr = new String(resultByte, "GBK"); 
            
            try{
                return SerializeUtil.deserialize(resultStr);
            }catch(Exception e){
                throw new AppException(resultStr);
            }
            
        }
        catch (AppException appE)
        {
            throw new AppException(appE);
        }
        catch (UnsupportedEncodingException uee)
        {
            throw new AppException(uee);
        }
	}

	
	/**
	 * Mirrors containsObject, but the key goes under "containsObjAloneKey" rather than
	 * "containsObjectKey"; the names must match what the back end expects.
	 */
	@Override
	public boolean containsObjectAlone(HttpServletRequest request, String key) throws AppException
	{
	    try
        {
	        String url = "beSessionUtil.do";
	        
	        DataObject params = new DataObject();
            
	        params.put("method", "containsObjectAlone");
            params.put("containsObjAloneKey", key);
	        
	        byte[] resultByte = HttpClientUtilViaLesb.executeBeMethodViaLesb(request, null, url, params);
	        
            String resultStr = new String(resultByte, "GBK"); 
            
            // Exact case-sensitive match, as in containsObject.
            if(resultStr.equals("true")){
                return true;
            }else if(resultStr.equals("false")){
                return false;
            }else{
                throw new AppException(resultStr);
            }
            
        }
        catch (AppException appE)
        {
            throw new AppException(appE);
        }
        catch (UnsupportedEncodingException uee)
        {
            throw new AppException(uee);
        }
	}
	
	
	/**
	 * Mirrors removeObject with the "removeObjAloneKey" parameter name, and is likewise successful
	 * only on an exact "true" reply.
	 */
	@Override
	public void removeObjectAlone(HttpServletRequest request, String key) throws AppException
	{
        try
        {
            String url = "beSessionUtil.do";
            DataObject params = new DataObject();
            
            params.put("method", "removeObjectAlone");
            params.put("removeObjAloneKey", key);
            byte[] resultByte = HttpClientUtilViaLesb.executeBeMethodViaLesb(request, null, url, params);
            String resultStr = new String(resultByte, "GBK"); 
            
            if(!resultStr.equals("true")){
                throw new AppException(resultStr);
            }            
        }
        catch (AppException appE)
        {
            throw new AppException(appE);
        }
        catch (UnsupportedEncodingException uee)
        {
            throw new AppException(uee);
        }   
	}
	
}
