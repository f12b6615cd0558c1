package unnamed;

import java.util.Set;
import java.util.logging.Level;

/** Logger backend that accepts every level and tags entries by metadata, logger name or log site class. */
public final class JulLoggerBackend extends LoggerBackend {
    public final Level level;
    public final Set tags;
    public final LogSink sink;

    public JulLoggerBackend(String str) {
        super(str);
        this.level = Level.ALL;
        this.tags = LogSettings.TAGS;
        this.sink = LogSettings.SINK;
    }

    @Override
    public final boolean isLoggable(Level level) {
        // Accepts every level. The level passed to dispatch is always Level.ALL.
        return true;
    }

    @Override
    public final void logWithSource(LogData logData) {
        // The tag comes from the metadata, else the logger name, else the log site's class.
        String fullSource = (String) logData.getMetadata().findValue(LogTag.LOG_TAG);
        String source =
                fullSource != null
                        ? fullSource
                        : ((String) (this.name));
        // The log site is used only when both the metadata tag and the logger name are null.
        // Without a site, an error is reported and the entry is dropped.
        if (source == null) {
            LogSite logSite = logData.site;
            if (logSite == null) {
                ErrorLogger.log(
                        "cannot request log site information prior to postProcess()");
                return;
            }
            fullSource = logSite.getClassName();
            /* Note: If logging for inner classes, throw away the extra stuff. */
            int innerClassStart = fullSource.indexOf('$', fullSource.lastIndexOf('.'));
            if (innerClassStart >= 0) {
                fullSource = fullSource.substring(0, innerClassStart);
            }
            source = fullSource;
        }
        LogSettings.dispatch(
                logData,
                LogTags.of(source),
                this.level,
                this.tags,
                this.sink);
    }
}
