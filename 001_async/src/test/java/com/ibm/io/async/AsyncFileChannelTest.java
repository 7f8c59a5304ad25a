/*
 * Checks a positioned write and read on one file, then the failures for a closed channel and for a
 * missing file.
 */
package com.ibm.io.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AsyncFileChannelTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writesAtAPositionAndReadsBack() throws Exception {
        File file = new File(folder.getRoot(), "data");
        AsyncFileChannel channel = AsyncFileChannel.open(file, "rw");
        ByteBuffer out = ByteBuffer.wrap("hello".getBytes("US-ASCII"));
        assertEquals(5, channel.write(out, 3).getByteCount());
        ByteBuffer in = ByteBuffer.allocate(5);
        assertEquals(5, channel.read(in, 3).getByteCount());
        channel.close();

        assertEquals("hello", new String(in.array(), "US-ASCII"));
        // The futures moved both buffers' positions by the counts.
        assertEquals(5, out.position());
        assertEquals(5, in.position());
        // Writing 5 bytes at offset 3 makes the file 8 bytes long.
        assertEquals(8, file.length());
    }

    @Test
    public void closedAndMissingFilesFail() throws Exception {
        AsyncFileChannel channel = AsyncFileChannel.open(folder.newFile(), "rw");
        channel.close();
        assertFalse(channel.isOpen());
        try {
            // A second close is an error, not a no-op.
            channel.close();
            fail("second close");
        } catch (ClosedChannelException expected) {
        }
        // The call itself does not throw: the future it returns has already failed and throws from
        // getByteCount.
        IAsyncFuture future = channel.read(ByteBuffer.allocate(1), 0);
        try {
            future.getByteCount();
            fail("read after close");
        } catch (ClosedChannelException expected) {
        }
        try {
            // Mode r does not create the file, so the open fails.
            AsyncFileChannel.open(new File(folder.getRoot(), "missing"), "r");
            fail("missing file");
        } catch (FileNotFoundException expected) {
        }
    }
}
