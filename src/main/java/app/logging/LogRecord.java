/*
 * Mutable holder for one queued log entry: numeric level, parameters and source.
 */
package app.logging;

import org.slf4j.helpers.SubstituteLogger;

public final class LogRecord {
    public int level;
    public Object[] params;
    public SubstituteLogger source;
}
