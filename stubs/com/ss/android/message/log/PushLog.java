/* Stand-in for the push SDK's log file (not served): lines appended to files/push.log. */
package com.ss.android.message.log;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class PushLog {

    private static Writer sWriter;

    public static synchronized void write(Context context, String line) {
        try {
            if (sWriter == null) {
                sWriter = new FileWriter(new File(context.getFilesDir(), "push.log"), true);
            }
            sWriter.write(line + "\n");
            sWriter.flush();
        } catch (IOException e) {
            close();
        }
    }

    public static synchronized void close() {
        if (sWriter != null) {
            try {
                sWriter.close();
            } catch (IOException ignored) {
            }
            sWriter = null;
        }
    }
}
