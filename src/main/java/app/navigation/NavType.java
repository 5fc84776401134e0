/*
 * Base for typed navigation arguments: each subclass reads, writes and parses values in an Android
 * Bundle under a key. The static constants are shared instances, each built from a nullable flag
 * and an int passed straight to its constructor. toString reports typeName, while parseValue and
 * serializeValue supply string-based defaults that subclasses can override.
 */
package app.navigation;

import android.os.Bundle;

public abstract class NavType {
    public static final NullableNavType NullableBoolType = new NullableNavType(true, 0);
    public static final NullableNavType NullableIntArrayType = new NullableNavType(true, 1);
    public static final NullableNavType NullableIntType = new NullableNavType(true, 2);
    public static final NullableNavType NullableFloatArrayType = new NullableNavType(true, 3);
    public static final NullableNavType NullableLongType = new NullableNavType(true, 4);
    public static final NullableNavType NullableFloatType = new NullableNavType(true, 5);
    public static final NullableNavType NullableBoolArrayType = new NullableNavType(true, 6);
    public static final NullableNavType NullableStringType = new NullableNavType(true, 7);
    public static final NullableNavType NullableSerializableType = new NullableNavType(true, 8);
    public static final NullableNavType NullableParcelableType = new NullableNavType(true, 9);
    public static final PrimitiveNavType BoolType = new PrimitiveNavType(false, 0);
    public static final PrimitiveNavType IntType = new PrimitiveNavType(false, 2);
    public static final PrimitiveNavType LongType = new PrimitiveNavType(false, 4);
    public static final PrimitiveNavType FloatType = new PrimitiveNavType(false, 3);
    public static final PrimitiveNavType StringType = new PrimitiveNavType(false, 1);
    /**
     * Unlike the other primitive constants, this one is built with nullable set to true.
     */
    public static final PrimitiveNavType SerializableType = new PrimitiveNavType(true, 5);
    public final boolean nullable;

    public NavType(boolean nullable) {
        this.nullable = nullable;
    }

    /**
     * Declared final, so every subclass prints as its typeName.
     */
    @Override
    public final String toString() {
        return typeName();
    }

    public abstract Object get(Bundle bundle, String key);

    public abstract Object parseString(String value);

    public abstract String typeName();

    public abstract void put(Bundle bundle, String key, Object value);

    /**
     * The default drops the existing value, so the result depends only on str.
     */
    public Object parseValue(Object value, String str) {
        return parseString(str);
    }

    /**
     * String.valueOf turns a null value into the text "null" rather than throwing.
     */
    public String serializeValue(Object value) {
        return String.valueOf(value);
    }
}
