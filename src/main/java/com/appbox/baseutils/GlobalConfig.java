package com.appbox.baseutils;

/**
 * Values shared across the app: the last location fix and the startup configuration.
 */
public class GlobalConfig {
    private static final GlobalConfig INSTANCE = new GlobalConfig();

    public String latitude;
    public String longitude;
    public String accuracy;
    public String geoTime;
    /**
     * One config object lasts for the app's life, and every reader sees changes made to it.
     */
    private final StartupConfig startupConfig = new StartupConfig();

    public static GlobalConfig getInstance() {
        return INSTANCE;
    }

    public StartupConfig getStartupConfig() {
        return startupConfig;
    }

    /**
     * The countdown defaults to 60 * 1000 = 60000 ms, one minute.
     */
    public static class StartupConfig {
        /** Time to the next tiny red pack; 0 or less starts no countdown. */
        public long tinyRedPackCountDown = 60 * 1000;
    }
}
