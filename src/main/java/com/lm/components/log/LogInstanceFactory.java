package com.lm.components.log;

import com.lm.components.log.agilelog.AgileLogImpl;

/**
 * Sets up the log backend (the agile logger) once, at start.
 */
public final class LogInstanceFactory {

    private static final LogInstanceFactory INSTANCE = new LogInstanceFactory();
    private Logger2 logger;

    private LogInstanceFactory() {
    }

    public static LogInstanceFactory getInstance() {
        return INSTANCE;
    }

    public synchronized void init() {
        if (logger == null) {
            logger = new AgileLogImpl();
            LogHelper.setLogger(logger);
        }
    }

    public synchronized Logger2 getLogger() {
        return logger;
    }
}
