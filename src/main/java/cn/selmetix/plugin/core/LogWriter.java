/*
 * Logging sink whose methods default to the console: info and warn print to standard output, warn
 * with a [WARN] prefix, and errors go to standard error; DEFAULT overrides nothing.
 */
package cn.selmetix.plugin.core;

public interface LogWriter {

    LogWriter DEFAULT = new LogWriter() {
    };

    default void info(String log) {
        System.out.println(log);
    }

    default void info(String log, Object... args) {
        info(String.format(log, args));
    }

    default void warn(String log) {
        info("[WARN] " + log);
    }

    default void error(String log) {
        System.err.println(log);
    }

    default void error(Exception e) {
        e.printStackTrace();
    }

    default void error(String message, Exception e) {
        error(message);
        error(e);
    }
}
