/* Stand-in for the maya service SDK's ServiceSeek: the same lookup as ServiceLocator. */
package my.maya.android.sdk.service_seek;

public final class ServiceSeek {

    private ServiceSeek() {
    }

    public static <T> T getService(Class<T> service) {
        return ServiceLocator.getService(service);
    }
}
