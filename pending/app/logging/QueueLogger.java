/*
 * Adapts the Logger interface to an in-memory queue. Each logging call becomes a LogRecord holding
 * a numeric level, this logger's source and an optional parameter array, and is appended to
 * records. All five level checks return true, so nothing is filtered here, while isEnabledFor
 * defers to BasicLogger.
 */
package app.logging;

import af.LogSource;

import java.io.Serializable;
import java.util.Queue;

import se.LogDetail;
import ye.BasicLogger;
import ye.Logger;

public final class QueueLogger implements Logger, Serializable {
    public String name;
    public LogSource source;
    public Queue<LogRecord> records;

    /**
     * Builds one record per call and adds it to records. That field must be set beforehand or the
     * add throws NullPointerException, while params may be null.
     */
    public final void log(int level, Object[] params) {
        LogRecord record = new LogRecord();
        // timestamp and thread name are read but not kept in the record
        System.currentTimeMillis();
        record.level = level;
        record.source = this.source;
        Thread.currentThread().getName();
        record.params = params;
        this.records.add(record);
    }

    @Override
    public final boolean isEnabledFor(int i) {
        return BasicLogger.isEnabledFor(this, i);
    }

    @Override
    public final boolean isWarnEnabled() {
        return true;
    }

    @Override
    public final boolean isErrorEnabled() {
        return true;
    }

    @Override
    public final boolean isInfoEnabled() {
        return true;
    }

    @Override
    public final boolean isTraceEnabled() {
        return true;
    }

    @Override
    public final boolean isDebugEnabled() {
        return true;
    }

    @Override
    public final String getName() {
        return this.name;
    }

    @Override
    public final void trace(String str) {
        log(1, null);
    }

    @Override
    public final void debug(Object obj, String str) {
        log(5, new Object[]{obj});
    }

    @Override
    public final void info(String str) {
        log(5, null);
    }

    /**
     * When obj is a Throwable only num is kept, so a one-parameter record marks that branch and a
     * two-parameter record the other.
     */
    @Override
    public final void warn(String str, Integer num, Object obj) {
        if (!(obj instanceof Throwable)) {
            log(5, new Object[]{num, obj});
        } else {
            log(5, new Object[]{num});
        }
    }

    @Override
    public final void error(String str, LogDetail detail) {
        log(5, null);
    }

    @Override
    public final void error(String str, Exception exception) {
        log(1, null);
    }
}
