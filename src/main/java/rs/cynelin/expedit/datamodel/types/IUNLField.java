package rs.cynelin.expedit.datamodel.types;

/**
 * A column of an online UNL/CSV resource; the constants of each implementing enum are in column order.
 */
public interface IUNLField
{
}
