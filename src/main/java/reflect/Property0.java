package reflect;

import functions.Function0;

/**
 * A reference to a property without any receiver.
 * 指向没有接收者的属性的引用。
 */
public interface Property0 extends Property, Function0 {
    /**
     * Returns the getter of this property.
     */
    Property0.Getter getGetter();

    /**
     * No receiver is involved, so the delegate is looked up without arguments.
     */
    Object getDelegate();

    interface Getter extends Property.Accessor, Function0 {}
}
