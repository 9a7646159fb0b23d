package reflect;

import core.Function;

/**
 * Represents a function declaration.
 */
public interface FunctionReference extends CallableMember, Function {
    /**
     * Returns whether the function is external.
     */
    boolean isExternal();

    /**
     * Returns whether the function is infix.
     */
    boolean isInfix();

    /**
     * Returns whether the function is inline.
     */
    boolean isInline();

    /**
     * Returns whether the function is an operator.
     */
    boolean isOperator();

    /**
     * Returns whether the function is a suspend function.
     */
    @Override
    boolean isSuspend();
}
