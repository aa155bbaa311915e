// Stand-in for the Actions Bluetooth SDK's OnSendOtaDataListener: carries OTA messages to the speaker.
package com.actions.ibluz.ota.updater;

public interface OnSendOtaDataListener {

    void onSend(byte[] data);
}
