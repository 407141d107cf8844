// Stands in for the service bus client's AppInstanceConfig (com.solvovex.lesb), which is not
// served by any registry: the instance's settings, of which only the net flag is used.
package com.solvovex.lesb;

public class AppInstanceConfig {
	private static final AppInstanceConfig instance = new AppInstanceConfig();
	private boolean netAble = true;

	public static AppInstanceConfig getInstance() {
		return instance;
	}

	public void setNetAble(boolean netAble) {
		this.netAble = netAble;
	}
}
