/* Stand-in for the host platform (kd.bos): the platform's unchecked error, carrying an ErrorCode. */
package kd.bos.exception;

public class KDException extends RuntimeException {

    public KDException(ErrorCode errorCode) {
        super(errorCode.getCode() + ": " + errorCode.getMessage());
    }
}
