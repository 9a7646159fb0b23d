/*
 * Declares a factory that builds a component from a class and a context.
 */
package app.factory;

import component.ComponentContext;

public interface ComponentFactory {

    ComponentFactory createComponent(Class clazz, ComponentContext context);
}
