package rs.cynelin.expedit.common.gui.print;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

/**
 * Job 17: FOP loads with the workspace as its base.
 */
class PrintJobManagerTest
{
    @Test
    void fopInitializes(@TempDir Path p_workspace)
    {
        System.setProperty(WorkspaceUtils.WORKSPACE_PROPERTY, p_workspace.toString());
        assertTrue(PrintJobManager.initialize());
    }
}
