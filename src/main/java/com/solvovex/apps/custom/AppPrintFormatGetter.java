/*
 * Serves print templates and their pictures from sep.printingtemplate and sep.printingtemplate_tp.
 * Each query is bound to the template name through the shared query helper. getMbmc maps a print
 * format name to itself, so the other methods receive the caller's format name directly.
 */
package com.solvovex.apps.custom;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.smartPrinter.PrintFormatGetter;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;

/**
 * 本应用的打印格式：打印模板按模板名称(mbmc)存于sep.printingtemplate，mblx为模板类型（01:jasper模板; 02:txt模板），
 * mbnr为模板内容；模板中的图片按图片名称(tpmc)存于sep.printingtemplate_tp。
 * SPrinter以(经办机构编号, 打印格式名称)调用getMbmc：本应用的模板不按机构或机器区分，打印格式名称就是模板名称。
 * framePlugin.xml的PRINTFORMATCLASS指向本类。
 */
public class AppPrintFormatGetter extends PrintFormatGetter {

	/** 没有该模板或模板没有内容时返回null */
	public InputStream getFormat(String mbmc) throws AppException {
		DataStore vds = query(" select mbnr from sep.printingtemplate where mbmc = ? ", mbmc);
		// A row whose mbnr is null gives null just as a missing row does, so callers cannot tell
		// the two apart.
		byte[] mbnr = vds.rowCount() == 0 ? null : vds.getBlobAsByteArray(0, "mbnr");
		return mbnr == null ? null : new ByteArrayInputStream(mbnr);
	}

	/** 没有该模板时返回null */
	public String getFormatType(String mbmc) throws AppException {
		DataStore vds = query(" select mblx from sep.printingtemplate where mbmc = ? ", mbmc);
		return vds.rowCount() == 0 ? null : vds.getString(0, "mblx");
	}

	public String getMbmc(String dylx, String biosid) throws AppException {
		// dylx is ignored; the format name passed in biosid is used as the template name.
		return biosid;
	}

	public HashMap<String, Object> getPicture(String mbmc) throws AppException {
		DataStore vds = query(" select tpmc, tpnr from sep.printingtemplate_tp where mbmc = ? ", mbmc);
		HashMap<String, Object> pictures = new HashMap<String, Object>();
		for (int i = 0; i < vds.rowCount(); i++) {
			// Picture names key the map, so a repeated tpmc keeps the later row; each value is a
			// new stream over that picture's bytes.
			pictures.put(vds.getString(i, "tpmc"), new ByteArrayInputStream(vds.getBlobAsByteArray(i, "tpnr")));
		}
		// Empty, not null, when the template has no pictures.
		return pictures;
	}

	private DataStore query(String select, String mbmc) throws AppException {
		// Every query here takes exactly one parameter, the template name.
		Sql sql = new Sql();
		sql.setSql(select);
		sql.setString(1, mbmc);
		return sql.executeQuery();
	}
}
