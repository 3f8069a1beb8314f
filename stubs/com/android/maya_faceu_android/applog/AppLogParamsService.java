/* Stand-in for the maya app-log service SDK (com.android.maya_faceu_android.applog): extra params the host adds to every app-log header. */
package com.android.maya_faceu_android.applog;

import android.content.Context;
import android.os.Bundle;

public interface AppLogParamsService {

    Bundle getAppLogParams(Context context);
}
