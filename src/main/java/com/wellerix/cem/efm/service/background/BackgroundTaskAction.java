package com.wellerix.cem.efm.service.background;

/**
 * Functional interface that defines the work to execute for
 * a given background task.
 */
@FunctionalInterface
public interface BackgroundTaskAction {
    /**
     * Executes the work required by the background task.
     */
    void execute();
}
