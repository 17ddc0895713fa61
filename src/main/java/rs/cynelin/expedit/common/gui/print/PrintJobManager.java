package rs.cynelin.expedit.common.gui.print;

import org.apache.fop.apps.FopFactory;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

/**
 * Holds the Apache FOP factory the stickers and reports are printed with.
 */
public class PrintJobManager
{
    private static FopFactory m_fopFactory;

    /**
     * Creates the FOP factory, resolving relative resources against the workspace.
     *
     * @return true when FOP is ready, false when it could not be loaded (logged)
     */
    public static synchronized boolean initialize()
    {
        try
        {
            m_fopFactory = FopFactory.newInstance(WorkspaceUtils.getRootFolder().toURI());
            return true;
        }
        catch (Exception | LinkageError e)
        {
            AppUtils.getLogger().logException(e);
            return false;
        }
    }
}
