/*
 * Describes a class by its simple and qualified names, and tests whether a value is an instance.
 */
package reflect;

public interface ClassReference extends DeclarationContainer, AnnotatedElement {
    String getSimpleName();

    String getQualifiedName();

    boolean isInstance(Object value);

    @Override
    int hashCode();
}
