package rs.cynelin.expedit.datamodel.userpolicy;

import rs.cynelin.expedit.datamodel.types.ECashOnDeliveryPaymentOption;

// class (bean)
public class ExpeditUserProfileDefaultPolicySet {
    public void setCodDefaultPaymentOption(ECashOnDeliveryPaymentOption option) {  }
    public void setCodDefaultPaymentCODCashAllowed(boolean allowed) {  }
    public void setCodDefaultPaymentViamoAllowed(boolean allowed) {  }
    public void setCodDefaultPaymentCreditCardAllowed(boolean allowed) {  }
    public void setCodDefaultPaymentReturnCashCRCAllowed(boolean allowed) {  }
}
