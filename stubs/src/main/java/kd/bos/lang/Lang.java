/* Stand-in for the host platform (kd.bos): the languages, tagged by their names. */
package kd.bos.lang;

public enum Lang {

    zh_CN, zh_TW, en_US;

    public String getLangTag() {
        return name();
    }
}
