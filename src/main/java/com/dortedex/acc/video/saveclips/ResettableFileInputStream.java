/*
 * Wraps a FileInputStream over one file and forwards every read, skip, mark and status call to it.
 * The exception is reset, which reopens the file so that reading starts again from the first byte.
 */
package com.dortedex.acc.video.saveclips;

import com.dortedex.lib.log.AxisLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * A stream that can reset back to the start of the file, which allows retrying a transfer of
 * the file.
 */
class ResettableFileInputStream extends InputStream {
    private File file;
    /**
     * Replaced on each reset. All other calls go to the current instance.
     */
    private InputStream underlyingStream;

    ResettableFileInputStream(File file) throws FileNotFoundException {
        this.file = file;
        // Opening the file here makes the constructor throw FileNotFoundException when the file is
        // missing.
        reset();
    }

    @Override
    public int available() throws IOException {
        return underlyingStream.available();
    }

    @Override
    public void close() throws IOException {
        underlyingStream.close();
    }

    @Override
    public void mark(int readlimit) {
        underlyingStream.mark(readlimit);
    }

    @Override
    public boolean markSupported() {
        return underlyingStream.markSupported();
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return underlyingStream.read(buffer);
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        return underlyingStream.read(buffer, byteOffset, byteCount);
    }

    /**
     * Any mark is ignored: the old stream is closed and a new one is opened at offset zero. A
     * failure to close is only logged, so the reopen still happens.
     */
    @Override
    public synchronized void reset() throws FileNotFoundException {
        if (underlyingStream != null) {
            try {
                underlyingStream.close();
            } catch (IOException e) {
                AxisLog.w("Failed to close stream: " + e);
            }
        }
        underlyingStream = new FileInputStream(file);
    }

    @Override
    public long skip(long byteCount) throws IOException {
        return underlyingStream.skip(byteCount);
    }

    @Override
    public int read() throws IOException {
        return underlyingStream.read();
    }
}
