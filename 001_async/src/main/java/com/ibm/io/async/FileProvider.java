/*
 * Reports no capability, so each request moves one buffer; the transfer itself is AsyncLibrary's.
 */
package com.ibm.io.async;

/**
 * The default provider of AsyncFileChannel: one buffer a request, so AsyncFileChannelHelper
 * runs several buffers through its executors.
 */
public class FileProvider extends AsyncLibrary {

    public boolean isCapable(int capability) {
        return false;
    }
}
