/* Stand-in for the host platform (kd.bos): the kind of an administrator. */
package kd.bos.permission.model;

public enum AdminType {

    Administrator
}
