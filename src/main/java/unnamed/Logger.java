/*
 * Declares a logging contract: messages at a level, with or without a throwable, plus a settable
 * threshold read back by getLevel and an isLoggable check that takes a tag and a level.
 */
package unnamed;

/**
 * Logging with a level threshold and per-tag checks.
 */
public interface Logger {

    int getLevel();

    void setLevel(int level);

    void println(int level, String tag, String msg);

    void println(int level, String tag, String msg, boolean forced);

    void debug(String tag, String msg);

    void debug(String tag, String msg, Throwable e);

    boolean isLoggable(String tag, int level);

    void verbose(String tag, String msg);

    void verbose(String tag, String msg, Throwable e);

    void info(String tag, String msg);

    void info(String tag, String msg, Throwable e);

    void warn(String tag, String msg);

    void warn(String tag, String msg, Throwable e);

    void error(String tag, String msg);

    void error(String tag, String msg, Throwable e);
}
