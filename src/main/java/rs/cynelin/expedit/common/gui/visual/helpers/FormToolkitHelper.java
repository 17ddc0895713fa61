/*
 * Extends the Eclipse Forms toolkit with factory methods that create a control, give it a
 * GridLayout or GridData built from the arguments, and return it, so callers build screens without
 * setting layouts by hand. Shorter overloads fill in defaults and pass on to fuller ones, down to
 * the toolkit's own create methods. Composites, labels, texts and the combo take the toolkit's
 * colours; the group, tab folder and tab items are built with plain SWT constructors and are not
 * adapted.
 */
package rs.cynelin.expedit.common.gui.visual.helpers;

import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;

import rs.cynelin.expedit.datamodel.types.EUserLicenceType;

/**
 * Forms toolkit of the program's screens: every control it makes sits in a grid layout cell described by
 * the arguments (columns, margins, spacings, grab flags, spans, widths).
 */
public class FormToolkitHelper extends FormToolkit
{
    /** width of one unit of the narrow text fields */
    private static final int TEXT_WIDTH_UNIT = 100;

    public FormToolkitHelper(Display p_display)
    {
        super(p_display);
    }

    public Composite createComposite(Composite p_parent, int p_style, int p_numColumns, int p_marginWidth, int p_marginHeight,
            int p_horizontalSpacing, int p_verticalSpacing, boolean p_grabHorizontal, boolean p_grabVertical)
    {
        // Spans one column and one row of the parent's grid.
        return createComposite(p_parent, p_style, p_numColumns, p_marginWidth, p_marginHeight, p_horizontalSpacing, p_verticalSpacing,
                p_grabHorizontal, p_grabVertical, 1, 1);
    }

    public Composite createComposite(Composite p_parent, int p_style, int p_numColumns, int p_marginWidth, int p_marginHeight,
            int p_horizontalSpacing, int p_verticalSpacing, boolean p_grabHorizontal, boolean p_grabVertical, int p_horizontalSpan,
            int p_verticalSpan)
    {
        // The toolkit's createComposite adapts the composite to the toolkit's colours before the
        // layout is set.
        final Composite composite = createComposite(p_parent, p_style);
        composite.setLayout(createGridLayout(p_numColumns, p_marginWidth, p_marginHeight, p_horizontalSpacing, p_verticalSpacing));
        // Filling both ways makes the composite cover its whole cell; the grab flags decide
        // whether the cell widens or grows taller with the parent.
        final GridData layoutData = new GridData(SWT.FILL, SWT.FILL, p_grabHorizontal, p_grabVertical, p_horizontalSpan, p_verticalSpan);
        composite.setLayoutData(layoutData);
        return composite;
    }

