package com.tencent.gcloud.apm;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Thin reflection wrappers. Lookup and access failures propagate as the declared checked
 * exceptions, and nothing is caught here.
 */
public class RefInvoke {

    /** 获取类的成员变量的值
     * @param className
     * @param obj
     * @param variableName
     * @return
     * @throws SecurityException
     * @throws ClassNotFoundException
     * @throws NoSuchFieldException
     * @throws IllegalArgumentException
     * @throws IllegalAccessException
     */
    public static Object getFieldObject(String className,
                                        Object obj,
                                        String variableName)
            throws SecurityException, ClassNotFoundException,
            NoSuchFieldException, IllegalArgumentException,
            IllegalAccessException {
        // Class.forName loads and initializes the class, so its static initializers run on first
        // use through this helper.
        Class<?> classObject = Class.forName(className);
        // getDeclaredField sees only fields declared on this exact class, not inherited ones, so
        // className must name the declaring class.
        Field sharedField = classObject.getDeclaredField(variableName);
        // Lifts the private/protected access check so non-public fields can be read.
        sharedField.setAccessible(true);
        // Primitive values come back boxed. obj must be an instance of the class, or
        // IllegalArgumentException is thrown.
        return sharedField.get(obj);
    }

    /** 获取类的静态变量的值
     * @param className
     * @param variableName
     * @return
     * @throws SecurityException
     * @throws ClassNotFoundException
     * @throws NoSuchFieldException
     * @throws IllegalArgumentException
     * @throws IllegalAccessException
     */
    public static Object getStaticFieldObject(String className,
                                              String variableName)
            throws SecurityException, ClassNotFoundException,
            NoSuchFieldException, IllegalArgumentException,
            IllegalAccessException {
        Class<?> classObject = Class.forName(className);
        Field sharedField = classObject.getDeclaredField(variableName);
        sharedField.setAccessible(true);
        // A null receiver works only for a static field. An instance field throws
        // NullPointerException here.
        return sharedField.get(null);
    }

    /** 调用类对象的公有方法
     * @param classObj
     * @param methodName
     * @param obj
     * @param argsClass
     * @param args
     * @return
     * @throws SecurityException
     * @throws IllegalArgumentException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     * @throws ClassNotFoundException
     * @throws IllegalAccessException
     */
    public static Object invokeMethod(Class<?> classObj,
                                      String methodName,
                                      Object obj, Class<?>[] argsClass,
                                      Object[] args)
            throws SecurityException, IllegalArgumentException,
            NoSuchMethodException, InvocationTargetException,
            ClassNotFoundException, IllegalAccessException {
        // Unlike the field helpers, getMethod finds only public methods, inherited ones included,
        // and no setAccessible is applied. argsClass must match the declared parameter types
        // exactly.
        Method localMethod = classObj.getMethod(methodName, argsClass);
        // Exceptions thrown by the target method arrive wrapped in InvocationTargetException.
        return localMethod.invoke(obj, args);
    }

    /**
     * 方法摘要。
     * 根据 类名 、方法名和对应的方法参数 通过反射 调用对象的方法并返回方法的执行结果
     * @param className
     * @param methodName
     * @param obj
     * @param argsClass
     * @param args
     * @return
     * @throws SecurityException
     * @throws IllegalArgumentException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     * @throws ClassNotFoundException
     * @throws IllegalAccessException
     */
    public static Object invokeMethod(String className,
                                      String methodName,
                                      Object obj, Class<?>[] argsClass,
                                      Object[] args)
            throws SecurityException, IllegalArgumentException,
            NoSuchMethodException, InvocationTargetException,
            ClassNotFoundException, IllegalAccessException {
        // Same public-only lookup as the Class overload, after loading and initializing className.
        Class<?> localClass = Class.forName(className);
        Method localMethod = localClass.getMethod(methodName, argsClass);
        return localMethod.invoke(obj, args);
    }

    /** 调用静态方法
     * @param className
     * @param methodName
     * @param argsClass
     * @param args
     * @return
     * @throws SecurityException
     * @throws IllegalArgumentException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     * @throws ClassNotFoundException
     * @throws IllegalAccessException
     */
    public static Object invokeStaticMethod(String className,
                                            String methodName,
                                            Class<?>[] argsClass,
                                            Object[] args)
            throws SecurityException, IllegalArgumentException,
            NoSuchMethodException, InvocationTargetException,
            ClassNotFoundException, IllegalAccessException {
        Class<?> localClass= Class.forName(className);
        Method localMethod = localClass.getMethod(methodName, argsClass);
        // A null receiver requires a static method. An instance method throws
        // NullPointerException.
        return localMethod.invoke(null, args);
    }

    /** 设置对象的变量值
     * @param className
     * @param variableName
     * @param obj
     * @param value
     * @throws SecurityException
     * @throws ClassNotFoundException
     * @throws NoSuchFieldException
     * @throws IllegalArgumentException
     * @throws IllegalAccessException
     */
    public static void setFieldObject(String className,
                                      String variableName,
                                      Object obj,
                                      Object value)
            throws SecurityException, ClassNotFoundException,
            NoSuchFieldException, IllegalArgumentException,
            IllegalAccessException{
        Class<?> classObject = Class.forName(className);
        Field sharedField = classObject.getDeclaredField(variableName);
        sharedField.setAccessible(true);
        // value is unboxed for primitive fields. A mismatched type raises
        // IllegalArgumentException.
        sharedField.set(obj, value);
    }

    /** 设置类的静态变量的值
     * @param className
     * @param variableName
     * @param value
     * @throws SecurityException
     * @throws ClassNotFoundException
     * @throws NoSuchFieldException
     * @throws IllegalArgumentException
     * @throws IllegalAccessException
     */
    public static void setStaticFieldObject(String className,
                                            String variableName,
                                            Object value)
            throws SecurityException, ClassNotFoundException,
            NoSuchFieldException, IllegalArgumentException,
            IllegalAccessException {
        Class<?> classObject = Class.forName(className);
        Field sharedField = classObject.getDeclaredField(variableName);
        sharedField.setAccessible(true);
        // A static final field cannot be written this way even after setAccessible; set throws
        // IllegalAccessException.
        sharedField.set(null, value);
    }
}
