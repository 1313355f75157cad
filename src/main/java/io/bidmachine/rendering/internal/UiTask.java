/*
 * Each instance also serves as the token that UiUtils cancels by.
 */
package io.bidmachine.rendering.internal;

/**
 * A task that UiUtils runs on the main thread.
 */
public interface UiTask
{
    void onRun();
}
