/* Stand-in for the maya service SDK's ServiceSeeker: the same lookup as ServiceLocator. */
package my.maya.android.sdk.service_seek;

public final class ServiceSeeker {

    private ServiceSeeker() {
    }

    public static <T> T getService(Class<T> service) {
        return ServiceLocator.getService(service);
    }
}
