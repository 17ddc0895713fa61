/*
 * Detects the operating system from os.name and the JVM's bitness from system properties, falling
 * back to OTHER or to 32 bit when nothing matches.
 */
package rs.cynelin.expedit.common.utils;

import java.util.Locale;

import rs.cynelin.expedit.common.types.EJVMArchitecture;

/**
 * Operating system and JVM detection.
 */
public class OSUtils
{
    public static enum EOSType { WINDOWS, LINUX, MAC_OS, OTHER }

    public static EOSType getOS()
    {
        // Lower-cased with Locale.ROOT so the prefix match does not depend on the user's locale; a
        // missing property gives "" and thus OTHER.
        String name = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        if (name.startsWith("windows"))
        {
            return EOSType.WINDOWS;
        }
        if (name.startsWith("linux"))
        {
            return EOSType.LINUX;
        }
        return name.startsWith("mac") ? EOSType.MAC_OS : EOSType.OTHER;
    }

    public static EJVMArchitecture getJVMArchitecture()
    {
        String model = System.getProperty("sun.arch.data.model");
        if (model != null)
        {
            return "64".equals(model) ? EJVMArchitecture.JVM_64_BIT : EJVMArchitecture.JVM_32_BIT;
        }
        // When sun.arch.data.model is absent, an os.arch value such as amd64 or aarch64 counts as
        // 64 bit.
        return System.getProperty("os.arch", "").contains("64") ? EJVMArchitecture.JVM_64_BIT : EJVMArchitecture.JVM_32_BIT;
    }
}
