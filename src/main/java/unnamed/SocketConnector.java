/*
 * Opens a socket connection to a host on a background thread, trying up to ten times with
 * two-second pauses and writing progress into FallenMidlet.statusText. The stream field stays null
 * until both data streams are open, and open() simply returns it.
 */
package unnamed;

import fallen.FallenMidlet;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.SocketConnection;

/**
 * Connects on its own thread, started by the constructor; poll open() until it is non-null or
 * the status shows failure.
 */
public class SocketConnector
	extends Thread
	implements Connectable{

	private String host;
	private int attempts = 0;
	private StreamConnection stream = null;

	public SocketConnector(String host){
		this.host = host;

		start();
	}

	public void shutdown(){
		// Setting attempts to 10 ends the retry loop; interrupt cuts short the two-second sleep
		// and join waits until run returns.
		attempts = 10;
		interrupt();
		
		try{
			join();
		}catch (Exception x){
		}
	}

	public void run(){
		while (attempts < 10){
			try{
				SocketConnection conn;
				// Connector.open runs under a lock shared through FallenMidlet, so opens from
				// threads using that lock do not overlap.
				synchronized (FallenMidlet.connectLock){
					conn = (SocketConnection)Connector.open("socket://" + host);
				}

				// Turns off write delay, linger and keepalive and asks for 4096-byte receive and
				// send buffers.
				conn.setSocketOption(SocketConnection.DELAY, 0);
				conn.setSocketOption(SocketConnection.DELAY, 0);
				conn.setSocketOption(SocketConnection.LINGER, 0);
				conn.setSocketOption(SocketConnection.KEEPALIVE, 0);
				conn.setSocketOption(SocketConnection.RCVBUF, 4096);
				conn.setSocketOption(SocketConnection.SNDBUF, 4096);

				DataInputStream inputStream = ((InputConnection)conn).openDataInputStream();
				DataOutputStream outputStream = ((OutputConnection)conn).openDataOutputStream();
				
				StreamConnection str = new StreamConnection(inputStream, outputStream);
				
				// Assigned only after both streams open, so open() never hands out a partly built
				// connection.
				stream = str;
				break;
			}catch (Exception x){
				// The status shows the failed attempt's number, counted from 0.
				FallenMidlet.statusText = "connecting\ntry " + attempts;
				
				try{
					Thread.sleep(2000);
				}catch (Exception x2){
				}
				
				attempts++;
			}
		}

		if (stream != null){
			FallenMidlet.statusText = "connected";
		}else{
			FallenMidlet.statusText = "failed to\nconnect";
		}
	}
	
	public StreamConnection open(){
		return stream;
	}
}
