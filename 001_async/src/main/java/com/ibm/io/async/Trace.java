package com.ibm.io.async;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.security.AccessController;
import java.text.MessageFormat;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import sun.security.action.GetPropertyAction;

public final class Trace {
    public final static Logger logger = Logger.getLogger("com.ibm.io.async");
    
    static Handler handler;
    //Logging level to use, Off / Fine / Finest
    static final int loggingLevel = AsyncProperties.getInt("com.ibm.io.async.Trace.level", 0);

    static final boolean FINE_ENABLED;
    static final boolean FINER_ENABLED;
    static final boolean FINEST_ENABLED;

    static {
        // Must run before the flags below so that isLoggable sees the configured level; at level 0
        // the logger is OFF and all three flags are false.
        startUp();
        FINE_ENABLED = logger.isLoggable(Level.FINE);
        FINER_ENABLED = logger.isLoggable(Level.FINER);
        FINEST_ENABLED = logger.isLoggable(Level.FINEST);
    }
    
    private static void startUp() {
        // logging based on configuration
        if (loggingLevel == 0) {
            logger.setLevel(Level.OFF);
        } else {
            handler = getHandler();
            
            // Only 1 selects FINE; any other nonzero value, including a negative one, selects
            // FINEST. Without a log file tracing stays off, as at level 0.
            if (handler == null) {
                logger.setLevel(Level.OFF);
            } else if (loggingLevel == 1) {
                configure(Level.FINE);
            } else {
                configure(Level.FINEST);
            }
        }
    }

    private static void configure(Level level) {
        logger.addHandler(handler);
        logger.setLevel(level);
        // The handler accepts everything, so the logger level set above is the only filter.
        handler.setLevel(Level.ALL);
        // MyFormatter is an inner class and needs an enclosing Trace instance, which the private
        // constructor supplies from inside this class.
        Formatter formatter = new Trace().new MyFormatter();
        handler.setFormatter(formatter);
        try {
            handler.setEncoding("ANSII");
        } catch (UnsupportedEncodingException e) {
        }
        
        // Logged at FINE, so it appears at both enabled levels.
        logger.log(Level.FINE, "Starting up logging");
    }
    
    private static Handler getHandler() {
        try {
            return new FileHandler();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    static void shutdown() {
        if (handler != null) {
            // Logged before close so the message still reaches the handler.
            logger.log(Level.FINE, "Shutting down logging");
            handler.close();
        }
    }
    
    class MyFormatter extends Formatter {
        /**
         * a Date object representing event time of the java.util.logging
         * record.
         */
        private final Date date = new Date();
        
        /**
         * a formatter used that formats message parameters to textual
         * representation.
         */
        private final MessageFormat formatter = new MessageFormat(
                                    "{0,date,short} {0,time}");
        
        /** an argument array holder formate message parameters. */
        private final Object args[] = new Object[1];
        
        /** the platform line separator. */
        private final String lineSeparator = AccessController
                        .doPrivileged(new GetPropertyAction(
                                        "line.separator"));

        /**
         * Format the given LogRecord and return the formated string.
         * 
         * @param record
         *            the log record to be formatted.
         * @return a formatted log record
         */
        public synchronized String format(LogRecord record) {
            StringBuffer messageBuffer = new StringBuffer();
            // 1.Date
            date.setTime(record.getMillis());
            args[0] = date;
            formatter.format(args, messageBuffer, null);
            messageBuffer.append(".");
            // Pads the millisecond part to three digits, e.g. 1234005 ms gives 5 and prints
            // ".005".
            long millis = record.getMillis() % 1000;
            if (millis < 100) {
                messageBuffer.append('0');
            }
            if (millis < 10) {
                messageBuffer.append('0');
            }
            messageBuffer.append(millis);
            messageBuffer.append(" | ");
            // 2.TID
            messageBuffer.append("TID:");
            messageBuffer.append(record.getThreadID());

            messageBuffer.append(" | ");
            // 3.ClasssName#MethodName
            // 3.1 prepare method signature
            String method = getMethodSignature(record);
            messageBuffer.append(method);

            messageBuffer.append(" | ");
            // 4.Message text
            String message = formatMessage(record);
            messageBuffer.append(message);
            messageBuffer.append(lineSeparator);
            // 5.Stack Trace
            if (record.getThrown() != null) {
                try {
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    record.getThrown().printStackTrace(pw);
                    // Closing flushes the trace into the StringWriter before it is read.
                    pw.close();
                    messageBuffer.append(sw.toString());
                } catch (Exception ex) {
                }
            }
            return messageBuffer.toString();
        }

        /**
         * Prepare method signature from the given record, containing fully
         * qualified class name and method name.
         * 
         * @param record
         *            java.util.logging.record contains calling method and class
         *            info.
         * @return the class and method name, padded with spaces to 48 characters
         */
        private String getMethodSignature(LogRecord record) {
            StringBuffer messageBuffer = new StringBuffer();
            // A missing class name prints "class unknown"; a missing method name omits the "#"
            // part.
            if (record.getSourceClassName() == null) {
                messageBuffer.append("class unknown");
            } else {
                messageBuffer.append(record.getSourceClassName());
            }
            if (record.getSourceMethodName() != null) {
                messageBuffer.append("#");
                messageBuffer.append(record.getSourceMethodName());
            }
            // Names longer than 48 characters give a negative padding and are kept whole, not
            // truncated.
            int padding = 48 - messageBuffer.length();
            for (int i = 0; i < padding; i++) {
                messageBuffer.append(' ');
            }
            return messageBuffer.toString();
        }
    }

    private Trace() {
    }
}
