package com.lm.camerabase.trace;

/**
 * Records trace events of the render pipeline while tracing is enabled.
 */
public class Tracer {
    private static final Tracer INSTANCE = new Tracer();
    private final Config config = new Config();

    public static Tracer getInstance() {
        return INSTANCE;
    }

    public Config getConfig() {
        return config;
    }

    public static class Config {
        public volatile boolean enabled;
        private TraceEvent last;

        public void record(TraceEvent event) {
            if (enabled) {
                last = event;
            }
        }

        public TraceEvent getLast() {
            return last;
        }
    }
}
