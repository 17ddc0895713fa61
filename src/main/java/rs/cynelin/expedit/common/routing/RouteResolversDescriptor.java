package rs.cynelin.expedit.common.routing;


// class (value object + static registry)
public class RouteResolversDescriptor {
    public RouteResolversDescriptor(String xlsGroup, String publGroup) {  }
    public static void clear() {  }
    public static void putDescriptor(RouteResolversDescriptor descriptor) {  }
}
