// Stand-in for an outside SDK's start-up entry (obfuscated as c.d.a.b0; which SDK it is cannot be
// told), which is not available here: it does nothing.
package c.d.a;

import android.app.Application;

/**
 * The SDK's entry point.
 */
public class b0 {
    /**
     * Would start the SDK for the application under the given app id; does nothing here.
     */
    public static void i(Application application, String appId) {
    }
}
