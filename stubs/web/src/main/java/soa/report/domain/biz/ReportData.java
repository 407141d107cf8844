// Helper of the stand-ins for the government reporting SDK's builders (soa.report.domain.biz.*),
// which is not served by any registry: the fields a builder was given, in order, so that what
// would be submitted can be recorded.
package soa.report.domain.biz;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class ReportData<T extends ReportData<T>> {
	private final Map<String, Object> fields = new LinkedHashMap<String, Object>();

	@SuppressWarnings("unchecked")
	protected T add(String name, Object value) {
		fields.put(name, value);
		return (T) this;
	}

	public T addProjid(String v) { return add("Projid", v); }
	public T addBelongsystem(String v) { return add("Belongsystem", v); }
	public T addCreateTime(Object v) { return add("CreateTime", v); }
	public T addSyncStatus(String v) { return add("SyncStatus", v); }
	public T addDataversion(long v) { return add("Dataversion", v); }

	public String toString() {
		return getClass().getSimpleName() + fields;
	}
}
