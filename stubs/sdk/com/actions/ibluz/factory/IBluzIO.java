// Stand-in for the Actions Bluetooth SDK's IBluzIO: the byte stream to the speaker.
package com.actions.ibluz.factory;

import java.io.IOException;

public interface IBluzIO {

    void write(byte[] data) throws IOException;

    /**
     * Blocks until bytes arrive; -1 once the link is closed.
     */
    int read(byte[] buffer, int offset, int length) throws IOException;

    void close();
}
