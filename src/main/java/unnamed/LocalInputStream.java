package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reader side of a 4096-byte ring buffer shared with a PipeOutputStream; both sides synchronize
 * and signal on the same lock.
 */
public class LocalInputStream extends InputStream{
	public int readPos = 0;
	public byte[] buffer;
	public boolean closed = false;
	public PipeOutputStream pipe;
	public Pipe owner;
	public Object lock;

	public int read() throws IOException{
		synchronized (lock){
			if (closed){
				throw new IOException("read: stream closed");
			}

			// An equal read and write position means empty; one wakeup without new data is treated
			// as failure rather than waiting again.
			if (readPos == pipe.writePos){
				try{
					lock.wait();
				}catch (Exception x){
					x.printStackTrace();
				}

				if (readPos == pipe.writePos){
					throw new IOException("LocalInputStream wait for data failed");
				}
			}

			int ret = ((int)buffer[readPos++]) & 0xFF;
			readPos &= 0xFFF;

			// Wakes the writer, which may be waiting for free space.
			lock.notify();

			return ret;
		}
	}

	public int read(byte[] b, int off, int len) throws IOException{
		synchronized (lock){
			if (closed){
				throw new IOException("read: stream closed");
			}

			for (int i = 0; i < len; i++){
				if (readPos == pipe.writePos){
					// Bytes already read are returned at once rather than waiting for the rest.
					if (i > 0){
						len = i;
						break;
					}
					try{
						// Nothing read yet and the ring is empty, so no writer waits for space; the
						// notify before waiting wakes none.
						lock.notify();
						lock.wait();
					}catch (Exception x){
						x.printStackTrace();
					}

					if (readPos == pipe.writePos){
						throw new IOException("LocalInputStream wait for data failed");
					}
				}

				b[off++] = buffer[readPos++];
				readPos &= 0xFFF; // wrap around the 4096-byte buffer
			}

			lock.notify();

			return len;
		}
	}

	public void close() throws IOException{
		synchronized (lock){
			closed = true;
			lock.notifyAll();
		}
	}
}
