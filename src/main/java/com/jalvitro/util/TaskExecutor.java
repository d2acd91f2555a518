/*
 * One shared single-thread executor runs tasks in the order they are submitted. Two tasks never
 * overlap, so a long task holds up the ones behind it.
 */
package com.jalvitro.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs database and file work off the main thread, one task after another.
 */
public class TaskExecutor {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }
}
