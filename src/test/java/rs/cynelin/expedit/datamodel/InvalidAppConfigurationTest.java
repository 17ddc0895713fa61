/*
 * Points the workspace at a new folder whose settings name the unknown country XX, and expects
 * AppConfiguration to report the configuration as invalid.
 */
package rs.cynelin.expedit.datamodel;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

/**
 * Settings naming no known country make the start stop with its warning.
 */
public class InvalidAppConfigurationTest
{
    @Test
    public void unknownCountryMakesTheSettingsInvalid() throws Exception
    {
        Path workspace = Files.createTempDirectory("expedit-ws");
        System.setProperty(WorkspaceUtils.WORKSPACE_PROPERTY, workspace.toString());
        // The customer is a known name and only the country is wrong, so the invalid result comes
        // from the country.
        Files.write(workspace.resolve("expedit.properties"), "country=XX\ncustomer=SPS_SLOVAKIA\n".getBytes(StandardCharsets.UTF_8));
        assertFalse(AppConfiguration.getInstance().isConfigurationValid());
    }
}
