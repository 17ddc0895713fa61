/*
 * Checks FetchGoodsDescriptionsJob against profiles stored in the data source. setUp creates an RS
 * workspace and starts the data source. storeProfile saves a profile with a CargoNet id and
 * returns its UID, and storedDescription reads that profile back by UID after the job has run.
 */
package rs.cynelin.expedit.cclient.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import e10.UserProfile;
import rs.cynelin.expedit.common.utils.TestWorkspace;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;

/**
 * City Express Serbia's default goods descriptions (the stub's goods_description.zip) set on the stored profiles by CargoNet id.
 */
class FetchGoodsDescriptionsJobTest
{
    @BeforeAll
    static void setUp() throws Exception
    {
        TestWorkspace.create("RS", "CITY_EXPRESS_SERBIA");
        DataSourceManager.getDataSource().initDataSource(new NullProgressMonitor(), 1000);
    }

    @AfterAll
    static void stop()
    {
        DataSourceManager.getDataSource().stopDataSource();
    }

    private static int storeProfile(String p_name, int p_cargoNetID)
    {
        UserProfile profile = DataTypesFactory.createUserProfile();
        profile.setName(p_name);
        profile.setCargoNetID(p_cargoNetID);
        DataProvider.getInstance().getDBHandlerUserProfile().saveRecord(profile);
        // The UID is read after saveRecord, and the test relies on saveRecord having set it.
        return profile.getUID();
    }

    private static String storedDescription(int p_uid)
    {
        // findFirst().get() throws NoSuchElementException if no stored profile has that UID.
        return DataProvider.getInstance().getUserProfiles().stream().filter(p -> p.getUID() == p_uid).findFirst().get().getDefaultGoodsDescription();
    }

    @Test
    void storedProfilesGetTheDescriptionOfTheirCargoNetId() throws Exception
    {
        int textile = storeProfile("Tekstil", 1002);
        // Id 5 stands for a profile whose description is expected to stay null.
        int other = storeProfile("Drugi", 5);

        // The assertions read right after run returns, so the job must have finished by then.
        TestWorkspace.run(new FetchGoodsDescriptionsJob(""));

        assertEquals("Tekstil i obuća", storedDescription(textile));
        assertEquals(null, storedDescription(other));
    }
}
