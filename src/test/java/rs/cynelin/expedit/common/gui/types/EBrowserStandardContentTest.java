package rs.cynelin.expedit.common.gui.types;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class EBrowserStandardContentTest
{
    @Test
    void commandParameterNamesAConstantOtherwiseUndefined()
    {
        assertEquals(EBrowserStandardContent.CHANGELOG, EBrowserStandardContent.getValueOfSafely(EBrowserStandardContent.CHANGELOG.name()));
        assertEquals(EBrowserStandardContent._UNDEFINED, EBrowserStandardContent.getValueOfSafely("faq"));
        assertEquals(EBrowserStandardContent._UNDEFINED, EBrowserStandardContent.getValueOfSafely(null));
    }
}
