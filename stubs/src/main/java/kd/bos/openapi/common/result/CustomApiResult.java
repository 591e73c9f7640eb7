/* Stand-in for the host platform (kd.bos): the data of an open API reply. */
package kd.bos.openapi.common.result;

public class CustomApiResult<T> {

    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
