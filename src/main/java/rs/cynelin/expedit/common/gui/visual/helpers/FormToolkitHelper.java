package rs.cynelin.expedit.common.gui.visual.helpers;


// class (Eclipse Forms toolkit helper)
public class FormToolkitHelper extends org.eclipse.ui.forms.widgets.FormToolkit {
    public FormToolkitHelper(org.eclipse.swt.widgets.Display display) { super(display); }
    public org.eclipse.swt.widgets.Composite createComposite(org.eclipse.swt.widgets.Composite parent, int style, int numColumns, int marginWidth, int marginHeight, int horizontalSpacing, int verticalSpacing, boolean grabHorizontal, boolean grabVertical) { return null; }
    public org.eclipse.swt.widgets.Composite createComposite(org.eclipse.swt.widgets.Composite parent, int style, int numColumns, int marginWidth, int marginHeight, int horizontalSpacing, int verticalSpacing, boolean grabHorizontal, boolean grabVertical, int horizontalSpan, int verticalSpan) { return null; }
    public org.eclipse.swt.widgets.Composite createComponentHolderComposite(org.eclipse.swt.widgets.Composite parent, int style, int numColumns, boolean p4, int p5, boolean p6) { return null; }
    public org.eclipse.swt.widgets.Composite createGroupWrappedComposite(org.eclipse.swt.widgets.Composite parent, String groupTitle, int numColumns, int marginWidth, int marginHeight, int horizontalSpacing, int verticalSpacing, boolean grabHorizontal, boolean grabVertical) { return null; }
    public void createCustomerDemoLicenseComposite(org.eclipse.swt.widgets.Composite parent) {  }
    public org.eclipse.ui.forms.widgets.ScrolledForm createScrolledFormWithFont(org.eclipse.swt.widgets.Composite parent) { return null; }
    public org.eclipse.swt.widgets.TabFolder createTabFolder(org.eclipse.swt.widgets.Composite parent) { return null; }
    public org.eclipse.swt.widgets.TabItem createTabItem(org.eclipse.swt.widgets.TabFolder folder, String text) { return null; }
    public org.eclipse.swt.widgets.Label createLabel(org.eclipse.swt.widgets.Composite parent, String text) { return null; }
    public org.eclipse.swt.widgets.Label createLabel(org.eclipse.swt.widgets.Composite parent, String text, int style) { return null; }
    public org.eclipse.swt.widgets.Label createLabel(org.eclipse.swt.widgets.Composite parent, String text, boolean p3, int p4) { return null; }
    public org.eclipse.swt.widgets.Label createSeparator(org.eclipse.swt.widgets.Composite parent, int style) { return null; }
    public org.eclipse.swt.widgets.Button createButton(org.eclipse.swt.widgets.Composite parent, String text, int style) { return null; }
    public org.eclipse.ui.forms.widgets.Hyperlink createHyperlink(org.eclipse.swt.widgets.Composite parent, String text, int style) { return null; }
    public org.eclipse.swt.widgets.Text createText(org.eclipse.swt.widgets.Composite parent, boolean p2) { return null; }
    public org.eclipse.swt.widgets.Text createText(org.eclipse.swt.widgets.Composite parent, int p2) { return null; }
    public org.eclipse.swt.widgets.Text createText(org.eclipse.swt.widgets.Composite parent, int style, boolean p3) { return null; }
    public org.eclipse.swt.widgets.Text createText(org.eclipse.swt.widgets.Composite parent, int style, int p3) { return null; }
    public org.eclipse.swt.widgets.Combo createCombo(org.eclipse.swt.widgets.Composite parent, boolean p2, boolean p3) { return null; }
    public void setCustomFont(org.eclipse.swt.widgets.Control control) {  }
}
