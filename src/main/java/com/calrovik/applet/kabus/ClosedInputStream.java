/*
 * Input stream that is always at its end: read() returns -1 every time.
 */
package com.calrovik.applet.kabus;

import java.io.InputStream;

class ClosedInputStream extends InputStream { 

    public static final ClosedInputStream CLOSED_INPUT_STREAM = new ClosedInputStream(); 

    @Override
    public int read() {
        return -1;
    }

}
