// Stand-in of the third-party p2 update plug-in (org.eclipselabs.p2.rcpupdate): its update command only says that no update repository is configured.
package org.eclipselabs.p2.rcpupdate;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Handler of the command <code>org.eclipselabs.p2.rcpupdate.update</code>.
 */
public class UpdateHandler extends AbstractHandler
{
    @Override
    public Object execute(ExecutionEvent p_event)
    {
        MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Update",
            "U ovoj verziji programa nije pode\u0161en repozitorijum za a\u017euriranje.");
        return Boolean.FALSE;
    }
}
