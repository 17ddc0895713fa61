/*
 * Lays out address entry on a three-column grid: street with an optional house-number field, a
 * postal-code text whose edits refill a city combo from the known postal codes, and a country
 * combo. getAddress reads the fields back into an Address and blanks a postal code and city that
 * do not form a known pair. clear empties the fields and selects the configured default country.
 * The postal-code list is loaded on the first non-empty postal code and reused after that. The
 * country combo and m_countries share indices, so the combo's selection index picks the
 * ECountryCode.
 */
package rs.cynelin.expedit.common.gui.visual.widgets;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.types.Address;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.PostalCode;

/**
 * Address entry: street (and house number apart where the country writes it apart), postal code with the
 * cities of that postal code, and country.
 */
public class AddressComposite extends Composite
{
    /**
     * Captions of the street, postal-code-and-city, and country labels.
     */
    public static final String ADDRESS = Messages.AddressComposite_0;
    public static final String POSTAL_CODE_AND_CITY = Messages.AddressComposite_1;
    public static final String COUNTRY = Messages.AddressComposite_2;

    private final Text m_street;
    private final Text m_houseNumber;
    private final Text m_postalCode;
    private final Combo m_city;
    private final Combo m_country;
    /**
     * Every ECountryCode except _UNDEFINED, in the same order as the country combo's items.
     */
    private final List<ECountryCode> m_countries = new ArrayList<ECountryCode>();
    /**
     * Cache for fillCities, filled on first use.
     */
    private List<PostalCode> m_postalCodes = null;

