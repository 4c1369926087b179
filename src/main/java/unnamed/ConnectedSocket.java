/*
 * Pairs a SocketConnection with a StreamConnection; the constructor only stores both references.
 */
package unnamed;

import javax.microedition.io.SocketConnection;

public class ConnectedSocket{
	public StreamConnection stream;
	public SocketConnection connection;
	
	public ConnectedSocket(SocketConnection connection, StreamConnection stream){
		this.connection = connection;
		this.stream = stream;
	}
}
