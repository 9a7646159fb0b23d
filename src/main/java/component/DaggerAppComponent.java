package component;

import app.di.component.AppComponent4;

/**
 * The name NeatApplication builds the application graph under; the graph is AppComponent4.
 */
public final class DaggerAppComponent {
    private DaggerAppComponent() {
    }

    public static AppComponent4.Builder builder() {
        return AppComponent4.builder();
    }
}
