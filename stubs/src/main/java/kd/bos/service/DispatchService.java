/* Stand-in for the host platform (kd.bos): calls a service method on the service instance it was looked up for. */
package kd.bos.service;

public interface DispatchService {

    Object invoke(String factoryName, String serviceName, String methodName, Object[] args) throws Exception;
}
