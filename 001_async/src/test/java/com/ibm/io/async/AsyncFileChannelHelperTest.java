/*
 * Runs one check through both ways AsyncFileChannelHelper moves several buffers: FileProvider,
 * which moves one buffer per request, and AsyncLibrary, which moves all buffers in one request.
 * Each run writes 8 bytes at offset 10, reads them back, reads the 6-byte tail, then reads at the
 * end. It checks counts, contents, positions and file length.
 */
package com.ibm.io.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.EOFException;
import java.io.File;
import java.nio.ByteBuffer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AsyncFileChannelHelperTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void executorPathMovesSeveralBuffers() throws Exception {
        // FileProvider, the default, moves one buffer a request.
        File file = new File(folder.getRoot(), "data");
        checkSeveralBuffers(AsyncFileChannel.open(file, "rw"), file, false);
    }

    @Test
    public void multiIOPathMovesSeveralBuffers() throws Exception {
        File file = new File(folder.getRoot(), "data");
        IAsyncProvider library = AbstractAsyncChannel.getProvider("com.ibm.io.async.AsyncLibrary");
        AsyncFileChannel channel = new AsyncFileChannel(library);
        // The file must be opened before prepare, which looks the handle up; the identifier
        // returned equals the handle.
        channel.channelIdentifier = library.prepare(library.openFile(file, "rw"));
        checkSeveralBuffers(channel, file, true);
    }

    private void checkSeveralBuffers(AsyncFileChannel channel, File file, boolean multiIO)
            throws Exception {
        AsyncFileChannelHelper helper = new AsyncFileChannelHelper(channel);
        // The helper's path follows the provider's answer for capability 2.
        assertEquals(multiIO, helper.providerIsMultiCapable);
        ByteBuffer[] out = { ascii("abc"), ascii("defgh") };
        assertEquals(8, helper.write(out, 10).getByteCount());
        ByteBuffer[] in = { ByteBuffer.allocate(4), ByteBuffer.allocate(4) };
        assertEquals(8, helper.read(in, 10).getByteCount());
        assertEquals("abcdefgh", new String(in[0].array(), "US-ASCII")
                + new String(in[1].array(), "US-ASCII"));
        assertPositions(out, 3, 5);
        assertPositions(in, 4, 4);
        // Offset 10 plus 8 bytes makes 18.
        assertEquals(18, file.length());

        // Six bytes are left: a position moved twice would show in the second buffer.
        ByteBuffer[] tail = { ByteBuffer.allocate(4), ByteBuffer.allocate(4) };
        helper.read(tail, 12).waitForCompletion();
        // Bytes 12 to 17: four fill the first buffer and two the second.
        assertPositions(tail, 4, 2);

        ByteBuffer[] atEnd = { ByteBuffer.allocate(4) };
        try {
            // A read that spins at the end would time out instead.
            helper.read(atEnd, 18).getByteCount(5000);
            fail("read at the end of the file");
        } catch (EOFException expected) {
        }
        // A failed read leaves the buffer's position as it was.
        assertEquals(0, atEnd[0].position());
        channel.close();
    }

    private static ByteBuffer ascii(String text) throws Exception {
        return ByteBuffer.wrap(text.getBytes("US-ASCII"));
    }

    private static void assertPositions(ByteBuffer[] buffers, int first, int second) {
        assertEquals(first, buffers[0].position());
        assertEquals(second, buffers[1].position());
    }
}
