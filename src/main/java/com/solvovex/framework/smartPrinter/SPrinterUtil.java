/*
 * Turns rendered print output into the payload sent to the browser. Page-size markers are stripped
 * first, then the template name is read from its dw-mbmc comment, then that comment is removed.
 * The remaining text picks one of four forms: text mode, LODOP script with HTML preview, LODOP
 * script alone, or plain HTML. Each non-empty form becomes JSON that carries mbmc.
 */
package com.solvovex.framework.smartPrinter;

import com.solvovex.framework.exception.AppException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 
 * @ClassName: SPrinterUtil
 * @Description: 打印组件工具类
 */
public class SPrinterUtil {

	/**
	 * Empty or null input yields null; any exception is wrapped in AppException.
	 */
	public static String convert_DataToBePrinted_To_DataToBeTransferredToBrowser(String dataToBePrinted) throws AppException{
		try{
			
			//去除页面尺寸信息
			dataToBePrinted = removePageSizeInfo(dataToBePrinted);
			
			//获取打印模板名称
			String mbmc = getTemplateName(dataToBePrinted);
			
			//去除模板名称部分
			dataToBePrinted = removeTemplateName(dataToBePrinted);
			
			String result_to_send = null;
			if(dataToBePrinted==null||"".equals(dataToBePrinted)){//无数据或数据格式不对
				result_to_send = null;
			}else if(dataToBePrinted.indexOf("~n")!=-1){//文本模式
				SPrinter sPrinter = new SPrinter();
				// Text mode is converted to HTML and run through this method again; the template
				// marker is appended first, so the recursive call recovers mbmc.
				result_to_send = convert_DataToBePrinted_To_DataToBeTransferredToBrowser(
						sPrinter.resolveTxtStrToHTML(mbmc == null ? dataToBePrinted : dataToBePrinted + "<!--dw-mbmc:" + mbmc + "-->")
				);
			}else if(dataToBePrinted.indexOf("this.LODOP")!=-1&&dataToBePrinted.indexOf("<!--dw-htmlpreviewstr-begin-->")!=-1){//html预览
				StringBuffer htmlPreview = new StringBuffer();
				
				// Lookaround and a non-greedy match take only the text between each begin/end
				// pair, so blocks "A" and "B" concatenate to "AB".
				String regx4HtmlPreview = "(?<=<!--dw-htmlpreviewstr-begin-->)[\\s\\S]*?(?=<!--dw-htmlpreviewstr-end-->)";
				Pattern pattern4HtmlPreview = Pattern.compile(regx4HtmlPreview);
				Matcher matcher4HtmlPreview = pattern4HtmlPreview.matcher(dataToBePrinted);
				while(matcher4HtmlPreview.find()){
					htmlPreview.append(matcher4HtmlPreview.group());
				}
				
				// The LODOP script is the input with every preview block, markers included,
				// removed.
				String lodop = dataToBePrinted.replaceAll("<!--dw-htmlpreviewstr-begin-->[\\s\\S]*?<!--dw-htmlpreviewstr-end-->", "");
				JSONObject jo = new JSONObject();
				JSONObject json = new JSONObject();
				json.put("html", htmlPreview.toString());
				json.put("mbmc", mbmc);
				json.put("lodop", lodop);
				result_to_send = json.toString();
			}else if(dataToBePrinted.indexOf("this.LODOP")!=-1&&dataToBePrinted.indexOf("<!--dw-htmlpreviewstr-begin-->")==-1){//LODOP脚本，无html预览
				JSONObject jo = new JSONObject();
				JSONObject json = new JSONObject();
				json.put("mbmc", mbmc);
				json.put("lodop", dataToBePrinted);
				result_to_send = json.toString();
			}else{//html
				JSONObject jo = new JSONObject();
				JSONObject json = new JSONObject();
				json.put("mbmc", mbmc);
				json.put("html", dataToBePrinted);
				result_to_send = json.toString();
			}
			return result_to_send;
		}catch (Exception e) {
			throw new AppException(e);
		}
	}

	private static String getTemplateName(String dataToBePrinted) {
		String mbmc = null;
		if(dataToBePrinted==null||"".equals(dataToBePrinted)){//无数据或数据格式不对
			mbmc = null;
		}else{
			// Only the first marker's name is taken, while removeTemplateName strips every marker.
			String regx4Mbmc = "(?<=<!--dw-mbmc:).*?(?=-->)";
			Pattern pattern4Mbmc = Pattern.compile(regx4Mbmc);
			Matcher matcher4Mbmc = pattern4Mbmc.matcher(dataToBePrinted);
			if(matcher4Mbmc.find()){
				mbmc = matcher4Mbmc.group();
			}
		}
		return mbmc;
	}
	
	private static String removeTemplateName(String dataToBePrinted) {
		String result_to_send = null;
		if(dataToBePrinted==null||"".equals(dataToBePrinted)){//无数据或数据格式不对
			result_to_send = null;
		}else{
			result_to_send = dataToBePrinted.replaceAll("<!--dw-mbmc:.*?-->", "");
		}
		return result_to_send;
	}

	private static String removePageSizeInfo(String dataToBePrinted) {
		String result_to_send = null;
		if(dataToBePrinted==null||"".equals(dataToBePrinted)){//无数据或数据格式不对
			result_to_send = null;
		}else{
			// Each match spans from a start marker to the nearest end marker, because the match is
			// non-greedy.
			result_to_send = dataToBePrinted.replaceAll("<--pageSizeBegin:.*?pageSizeEnd-->", "");
		}
		return result_to_send;
	}

	
}
