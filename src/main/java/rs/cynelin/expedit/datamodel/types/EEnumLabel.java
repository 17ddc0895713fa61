package rs.cynelin.expedit.datamodel.types;


// interface
public interface EEnumLabel {
    String getLabelText();
}
