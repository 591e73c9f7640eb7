/* Stand-in for the host platform (kd.bos): the result of a platform API call. */
package kd.bos.service.authorize.model;

public class ApiCommonResult<T> {

    private final T data;

    public ApiCommonResult(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }
}
