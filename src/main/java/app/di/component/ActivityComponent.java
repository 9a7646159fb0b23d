package app.di.component;

import com.beldedex.neatreader.r2.ui.AccountActivity;
import com.beldedex.neatreader.r2.ui.CategoryManageActivity;
import com.beldedex.neatreader.r2.ui.GuideActivity;
import com.beldedex.neatreader.r2.ui.IntroActivity;

/**
 * Fills the fields of the activities that take everything from the AppComponent.
 */
public interface ActivityComponent {
    void inject(GuideActivity activity);

    void inject(IntroActivity activity);

    void inject(AccountActivity activity);

    void inject(CategoryManageActivity activity);
}
