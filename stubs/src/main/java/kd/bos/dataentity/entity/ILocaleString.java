/* Stand-in for the host platform (kd.bos): a text held per language. */
package kd.bos.dataentity.entity;

public interface ILocaleString {

    /** The text in the request language. */
    String getLocaleValue();
}
