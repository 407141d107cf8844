/*
 * Checks a file name and extension from the web page and hands them, with Base64 content, to
 * OpenFileUtils.previewBase64File.
 */
package cn.com.solvovex.bacchus.modules.js2androidcontroller;

import cn.com.solvovex.bacchus.BaseActivity;
import cn.com.solvovex.bacchus.modules.annotation.ComponentController;
import cn.com.solvovex.bacchus.utils.openfile.OpenFileUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * controller类,调用String SimpleName [即controller的name]跟
 * 这个类名一样，预览Base64编码的文件
 * <p>
 * 备注：规范3，为了与js请求对应好，这里规范一个注解“”
 */
@ComponentController(value = "FileController")
public class FileController {
    public JSONObject previewFileFromBase64(JSONObject para, BaseActivity context) throws JSONException {
        String fileName = para.getString("fileName");
        String base64 = para.getString("base64");
        String extension = para.getString("extension");
        // Both parts are checked before any file work, so an invalid name stops the call with
        // JSONException.
        checkFileNamePart(fileName);
        checkFileNamePart(extension);
        new OpenFileUtils(context).previewBase64File(fileName, extension, base64);
        return new JSONObject();
    }

    private static void checkFileNamePart(String part) throws JSONException {
        // Keeps each part a single path component: "../x" and "a/b" fail on the separator, "." and
        // ".." fail as exact matches, while "..." passes.
        if (part.indexOf('/') >= 0 || part.indexOf('\\') >= 0 || part.equals(".") || part.equals("..")) {
            throw new JSONException("文件名不合法！");
        }
    }
}
