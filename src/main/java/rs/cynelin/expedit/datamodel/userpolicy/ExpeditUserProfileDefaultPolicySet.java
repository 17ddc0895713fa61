/*
 * Mutable holder of one mandate's cash-on-delivery defaults, filled through its setters; until a
 * setter runs, the option is null and each payment way is disallowed (false).
 */
package rs.cynelin.expedit.datamodel.userpolicy;

import rs.cynelin.expedit.datamodel.types.ECashOnDeliveryPaymentOption;

/**
 * Cash-on-delivery defaults of one shipping mandate: the payment option and which payment ways are allowed.
 */
public class ExpeditUserProfileDefaultPolicySet
{
    private ECashOnDeliveryPaymentOption m_codDefaultPaymentOption;
    private boolean m_codCashAllowed;
    private boolean m_viamoAllowed;
    private boolean m_creditCardAllowed;
    private boolean m_returnCashCRCAllowed;

    public void setCodDefaultPaymentOption(ECashOnDeliveryPaymentOption p_option)
    {
        m_codDefaultPaymentOption = p_option;
    }

    public void setCodDefaultPaymentCODCashAllowed(boolean p_allowed)
    {
        m_codCashAllowed = p_allowed;
    }

    public void setCodDefaultPaymentViamoAllowed(boolean p_allowed)
    {
        m_viamoAllowed = p_allowed;
    }

    public void setCodDefaultPaymentCreditCardAllowed(boolean p_allowed)
    {
        m_creditCardAllowed = p_allowed;
    }

    public void setCodDefaultPaymentReturnCashCRCAllowed(boolean p_allowed)
    {
        m_returnCashCRCAllowed = p_allowed;
    }

    /**
     * With no setter called, the text is "null cash=false viamo=false card=false
     * returnCashCRC=false"; %b prints each flag as true or false.
     */
    @Override
    public String toString()
    {
        return String.format("%s cash=%b viamo=%b card=%b returnCashCRC=%b", m_codDefaultPaymentOption, m_codCashAllowed, m_viamoAllowed,
                m_creditCardAllowed, m_returnCashCRCAllowed);
    }
}
