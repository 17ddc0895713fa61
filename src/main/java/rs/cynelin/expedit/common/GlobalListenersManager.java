package rs.cynelin.expedit.common;


// class (singleton)
public class GlobalListenersManager {
    public static GlobalListenersManager getInstance() { return null; }
    public void informListeners(Class<?> recordClass) {  }
}
