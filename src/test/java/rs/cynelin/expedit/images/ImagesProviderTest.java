/*
 * Loads every EExpeditImage through ImagesProvider at 100% zoom and checks its width. Names ending
 * in _16 or _32 must be exactly that wide, and all others except the licensee splash must be wider
 * than 6 pixels. The splash alone is expected to be the 6x6 placeholder, and getImage must return
 * the same instance on repeated calls for one constant.
 */
package rs.cynelin.expedit.images;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.graphics.ImageData;
import org.junit.jupiter.api.Test;

class ImagesProviderTest
{
    @Test
    void everyImageLoadsAndTheSplashPlaceholderIsSixPixels()
    {
        for (final EExpeditImage image : EExpeditImage.values())
        {
            final ImageData data = ImagesProvider.getImageDescriptor(image).getImageData(100);
            if (image.name().endsWith("_16") || image.name().endsWith("_32"))
            {
                // The last two characters of the name give the expected width; a name ending in
                // _32 gives 32.
                final int size = Integer.parseInt(image.name().substring(image.name().length() - 2));
                assertEquals(size, data.width, image.name());
            }
            else if (image != EExpeditImage.LOGO_LICENSEE_SPLASH)
            {
                // a missing file would give JFace's 6x6 placeholder
                assertTrue(data.width > 6, image.name());
            }
        }
        final ImageData splash = ImagesProvider.getImageDescriptor(EExpeditImage.LOGO_LICENSEE_SPLASH).getImageData(100);
        assertEquals(6, splash.width);
        assertEquals(6, splash.height);
        assertSame(ImagesProvider.getImage(EExpeditImage.LOGO_ERROR), ImagesProvider.getImage(EExpeditImage.LOGO_ERROR));
    }
}
