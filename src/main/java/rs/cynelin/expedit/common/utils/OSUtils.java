package rs.cynelin.expedit.common.utils;

import rs.cynelin.expedit.common.types.EJVMArchitecture;

// class (static utility)
public class OSUtils {
    public static Enum<?> getOS() { return null; }
    public static EJVMArchitecture getJVMArchitecture() { return null; }
}
