/*
 * Declares one injection method per UI fragment, plus default aliases that forward to them, so
 * callers using other method names reach the same implementation.
 */
package app.di.component;

import com.beldedex.neatreader.r2.fragments.InfoFragment;
import com.beldedex.neatreader.r2.fragments.LoginFragment;
import com.beldedex.neatreader.r2.fragments.SettingFragment;
import com.beldedex.neatreader.r2.fragments.SignUpFragment;

import app.bookshelf.BookShelfFragment;
import app.bookshelf.NoteEditFragment;
import app.bookshelf.ProfileFragment;
import app.bookshelf.SearchFragment;

public interface UiInjector {
    void injectSearch(SearchFragment searchFragment);

    void injectSignUp(SignUpFragment signUpFragment);

    void injectProfile(ProfileFragment profileFragment);

    void injectBookShelf(BookShelfFragment bookShelfFragment);

    void injectNoteEdit(NoteEditFragment noteEditFragment);

    void injectInfo(InfoFragment info);

    void injectSetting(SettingFragment setting);

    void injectLogin(LoginFragment login);

    // The names some fragments call.
    default void inject(SearchFragment searchFragment) { injectSearch(searchFragment); }
    /**
     * The inject overloads are chosen at compile time by the argument's declared type, so a
     * fragment passed as a supertype will not match them.
     */
    default void inject(ProfileFragment profileFragment) { injectProfile(profileFragment); }
    default void injectT(NoteEditFragment noteEditFragment) { injectNoteEdit(noteEditFragment); }
}
