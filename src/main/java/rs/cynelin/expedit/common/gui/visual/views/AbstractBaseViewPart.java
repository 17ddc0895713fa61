package rs.cynelin.expedit.common.gui.visual.views;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.part.ViewPart;

import rs.cynelin.expedit.common.gui.statusBarContribution.EStatusBarField;

/**
 * Base of the program's views.
 */
public abstract class AbstractBaseViewPart extends ViewPart
{
    /**
     * The status-bar fields the view shows; none by default.
     */
    public List<EStatusBarField> setStatusBarFields()
    {
        return new ArrayList<EStatusBarField>();
    }
}
