/* Stand-in for the maya SDK's publish-share service interface (no members are called). */
package my.maya.android.sdk.service_publish_share;

public interface PublishShareService {
}
