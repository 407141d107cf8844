/*
 * Drains the LogWriter4DB queue into a batch on each notification and hands it to a background
 * thread, which saves each message through ErrologBPO.saveErroLog.
 */
package com.solvovex.framework.log;

import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.database.DatabaseConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DBWriterObservor implements Observer {

    ExecutorService exec = null;

    public DBWriterObservor() {
        // One worker thread runs batches in submission order, so inserts from different batches
        // never overlap.
        exec = Executors.newSingleThreadExecutor();
    }

    @Override
    public void update(Observable o, Object arg) {
        LogWriter4DB producor = (LogWriter4DB) o;
        ConcurrentLinkedQueue<ErrorMessage> queue = producor.getQueue();
        ArrayList<ErrorMessage> messageList = new ArrayList<ErrorMessage>();
        while (!queue.isEmpty()) {
            messageList.add(queue.poll());
        }
        Writer dbWriter = new Writer(messageList);
        exec.submit(dbWriter);
    }

    class Writer implements Runnable {

        ArrayList<ErrorMessage> list = null;

        public Writer(ArrayList<ErrorMessage> msgList) {
            list = msgList;
        }

        @Override
        public void run() {
            try {
                // Each batch waits 500 ms before writing; since batches share one thread, three
                // queued batches take at least 1.5 s in total.
                Thread.sleep(500);
                
                Iterator<ErrorMessage> iterator = list.iterator();
                while (iterator.hasNext()) {
                    ErrorMessage e = iterator.next();
                    DataObject vdo = new DataObject();
                    vdo.put("error", e);
                    // With the database disabled, the batch's messages are dropped without being
                    // stored.
                    if (!DatabaseConfig.DISABLE_DATABASE) {
                        // Each message is saved on its own, so one failed insert is printed and
                        // the loop goes on with the next.
                        try {
                            new ErrologBPO().doMethod(null, "saveErroLog", vdo, null);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
