/*
 * Stand-in for the platform: loggers that write to java.util.logging; "{}" marks take the
 * arguments in turn, and a trailing Throwable is logged with its stack.
 */
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogFactory {

    private LogFactory() {
    }

    public static Log getLog(Class<?> type) {
        return new JulLog(Logger.getLogger(type.getName()));
    }

    private static final class JulLog implements Log {

        private final Logger logger;

        private JulLog(Logger logger) {
            this.logger = logger;
        }

        private void log(Level level, String message, Object... args) {
            if (!logger.isLoggable(level)) {
                return;
            }
            StringBuilder text = new StringBuilder();
            int next = 0;
            int from = 0;
            int mark;
            while ((mark = message == null ? -1 : message.indexOf("{}", from)) >= 0 && next < args.length) {
                text.append(message, from, mark).append(args[next++]);
                from = mark + 2;
            }
            text.append(message == null ? "" : message.substring(from));
            Throwable thrown = args.length > 0 && args[args.length - 1] instanceof Throwable
                    ? (Throwable) args[args.length - 1] : null;
            logger.log(level, text.toString(), thrown);
        }

        @Override
        public void info(String message, Object... args) {
            log(Level.INFO, message, args);
        }

        @Override
        public void warn(String message, Object... args) {
            log(Level.WARNING, message, args);
        }

        @Override
        public void error(String message, Object... args) {
            log(Level.SEVERE, message, args);
        }

        @Override
        public void error(Throwable throwable) {
            log(Level.SEVERE, String.valueOf(throwable), throwable);
        }

        @Override
        public void debug(String message, Object... args) {
            log(Level.FINE, message, args);
        }
    }
}
