/*
 * Keeps string key/value properties in a named file under the app's cache directory. Each get or
 * set reloads the whole file from disk, and each set writes the whole file back, so no properties
 * are held in memory between calls. Read and write errors are logged and swallowed instead of
 * thrown.
 */
package com.allevex.ui;

import android.content.Context;

import com.allevex.json.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class CachePropertyFile {
    private Context context;
    private String fileName;

    public CachePropertyFile(Context context, String fileName) {
        this.context = context;
        this.fileName = fileName;
    }

    /**
     * Returns a new Properties on every call and never null. If the file is missing it is empty;
     * if reading fails partway it holds whatever was loaded before the failure.
     */
    private Properties loadProperties() {
        FileInputStream fis = null;
        Properties props = new Properties();
        try {
            File config = new File(context.getCacheDir(), fileName);
            fis = new FileInputStream(config);
            props.load(fis);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logMessage("打开属性文件错误" + e.toString());
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return props;
    }

    private void saveProperties(Properties props) {
        FileOutputStream fos = null;
        try {

            File config = new File(context.getCacheDir(), fileName);

            fos = new FileOutputStream(config);
            // A null comment means store writes no header comment, only its timestamp line.
            props.store(fos, null);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logMessage("更新属性文件错误" + e.toString());
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public String getProperty(String key) {
        Properties props = loadProperties();
        if (props != null) {
            return props.getProperty(key);
        }
        return null;
    }

    /**
     * Loads, changes one key, then writes everything back, so other keys already in the file
     * survive. A null key or value makes Properties throw NullPointerException before anything is
     * written.
     */
    public void setProperty(String key, String value) {
        Properties prop = loadProperties();
        prop.setProperty(key, value);
        saveProperties(prop);
    }
}
