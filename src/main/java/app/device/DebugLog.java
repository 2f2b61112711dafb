/*
 * Holds the debug logging helpers. writeLog sends messages to the Logger library, and initLogger
 * installs an Android log adapter for it. readLogTail reads the end of a log file whose path joins
 * getLogDirectory and getLogFileName. That directory is the package's folder under Android/data on
 * external storage.
 */
package app.device;

import android.content.Context;
import android.os.Environment;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.FormatStrategy;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public abstract class DebugLog {
    public static void writeLog(String message){
        Logger.d(message);
    }

    /**
     * Returns at most the last max_len bytes of the log, or null if opening or reading the file
     * fails. For example, a 1000-byte file with max_len 300 yields bytes 700 to 999.
     */
    public static byte[] readLogTail(Context context, int max_len){
        String logFilePath = getLogDirectory(context)+File.separator+getLogFileName();

        byte[] result = null;

        try (RandomAccessFile raf = new RandomAccessFile(logFilePath, "r")) {
            long fsize = raf.length();
            // start holds the number of bytes to read; when the file is shorter it is cut to the
            // file size, e.g. a 200-byte file with max_len 500 reads all 200 bytes from offset 0.
            long start = max_len;

            if(fsize>start){
                raf.seek(raf.length() - start);
                result = new byte[(int) start];
            } else {
                start = fsize;
                result = new byte[(int) start];
            }

            raf.readFully(result);
        } catch (IOException e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    public static String getLogFileName(){
        return "cif_lg.log";
    }

    public static String getLogDirectory(Context context){
        return Environment.getExternalStorageDirectory()+ File.separator+
                "Android"+File.separator+"data"+File.separator+context.getPackageName();
    }

    public static void initLogger(){
        // Thread info and method lines are turned off, so each entry shows only the message in the
        // pretty format.
        FormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder()
                        .showThreadInfo(false)
                        .methodCount(0)
                        .build();
        Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy));
    }

}
