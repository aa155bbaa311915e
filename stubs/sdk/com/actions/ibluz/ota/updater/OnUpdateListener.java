// Stand-in for the Actions Bluetooth SDK's OnUpdateListener. Stage 1 is the speaker preparing its
// bank, stage 2 the transfer (current and max in bytes).
package com.actions.ibluz.ota.updater;

public interface OnUpdateListener {

    void onUpdateProgress(int current, int max, int stage);

    void onUpdateError(int error);

    void onUpdateComplete();
}
