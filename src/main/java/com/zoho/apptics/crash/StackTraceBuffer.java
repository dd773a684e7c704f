/*
 * Collects bytes in memory up to a 100000-byte ceiling and rethrows any failure unchecked; for
 * example, at 99990 bytes a 20-byte array is refused whole.
 */
package com.zoho.apptics.crash;

import java.io.ByteArrayOutputStream;

public final class StackTraceBuffer extends ByteArrayOutputStream {

    @Override
    public void write(byte[] bytes) {
        try {
            // Writes that would grow the buffer beyond 100000 bytes are dropped.
            if ((this.size() + bytes.length) > 100000) {
                return;
            }

            super.write(bytes);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
