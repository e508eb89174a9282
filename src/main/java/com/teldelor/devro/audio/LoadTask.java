/*
 * Declares only the cancel method, so holders can stop a task without knowing its type.
 */
package com.teldelor.devro.audio;

/**
 * The handle a screen keeps to cancel a running track info task; AsyncTask.cancel fulfils it.
 */
interface LoadTask {
    boolean cancel(boolean mayInterruptIfRunning);
}
