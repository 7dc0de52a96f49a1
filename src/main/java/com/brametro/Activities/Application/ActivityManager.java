/*
 * Holds one process-wide boolean flag behind a lazily created singleton, and callers set and read
 * it through the shared instance.
 */
package com.brametro.Activities.Application;

public class ActivityManager {
    private boolean isActiviting = false;

    private static ActivityManager uniqueInstance = null;

    private ActivityManager() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized ActivityManager getInstance() {

        if (uniqueInstance == null) {
            uniqueInstance = new ActivityManager();
        }
        return uniqueInstance;
    }

    public void setActiviting(boolean activiting) {
        isActiviting = activiting;
    }

    public boolean isActive() {
        return isActiviting;
    }
}
