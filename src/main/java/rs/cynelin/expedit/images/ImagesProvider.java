package rs.cynelin.expedit.images;


// class (static utility)
public class ImagesProvider {
    public static org.eclipse.swt.graphics.Image getImage(EExpeditImage image) { return null; }
    public static org.eclipse.jface.resource.ImageDescriptor getImageDescriptor(EExpeditImage image) { return null; }
}
