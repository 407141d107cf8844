/*
 * Serves attachments stored in bpzone.oti_attachment, looked up by fileno: one method returns the
 * lowercased extension of the stored filename, another returns the raw blob bytes, and the PDF
 * method writes those bytes once into a pdfForDownLoad folder under a caller-supplied basePath and
 * returns the relative path. The PDF method calls priviewOTIAttachment with the same para, so
 * fileno must be found there too. Each PDF request ends by removing older temporary files from
 * that folder.
 */
package com.solvovex.apps.process.OTI;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.workFlow.BPO;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

public class OTIAttachmentBPO extends BPO{
	/**
	 * 获取文件后缀
	 * @throws Exception 
	 * 
	 */
	public DataObject getWjhz(DataObject para) throws Exception {
		String fileno = para.getString("fileno");
		if (fileno == null||fileno.equals("")) {
			throw new AppException("传入的fileno为空");
		}
		StringBuffer sqlBF = new StringBuffer();
		DataStore vds = new DataStore();
		sqlBF.setLength(0);
		sqlBF.append("select a.filename from bpzone.oti_attachment a where a.fileno = ? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, fileno);
		vds = sql.executeQuery();
		if(vds!= null &&vds.rowCount()>0){
			String filename = vds.getString(0, "filename");
			// The extension is taken after the last dot, so "Report.PDF" gives "pdf"; with no dot
			// lastIndexOf returns -1 and the whole name comes back lowercased, so "README" gives
			// "readme".
			String wjhz = filename.substring(filename.lastIndexOf('.')+1).toLowerCase();
			DataObject vdo = new DataObject();
			vdo.put("wjhz", wjhz);
			return vdo;
		}else{
			throw new AppException("没有获取到【"+fileno+"】对应的文件");
		}
	}
	/**
	 * 上传的附件预览
	 * @throws Exception 
	 * 
	 */
	public DataObject priviewOTIAttachment(DataObject para) throws Exception {
		String fileno = para.getString("fileno");
		if (fileno == null||fileno.equals("")) {
			throw new AppException("传入的fileno为空");
		}
		StringBuffer sqlBF = new StringBuffer();
		DataStore vds = new DataStore();
		sqlBF.setLength(0);
		sqlBF.append("select a.attachment from bpzone.oti_attachment a where a.fileno = ? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, fileno);
		vds = sql.executeQuery();
		if(vds!= null &&vds.rowCount()>0){
			// Only the first matching row is read; any further rows with the same fileno are
			// ignored.
			byte[] filebyte =  vds.getBlobAsByteArray(0,"attachment");
			DataObject vdo = new DataObject();
			vdo.put("filebyte", filebyte);
			return vdo;
		}else{
			throw new AppException("没有获取到【"+fileno+"】对应的文件");
		}
	}
	/**
	 * 上传的附件预览（生成PDF临时文件）
	 * @throws Exception 
	 * 
	 */
	public DataObject priviewOTIAttachmentPDF(DataObject para) throws Exception {
		// Missing keys become empty strings here instead of raising the empty-fileno error at this
		// point.
		String fileno = para.getString("fileno","");
		String basePath = para.getString("basePath","");
		String mlpath = basePath+File.separator+"pdfForDownLoad"+File.separator;
		String generatePath = mlpath+fileno+".pdf";
		String savePath = "pdfForDownLoad"+File.separator+fileno+".pdf";
    	File file = new File(mlpath);
		// The canonical form resolves "." and ".." segments, so a fileno such as "../x" resolves
		// to a parent outside mlpath and the check below rejects it, while a plain "A123" resolves
		// to the folder itself.
		File target = new File(generatePath).getCanonicalFile();
		File targetDir = target.getParentFile();
		if (targetDir == null || !targetDir.equals(file.getCanonicalFile())) {
			throw new AppException("传入的fileno不合法");
		}
		// mkdir creates only the last directory, so basePath must already exist.
		if (!file.exists() && !file.isDirectory()) {
			file.mkdir();
		}   
		// An existing PDF is returned unchanged, so the blob is read from the database only when
		// no file with this name is present.
		boolean exist = checkPath(generatePath);
		if (exist == false) {
			try {
				byte[] content = (byte[])priviewOTIAttachment(para).get("filebyte");
				FileOutputStream fos = new FileOutputStream(generatePath);
				try {
					fos.write(content);
				} finally {
					fos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// The partial file is removed so a later checkPath does not find it and return
				// incomplete content; the exception is then rethrown to the caller.
				new File(generatePath).delete();
				throw e;
			}
		}
		// Cleanup runs after the file is ready, and because it skips names containing this fileno,
		// the file just returned is never deleted here.
		deleteOutTimeFile(mlpath,fileno);
		DataObject vdo = new DataObject();
		vdo.put("savePath", savePath);
		return vdo;
		
	}
	
	/**
	 * 检查pdf文件的路径是否存在
	 * @throws Exception
	 */
	public boolean checkPath(String path) throws Exception{
		File file = new File(path);
		return file.exists();
	}
	/**
	 * 删除半小时前的临时文件
	 * @throws Exception
	 */
	public static void deleteOutTimeFile(String mlpath,String wjm) throws Exception{
		File file = new File(mlpath);
		File[] tempList = file.listFiles();
		Date date=new Date();
		// 30*60*1000 is 1,800,000 ms, so the cutoff is thirty minutes before now.
		long canDelTime=date.getTime()-30*60*1000;
		for (int i = 0; i < tempList.length; i++) {
			File f = tempList[i];
			// Directories are skipped, and so is any file whose name contains wjm as a substring;
			// for example wjm "A1" also keeps "A12.pdf".
			if (f.isFile()
					&&!f.getName().contains(wjm)) {
				long fileLastModified= f.lastModified();
				if(fileLastModified<canDelTime){
					f.delete();
				}
			}
		}
		
	}
}
