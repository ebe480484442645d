/*
 * Forwards log calls to android.util.Log, dropping those below a changeable minimum priority
 * unless the platform enables the tag. Each two-argument level method passes a null Throwable to
 * its three-argument form, which checks isLoggable and then calls the matching Log method.
 */
package unnamed;

/**
 * Logger backed by android.util.Log
 */
public class AndroidLogger implements Logger {

    /**
     * Minimum priority, compared against the android.util.Log constants, where VERBOSE is lowest
     * and ERROR highest.
     */
    private int level;

    public AndroidLogger() {
        this.level = android.util.Log.INFO;
    }

    public AndroidLogger(int level) {
        this.level = level;
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public void println(int level, String tag, String msg) {
        println(level, tag, msg, false);
    }

    @Override
    public void println(int level, String tag, String msg, boolean forced) {
        // A forced message skips the level check entirely.
        if (forced || isLoggable(tag, level)) {
            android.util.Log.println(level, tag, msg);
        }
    }

    @Override
    public void debug(String tag, String msg) {
        debug(tag, msg, null);
    }

    @Override
    public void debug(String tag, String msg, Throwable e) {
        if (isLoggable(tag, android.util.Log.DEBUG)) {
            android.util.Log.d(tag, msg, e);
        }
    }

    @Override
    public boolean isLoggable(String tag, int level) {
        // Either test is enough. With level at INFO, a DEBUG message fails the first test because
        // 4 <= 3 is false, so it prints only if the platform reports the tag loggable at DEBUG.
        return this.level <= level || android.util.Log.isLoggable(tag, level);
    }

    @Override
    public void verbose(String tag, String msg) {
        verbose(tag, msg, null);
    }

    @Override
    public void verbose(String tag, String msg, Throwable e) {
        if (isLoggable(tag, android.util.Log.VERBOSE)) {
            android.util.Log.v(tag, msg, e);
        }
    }

    @Override
    public void info(String tag, String msg) {
        info(tag, msg, null);
    }

    @Override
    public void info(String tag, String msg, Throwable e) {
        if (isLoggable(tag, android.util.Log.INFO)) {
            android.util.Log.i(tag, msg, e);
        }
    }

    @Override
    public void warn(String tag, String msg) {
        warn(tag, msg, null);
    }

    @Override
    public void warn(String tag, String msg, Throwable e) {
        if (isLoggable(tag, android.util.Log.WARN)) {
            android.util.Log.w(tag, msg, e);
        }
    }

    @Override
    public void error(String tag, String msg) {
        error(tag, msg, null);
    }

    @Override
    public void error(String tag, String msg, Throwable e) {
        if (isLoggable(tag, android.util.Log.ERROR)) {
            android.util.Log.e(tag, msg, e);
        }
    }
}
