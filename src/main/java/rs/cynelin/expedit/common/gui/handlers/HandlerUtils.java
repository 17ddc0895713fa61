package rs.cynelin.expedit.common.gui.handlers;


// class
public class HandlerUtils {
    public HandlerUtils() {  }
    public Object callParameterizedCommand(String commandId, java.util.Map<String, String> parameters, boolean p3) { return null; }
}
