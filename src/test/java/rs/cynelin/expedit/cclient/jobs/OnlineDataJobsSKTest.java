/*
 * Runs three SK online-data jobs and checks the singletons they fill:
 * ExpeditUserProfileDefaultPolicy, ShipmentValuesLimit and BoxServicesSessionManager. The first
 * two tests put their input with TestWorkspace.put before each run; the parcel-machine test puts
 * none. The limits test runs its job twice, and the second run sees both the shared file and the
 * primary one.
 */
package rs.cynelin.expedit.cclient.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import rs.cynelin.expedit.common.gui.types.ShipmentValuesLimit;
import rs.cynelin.expedit.common.gui.visual.BoxServicesSessionManager;
import rs.cynelin.expedit.common.utils.TestWorkspace;
import rs.cynelin.expedit.datamodel.EMandatsShipping;
import rs.cynelin.expedit.datamodel.types.ECashOnDeliveryPaymentOption;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.types.remotedelivery.BoxServiceAddressRecord;
import rs.cynelin.expedit.datamodel.userpolicy.ExpeditUserProfileDefaultPolicy;

/**
 * Online data of SPS Slovakia: default user policy, shipment value limits, parcel terminals and shops (XML).
 */
class OnlineDataJobsSKTest
{
    @BeforeAll
    static void setUp() throws Exception
    {
        TestWorkspace.create("SK", "SPS_SLOVAKIA");
    }

    @Test
    void defaultUserPolicyLinesSetTheCodDefaults() throws Exception
    {
        // The lines are a comment, a COD line with no values, a blank line, a line for another
        // option, a NATIONAL_INTERNATIONAL line with only two values, and a full NATIONAL line.
        TestWorkspace.put("sk.parcel-updates.example/software/client/defaultUserPolicy.txt", String.join("\n",
                "// comment",
                "CASH_ON_DELIVERY:NATIONAL",
                "",
                "EXTRA_INSURANCE:NATIONAL:1;1;1;1;1",
                "CASH_ON_DELIVERY:NATIONAL_INTERNATIONAL:1;1",
                "CASH_ON_DELIVERY:NATIONAL:CREDIT_CARD;1;0;1;0"));

        TestWorkspace.run(new FetchDefaultUserPolicyJob(""));

        // The full line's five values map in order to payment option, cash, viamo, card and
        // returnCashCRC, so CREDIT_CARD;1;0;1;0 gives option CREDIT_CARD, cash true, viamo false,
        // card true and returnCashCRC false.
        assertEquals(ECashOnDeliveryPaymentOption.CREDIT_CARD + " cash=true viamo=false card=true returnCashCRC=false",
                ExpeditUserProfileDefaultPolicy.getInstance().getDefaultPolicySet(EMandatsShipping.NATIONAL).toString());
        // The two-value line sets nothing, so NATIONAL_INTERNATIONAL keeps a null option and all
        // flags false.
        assertEquals("null cash=false viamo=false card=false returnCashCRC=false",
                ExpeditUserProfileDefaultPolicy.getInstance().getDefaultPolicySet(EMandatsShipping.NATIONAL_INTERNATIONAL).toString());
    }

    @Test
    void shipmentValuesLimitsComeFromThePrimarySourceElseTheFallback() throws Exception
    {
        // The shared file has full rows for SK and HU and a CZ row with only the COD limit in EUR.
        TestWorkspace.put("shared.updates.example/resources/sk/currencyLimits/shipmentValuesLimit.csv", String.join("\n",
                "DEST_COUNTRY_CODE;COD_LIMIT_EUR;COD_LIMIT_LOCAL_CURRENCY;INSURANCE_LIMIT_EUR;SHIPMENT_WEIGHT_LIMIT",
                "SK;2500;2500;6500;50",
                "HU;1000;400000;3000;0",
                "CZ;2000"));

        TestWorkspace.run(new FetchShipmentValuesLimitJob(""));

        // The SK row gives COD 2500 EUR and 2500 local, insurance 6500 EUR and weight 50.
        assertEquals("COD 2500.0 EUR / 2500.0 local, insurance 6500.0 EUR, weight 50.0", ShipmentValuesLimit.getValueLimits(ECountryCode.SLOVAKIA).toString());
        // Fields missing from the CZ row show as NaN, not zero.
        assertEquals("COD 2000.0 EUR / NaN local, insurance NaN EUR, weight NaN", ShipmentValuesLimit.getValueLimits(ECountryCode.CHECH_REPUBLIC).toString());

        // The primary file's header names two columns, yet its SK row has five values and the
        // first four are all read.
        TestWorkspace.put("primary.updates.example/software/client/shipmentValuesLimit.csv", "DEST_COUNTRY_CODE;COD_LIMIT_EUR\nSK;3000;3000;7000;0\n");

        TestWorkspace.run(new FetchShipmentValuesLimitJob(""));

        // The primary row's values replace the shared file's, and its weight of 0 shows as NaN.
        assertEquals("COD 3000.0 EUR / 3000.0 local, insurance 7000.0 EUR, weight NaN", ShipmentValuesLimit.getValueLimits(ECountryCode.SLOVAKIA).toString());
    }

    @Test
    void parcelTerminalsAndShopsOfBothCountriesAreReadFromTheXml() throws Exception
    {
        // One run fills both the terminal list and the shop list for SK and CZ.
        TestWorkspace.run(new FetchDropboxMachinesJob(""));

        List<BoxServiceAddressRecord> terminals = BoxServicesSessionManager.getInstance().getBoxServiceAddressRecords(EServiceCode.DROPBOX_DELIVERY);
        // SK entries come before CZ entries in both lists.
        assertEquals("[SKBOX001, CZBOX001]", terminals.stream().map(BoxServiceAddressRecord::getBoxCode).collect(Collectors.toList()).toString());
        assertEquals("[SKSHOP001, CZSHOP001]", BoxServicesSessionManager.getInstance().getBoxServiceAddressRecords(EServiceCode.PARCEL_SHOP)
                .stream().map(BoxServiceAddressRecord::getBoxCode).collect(Collectors.toList()).toString());
        // The fields follow the same order as the RS parcel shop: country, code, title, the two
        // ZIPs, address, city, then Nonstop where the RS shop has null, then status.
        assertTrue(terminals.get(0).toString().startsWith("SK|SKBOX001|Box Aupark|85199|85101|Einsteinova 18|Bratislava|Nonstop|1|"));
        // The record ends with latitude and longitude.
        assertTrue(terminals.get(0).toString().endsWith("|48.1333|17.1080"));
    }
}
