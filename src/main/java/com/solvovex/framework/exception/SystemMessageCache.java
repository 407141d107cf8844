package com.solvovex.framework.exception;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Collects messages and exceptions in one static list shared across threads; each add method wraps
 * its arguments in a Node with a fixed level and appends it. Nothing in this class removes
 * entries, so the list holds everything added since the class loaded.
 */
public class SystemMessageCache {
	private static List<Node> _errorList=Collections.synchronizedList(new ArrayList<Node>());
	
	public static void addInfo(String errorMessage){
		addInfo(errorMessage,null);
	}
	
	public static void addInfo(Exception ex){
		addInfo(null,ex);
	}
	
	public static void addInfo(String errorMessage,Exception ex){
		if(_errorList!=null){
			_errorList.add(genNode(errorMessage,ex,Node.INFO));
		}
	}
	
	public static void addWarn(String errorMessage){
		addWarn(errorMessage,null);
	}
	
	public static void addWarn(Exception ex){
		addWarn(null,ex);
	}
	
	public static void addWarn(String errorMessage,Exception ex){
		if(_errorList!=null){
			_errorList.add(genNode(errorMessage,ex,Node.WARN));
		}
	}
	
	public static void addError(String errorMessage){
		addError(errorMessage,null);
	}
	
	public static void addError(Exception ex){
		addError(null,ex);
	}
	
	public static void addError(String errorMessage,Exception ex){
		if(_errorList!=null){
			_errorList.add(genNode(errorMessage,ex,Node.ERROR));
		}
	}
	
	private static Node genNode(String errorMessage,Exception ex,int errLevel){
		return new Node(errorMessage,ex,errLevel);
	}
	
	/**
	 * Returns the live synchronized list, not a copy; iterating it safely requires synchronizing
	 * on the list itself.
	 */
	public static List<Node> getErrorList(){
		return _errorList;
	}
	
}
