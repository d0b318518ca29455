package app.logging;

import af.LogSource;

public final class LogRecord {
    public int level;
    public Object[] params;
    public LogSource source;
}
