// Stand-in for the Actions Bluetooth SDK's socket link: an in-memory two-way byte stream between
// the app (app end) and the speaker stand-in (device end).
package com.actions.ibluz.factory;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.concurrent.LinkedBlockingQueue;

public final class BluzLink {

    private static final byte[] EOF = new byte[0];

    public final End app = new End();
    public final End device = new End();
    private final Runnable onClosed;
    private volatile boolean closed;

    /**
     * onClosed runs once, on the thread that closes the link.
     */
    public BluzLink(Runnable onClosed) {
        this.onClosed = onClosed;
    }

    public void close() {
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
        }
        app.in.offer(EOF);
        device.in.offer(EOF);
        if (onClosed != null) {
            onClosed.run();
        }
    }

    public final class End implements IBluzIO {

        private final LinkedBlockingQueue<byte[]> in = new LinkedBlockingQueue<>();
        private byte[] chunk = EOF;
        private int position;

        @Override
        public void write(byte[] data) throws IOException {
            if (closed) {
                throw new IOException("link closed");
            }
            if (data.length > 0) {
                (this == app ? device : app).in.offer(data.clone());
            }
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            if (position == chunk.length) {
                try {
                    chunk = in.take();
                } catch (InterruptedException e) {
                    throw new InterruptedIOException();
                }
                position = 0;
                if (chunk == EOF) {
                    in.offer(EOF);
                    return -1;
                }
            }
            int n = Math.min(length, chunk.length - position);
            System.arraycopy(chunk, position, buffer, offset, n);
            position += n;
            return n;
        }

        @Override
        public void close() {
            BluzLink.this.close();
        }
    }
}
