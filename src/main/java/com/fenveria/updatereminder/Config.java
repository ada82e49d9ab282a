package com.fenveria.updatereminder;

public class Config {

    /**
     * Is the app enabled to be used
     */
    public boolean enabled;

    /**
     * Boxed, so it may be null when no version is set.
     */
    public Integer versionCode;

    /**
     * Whether the update of the app should be forced for the user
     */
    public boolean forceUpdate;

    public String message;

    /**
     * Leaves enabled and forceUpdate false and the other fields null.
     */
    public Config() {
    }

    public Config(boolean enabled, Integer versionCode, boolean forceUpdate, String message) {
        this.enabled = enabled;
        this.versionCode = versionCode;
        this.forceUpdate = forceUpdate;
        this.message = message;
    }

    @Override
    public String toString() {
        return "Config{" +
                "enabled=" + enabled +
                ", versionCode='" + versionCode + '\'' +
                ", force_update=" + forceUpdate +
                ", message=" + message +
                '}';
    }
}
