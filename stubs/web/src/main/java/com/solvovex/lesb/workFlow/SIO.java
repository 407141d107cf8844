// Stands in for the service bus's SIO base class (com.solvovex.lesb.workFlow.SIO), which is not
// served by any registry. A service object: LocalServiceClient calls its public
// DataObject op(DataObject) methods by operation name.
package com.solvovex.lesb.workFlow;

import com.solvovex.framework.util.Sql;

public class SIO {
	protected Sql sql = new Sql();
}
