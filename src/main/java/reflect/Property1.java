package reflect;

import functions.Function1;

/**
 * A reference to a property with one receiver.
 * 指向拥有 1 个接收者的属性的引用。
 */
public interface Property1 extends Property, Function1 {
    /**
     * Returns the getter of this property.
     */
    Property1.Getter getGetter();

    /**
     * The receiver decides which instance's delegate is returned.
     */
    Object getDelegate(Object receiver);

    interface Getter extends Property.Accessor, Function1 {}
}
