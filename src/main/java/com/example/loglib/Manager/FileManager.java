/*
 * Appends one line of text to a log file in a folder under external storage. The method is static
 * and synchronized on the class, so calls from several threads in this process write whole lines
 * one after another.
 */
package com.example.loglib.Manager;

import android.os.Environment;

import com.example.loglib.AppStart;

import java.io.File;
import java.io.FileWriter;

/**
 * @说明: 把日志追加写到外部存储的日志文件里
 */
public class FileManager {

    /**
     * @说明: 追加一行到 外部存储/AppStart.FILEURl/AppStart.LOGFILENAME；任何线程可调用，出错不抛出
     */
    public static synchronized void writeTextToFile(String text) {
        try {
            File dir = new File(Environment.getExternalStorageDirectory(), AppStart.FILEURl);
            // If the folder is missing and cannot be created, the line is dropped without any
            // report. mkdirs also creates any missing parent folders.
            if (!dir.exists() && !dir.mkdirs()) {
                return;
            }
            // The true flag opens the file in append mode, so earlier lines are kept, and the file
            // is created if it is absent.
            FileWriter writer = new FileWriter(new File(dir, AppStart.LOGFILENAME), true);
            try {
                writer.write(text + "\n");
            } finally {
                writer.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
