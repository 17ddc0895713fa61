package rs.cynelin.expedit.datamodel.types;


// interface
public interface IUNLField {
}
