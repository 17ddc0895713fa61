package rs.cynelin.expedit.exchange.peer;


// class (service)
public class PeerDiscovery {
    public int getGroup() { return 0; }
    public Peer[] getPeers() { return null; }
    public void start() {  }
    public void stop() {  }
}
