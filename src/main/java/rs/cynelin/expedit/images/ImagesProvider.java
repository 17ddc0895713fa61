/*
 * Images are created lazily: the first getImage for a constant builds its descriptor, lets the
 * registry create the image and keeps it under the constant name, so later calls return the same
 * Image.
 */
package rs.cynelin.expedit.images;

import java.net.URL;
import java.util.Locale;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Loads the program's images from the plug-in (or the class path outside OSGi) and keeps them for the
 * lifetime of the display.
 */
public class ImagesProvider
{
    private static ImageRegistry m_registry = null;

    /**
     * Synchronized so that concurrent callers share one registry and get one image for each
     * constant.
     */
    public static synchronized Image getImage(EExpeditImage p_image)
    {
        if (m_registry == null)
        {
            m_registry = new ImageRegistry(Display.getDefault());
        }
        Image image = m_registry.get(p_image.name());
        if (image == null)
        {
            m_registry.put(p_image.name(), getImageDescriptor(p_image));
            image = m_registry.get(p_image.name());
        }
        return image;
    }

    public static ImageDescriptor getImageDescriptor(EExpeditImage p_image)
    {
        // Locale.ROOT keeps lower-casing independent of the default locale, so ICON_LOGIN_16 maps
        // to icons/icon_login_16.png under any locale.
        final String path = String.format("icons/%s.png", p_image.name().toLowerCase(Locale.ROOT));
        final Bundle bundle = FrameworkUtil.getBundle(ImagesProvider.class);
        final URL url = bundle != null ? bundle.getEntry(path) : ImagesProvider.class.getClassLoader().getResource(path);
        return ImageDescriptor.createFromURL(url);
    }
}
