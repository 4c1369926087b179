/*
 * Two pipes crossed into an in-memory connection: the client reads inPipe and writes outPipe, the
 * server reads outPipe and writes inPipe. openRemote marks itself as waiting and blocks on the
 * lock until open builds the client side and notifies it. The server streams are then built.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * In-memory connection pair; openRemote must be waiting before open is called, or open returns
 * null.
 */
public class PipeStreamPair implements Connectable
{
    private Pipe outPipe;
    private Pipe inPipe;
    private Object lock;
    private boolean waitingForPeer;
    private boolean connected;
    private StreamConnection clientStream;
    private StreamConnection serverStream;

    public PipeStreamPair()
    {
        outPipe = new Pipe(this);
        inPipe = new Pipe(this);
        lock = new Object();
        waitingForPeer = false;
        connected = false;
    }

    public StreamConnection open()
    {
        synchronized (lock)
        {
            if (!waitingForPeer)
            {
                System.err.println("FATAL: SYNC ERROR");
                return null;
            }

            connected = true;
            // The client's input is the server's output and the reverse, so bytes written on one
            // side arrive on the other.
            clientStream = new StreamConnection(new DataInputStream(inPipe.input), new DataOutputStream(outPipe.output));

            lock.notify();

            return clientStream;
        }
    }

    public StreamConnection openRemote()
    {
        synchronized (lock)
        {
            waitingForPeer = true;
            try
            {
                // wait releases the lock, so open can enter and notify; an interrupt returns null
                // with no server stream.
                lock.wait();
            }
            catch (Exception e)
            {
                e.printStackTrace();

                return null;
            }

            serverStream = new StreamConnection(new DataInputStream(outPipe.input), new DataOutputStream(inPipe.output));
            return serverStream;
        }
    }

    /**
     * Returns true only while a server waits and no client has opened yet.
     */
    public boolean isConnected()
    {
        synchronized (lock)
        {
            if (waitingForPeer && !connected)
                return true;
        }

        return false;
    }

    public void closeStreams()
    {
        synchronized (lock)
        {
            try
            {
                // Either stream is null if that side never opened; each close is caught separately
                // so the second still runs.
                clientStream.close();
            }
            catch (Exception e) { }

            try
            {
                serverStream.close();
            }
            catch (Exception e) { }
        }
    }

    public void shutdown()
    {
        closeStreams();
    }
}
