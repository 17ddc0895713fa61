/*
 * Draws a version line on the Eclipse splash screen and, when a real licensee logo is present, a
 * "licensed to" caption and that logo below it. getContent loads the logo and creates a font once,
 * keeping both in fields so dispose can free them, while the paint listener redraws everything on
 * each paint.
 */
package rs.cynelin.expedit.cclient.splashHandlers;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.internal.splash.EclipseSplashHandler;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.images.EExpeditImage;
import rs.cynelin.expedit.images.ImagesProvider;

public class ExtensibleSplashHandler extends EclipseSplashHandler {

	private Image m_image = null;

	private Font m_font = null;

	protected Composite getContent() {
		Composite content = super.getContent();
		
		String versionString = String.format("%s %s",
				Messages._VERSION, AppUtils.getVersionAsString(false, false));
		final String licensedToString = Messages._LICENSED_TO;

		ImageDescriptor imageDescriptor = ImagesProvider.getImageDescriptor(EExpeditImage.LOGO_LICENSEE_SPLASH);
		ImageData imageData = imageDescriptor.getImageData();
		// A 6x6 image is the placeholder meaning there is no licensee logo
		final boolean drawLicenseeData = 
			(imageData.width != 6) || (imageData.height != 6); 
		if (drawLicenseeData) {
			// When there is no logo, m_image stays null, so dispose skips it and the listener
			// never draws it.
			m_image = imageDescriptor.createImage(false);
		}

		final Display display = content.getDisplay();
		// This font is created here and freed in dispose, whereas system colors belong to the
		// display and must not be disposed.
		m_font = new Font(display, "Verdana", 10, SWT.NORMAL);
		final Color foreColorVersion = display.getSystemColor(SWT.COLOR_BLACK);
		final Color foreColorLicensedTo = display.getSystemColor(SWT.COLOR_DARK_GRAY);
		content.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				e.gc.setFont(m_font);
				e.gc.setTextAntialias(SWT.ON);
				e.gc.setForeground(foreColorVersion);
				// The position is fixed in pixels within the content, and true keeps the
				// background transparent.
				e.gc.drawText(versionString, 82, 22, true);
				if (drawLicenseeData) {
					e.gc.setForeground(foreColorLicensedTo);
					e.gc.drawText(licensedToString, 273, 105, true);
					e.gc.setAntialias(SWT.ON);
					e.gc.drawImage(m_image, 273, 124);
				}
			}
		});

		return content;
	}

	public void dispose() {
		if (m_image != null) {
			m_image.dispose();
		}
		if (m_font != null) {
			m_font.dispose();
		}
		// Own resources are freed before the superclass disposes the splash.
		super.dispose();
	}

}
