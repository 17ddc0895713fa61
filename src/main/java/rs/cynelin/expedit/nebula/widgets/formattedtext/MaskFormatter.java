package rs.cynelin.expedit.nebula.widgets.formattedtext;


// class
public class MaskFormatter implements ITextFormatter {
    public MaskFormatter(String editPattern) {  }
}
