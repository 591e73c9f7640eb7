/* Stand-in for the host platform (kd.bos): a database route; the stand-in has one database for all routes. */
package kd.bos.db;

public class DBRoute {

    public static final DBRoute base = new DBRoute();
    public static final DBRoute basedata = new DBRoute();
}
