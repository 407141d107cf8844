/*
 * Builds the data a report template needs and hands it to a JSP view. A caller passes a
 * PrintDataInfo; the factory uses a PrintConfigInfo that was either loaded beforehand or looked up
 * by organization number and model name. For the "et" style it first writes the template file to
 * disk if needed, then fills two buffers with XML: one from a single DataStore and one from text
 * and picture values. It then joins them into one document stored on the config. The printPage
 * overloads run that load and pick a view, and any exception is routed to an error page.
 */
package com.solvovex.framework.dwPrint;

import com.solvovex.framework.custom.PrintCustomHandler;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.PathUtil;
import com.solvovex.framework.util.SessionUtil;
import com.solvovex.framework.util.XMLUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.servlet.ModelAndView;

/**
 * <p>
 * Title: print model creator tools
 * Description: This class used to create print model object from data and
 * model name.
 * </p>
 */
public class PrintFactory
{

    /**
     * Set either by loadPrintConfigInfo or lazily in loadPrintDataInfo; once non-null it is reused
     * by every later load on this instance, and no new lookup is made even if the model name
     * differs.
     */
    private PrintConfigInfo printConfig;// this printConfig object is
    // correspond to the modelname you
    // specified.

    private StringBuffer dsbf = new StringBuffer();// this field used for build
    // the et xml report data,
    // first is the datastore
    // data
    private StringBuffer sbf = new StringBuffer();// this field used for build
    // the et xml report data,
    // Second is the single
    // values

    private PrintDataInfo printInfo = new PrintDataInfo();

  
    /*
     * 容许应用程序自己创建一个配置信息对象为PrintFactory初始化。
     */
    public void loadPrintConfigInfo(PrintConfigInfo printConfig){
    	// A config set here takes precedence, so loadPrintDataInfo skips the PrintCustomHandler
    	// lookup entirely.
    	this.printConfig = printConfig;
    }
    
