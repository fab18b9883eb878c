/*
 * Reaches private methods, constructors and fields through Java reflection and loads classes with
 * the host application's class loader from MSDK. Each lookup uses a getDeclared call and sets
 * isAccessible, so private members are reachable. Members inherited from a superclass are found
 * only by callMethod, when that superclass is passed as clazz. Parameter lists are maps from
 * parameter type to argument, read in the map's iteration order. Reflection failures propagate as
 * the declared exceptions, except in newInstanceOrNull.
 */
package com.ixtefen.sdk.android.utils

import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

import java.lang.reflect.InvocationTargetException

@JacocoExcludeGenerated
internal object ReflectUtils {

    @Suppress("UNCHECKED_CAST")
    @Throws(
        NoSuchMethodException::class,
        IllegalArgumentException::class,
        IllegalAccessException::class,
        InvocationTargetException::class
    )
    /**
     * Map keys give the signature and values the arguments in the same order, so each parameter
     * type can appear only once. The cast to R is unchecked, so a wrong R fails only where the
     * caller uses the result, and a void method yields null.
     */
    fun <R> callMethod(
        obj: Any,
        clazz: Class<*> = obj.javaClass,
        methodName: String,
        params: Map<Class<*>, Any?> = emptyMap(),
    ): R {
        return if (params.isNotEmpty()) {
            val method = clazz.getDeclaredMethod(methodName, *params.keys.toTypedArray())
            method.isAccessible = true
            method.invoke(obj, *params.values.toTypedArray())
        } else {
            val method = clazz.getDeclaredMethod(methodName)
            method.isAccessible = true
            method.invoke(obj)
        } as R
    }

    @Suppress("UNCHECKED_CAST")
    @Throws(
        NoSuchMethodException::class,
        IllegalArgumentException::class,
        IllegalAccessException::class,
        InvocationTargetException::class
    )
    /**
     * Invokes with a null receiver, so the named method must be static or invoke throws
     * NullPointerException.
     */
    fun <R> callStaticMethod(
        clazz: Class<*>,
        methodName: String,
        params: Map<Class<*>, Any?> = emptyMap(),
    ): R {
        return if (params.isNotEmpty()) {
            val method = clazz.getDeclaredMethod(methodName, *params.keys.toTypedArray())
            method.isAccessible = true
            method.invoke(null, *params.values.toTypedArray())
        } else {
            val method = clazz.getDeclaredMethod(methodName)
            method.isAccessible = true
            method.invoke(null)
        } as R
    }

    @Throws(ClassNotFoundException::class)
    fun getClass(className: String): Class<*> {
        return MSDK.application.classLoader.loadClass(className)
    }

    @Suppress("UNCHECKED_CAST")
    @Throws(
        NoSuchMethodException::class,
        IllegalAccessException::class,
        NoSuchFieldException::class
    )
    /**
     * Sees only fields declared on the runtime class of obj, not its superclasses; primitive
     * values come back boxed.
     */
    fun <R> getField(obj: Any, fieldName: String): R {
        val field = obj.javaClass.getDeclaredField(fieldName)
        field.isAccessible = true
        return field[obj] as R
    }

    @Throws(
        InstantiationException::class,
        IllegalArgumentException::class,
        IllegalAccessException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    fun <T> newInstance(
        clazz: Class<T>,
        constructorParams: Map<Class<*>, Any?> = emptyMap()
    ): T {
        // An empty map selects the no-argument constructor.
        val constructor = clazz.getDeclaredConstructor(*constructorParams.keys.toTypedArray())
        constructor.isAccessible = true
        return constructor.newInstance(*constructorParams.values.toTypedArray())
    }

    fun <T> newInstanceOrNull(
        clazz: Class<T>,
        constructorParams: Map<Class<*>, Any?> = emptyMap(),
    ): T? {
        // Falls back to the no-arg constructor when the given parameters do not match
        return try {
            newInstance(clazz, constructorParams)
        } catch (e: Exception) {
            // Any exception, including one thrown inside the constructor, triggers this retry;
            // with an empty map it repeats the same no-arg call.
            try {
                newInstance(clazz)
            } catch (e: Exception) {
                null
            }
        }
    }

    @Throws(
        NoSuchMethodException::class,
        IllegalAccessException::class,
        NoSuchFieldException::class
    )
    fun replaceField(obj: Any, fieldName: String, newField: Any) {
        // Same lookup rule as getField; a value of the wrong type makes the set throw
        // IllegalArgumentException.
        val field = obj.javaClass.getDeclaredField(fieldName)
        field.isAccessible = true
        field[obj] = newField
    }
}
