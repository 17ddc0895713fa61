/*
 * Each constant carries a text limit and a base tab number, and its label, visibility,
 * requiredness and effective tab depend on the configured default country. The public methods read
 * that country on every call and delegate to package-private overloads that take the country as a
 * parameter. Visibility is decided first: isRequired returns false for every field that isVisible
 * hides, whatever the field's own rule says.
 */
package rs.cynelin.expedit.common.gui.types;

import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.types.ECountryCode;

/**
 * Fields of the new-profile form, in form order, with their tab (0 company, 1 contact, 2 password and
 * options; Slovakia has no password tab, its last tab is 1), their text limit, and which ones the
 * configured country shows and requires.
 */
public enum EFieldsNewProfile
{
    /**
     * The constructor takes two arguments: the text limit returned by getMaxLenth, and the base
     * tab number before getPanelOrdinalNr adjusts it for Slovakia.
     */
    NAME(60, 0),
    CONTACT_PERSON(40, 1),
    EMAIL(60, 1),
    EMAIL2(60, 1),
    TYPE(0, 0),
    PIB(20, 0),
    CLID1(13, 0),
    CLID2(20, 0),
    ADDRESS(0, 0),
    BANK_ACCOUNT_NR(30, 1),
    PHONE(20, 1),
    MOBILE_PHONE(20, 1),
    FAX(20, 1),
    PASSWORD1(16, 2),
    PASSWORD2(16, 2),
    MANDAT_CENTER(0, 2),
    MANDAT_BILLING(0, 2),
    ACCEPT_BUSINESS_CONTRACT(0, 2);

    private final int m_maxLength;
    private final int m_panelOrdinalNr;

    private EFieldsNewProfile(int p_maxLength, int p_panelOrdinalNr)
    {
        m_maxLength = p_maxLength;
        m_panelOrdinalNr = p_panelOrdinalNr;
    }

    public String getLabelText()
    {
        // The country is read on every call, so the labels follow a change of configuration.
        final ECountryCode country = AppConfiguration.getInstance().getDefaultCountryCode();
        switch (this)
        {
            case NAME:
                return Messages.EFieldsNewProfile_0;
            case CONTACT_PERSON:
                return Messages.EFieldsNewProfile_1;
            case EMAIL:
                return Messages.EFieldsNewProfile_2;
            case EMAIL2:
                return Messages.EFieldsNewProfile_3;
            case TYPE:
                return Messages.EFieldsNewProfile_4;
            case PIB:
                // Slovakia and Bosnia get their own label texts, and every other country gets the
                // common one.
                return country == ECountryCode.SLOVAKIA ? Messages.EFieldsNewProfile_18 : Messages.EFieldsNewProfile_5;
            case CLID1:
                if (country == ECountryCode.SLOVAKIA)
                {
                    return Messages.EFieldsNewProfile_19;
                }
                return country == ECountryCode.BOSNIA ? Messages.EFieldsNewProfile_20 : Messages.EFieldsNewProfile_6;
            case CLID2:
                return Messages.EFieldsNewProfile_7;
            case ADDRESS:
                return Messages.EFieldsNewProfile_8;
            case BANK_ACCOUNT_NR:
                return Messages.EFieldsNewProfile_9;
            case PHONE:
                return Messages.EFieldsNewProfile_10;
            case MOBILE_PHONE:
                return Messages.EFieldsNewProfile_11;
            case FAX:
                return Messages.EFieldsNewProfile_12;
            case PASSWORD1:
                return Messages.EFieldsNewProfile_13;
            case PASSWORD2:
                return Messages.EFieldsNewProfile_14;
            case MANDAT_CENTER:
                return Messages.EFieldsNewProfile_15;
            case MANDAT_BILLING:
                return Messages.EFieldsNewProfile_16;
            default:
                // The default branch serves only ACCEPT_BUSINESS_CONTRACT, because every other
                // constant has its own case.
                return Messages.EFieldsNewProfile_17;
        }
    }

    public boolean isRequired()
    {
        return isRequired(AppConfiguration.getInstance().getDefaultCountryCode());
    }

    public boolean isVisible()
    {
        return isVisible(AppConfiguration.getInstance().getDefaultCountryCode());
    }

    /**
     * Sic: the text limit of the field's text control.
     */
    public int getMaxLenth()
    {
        return m_maxLength;
    }

    public int getPanelOrdinalNr()
    {
        return getPanelOrdinalNr(AppConfiguration.getInstance().getDefaultCountryCode());
    }

    boolean isRequired(ECountryCode p_country)
    {
        // A hidden field is never required: in Slovakia PASSWORD1 appears in the list below but
        // returns false here.
        if (!isVisible(p_country))
        {
            return false;
        }
        switch (this)
        {
            case NAME:
            case CONTACT_PERSON:
            case EMAIL:
            case PIB:
            case ADDRESS:
            case PHONE:
            case PASSWORD1:
            case PASSWORD2:
            case ACCEPT_BUSINESS_CONTRACT:
                return true;
            case CLID1:
                // Required everywhere except Slovakia, even though the field is visible there.
                return p_country != ECountryCode.SLOVAKIA;
            case BANK_ACCOUNT_NR:
                return p_country == ECountryCode.SERBIA;
            default:
                return false;
        }
    }

    boolean isVisible(ECountryCode p_country)
    {
        switch (this)
        {
            case TYPE:
            case PASSWORD1:
            case PASSWORD2:
                // Hidden in Slovakia, which is why that country has no password tab.
                return p_country != ECountryCode.SLOVAKIA;
            case CLID2:
                // The reverse of the rule above: CLID2 is shown only in Slovakia, and
                // ACCEPT_BUSINESS_CONTRACT only in Bosnia.
                return p_country == ECountryCode.SLOVAKIA;
            case ACCEPT_BUSINESS_CONTRACT:
                return p_country == ECountryCode.BOSNIA;
            default:
                return true;
        }
    }

    int getPanelOrdinalNr(ECountryCode p_country)
    {
        // In Slovakia every tab number above 1 becomes 1. For example, MANDAT_CENTER moves from
        // tab 2 to tab 1, while NAME stays on tab 0.
        return p_country == ECountryCode.SLOVAKIA ? Math.min(m_panelOrdinalNr, 1) : m_panelOrdinalNr;
    }
}
