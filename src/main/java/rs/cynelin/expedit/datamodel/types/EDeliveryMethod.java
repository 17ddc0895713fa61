package rs.cynelin.expedit.datamodel.types;

/**
 * How a tracking-number series reached the client.
 */
public enum EDeliveryMethod
{
    HTTP;
}
