// Stand-in for the uni-app runtime's SDK, which no registry serves: only what the module uses.
package io.dcloud.feature.uniapp.common;

import android.content.Context;

/** The base of a native module; the host sets mUniSDKInstance when it creates the module. */
public class UniModule {

    public Instance mUniSDKInstance;

    /** The running app as the host gives it to the module. */
    public static class Instance {

        private final Context context;

        public Instance(Context context) {
            this.context = context;
        }

        public Context getContext() {
            return context;
        }
    }
}
