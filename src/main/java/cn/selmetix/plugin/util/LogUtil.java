package cn.selmetix.plugin.util;

import cn.selmetix.plugin.core.LogWriter;

/**
 * Logs through the host's LogWriter, LogWriter.DEFAULT until a host sets another.
 */
public class LogUtil {
    private static LogWriter logWriter = LogWriter.DEFAULT;

    public static void setLogWriter(LogWriter logWriter) {
        LogUtil.logWriter = logWriter;
    }

    public static void info(String log) {
        logWriter.info(log);
    }

    public static void warn(String log) {
        logWriter.warn(log);
    }
}
