/*
 * Runs three RS online-data jobs against inputs placed with TestWorkspace.put under host-and-path
 * keys, then reads the static holders they fill: RouteResolversDescriptor,
 * BoxServicesSessionManager and B2CSpecialShipmentTypeHandler. The workspace is created once for
 * the class, and each test puts its own input before running its job through TestWorkspace.run.
 */
package rs.cynelin.expedit.cclient.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import rs.cynelin.expedit.common.gui.visual.BoxServicesSessionManager;
import rs.cynelin.expedit.common.routing.RouteResolversDescriptor;
import rs.cynelin.expedit.common.utils.TestWorkspace;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.types.remotedelivery.BoxServiceAddressRecord;
import rs.cynelin.expedit.exchange.b2cpartner.B2CSpecialShipmentTypeHandler;

/**
 * Online data of City Express Serbia: route resolvers, parcel shops and lockers (CSV); and the B2C partner's
 * special shipment types.
 */
class OnlineDataJobsRSTest
{
    @BeforeAll
    static void setUp() throws Exception
    {
        TestWorkspace.create("RS", "CITY_EXPRESS_SERBIA");
    }

    @Test
    void routeResolversReplaceTheKnownOnesAndSkipBrokenLines() throws Exception
    {
        // Added first, so the test can show that a run drops descriptors absent from the new file.
        RouteResolversDescriptor.putDescriptor(new RouteResolversDescriptor("OLD", "STARO"));
        // After the header come a normal row, a row with only one field, and a quoted row.
        TestWorkspace.put("shared.updates.example/resources/rs/routes/routeResolvers.csv", "xls_group;publ_group\nBG;BEOGRAD\nNS\n\"NI\";\"NIS\"\n");

        TestWorkspace.run(new FetchRouteResolversDescriptorJob(""));

        assertEquals("BEOGRAD", RouteResolversDescriptor.getPublGroup("BG"));
        // Quotes are stripped, so "NI";"NIS" maps NI to NIS.
        assertEquals("NIS", RouteResolversDescriptor.getPublGroup("NI"));
        // NS has no second field, so it is skipped rather than stored as empty.
        assertNull(RouteResolversDescriptor.getPublGroup("NS"));
        assertNull(RouteResolversDescriptor.getPublGroup("OLD"));
    }

    @Test
    void onlyActiveParcelShopsAndLockersAreImported() throws Exception
    {
        // The rows are PS1, active with quoted fields and a ZIP containing a space; a blank line;
        // PS2 with status 0; PS3 with status x; PS5, cut short after the title; and PS4, active
        // and complete.
        TestWorkspace.put("shared.parcel-updates.example/resources/rs/boxMachines/allBoxMachines.csv", "BOX_CODE;STATUS;TITLE;ADDRESS;CITY;ZIP_CODE;VIRTUAL_ZIP;LATITUDE;LONGITUDE\n"
                + "PS1;1;\"Šop 1\";\"Ulica 1\";\"Beograd\";\"11 000\";11991;44.8;20.4\n"
                + "\n"
                + "PS2;0;Šop 2;Ulica 2;Niš;18000;18991;43.3;21.8\n"
                + "PS3;x;Šop 3;Ulica 3;Niš;18000;18991;43.3;21.8\n"
                + "PS5;1;Šop 5\n"
                + "PS4;1;Šop 4;Ulica 4;Niš;18000;18991;43.3;21.8\n");

        TestWorkspace.run(new FetchDropboxMachinesJob(""));

        BoxServiceAddressRecord shop = BoxServicesSessionManager.getInstance().getBoxServiceAddressRecords(EServiceCode.PARCEL_SHOP).get(0);
        // Only complete rows with status 1 survive, in file order.
        assertEquals("[PS1, PS4]", BoxServicesSessionManager.getInstance().getBoxServiceAddressRecords(EServiceCode.PARCEL_SHOP)
                .stream().map(BoxServiceAddressRecord::getBoxCode).collect(Collectors.toList()).toString());
        // The ZIP "11 000" becomes 11000 without the space, the virtual ZIP 11991 comes before it,
        // and the quotes are gone from the title, address and city.
        assertTrue(shop.toString().startsWith("RS|PS1|Šop 1|11991|11000|Ulica 1|Beograd|null|1|"));
        // The same run also fills the locker list, whose codes appear nowhere in this CSV.
        assertEquals("[PL0001, PL0002]", BoxServicesSessionManager.getInstance().getBoxServiceAddressRecords(EServiceCode.DROPBOX_DELIVERY)
                .stream().map(BoxServiceAddressRecord::getBoxCode).collect(Collectors.toList()).toString());
    }

    @Test
    void specialShipmentTypesOfTheB2CPartnerAreLoaded() throws Exception
    {
        // The lines are a normal one, one without a separator, one with an empty code, and one
        // whose name has spaces around it.
        TestWorkspace.put("b2c.partner.example/ws/specialShipmentTypes", "FRAGILE;Lomljivo\nbroken\n;no code\nOVERSIZED; Vangabaritna pošiljka \n");

        TestWorkspace.run(new B2CSpecialShipmentTypesLoaderJob());

        // Only FRAGILE and OVERSIZED remain, and the latter's name is trimmed.
        assertEquals("{FRAGILE=Lomljivo, OVERSIZED=Vangabaritna pošiljka}", B2CSpecialShipmentTypeHandler.getSpecialShipmentTypes().toString());
    }
}
