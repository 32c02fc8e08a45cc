// Stand-in for the OneSignal push-notification SDK, a service that can't be had here: it takes
// the set-up that SplashActivity makes and logs that it ran, so the splash runs. No notification
// arrives.
package com.onesignal;

import android.content.Context;
import android.util.Log;

public class OneSignal {
    public enum OSInFocusDisplayOption { Notification }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static class Builder {
        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean unsubscribe) {
            return this;
        }

        /**
         * Only logs a line, whereas the real SDK's init sets up push delivery.
         */
        public void init() {
            Log.i("OneSignal", "stand-in: push notifications set up, none will arrive");
        }
    }
}