    /**
     * @param p_listener told of every change of a field; may be null
     * @param p_showCountry whether the country field is shown (the default country is used otherwise)
     * @param p_countryEditable whether another country may be chosen
     * @param p_required whether the labels show the fields as required
     * @param p_separateHouseNumber whether the house number has a field of its own
     */
    public AddressComposite(Composite p_parent, int p_style, ModifyListener p_listener, boolean p_showCountry, boolean p_countryEditable,
            boolean p_required, boolean p_separateHouseNumber)
    {
        super(p_parent, p_style);
        // Each pair of grid rows holds a row of labels above a row of fields, and every span below
        // must add up to three columns.
        final GridLayout layout = new GridLayout(3, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.verticalSpacing = 2;
        setLayout(layout);
        setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        setBackground(p_parent.getBackground());

        // With a separate house number, the street label spans 2 columns and the house-number
        // label 1; the street text spans 2 and the 50-pixel house-number text 1. Without one, the
        // street label and text each span all 3 columns.
        final int streetSpan = p_separateHouseNumber ? 2 : 3;
        final Label streetLabel = createLabel(ADDRESS, streetSpan);
        if (p_separateHouseNumber)
        {
            createLabel(Messages.AddressComposite_3, 1);
        }
        m_street = createText(SWT.DEFAULT, streetSpan);
        m_houseNumber = p_separateHouseNumber ? createText(50, 1) : null;

        // The postal-code label spans the postal-code text and the city combo beneath it; the
        // country label sits over the country combo.
        final Label postalCodeLabel = createLabel(POSTAL_CODE_AND_CITY, 2);
        final Label countryLabel = createLabel(COUNTRY, 1);
        m_postalCode = createText(70, 1);
        // DROP_DOWN lets a city be typed that is not in the list; getAddress then blanks the pair
        // if it is unknown.
        m_city = new Combo(this, SWT.DROP_DOWN);
        m_city.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // This listener is registered before p_listener, so the city list is refilled before the
        // outside listener hears of the postal-code change.
        m_postalCode.addModifyListener(new ModifyListener()
        {
            @Override
            public void modifyText(ModifyEvent p_event)
            {
                fillCities();
            }
        });
        // READ_ONLY limits the country to the listed codes, so the selection index always maps
        // into m_countries.
        m_country = new Combo(this, SWT.READ_ONLY);
        for (final ECountryCode country : ECountryCode.values())
        {
            if (country != ECountryCode._UNDEFINED)
            {
                m_countries.add(country);
                m_country.add(country.getCountryCodeAbbrev());
            }
        }
        // A disabled combo still holds the country that clear selects, and getAddress still reads
        // it.
        m_country.setEnabled(p_countryEditable);
        // When hidden, the country is not shown but still takes part in getAddress.
        if (!p_showCountry)
        {
            GUIUtils.setControlVisible(countryLabel, false);
            GUIUtils.setControlVisible(m_country, false);
        }
        if (p_required)
        {
            GUIUtils.setFontBold(streetLabel);
            GUIUtils.setFontBold(postalCodeLabel);
            GUIUtils.setFontBold(countryLabel);
        }
        if (p_listener != null)
        {
            m_street.addModifyListener(p_listener);
            m_postalCode.addModifyListener(p_listener);
            m_city.addModifyListener(p_listener);
            m_country.addModifyListener(p_listener);
            if (m_houseNumber != null)
            {
                m_houseNumber.addModifyListener(p_listener);
            }
        }
        // Leaves the fields empty and the default country selected before the composite is first
        // shown.
        clear();
    }

    /**
     * The address typed; postal code and city are empty unless they are a known pair.
     */
    public Address getAddress()
    {
        String postalCode = m_postalCode.getText().trim();
        String city = m_city.getText().trim();
        // A postal code is kept only when PostalCode.getPostalCode finds it together with the
        // city; otherwise both are cleared. An empty postal code skips the lookup, so a city typed
        // without a postal code is kept.
        if (postalCode.length() > 0 && PostalCode.getPostalCode(postalCode, city) == null)
        {
            postalCode = "";
            city = "";
        }
        // Null, not empty, when there is no house-number field, so an Address can tell the two
        // layouts apart.
        final String houseNumber = m_houseNumber == null ? null : m_houseNumber.getText().trim();
        return new Address(m_street.getText().trim(), houseNumber, postalCode, city, m_countries.get(m_country.getSelectionIndex()));
    }

    public void clear()
    {
        m_street.setText("");
        if (m_houseNumber != null)
        {
            m_houseNumber.setText("");
        }
        m_postalCode.setText("");
        m_city.setText("");
        m_country.select(m_countries.indexOf(AppConfiguration.getInstance().getDefaultCountryCode()));
    }

    private void fillCities()
    {
        final String postalCode = m_postalCode.getText().trim();
        // The city list is rebuilt on every edit, and an empty postal code leaves it empty.
        m_city.removeAll();
        if (postalCode.length() == 0)
        {
            return;
        }
        if (m_postalCodes == null)
        {
            m_postalCodes = PostalCode.getPostalCodes();
        }
        // A postal code shared by several cities adds each one in the order of the list; the first
        // is then selected.
        for (final PostalCode code : m_postalCodes)
        {
            if (postalCode.equals(code.getPostalCode()))
            {
                m_city.add(code.getCity());
            }
        }
        if (m_city.getItemCount() > 0)
        {
            m_city.select(0);
        }
    }

    private Label createLabel(String p_text, int p_horizontalSpan)
    {
        final Label label = new Label(this, SWT.NONE);
        label.setText(p_text);
        label.setBackground(getBackground());
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, p_horizontalSpan, 1));
        return label;
    }

    /**
     * A bordered text of the width, or filling the cell for SWT.DEFAULT.
     */
    private Text createText(int p_width, int p_horizontalSpan)
    {
        final Text text = new Text(this, SWT.BORDER);
        // Only a text created with SWT.DEFAULT grabs extra width; a width of SWT.DEFAULT as the
        // hint means no fixed width.
        final GridData layoutData = new GridData(SWT.FILL, SWT.CENTER, p_width == SWT.DEFAULT, false, p_horizontalSpan, 1);
        layoutData.widthHint = p_width;
        text.setLayoutData(layoutData);
        return text;
    }
}
