/*
 * Callback that receives a preview handle once playback has started.
 */
package com.company;

public interface CallbackStopSinglePreview {
    void callbackStopSinglePreview(int realPlayHd);
}
