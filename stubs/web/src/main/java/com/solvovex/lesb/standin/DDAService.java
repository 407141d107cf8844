// Stands in for the digital authorisation (licence) service behind the service bus (service
// DDAService), which can't be had. It always refuses: no authorisation is ever issued here.
package com.solvovex.lesb.standin;

import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataObject;

public class DDAService {
	public DataObject generateDDA(DataObject para) throws BusinessException {
		throw new BusinessException("数字授权服务拒绝生成授权书。");
	}
}
