package rs.cynelin.expedit.datamodel.userpolicy;

import java.util.EnumMap;
import java.util.Map;

import rs.cynelin.expedit.datamodel.EMandatsShipping;

/**
 * The default policies new user profiles get, one set per shipping mandate (loaded from defaultUserPolicy.txt).
 */
public class ExpeditUserProfileDefaultPolicy
{
    private static final ExpeditUserProfileDefaultPolicy INSTANCE = new ExpeditUserProfileDefaultPolicy();

    private final Map<EMandatsShipping, ExpeditUserProfileDefaultPolicySet> m_sets = new EnumMap<>(EMandatsShipping.class);

    public static ExpeditUserProfileDefaultPolicy getInstance()
    {
        return INSTANCE;
    }

    /**
     * @return the set of the mandate, created empty on first use
     */
    public synchronized ExpeditUserProfileDefaultPolicySet getDefaultPolicySet(EMandatsShipping p_mandat)
    {
        return m_sets.computeIfAbsent(p_mandat, key -> new ExpeditUserProfileDefaultPolicySet());
    }
}
