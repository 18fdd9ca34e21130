package com.valdelix.baselibrary.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps the log lines of the flight screen, each with its time, in log.txt in the app's files
 * folder. The application calls init first.
 */
public class LogRecordUtils {

    private static File file;

    public static void init(Context context) {
        file = new File(context.getFilesDir(), "log.txt");
    }

    public static void addLog(String log) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        try (Writer out = new FileWriter(file, true)) {
            out.write(time + " : " + log + "\n");
        } catch (IOException e) {
            LogUtils.e(e);
        }
    }

    /**
     * The recorded lines.
     */
    public static String read() {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader in = new BufferedReader(new FileReader(file))) {
            for (String line; (line = in.readLine()) != null; ) {
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            LogUtils.e(e);
        }
        return sb.toString();
    }
}
