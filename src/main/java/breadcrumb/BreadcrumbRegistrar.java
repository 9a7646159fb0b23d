/*
 * Logs a message to the crash reporter when registering a breadcrumb handler fails.
 */
package breadcrumb;

import crash.CrashReporter;

public class BreadcrumbRegistrar implements BreadcrumbListener {
    @Override
    public void onRegistrationFailed(Breadcrumb breadcrumb) {
        CrashReporter.getInstance().log("Could not register handler for breadcrumbs events.");
    }
}
