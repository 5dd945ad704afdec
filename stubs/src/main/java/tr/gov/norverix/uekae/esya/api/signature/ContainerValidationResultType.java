// Replaces the e-signature API's ContainerValidationResultType: the outcome of validating a whole container.
package tr.gov.norverix.uekae.esya.api.signature;

public enum ContainerValidationResultType {
    ALL_VALID,
    CONTAINS_INVALID,
    CONTAINS_INCOMPLETE
}
