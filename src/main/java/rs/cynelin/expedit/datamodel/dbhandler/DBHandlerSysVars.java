package rs.cynelin.expedit.datamodel.dbhandler;

import rs.cynelin.expedit.common.types.SYSVARS;

// class (static utility)
public class DBHandlerSysVars {
    public static String getSysVar(SYSVARS key) { return null; }
    public static Boolean getSysVarAsBoolean(SYSVARS key) { return null; }
    public static void saveVar(SYSVARS key, String value) {  }
    public static void saveVars(java.util.Map<SYSVARS, String> vars) {  }
}
