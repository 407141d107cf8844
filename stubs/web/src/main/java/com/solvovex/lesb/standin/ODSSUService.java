// Stands in for the sign-in system behind the service bus (service ODSSUService), which can't
// be had. It keeps no employee directory: a login name is its own employee number, and a
// ticket, issued by getSSOTicket, is good for one checkSSOTicket.
package com.solvovex.lesb.standin;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.StringUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ODSSUService {
	private static final Map<String, DataObject> tickets = new ConcurrentHashMap<String, DataObject>();

	public DataObject dEmpAuth(DataObject para) throws AppException {
		DataObject result = new DataObject();
		result.put("deal_result", Boolean.TRUE);
		result.put("empno", para.getString("userid"));
		return result;
	}

	public DataObject getSSOTicket(DataObject para) throws AppException {
		String ticket = StringUtil.getUUID();
		DataObject holder = new DataObject();
		holder.put("userid", para.getString("userid"));
		holder.put("ssopassword", para.getString("ssopassword"));
		tickets.put(ticket, holder);
		DataObject result = new DataObject();
		result.put("deal_result", Boolean.TRUE);
		result.put("ssoticket", ticket);
		return result;
	}

	public DataObject checkSSOTicket(DataObject para) throws AppException {
		String ticket = para.getString("ssoticket");
		DataObject holder = ticket == null ? null : tickets.remove(ticket);
		DataObject result = new DataObject();
		if (holder == null) {
			result.put("deal_result", "false");
			result.put("deal_message", "单点登录票据[" + ticket + "]无效或已使用！");
			return result;
		}
		result.put("deal_result", "true");
		result.put("userid", holder.getString("userid"));
		result.put("ssopassword", holder.getString("ssopassword"));
		return result;
	}
}
