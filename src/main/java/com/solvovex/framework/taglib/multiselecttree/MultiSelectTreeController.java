/*
 * Serves the data behind a multi-select tree over an HTTP request. It reads the tagdsname and
 * tagsessionid request values and fetches the intermediate DataObject stored in the session under
 * tagsessionid. It then takes the MultiSelectTreeDS held in that object under tagdsname and writes
 * the tree's JSON array straight to the response.
 */
package com.solvovex.framework.taglib.multiselecttree;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.SessionUtil;
import com.solvovex.framework.workFlow.BizDispatchControler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

/**
 * 相关的Jsp标签：MultiSelectTree <br>
 * 
 * SESSION中以tagsessionid为KEY保存的中间结果VDO中必须有以下属性：<br>
 * MultiSelectTreeDS对象：对象名字为tagdsname参数值（能通过vdo.getObject()取到MultiSelectTreeDS对象）
 * 
 */

public class MultiSelectTreeController extends BizDispatchControler {

	
	 public ModelAndView fillMTreeData(HttpServletRequest request,HttpServletResponse response,
	  		   DataObject para)throws Exception{
          String tagDsName = para.getString("tagdsname");//树名
          String tagSessionId = para.getString("tagsessionid");//查询结果集名称
          DataObject vdo = (DataObject) SessionUtil.getObjectAlone(request, tagSessionId);
          // A missing session entry is reported as an AppException that names the key, rather than
          // failing later on a null.
          if (vdo == null) {
				throw new AppException("SESSION中不存在KEY为【" + tagSessionId
						+ "】的业务查询中间结果!");
			}
          MultiSelectTreeDS mds = (MultiSelectTreeDS) vdo.getObject(tagDsName);
          
          //将树数据写回响应
          ActionUtil.writeMessageToResponse(response, mds.toJSON());
  		 // No view is returned, because the JSON written above is the whole response.
  		 return null;
          
     }
}
