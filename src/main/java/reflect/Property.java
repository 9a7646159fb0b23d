package reflect;

/**
 * Represents a property declaration.
 * 封装了一个属性的定义。
 */
public interface Property extends CallableMember {

    /**
     * 该属性是否是常量属性，即带有 const 修饰符的属性。
     */
    boolean isConst();

    /**
     * 该属性是否带有 lateinit 修饰符。
     */
    boolean isLateinit();

    /**
     * Accessors are function references, so they carry the function flags too.
     */
    interface Accessor extends FunctionReference {}
}
