/*
 * Returns true for null or zero-length text; whitespace-only text counts as non-empty.
 */
package file.picker.util;

public abstract class TextUtils2 {

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

}
