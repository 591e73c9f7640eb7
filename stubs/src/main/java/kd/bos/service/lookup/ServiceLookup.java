/*
 * Stand-in for the host platform (kd.bos): finds the service instance of an app id among the host
 * settings' "instances". Its DispatchService calls the factory class's static getService and then
 * the method, in this process, with the thread's context class loader set for the call to one over
 * that instance's own "classPath" only, so the instance sees its own jars.
 */
package kd.bos.service.lookup;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Paths;
import java.util.stream.Stream;

import com.alibaba.fastjson.JSONObject;

import kd.bos.service.DispatchService;
import standin.Host;

public class ServiceLookup {

    public static String getServiceAppId(String appId) {
        return appId;
    }

    public static <T> T lookup(Class<T> type, String appId) {
        JSONObject instance = Host.list("instances").stream().map(JSONObject.class::cast)
                .filter(candidate -> candidate.getJSONArray("appIds").contains(appId)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no service instance serves " + appId));
        DispatchService service = (factoryName, serviceName, methodName, args) -> invoke(instance, factoryName, serviceName, methodName, args);
        return type.cast(service);
    }

    private static Object invoke(JSONObject instance, String factoryName, String serviceName, String methodName, Object[] args) throws Exception {
        URL[] classPath = instance.getJSONArray("classPath").stream().map(Object::toString).map(path -> {
            try {
                return Paths.get(path).toUri().toURL();
            } catch (Exception e) {
                throw new IllegalArgumentException(path, e);
            }
        }).toArray(URL[]::new);
        Host.print("[dispatch] " + instance.getString("instanceId") + ": " + factoryName + "." + methodName);
        Thread thread = Thread.currentThread();
        ClassLoader before = thread.getContextClassLoader();
        try (URLClassLoader loader = new URLClassLoader(classPath, ClassLoader.getPlatformClassLoader())) {
            thread.setContextClassLoader(loader);
            Object service = Class.forName(factoryName).getMethod("getService", String.class).invoke(null, serviceName);
            Method method = Stream.of(service.getClass().getMethods())
                    .filter(m -> m.getName().equals(methodName) && m.getParameterCount() == args.length).findFirst()
                    .orElseThrow(() -> new NoSuchMethodException(factoryName + "." + methodName));
            return method.invoke(service, args);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        } finally {
            thread.setContextClassLoader(before);
        }
    }
}
