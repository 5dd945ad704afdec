/*
 * HSM access settings: slot ID or label, PIN, session number, certificate serial and type.
 */
package tr.gov.quabeto.kep.signature.common.config.signature;

public interface KepHsmConfig {

    int slotID();

    String slotLabel();

    String pin();

    Long sessionNumber();

    String certificateSerial();

    String hsmType();
}
