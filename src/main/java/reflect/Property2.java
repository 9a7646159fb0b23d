package reflect;

import functions.Function2;

/**
 * A reference to a property with two receivers.
 * 指向拥有 2 个接收者的属性的引用。
 */
public interface Property2 extends Property, Function2 {

    /**
     * Returns the getter of this property.
     */
    Property2.Getter getGetter();

    /**
     * Both receivers are needed to pick out the delegate being returned.
     */
    Object getDelegate(Object receiver1, Object receiver2);

    interface Getter extends Property.Accessor, Function2 {}
}
