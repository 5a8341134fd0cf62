/*
 * Default uncaught-exception handler that passes each crash, with its thread and throwable, to
 * App.handleCrash.
 */
package com.velleto;

class CrashHandler implements Thread.UncaughtExceptionHandler {
    final App app;

    CrashHandler(App app) {
        this.app = app;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        this.app.handleCrash(thread, throwable);
    }
}
