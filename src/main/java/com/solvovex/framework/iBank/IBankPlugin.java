/*
 * Loads bank display settings into static fields of iBankNames at startup, then refreshes the bank
 * icon map from a JSON file. addContent runs three lookups against sep.syspara, each reading
 * column csz for one csbh key, and sets SFXSQBYH, FLXSYH and FKGLTS. The inherited sql helper and
 * result field are reused for every query. Database errors are logged and swallowed, and
 * loadIconPath runs afterwards whether or not the queries succeeded.
 */
package com.solvovex.framework.iBank;

import com.solvovex.apps.process.component.iPay.iBankIconMap;
import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.log.LogHandler;
import com.solvovex.framework.plugin.AppPlugIn;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletContextEvent;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.json.JSONObject;

public class IBankPlugin extends AppPlugIn {

    private static final Logger logger = Logger.getLogger(IBankPlugin.class);

    /**
     * 加载银行显示相关的系统参数及银行图标信息
     *
     * @param sce Servletcontext初始化瞬间触发的Event事件
     */
    @Override
    public void addContent(ServletContextEvent sce, String name) {
        // If any query throws, the settings after it are not read and keep their current values,
        // which on first load are null for SFXSQBYH and false for both flags.
        try {
            // 系统参数是否启用网银
            StringBuffer sb = new StringBuffer();
            sb.setLength(0);
            sb.append(" select t.csz               ");
            sb.append("   from sep.syspara t       ");
            sb.append("  where t.csbh = 'SFXSQBYH' ");
            sql.setSql(sb.toString());
            result = sql.executeQuery();
            // Only the first row is read; a missing row or a blank value gives the string "0",
            // otherwise the stored text is kept untrimmed.
            if (result.isEmpty()) {
                // 如果不存在直接赋值0
                iBankNames.SFXSQBYH = "0";
            } else {
                // 如果存在直接取值
                String SFXSQBYH = result.getString(0, "csz");
                if (SFXSQBYH == null || "".equals(SFXSQBYH.trim())) {
                    // 如果内容为空，直接赋值0
                    iBankNames.SFXSQBYH = "0";
                } else {
                    iBankNames.SFXSQBYH = SFXSQBYH;
                }
            }

            // 系统参数是否展现分类显示银行
            String csbh = BusinessNames.APPID + "_FLXSYH";
            sb.setLength(0);
            sb.append(" select t.csz          ");
            sb.append("   from sep.syspara t  ");
            sb.append("  where t.csbh = ?     ");
            sql.setSql(sb.toString());
            sql.setString(1, csbh);
            result = sql.executeQuery();
            if (result.isEmpty()) {
                // 如果不存在，则默认为false
                iBankNames.FLXSYH = false;
            } else {
                String csz = result.getString(0, "csz");
                if (csz == null || "".equals(csz.trim())) {
                    // 如果为空，则默认为false
                    iBankNames.FLXSYH = false;
                }
                // The flag is true only when csz equals "true" exactly; "TRUE", " true", a blank
                // value or null all yield false.
                iBankNames.FLXSYH = "true".equals(csz);
            }

            // 系统参数是否提示付款管理提醒信息
            csbh = BusinessNames.APPID + "_FKGLTS";
            // The buffer is cleared so the previous query text is not prepended to this one.
            sb.setLength(0);
            sb.append(" select t.csz          ");
            sb.append("   from sep.syspara t  ");
            sb.append("  where t.csbh = ?     ");
            sql.setSql(sb.toString());
            sql.setString(1, csbh);
            result = sql.executeQuery();
            if (result.isEmpty()) {
                // 如果不存在，则默认为false
                iBankNames.FKGLTS = false;
            } else {
                String csz = result.getString(0, "csz");
                if (csz == null || "".equals(csz.trim())) {
                    // 如果为空，则默认为false
                    iBankNames.FKGLTS = false;
                }
                iBankNames.FKGLTS = "true".equals(csz);
            }
        } catch (AppException e) {
            LogHandler.saveException("加载银行显示信息错误===" + e.getMessage());
            e.printStackTrace();
        }
        // 加载图标信息
        loadIconPath();
    }

    private void loadIconPath() {
        try {
            // The path is relative, so File resolves it against the process working directory;
            // logging the absolute path shows where the file was looked for.
            String filePath = "dwconf" + GlobalNames.WEB_APP + "/ibankIconPath.json";
            File file = new File(filePath);
            logger.info("iconPathFile===" + file.getAbsolutePath());
            if (file.exists() && file.isFile()) {
                String fileContent = FileUtils.readFileToString(file);
                // Parsing happens before the map is cleared, so a malformed file throws, is logged
                // below, and leaves the previous icon entries in place.
                JSONObject iconPathJ = new JSONObject(fileContent);
                Iterator<?> keys = iconPathJ.keys();
                //每次加载都清空之前的配置，这样保证json文件中如果有的参数最后删除，也可以被正常清理
                Map<String, String> iconPath = iBankIconMap.iconPath;
                iconPath.clear();
                while (keys.hasNext()) {
                    String yhid = (String) keys.next();

                    String yhiconpath = iconPathJ.getString(yhid);

                    iconPath.put(yhid, yhiconpath);
                }
            } else {
                logger.info("iconPathFile not exists,use default");
            }
        } catch (Exception e) {
            LogHandler.saveException("加载银行图标信息错误===" + e.getMessage());
            e.printStackTrace();
        }
    }
}
