/*
 * Declares the member-injection entry point for NoteBottomFragment.
 */
package app.di.component;

import app.bookshelf.NoteBottomFragment;

public interface TransferInjector {
    void inject(NoteBottomFragment orderBottomFragment);
}
