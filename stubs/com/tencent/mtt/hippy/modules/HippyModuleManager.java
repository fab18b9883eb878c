// Stand-in for the Hippy UI engine (not served): the bridge between a page and native code. A page's
// call reaches the native module named by @HippyNativeModule and its method named by @HippyMethod, as
// the engine's bridge does; calls into script modules (events) are kept in the order made.
package com.tencent.mtt.hippy.modules;

import com.tencent.mtt.hippy.HippyAPIProvider;
import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.annotation.HippyMethod;
import com.tencent.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.mtt.hippy.common.Provider;
import com.tencent.mtt.hippy.modules.javascriptmodules.HippyJavaScriptModule;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HippyModuleManager {
    private final HippyEngineContext context;
    private final List<HippyAPIProvider> providers;
    private final Map<String, HippyNativeModuleBase> modules = new HashMap<>();
    private final List<Object[]> scriptCalls = new ArrayList<>();

    public HippyModuleManager(HippyEngineContext context, List<HippyAPIProvider> providers) {
        this.context = context;
        this.providers = new ArrayList<>(providers);
    }

    /** Each call on the returned module is kept as {method name, arguments}. */
    public <T extends HippyJavaScriptModule> T getJavaScriptModule(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            scriptCalls.add(new Object[] {method.getName(), args});
            return null;
        }));
    }

    public List<Object[]> getScriptCalls() {
        return scriptCalls;
    }

    /**
     * Calls a native method as script does: numbers are converted to the parameter types, and a
     * method whose last parameter is a Promise gets a new one, which is returned (else null).
     */
    public Promise callNativeMethod(String moduleName, String methodName, Object... args) {
        HippyNativeModuleBase module = getModule(moduleName);
        for (Method method : module.getClass().getMethods()) {
            HippyMethod annotation = method.getAnnotation(HippyMethod.class);
            if (annotation == null || !annotation.name().equals(methodName)) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] values = new Object[types.length];
            Promise promise = null;
            for (int i = 0; i < types.length; i++) {
                if (i == types.length - 1 && types[i] == Promise.class) {
                    values[i] = promise = new Promise();
                } else {
                    values[i] = convert(args[i], types[i]);
                }
            }
            try {
                method.invoke(module, values);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            return promise;
        }
        throw new IllegalArgumentException("no method " + moduleName + "." + methodName);
    }

    /** Destroys the modules made so far, as the engine does when its page is destroyed. */
    public void destroy() {
        for (HippyNativeModuleBase module : modules.values()) {
            module.destroy();
        }
        modules.clear();
    }

    private HippyNativeModuleBase getModule(String name) {
        if (!modules.containsKey(name)) {
            for (HippyAPIProvider provider : providers) {
                Map<Class<? extends HippyNativeModuleBase>, Provider<? extends HippyNativeModuleBase>> natives =
                        provider.getNativeModules(context);
                for (Map.Entry<Class<? extends HippyNativeModuleBase>, Provider<? extends HippyNativeModuleBase>> entry : natives.entrySet()) {
                    HippyNativeModule annotation = entry.getKey().getAnnotation(HippyNativeModule.class);
                    if (annotation != null && annotation.name().equals(name)) {
                        modules.put(name, entry.getValue().get());
                    }
                }
            }
        }
        HippyNativeModuleBase module = modules.get(name);
        if (module == null) {
            throw new IllegalArgumentException("no native module " + name);
        }
        return module;
    }

    private static Object convert(Object value, Class<?> type) {
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == int.class) {
                return number.intValue();
            } else if (type == long.class) {
                return number.longValue();
            } else if (type == double.class) {
                return number.doubleValue();
            }
        }
        return value;
    }
}
