/*
 * Keeps a set of fixed external-storage folder paths, plus a small key-value store saved as a
 * Properties file named config inside the app-private config directory. getInstance creates one
 * shared object on first use and holds the Context used to find that directory. Each read or
 * update loads the whole file first. Each update then writes the full merged set back through
 * writeProperties. The property methods are synchronized on the shared instance, so one
 * read-modify-write finishes before the next starts.
 */
package com.pelmetro.app.core;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public class AppStorage {
    /**
     * Each path is built once at class load from the external storage root plus a fixed subfolder.
     * It ends in a separator so callers can append a file name directly.
     */
    public static final String imageDir = Environment.getExternalStorageDirectory() + File.separator + "WeDrive" + File.separator + "wd_img" + File.separator;
    public static final String frescoDir = Environment.getExternalStorageDirectory() + File.separator + "WeDrive" + File.separator + "fresco_img" + File.separator;
    public static final String cropDir = Environment.getExternalStorageDirectory() + File.separator + "WeDrive" + File.separator + "crop_img" + File.separator;
    public static final String downloadDir = Environment.getExternalStorageDirectory() + File.separator + "WeDrive" + File.separator + "download" + File.separator;
    public static final String logDir = Environment.getExternalStorageDirectory() + File.separator + "WeDrive" + File.separator + "log" + File.separator;
    public static final String webViewDir = Environment.getExternalStorageDirectory() + File.separator + "WeDrive" + File.separator + "WebView" + File.separator;
    public static final String videoDir = Environment.getExternalStorageDirectory() + File.separator + "WeDrive" + File.separator + "video" + File.separator;

    private static AppStorage instance;
    private Context context;

    /**
     * Only the first call creates the instance and stores its context; contexts passed on later
     * calls are ignored.
     */
    public static AppStorage getInstance(Context context) {
        if (instance == null) {
            instance = new AppStorage();
            instance.context = context;
        }
        return instance;
    }

    /**
     * Replaces the whole file with the given set. Any exception is printed and swallowed, so
     * callers get no signal that a write failed.
     */
    private void writeProperties(Properties props) {
        FileOutputStream fos = null;
        try {
            File dirConf = context.getDir("config", Context.MODE_PRIVATE);
            File conf = new File(dirConf, "config");
            fos = new FileOutputStream(conf);
            props.store(fos, null);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (Exception e) {
            }
        }
    }

    public synchronized String getProperty(String key) {
        Properties properties = loadProperties();
        return properties != null && properties.containsKey(key)
                ? properties.getProperty(key) : null;
    }

    /**
     * Returns a Properties object in every case: if the file is missing or cannot be read, the
     * result is empty rather than null.
     */
    public synchronized Properties loadProperties() {
        FileInputStream fis = null;
        Properties properties = new Properties();
        try {
            File dirConf = context.getDir("config", Context.MODE_PRIVATE);
            fis = new FileInputStream(dirConf.getPath() + File.separator + "config");
            properties.load(fis);
        } catch (Exception e) {
        } finally {
            try {
                fis.close();
            } catch (Exception e) {
            }
        }
        return properties;
    }

    /**
     * Loads, sets and rewrites, so setting one key keeps all the others. Properties rejects a null
     * key or value with a NullPointerException.
     */
    public synchronized void putProperty(String key, String value) {
        Properties properties = loadProperties();
        properties.setProperty(key, value);
        writeProperties(properties);
    }

    /**
     * Entries in ps overwrite stored entries that have the same key.
     */
    public synchronized void putProperties(Properties ps) {
        Properties properties = loadProperties();
        properties.putAll(ps);
        writeProperties(properties);
    }

    /**
     * Keys that are not present are skipped, and the file is rewritten even when nothing was
     * removed.
     */
    public synchronized void removeProperties(String... keys) {
        Properties properties = loadProperties();
        for (String key : keys) {
            properties.remove(key);
        }
        writeProperties(properties);
    }
}
