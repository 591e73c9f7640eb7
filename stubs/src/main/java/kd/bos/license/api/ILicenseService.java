/* Stand-in for the host platform (kd.bos): the license service; ServiceFactory answers it from the host settings. */
package kd.bos.license.api;

public interface ILicenseService {

    /** The organisation management mode of the license ("modeType" in the host settings). */
    int getModeType();
}
