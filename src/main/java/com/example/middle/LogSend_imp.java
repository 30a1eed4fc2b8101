/*
 * Uploads the shared LogStart queue on a timer. send starts a background thread that, while the
 * LogStart flag stays true, sleeps for senTime, snapshots the queue into sentLogs and posts it as
 * JSON. The response comes back through a Handler, which on success removes just that snapshot
 * from the queue. setIsSendLog and setSendTime change the loop's flag and interval.
 */
package com.example.middle;

import Log.LogSend;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.example.loglib.LogStart;
import com.example.loglib.Module.LogModer;
import com.example.middle.util.Urldate;
import com.sytetor.model.ResponseModel;
import com.main.HttpManage_imp;

import java.util.ArrayList;
import java.util.List;

public class LogSend_imp implements LogSend{
    public static  LogStart logStart = LogStart.getLogStart();
    static String request_message=null;
    static boolean is_success_log_to_server = false;
    /**
     * Interval in milliseconds between uploads; the default waits 30 seconds per cycle.
     */
    private  long  senTime=30000;
    private List<LogModer> sentLogs = new ArrayList<>();
    public  Object synclock = new Object();
    public LogModer logModer=new LogModer();
    private Context context;
    public  LogSend_imp(Context context){
        this.context=context;
    }
    /**
     * Returns the queue size as text, e.g. "3" for three pending records.
     */
    public  String getLogCount(){
        return logStart.logList.size()+"";
    }
    /**
     * Appends to the shared list read by the send thread; the list locks itself.
     */
    public static void createErrorLog(String desc,String content){
        logStart.logList.add(LogModer.createError(desc, content));
    }
    public void  send(){
        final HttpManage_imp httpManage_imp=new HttpManage_imp();
        // The no-argument Handler binds to the calling thread's Looper, so send must run on a
        // thread that has one, such as the main thread.
        final Handler mhandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        ResponseModel rm = (ResponseModel) msg.obj;
                        // Removes on success only the entries that the post carried.
                        if (rm.isOk()) {
                            is_success_log_to_server = true;
                            // removeAll matches by equals, which LogModer does not override, so
                            // only the snapshot objects themselves go and records queued since
                            // then stay.
                            logStart.logList.removeAll(sentLogs);
                            request_message = rm.getMessage();
                        } else {
                            is_success_log_to_server = false;
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        Thread logThread = new Thread() {
            @Override
            public void run() {
                super.run();
                // Setting the flag false stops the loop only after the current sleep ends; each
                // send call starts another such thread.
                while (LogStart.ISSENDLOG()) {
                    try {
                        Thread.sleep(senTime);
                        // The list's own lock, so no entry is added between counting and sending.
                        synchronized (logStart.logList){
                            if (logStart.logList.size() > 0) {
                                sentLogs = new ArrayList<>(logStart.logList);
                                httpManage_imp.LogPost(Urldate.sign_log_list, logStart.getLog(), mhandler,context);
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }
        };
        logThread.start();
    }
    public  void setSendTime(long time){
        this.senTime=time;
    }
    public  void  setIsSendLog(boolean isSend){
        logStart.setISSENDLOG(isSend);
    }
}