    /**
     * This method used for initialize PrintFactory object with print data
     * information.
     * 
     * @param printinfo
     *            the print data, model name and organization number. If no
     *            config object was loaded before, it is fetched by
     *            PrintCustomHandler.
     */
	    public void loadPrintDataInfo(PrintDataInfo printinfo)
	            throws Exception
	    {
	
	        // Kept in the field because putFileToServer later reads the file path prefix from it.
	        printInfo = printinfo;
	        String jgbh = printInfo.getJgbh();
	        String modelName = printInfo.getModelName();
	
	        HashMap<String, String> singleHashMap = printInfo.getSingleValueMap();
	        HashMap<String, String> singlePicHashMap = printInfo.getSinglePicValueMap();
	        HashMap<String,DataStore> dsMap = printInfo.getDsMap();
	        String printDirectH = printInfo.getPrintDirectH();
	
	        // Checked before the lookup because the model name is half of the lookup key.
	        if (modelName == null)
	        {
	            throw new BusinessException("打印模板的文件名为空！请检查程序看是否已指定打印模板");
	        }
	        if (printConfig == null)
	        {
	            // Only reached when no config was set earlier; the lookup uses the organization
	            // number and the model name.
	            printConfig = PrintCustomHandler.getPrintConfigInfo(jgbh, modelName);
	        }
	 			// Covers a lookup that found nothing, so later code can call methods on
	 			// printConfig without a null check.
	 			if( printConfig == null)
			  {
			  	throw new BusinessException("打印模板的配置文件为空，请检查数据库表中是否含有该模板的配置文件");
			  } 
	
	        // this section will put the request data to the print config object.
	        // After this, config object will contain the data for et report build at
		// client
	        if (printConfig.getPrintStyle().equalsIgnoreCase("et"))
	        {
	            // The template file must exist on disk before the XML is built; an AppException
	            // here stops the load and leaves printData unchanged.
	            putFileToServer();
	
	            // each load builds its XML afresh, so the buffers are emptied first
	            dsbf.setLength(0);
	            sbf.setLength(0);

	            // first: we add the datastore
	            Iterator<?> iterator;
	            // At most one DataStore is accepted: an empty map produces an empty ROWDATA
	            // section, one entry fills it, and two or more raise a BusinessException.
	            if(dsMap.size() < 2)	{
		            Set<?> keySet = dsMap.keySet();
		            iterator = keySet.iterator(); 
		            while(iterator.hasNext())
		            {
		            	String key = (String)iterator.next();
		            	DataStore vds = dsMap.get(key);
		            	putDataStore_et(dsbf, vds);                
		            }	 
	            }else{
	            	throw new BusinessException("目前的实现仅仅支持一个DataStore!");
	            }

	            // second:we add the single value information
	            iterator = singleHashMap.keySet().iterator();
	            while(iterator.hasNext())
	            {
	            	String key = (String)iterator.next();
	            	String singleString = singleHashMap.get(key);
	            	// A null value still produces an element, so the key "title" mapped to null
	            	// yields <title></title> rather than a missing tag.
	            	if(singleString == null){
	            		singleString = "";
	            	}
	            	
	            	putSingleValue_et(sbf, key,singleString);
	            }   
	            
	            //put single pic info
		          Iterator<String> iterator1 = singlePicHashMap.keySet().iterator();
		          while(iterator1.hasNext())
		          {
		          	String key = iterator1.next();
		          	String singlePicString = singlePicHashMap.get(key);
		          	if(singlePicString == null){
		          		singlePicString = "";
		          	}
		          	
		          	// Picture values go into the same buffer as the text values, so they follow
		          	// them inside ALIASDATA.
		          	putSinglePicValue_et(sbf, key,singlePicString);
		          } 
	
	            // The finished XML and the direct-print setting travel to the view on the config
	            // object, not on this factory.
	            printConfig.setPrintData(getEtXML());
	            printConfig.setPrintDirectH(printDirectH);
	            
	        }else if(printConfig.getPrintStyle().equalsIgnoreCase("excel")){
	        	//此处的excel打印尚未实现
	
	        }else{
	        	// Any style other than "et" or "excel" fails here, before any view is chosen.
	        	throw new BusinessException("系统暂不支持该类型的打印");
	        }
	
	    }
    
    /**
     * Writes one picture element whose name is the key as given. The value is wrapped in CDATA
     * rather than escaped, and the element carries fixed type, mime, name and mode attributes.
     */
    private void putSinglePicValue_et(StringBuffer sb, String key,String value) throws AppException
    {
        sb.append("<" + key + " type='picture' mime='image/jpeg' name='etpic.jpg' mode='402'>");
        sb.append("<![CDATA[");
        sb.append(value);
        sb.append("]]>");
        sb.append("</"+key+">");
    }

    /**
     * Emits one ROW element per record, with a child element per column named after that column. A
     * DataStore with zero rows appends nothing, and an absent or null item becomes an empty
     * element.
     */
    private void putDataStore_et(StringBuffer sb, DataStore vds)throws AppException
    {
        int count = vds.size();
        String[] columns = vds.getColumnName();

        int colCount = columns.length;
        if (count != 0)
        {
            for (int row = 0; row < count; row++)
            {
                sb.append("<ROW>");
                for (int col = 0; col < colCount; col++)
                {
                    sb.append("<" + columns[col] + ">");
                    String value;
                    if(!vds.containsItem(row,columns[col])){
                    	value = "";
                    }else{
                    	value = vds.getString(row, columns[col]);
                    }
                    
                    if (value == null)
                    {   
                        value = "";
                    }
                               
                    // XML special characters are escaped first, and only then is each backslash
                    // doubled by the regex, so a value C:\a ends up as C:\\a in the output.
                    value = (String)XMLUtil.replaceSpecialChr(value.toString());
                    //et的打印插件要求对\做\\转义处理
                    value = value.replaceAll("\\\\", "\\\\\\\\");                    
                    sb.append(value);
                    sb.append("</" + columns[col] + ">");
                }
                sb.append("</ROW>");
            }
        }
    }

