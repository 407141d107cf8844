/*
 * Process-wide queue of error messages tied to one DBWriterObservor. saveLog appends a message,
 * marks the object changed and notifies, so the observer drains the queue on the calling thread
 * and schedules the database write.
 */
package com.solvovex.framework.log;

import java.util.Date;
import java.util.Observable;
import java.util.concurrent.ConcurrentLinkedQueue;

public class LogWriter4DB extends Observable {
    private static LogWriter4DB WRITER = null;

    private ConcurrentLinkedQueue<ErrorMessage> queue = null;
    private DBWriterObservor observor = null;

    public LogWriter4DB() {
        queue = new ConcurrentLinkedQueue<ErrorMessage>();
        observor = new DBWriterObservor();
        addObserver(observor);
    }

    public ConcurrentLinkedQueue<ErrorMessage> getQueue() {
        return queue;
    }

    /**
     * Lazily creates the shared instance; synchronized so concurrent first calls do not build two
     * writers.
     */
    public static synchronized LogWriter4DB getWriter() {
        if (WRITER == null) {
            WRITER = new LogWriter4DB();
        }
        return WRITER;
    }

    public static void saveLog(ErrorMessage errMsg) {
        getWriter().queue.add(errMsg);
        // Without setChanged, Observable.notifyObservers returns without calling any observer.
        getWriter().setChanged();
        getWriter().notifyObservers();
    }

    public static void saveLog(String uri, String paras, String errorMsg, String errorStack, Date createTime) {
        ErrorMessage msg = new ErrorMessage(uri, paras, errorMsg, errorStack, createTime);
        getWriter().queue.add(msg);
        getWriter().setChanged();
        getWriter().notifyObservers();
    }

}
