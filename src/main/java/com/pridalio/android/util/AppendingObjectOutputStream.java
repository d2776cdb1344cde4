package com.pridalio.android.util;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * An ObjectOutputStream that appends to a stream which already has a header: it writes none, so
 * one ObjectInputStream reads the old and the new objects in a row.
 */
public class AppendingObjectOutputStream extends ObjectOutputStream {

    public AppendingObjectOutputStream(OutputStream out) throws IOException {
        super(out);
    }

    @Override
    protected void writeStreamHeader() throws IOException {
        // A reset marker in place of the header, which the reading stream skips.
        reset();
    }
}
