/* Stand-in for the host platform (kd.bos): a logger that prints to standard error. */
package kd.bos.logging;

public class Log {

    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void info(String message) {
        write("INFO", message, null);
    }

    public void info(String format, Object argument) {
        write("INFO", format.replace("{}", String.valueOf(argument)), null);
    }

    public void info(String message, Throwable error) {
        write("INFO", message, error);
    }

    public void warn(String message, Throwable error) {
        write("WARN", message, error);
    }

    private void write(String level, String message, Throwable error) {
        System.err.println("[log] " + level + " " + name + ": " + message + (error == null ? "" : ": " + error));
    }
}
