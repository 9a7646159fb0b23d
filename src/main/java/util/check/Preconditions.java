/*
 * Guard helpers that throw IllegalArgumentException when a state flag is false or a value is null.
 * Otherwise they return the value unchanged, so a check can be written inline.
 */
package util.check;

public abstract class Preconditions {

    public static Object checkStateAndReturn(String strExpected, Object obj, boolean state) {
        if (!state) {
            throw new IllegalArgumentException("state should be: " + strExpected);
        }
        return obj;
    }

    public static void checkState(String strExpected, boolean state) {
        if (!state) {
            throw new IllegalArgumentException("state should be: " + strExpected);
        }
    }

    public static Object checkNotNull(String errorMessage, Object obj) {
        if (obj == null) {
            // The caller's text becomes the subject of the message, so passing "user" gives "user
            // can not be null".
            throw new IllegalArgumentException(errorMessage + " can not be null");
        }
        return obj;
    }

}
