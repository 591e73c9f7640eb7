/* Stand-in for the host platform (kd.bos): texts kept for one open form. */
package kd.bos.form;

public interface IPageCache {

    void put(String key, String value);

    String get(String key);
}