    /**
     * A composite whose equal or free columns hold components side by side (default margins and spacings).
     */
    public Composite createComponentHolderComposite(Composite p_parent, int p_style, int p_numColumns, boolean p_equalColumns,
            int p_horizontalSpan, boolean p_grabHorizontal)
    {
        final Composite composite = createComposite(p_parent, p_style);
        // When the flag is true, all columns are as wide as the widest one; margins and spacings
        // stay at GridLayout's defaults.
        final GridLayout layout = new GridLayout(p_numColumns, p_equalColumns);
        composite.setLayout(layout);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, p_grabHorizontal, false, p_horizontalSpan, 1));
        return composite;
    }

    /**
     * A titled group holding a composite; the composite is returned.
     */
    public Composite createGroupWrappedComposite(Composite p_parent, String p_groupTitle, int p_numColumns, int p_marginWidth,
            int p_marginHeight, int p_horizontalSpacing, int p_verticalSpacing, boolean p_grabHorizontal, boolean p_grabVertical)
    {
        final Group group = new Group(p_parent, SWT.SHADOW_ETCHED_IN);
        group.setText(p_groupTitle);
        // The group is not adapted by the toolkit, so it takes the parent's background by hand to
        // blend in.
        group.setBackground(p_parent.getBackground());
        setCustomFont(group);
        // One column with no margins or spacing, so only the inner composite's own margins set the
        // gap inside the frame.
        group.setLayout(createGridLayout(1, 0, 0, 0, 0));
        group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, p_grabHorizontal, p_grabVertical));
        // The inner composite always grabs both ways, filling the group whatever grab flags the
        // group itself got.
        return createComposite(group, SWT.NONE, p_numColumns, p_marginWidth, p_marginHeight, p_horizontalSpacing, p_verticalSpacing,
                true, true);
    }

    /**
     * The DEMO notice shown in place of the licensee's data.
     */
    public void createCustomerDemoLicenseComposite(Composite p_parent)
    {
        // One column, with 20 pixels of side margin and 5 above and below, grabbing width but not
        // height.
        final Composite composite = createComposite(p_parent, SWT.NONE, 1, 20, 5, 0, 0, true, false);
        final Label label = createLabel(composite, EUserLicenceType.DEMO.getLicenceLabel());
        // Grabbing horizontal space with right alignment pushes the notice to the right edge of
        // the row.
        label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, true));
        label.setForeground(p_parent.getDisplay().getSystemColor(SWT.COLOR_RED));
        // The header font is grown by 8 points and made bold; the display's resource manager owns
        // the font and frees it when the display is disposed.
        label.setFont(JFaceResources.getResources(p_parent.getDisplay())
                .create(FontDescriptor.createFrom(JFaceResources.getHeaderFont()).increaseHeight(8).setStyle(SWT.BOLD)));
    }

    /**
     * A scrolled form whose title has the header font.
     */
    public ScrolledForm createScrolledFormWithFont(Composite p_parent)
    {
        final ScrolledForm form = createScrolledForm(p_parent);
        form.setFont(JFaceResources.getHeaderFont());
        return form;
    }

    public TabFolder createTabFolder(Composite p_parent)
    {
        // Unlike the toolkit's controls, the tab folder is not adapted; it fills and grabs its
        // cell both ways.
        final TabFolder folder = new TabFolder(p_parent, SWT.TOP);
        folder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        return folder;
    }

    public TabItem createTabItem(TabFolder p_folder, String p_text)
    {
        final TabItem item = new TabItem(p_folder, SWT.NONE);
        item.setText(p_text);
        return item;
    }

    /**
     * A label at the top of its cell (beside a taller control), moved down by the indent.
     */
    public Label createLabel(Composite p_parent, String p_text, boolean p_alignTop, int p_verticalIndent)
    {
        final Label label = createLabel(p_parent, p_text);
        // The label never grabs space; only its vertical alignment changes, TOP when p_alignTop is
        // set and CENTER otherwise.
        final GridData layoutData = new GridData(SWT.BEGINNING, p_alignTop ? SWT.TOP : SWT.CENTER, false, false);
        layoutData.verticalIndent = p_verticalIndent;
        label.setLayoutData(layoutData);
        return label;
    }

    /**
     * A bordered text field, filling its cell's width or not.
     */
    public Text createText(Composite p_parent, boolean p_fillHorizontal)
    {
        return createText(p_parent, SWT.BORDER, p_fillHorizontal);
    }

    /**
     * A bordered text field as wide as the given number of width units.
     */
    public Text createText(Composite p_parent, int p_widthUnits)
    {
        return createText(p_parent, SWT.BORDER, p_widthUnits);
    }

    public Text createText(Composite p_parent, int p_style, boolean p_fillHorizontal)
    {
        final Text text = createText(p_parent, "", p_style);
        // Fill and grab go together: a filling field stretches with its cell, otherwise it keeps
        // its preferred width at the cell's start.
        text.setLayoutData(new GridData(p_fillHorizontal ? SWT.FILL : SWT.BEGINNING, SWT.CENTER, p_fillHorizontal, false));
        return text;
    }

    public Text createText(Composite p_parent, int p_style, int p_widthUnits)
    {
        final Text text = createText(p_parent, "", p_style);
        final GridData layoutData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
        // The width hint is in pixels, so for example 3 units give 300 pixels; the field neither
        // fills nor grabs.
        layoutData.widthHint = p_widthUnits * TEXT_WIDTH_UNIT;
        text.setLayoutData(layoutData);
        return text;
    }

    public Combo createCombo(Composite p_parent, boolean p_readOnly, boolean p_fillHorizontal)
    {
        // READ_ONLY lets the user only pick a listed item, while DROP_DOWN also lets them type.
        final Combo combo = new Combo(p_parent, p_readOnly ? SWT.READ_ONLY : SWT.DROP_DOWN);
        // Adapts the combo to the toolkit's colours, tracking its focus changes but not its keys.
        adapt(combo, true, false);
        combo.setLayoutData(new GridData(p_fillHorizontal ? SWT.FILL : SWT.BEGINNING, SWT.CENTER, p_fillHorizontal, false));
        return combo;
    }

    /**
     * The font of group titles: bold and larger.
     */
    public void setCustomFont(Control p_control)
    {
        p_control.setFont(JFaceResources.getBannerFont());
    }

    private static GridLayout createGridLayout(int p_numColumns, int p_marginWidth, int p_marginHeight, int p_horizontalSpacing,
            int p_verticalSpacing)
    {
        // Columns are never forced to equal width here, unlike in createComponentHolderComposite.
        final GridLayout layout = new GridLayout(p_numColumns, false);
        layout.marginWidth = p_marginWidth;
        layout.marginHeight = p_marginHeight;
        layout.horizontalSpacing = p_horizontalSpacing;
        layout.verticalSpacing = p_verticalSpacing;
        return layout;
    }
}
