// Stands in for the process publisher, which is not in the tree: where the designer has saved a
// definition (bpzone.process_define_in_activiti, deployedflag '0'), the publisher deploys it to the
// engine through OTIBPMNUtil.deployBVBPMN. This plug-in does so for every such row once at start
// (AppPlugin.xml, after the SEW engine plug-in). A failed definition is logged; the rest still deploy.
package standin.process;

import com.solvovex.apps.process.OTI.OTIBPMNUtil;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.log.LogHandler;
import com.solvovex.framework.plugin.AppPlugIn;
import com.solvovex.framework.util.DataStore;

import javax.servlet.ServletContextEvent;

public class PublisherStandIn extends AppPlugIn {

	public void addContent(ServletContextEvent sce, String name) {
		DataStore saved;
		try {
			sql.setSql("select pdaid, pdlabel from bpzone.process_define_in_activiti where deployedflag = ? order by pdaid");
			sql.setString(1, "0");
			saved = sql.executeQuery();
		} catch (AppException e) {
			LogHandler.saveException(e);
			return;
		}
		for (int i = 0; i < saved.rowCount(); i++) {
			try {
				OTIBPMNUtil.deployBVBPMN(saved.getString(i, "pdaid"), saved.getString(i, "pdlabel"));
			} catch (Exception e) {
				LogHandler.saveException(e);
			}
		}
	}
}
