/*
 * A startup plugin that fills LocalValueCache from messages.properties and then, when
 * GlobalNames.local is not empty, from messages_<local>.properties. Locale entries therefore
 * override base entries with the same key. Both files are read from the classpath when CONFIGINWAR
 * is "true" and from dwconf plus WEB_APP on disk otherwise. IO errors are printed, and the cache
 * keeps whatever was loaded before them.
 */
package com.solvovex.framework.plugin;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.util.PathUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.ServletContextEvent;

public class MessagePlugIn extends AppPlugIn {

    @Override
    public void addContent(ServletContextEvent sce, String name) {
        String localString = GlobalNames.local;
        String messagePre = "messages";
        String messagefix = "properties";
        String key = null, value = null;
        // Clearing first means a reload drops keys that are no longer in the files.
        LocalValueCache.clear();
        String messageFileName = messagePre + "." + messagefix;
        Properties properties = new Properties();
        try {

            // CONFIGINWAR is used without a null check, so FramePlugIn must have set it before
            // this plugin runs.
            if (GlobalNames.CONFIGINWAR.equalsIgnoreCase("true")) {
                InputStream in = MessagePlugIn.class.getClassLoader().getResourceAsStream(
                        messageFileName);
                properties.load(in);
            } else {
                File file = new File("dwconf" + GlobalNames.WEB_APP
                        + PathUtil.WEBPATHSEPARATOR + messageFileName);
                // try-with-resources closes the file stream after loading.
                try (InputStream fin = new FileInputStream(file)) {
                    properties.load(fin);
                }

            }
        } catch (IOException e) {

            e.printStackTrace();
        }
        Enumeration<?> keySet = properties.propertyNames();
        while (keySet.hasMoreElements()) {
            key = keySet.nextElement().toString();
            try {
                // Properties.load on a stream reads each byte as one ISO-8859-1 char. Turning the
                // chars back into bytes restores the file's bytes exactly, and decoding them as
                // GBK then rebuilds each two-byte character.
                value = new String(properties.getProperty(key)
                        .getBytes("ISO-8859-1"), "GBK");

            } catch (UnsupportedEncodingException e) {

                e.printStackTrace();
            }
            LocalValueCache.addLocalValue(key, value);
        }
        // For example, a local value of "en" selects messages_en.properties.
        if (!"".equalsIgnoreCase(localString)) {
            messageFileName = messagePre + "_" + localString + "." + messagefix;
            Properties localProperties = new Properties();
            try {
                if (GlobalNames.CONFIGINWAR.equalsIgnoreCase("true")) {
                    InputStream in = MessagePlugIn.class.getClassLoader().getResourceAsStream(
                            messageFileName);

                    // In the war a missing locale file is skipped quietly. On disk a missing file
                    // raises FileNotFoundException, which is printed below.
                    if (in != null) {
                        localProperties.load(in);
                    }
                } else {
                    File file = new File("dwconf" + GlobalNames.WEB_APP
                            + PathUtil.WEBPATHSEPARATOR + messageFileName);
                    try (InputStream fin = new FileInputStream(file)) {
                        localProperties.load(fin);
                    }
                }
            } catch (IOException e) {

                e.printStackTrace();
            }
            // These keys are added after the base ones, so they replace base values.
            keySet = localProperties.propertyNames();
            while (keySet.hasMoreElements()) {
                key = keySet.nextElement().toString();
                try {
                    value = new String(localProperties.getProperty(key)
                            .getBytes("ISO-8859-1"), "GBK");

                } catch (UnsupportedEncodingException e) {

                    e.printStackTrace();
                }
                LocalValueCache.addLocalValue(key, value);
            }
        }

    }

}
