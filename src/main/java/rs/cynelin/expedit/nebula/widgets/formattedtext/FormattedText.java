package rs.cynelin.expedit.nebula.widgets.formattedtext;


// class
public class FormattedText {
    public FormattedText(org.eclipse.swt.widgets.Text text) {  }
    public void setFormatter(ITextFormatter formatter) {  }
}
