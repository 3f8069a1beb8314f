/*
 * Holds recent log lines in a holder-created singleton; both methods synchronize on the instance,
 * and dumpLogs joins the lines oldest first, each followed by a newline.
 */
package com.lemon.faceu.common.util;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

public class RecentLogs{
    public static RecentLogs getInstance() {
        return RecentLogsHolder.instance;
    }

    private static class RecentLogsHolder{
        public static RecentLogs instance = new RecentLogs();
    }

    Queue<String> logQueue  = new LinkedList<>();

    public  synchronized void addLog(String log){
        // Size is checked before adding, so the queue settles at 31 lines.
        if(logQueue.size() > 30)
            logQueue.poll();

        logQueue.add(log);
    }

    public synchronized String dumpLogs(){
        StringBuilder sb = new StringBuilder();

        Iterator<String> iter = logQueue.iterator();
        while(iter.hasNext()){
            sb.append(iter.next());
            sb.append("\n");
        }
        return sb.toString();
    }
}
