/*
 * Service-task delegate whose execute does nothing, so the execution simply continues.
 */
package com.solvovex.apps.process.listener;

import org.activiti.engine.delegate.DelegateExecution;
import org.activiti.engine.delegate.JavaDelegate;

public class SuspendTask implements JavaDelegate{

	@Override
	public void execute(DelegateExecution execute) throws Exception {
	}

}
