package rs.cynelin.expedit.common.gui.visual.views;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import rs.cynelin.expedit.common.AppUtils;

class SimpleBrowserViewTest
{
    @Test
    void shippedPagesCarryTheVersion()
    {
        String news = SimpleBrowserView.loadPage("news.html");
        assertFalse(news.contains("${version}"));
        assertTrue(news.contains(String.valueOf(AppUtils.getVersionAsString(true, true))));
        assertTrue(SimpleBrowserView.loadPage("help.html").contains("<body"));
        assertNull(SimpleBrowserView.loadPage("simplebrowser.html"));
    }
}