    /**
     * Writes a single text value as an element named by the key, escaped the same way as DataStore
     * cells.
     */
    private void putSingleValue_et(StringBuffer sb, String key,String value)throws AppException
    {
        sb.append("<" + key + ">");
        // The helper returns an Object, which is cast back to String so the backslash replacement
        // can run on it.
        Object escapedValue = XMLUtil.replaceSpecialChr(value);
        //et的打印插件要求对\做\\转义处理
        escapedValue = ((String)escapedValue).replaceAll("\\\\", "\\\\\\\\");
        sb.append(escapedValue);
        
        sb.append("</" + key + ">");
    }

    /**
     * Joins the two buffers into one document: single values go under ALIASDATA and rows under
     * ROWDATA. For title=A and one row with X=1 it returns the gb2312 declaration followed by
     * <EtCell><ALIASDATA><title>A</title></ALIASDATA><ROWDATA><ROW><X>1</X></ROW></ROWDATA></EtCell>.
     */
    public String getEtXML()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("<?xml version='1.0' encoding='gb2312'?>");
        sb.append("<EtCell>");
        sb.append("<ALIASDATA>");
        sb.append(sbf.toString());
        sb.append("</ALIASDATA>");
        sb.append("<ROWDATA>");
        sb.append(dsbf.toString());
        sb.append("</ROWDATA>");
        sb.append("</EtCell>");
        return sb.toString();

    }

    /*
     * This method writes the model file content of the config object to the
     * server, unless the file already exists there.
     */
    private void putFileToServer() throws AppException
    {

        // The file is written only when the config's column count is zero or negative; otherwise
        // this method does nothing.
        if(printConfig.getColNum() <= 0){
            byte[] fileContent = printConfig.getFileContent();
        	        
    		// The directory is the web-root prefix joined directly with the config's file path,
    		// and it is created with any missing parents.
    		File tmpfile = new File(printInfo.getFilePathPrefix()+printConfig.getFilePath());
    		if(!tmpfile.exists()){
    			tmpfile.mkdirs();
    		}
            
            File modelFile = new File(tmpfile,printConfig.getFileName());
           
            // An existing file is never overwritten, so newer template content in the config does
            // not reach disk while the old file remains.
            if(!modelFile.exists()){
                //创建中间文件
                try
                {
                    modelFile.createNewFile();
                    // The finally block closes the stream even if the write fails, and the
                    // IOException then surfaces below.
                    FileOutputStream outStream = new FileOutputStream(modelFile);
                    try
                    {
                        outStream.write(fileContent);
                    }
                    finally
                    {
                        outStream.close();
                    }
                }
                catch (IOException e)
                {
                    // Any I/O failure while creating or writing the file becomes an AppException
                    // carrying only this message.
                    throw new AppException("无法建立中间文件！");
                }  

            }
        }
        

    }


    /**
     * Takes the web application's real root path as the file prefix, stores it on the data info,
     * and then loads it. The view is chosen from the print style of the resolved config.
     */
    public ModelAndView printPage(HttpServletRequest request,PrintDataInfo printinfo){
        ModelAndView v;
        try
        {
            String filePathPrefix = PathUtil.getRealPath(request.getSession().getServletContext(), "/");
            SessionUtil.getUser(request);
            printinfo.setFilePathPrefix(filePathPrefix);
            
            this.loadPrintDataInfo(printinfo);
            
            String printStyle = printConfig.getPrintStyle();
            
            if(printStyle.equalsIgnoreCase("et")){//general et model
                // The config itself, now holding the XML, is exposed to the page under the name
                // "printer".
                v = new ModelAndView("jsp/print/et/printPage.jsp","printer",printConfig);
            }else if(printStyle.equalsIgnoreCase("excel")){//excel model
            	
            	// The "excel" branch of loadPrintDataInfo builds no data, so this view gets the
            	// config without fresh print data.
            	v = new ModelAndView("jsp/print/etPrintPage.jsp","printer",printConfig);

            }else{//other model
                v = new ModelAndView("/jsp/errorMessage.jsp","message","系统目前暂不支持打印方式为【"+printStyle+"】的打印");
            }
            return v;
        }
        catch (Exception e)
        {
            // Every exception from loading, business errors included, ends here; the error page
            // reads it from the request attribute "exception".
            e.printStackTrace();
            request.setAttribute("exception",e);
            return new ModelAndView("/jsp/print/et/errorPage.jsp");
        }
    }
    
    /**
     * Same flow as the first overload, but the caller's JSP is used for both the "et" and the
     * "excel" style.
     */
    public ModelAndView printPage(HttpServletRequest request,PrintDataInfo printinfo,String jsp){
        ModelAndView v;
        try
        {
            String filePathPrefix = PathUtil.getRealPath(request.getSession().getServletContext(), "/");
            SessionUtil.getUser(request);
            printinfo.setFilePathPrefix(filePathPrefix);
            
            this.loadPrintDataInfo(printinfo);
            
            String printStyle = printConfig.getPrintStyle();
            
            if(printStyle.equalsIgnoreCase("et")){//general et model
                v = new ModelAndView(jsp,"printer",printConfig);
            }else if(printStyle.equalsIgnoreCase("excel")){//excel model
                v = new ModelAndView(jsp,"printer",printConfig);
            }else{//other model
                v = new ModelAndView("/jsp/errorMessage.jsp","message","系统目前暂不支持打印方式为【"+printStyle+"】的打印");
            }
            return v;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            request.setAttribute("exception",e);
            return new ModelAndView("/jsp/print/et/errorPage.jsp");
        }
    }
    
    /**
     * Sets the organization number from the parameter before loading, replacing any value already
     * on the data info, and makes no SessionUtil call.
     */
    public ModelAndView printPage(HttpServletRequest request,String jgbh,PrintDataInfo printinfo){
        ModelAndView v;
        try
        {
            String filePathPrefix = PathUtil.getRealPath(request.getSession().getServletContext(), "/");
            
            printinfo.setFilePathPrefix(filePathPrefix);
            printinfo.setJgbh(jgbh);
            
            this.loadPrintDataInfo(printinfo);
            
            String printStyle = printConfig.getPrintStyle();
            
            if(printStyle.equalsIgnoreCase("et")){//general et model
                v = new ModelAndView("jsp/print/et/printPage.jsp","printer",printConfig);
            }else if(printStyle.equalsIgnoreCase("excel")){//excel model
                v = new ModelAndView("jsp/print/etPrintPage.jsp","printer",printConfig);
            }else{//other model
                v = new ModelAndView("/jsp/errorMessage.jsp","message","系统目前暂不支持打印方式为【"+printStyle+"】的打印");
            }
            return v;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            request.setAttribute("exception",e);
            return new ModelAndView("/jsp/print/et/errorPage.jsp");
        }
    }
    
    /**
     * Combines the explicit organization number with a caller-chosen JSP for both supported
     * styles.
     */
    public ModelAndView printPage(HttpServletRequest request,String jgbh,PrintDataInfo printinfo,String jsp){
        ModelAndView v;
        try
        {
            String filePathPrefix = PathUtil.getRealPath(request.getSession().getServletContext(), "/");
            
            printinfo.setFilePathPrefix(filePathPrefix);
            printinfo.setJgbh(jgbh);
            
            this.loadPrintDataInfo(printinfo);
            
            String printStyle = printConfig.getPrintStyle();
            
            if(printStyle.equalsIgnoreCase("et")){//general et model
                v = new ModelAndView(jsp,"printer",printConfig);
            }else if(printStyle.equalsIgnoreCase("excel")){//excel model
                v = new ModelAndView(jsp,"printer",printConfig);
            }else{//other model
                v = new ModelAndView("/jsp/errorMessage.jsp","message","系统目前暂不支持打印方式为【"+printStyle+"】的打印");
            }
            return v;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            request.setAttribute("exception",e);
            return new ModelAndView("/jsp/print/et/errorPage.jsp");
        }
    }
}
