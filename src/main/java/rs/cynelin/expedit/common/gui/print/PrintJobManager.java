package rs.cynelin.expedit.common.gui.print;


// class (static utility)
public class PrintJobManager {
    public static boolean initialize() { return false; }
}
