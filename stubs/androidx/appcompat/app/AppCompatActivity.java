// Stand-in for androidx.appcompat's AppCompatActivity, which no registry here serves: the
// platform Activity, which holds every member that the app's screens call.
package androidx.appcompat.app;

import android.app.Activity;

/**
 * Unlike the real class, which extends FragmentActivity, this is a bare platform Activity.
 */
public class AppCompatActivity extends Activity {
}
