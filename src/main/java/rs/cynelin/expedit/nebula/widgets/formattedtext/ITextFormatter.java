package rs.cynelin.expedit.nebula.widgets.formattedtext;


// interface
public interface ITextFormatter {
}
