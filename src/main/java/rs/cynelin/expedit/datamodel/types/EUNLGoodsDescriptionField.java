package rs.cynelin.expedit.datamodel.types;


// enum implementing IUNLField
public enum EUNLGoodsDescriptionField implements IUNLField {
    CUSTOMER_CARGONET_ID, DEFAULT_GOODS_DESCRIPTION;
}
