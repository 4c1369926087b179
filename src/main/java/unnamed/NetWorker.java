package unnamed;

/**
 * A background network task that exposes its channel and can be stopped and waited on.
 */
public interface NetWorker {
    
    public String getName();
    
    public StreamConnection getChannel();    
    
    public void stop();

    public void join() throws InterruptedException;
    
    
}
