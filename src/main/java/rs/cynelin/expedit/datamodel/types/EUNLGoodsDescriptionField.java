package rs.cynelin.expedit.datamodel.types;

/**
 * Columns of goods_description.csv, in file order.
 */
public enum EUNLGoodsDescriptionField implements IUNLField
{
    CUSTOMER_CARGONET_ID,
    DEFAULT_GOODS_DESCRIPTION;
}
