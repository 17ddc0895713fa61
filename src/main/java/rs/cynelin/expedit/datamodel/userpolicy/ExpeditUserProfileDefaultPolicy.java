package rs.cynelin.expedit.datamodel.userpolicy;

import rs.cynelin.expedit.datamodel.EMandatsShipping;

// class (singleton)
public class ExpeditUserProfileDefaultPolicy {
    public static ExpeditUserProfileDefaultPolicy getInstance() { return null; }
    public ExpeditUserProfileDefaultPolicySet getDefaultPolicySet(EMandatsShipping mandat) { return null; }
}
