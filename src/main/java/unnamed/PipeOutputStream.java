package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writer half of a 4096-byte ring buffer; one slot stays empty so full and empty can be told
 * apart.
 */
public class PipeOutputStream extends OutputStream
{
    public int writePos;
    public byte buffer[];
    public boolean closed;
    public LocalInputStream reader;
    public Pipe pipe;

    public Object lock;

    public PipeOutputStream()
    {
        writePos = 0;
        closed = false;
    }

    public void write(int value) throws IOException
    {
        synchronized (lock)
        {
            if (closed)
                throw new IOException("write: stream closed");

            // Full when advancing writePos would meet readPos, e.g. writePos 4095 and readPos 0.
            if ((writePos + 1 & 0xfff) == reader.readPos)
            {
                try
                {
                    lock.wait();
                }
                catch (Exception e) { }

                // After waking, the slot must have freed (the same masked test, so a full ring
                // at its end is seen too); otherwise the write fails instead of overwriting unread
                // data.
                if ((writePos + 1 & 0xfff) == reader.readPos)
                {
                    throw new IOException("LocalOutputStream wait for free storage failed");
                }
            }

            buffer[writePos++] = (byte)value;

            writePos &= 0xfff;

            // Wake up reader
            lock.notify();
        }
    }

    public void write(byte abyte0[], int start, int count) throws IOException
    {
        synchronized (lock)
        {
            if (closed)
            {
                throw new IOException("write: stream closed");
            }

            // Nothing to write: a wakeup would reach a waiting reader with no data, which it
            // takes as a failure.
            if (count == 0)
                return;

            for (int i = 0; i < count; i++)
            {
                if ((writePos + 1 & 0xfff) == reader.readPos)
                {
                    try
                    {
                        // Wakes the reader before waiting so it can drain the buffer; without it
                        // both sides could wait forever.
                        lock.notify();
                        lock.wait();
                    }
                    catch (Exception e) { }

                    if ((writePos + 1 & 0xfff) == reader.readPos)
                    {
                        throw new IOException("LocalOutputStream wait for free storage failed");
                    }
                }

                buffer[writePos++] = abyte0[start++];

                writePos &= 0xfff;
            }

            // Wake up reader
            lock.notify();
        }
    }

    public void close() throws IOException
    {
        closed = true;
        // The reader is woken so a blocked read can see the close.
        pipe.close();

        // Wake up reader
        synchronized (lock)
        {
            lock.notifyAll();
        }
    }
}
