/*
 * Network transport contract: a name, a stream channel, shutdown and join.
 */
package unnamed;

public interface NetWorker {
    
    public String getTransportName();
    
    public StreamConnection getChannel();    
    
    public void shutdown();

    public void join() throws InterruptedException;
    
    
}
