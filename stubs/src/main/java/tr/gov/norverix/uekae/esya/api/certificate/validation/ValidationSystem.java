// Replaces ValidationSystem of the e-signature API's certificate validation: one validation
// session built from a policy.
package tr.gov.norverix.uekae.esya.api.certificate.validation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import tr.gov.norverix.uekae.esya.api.certificate.validation.find.certificate.CertificateFinder;
import tr.gov.norverix.uekae.esya.api.certificate.validation.find.crl.CRLFinder;
import tr.gov.norverix.uekae.esya.api.certificate.validation.policy.PolicyClassInfo;
import tr.gov.norverix.uekae.esya.api.certificate.validation.policy.PolicyComponent;
import tr.gov.norverix.uekae.esya.api.certificate.validation.policy.ValidationPolicy;
import tr.gov.norverix.uekae.esya.api.certificate.validation.save.CRLSaver;
import tr.gov.norverix.uekae.esya.api.certificate.validation.save.CertificateSaver;
import tr.gov.norverix.uekae.esya.api.common.ESYAException;

/**
 * The finders and savers of a policy, created once, and the time at which certificates are
 * judged (the moment of validation unless set).
 */
public class ValidationSystem {
    private final ValidationPolicy mPolicy;
    final List<CertificateFinder> mTrustedCertificateFinders;
    final List<CertificateFinder> mCertificateFinders;
    final List<CRLFinder> mCRLFinders;
    final List<CertificateSaver> mCertificateSavers;
    final List<CRLSaver> mCRLSavers;
    private Calendar mBaseValidationTime;

    ValidationSystem(ValidationPolicy aPolicy) throws ESYAException {
        mPolicy = aPolicy;
        mTrustedCertificateFinders = create(aPolicy.bulmaPolitikasiAl().getTrustedCertificateFinders(), CertificateFinder.class);
        mCertificateFinders = create(aPolicy.bulmaPolitikasiAl().getCertificateFinders(), CertificateFinder.class);
        mCRLFinders = create(aPolicy.bulmaPolitikasiAl().getCRLFinders(), CRLFinder.class);
        mCertificateSavers = create(aPolicy.getCertificateSavers(), CertificateSaver.class);
        mCRLSavers = create(aPolicy.getCRLSavers(), CRLSaver.class);
    }

    public ValidationPolicy getPolicy() {
        return mPolicy;
    }

    public void setBaseValidationTime(Calendar aTime) {
        mBaseValidationTime = aTime;
    }

    /** The set time, or now when none was set. */
    public Calendar getBaseValidationTime() {
        return mBaseValidationTime != null ? mBaseValidationTime : Calendar.getInstance();
    }

    private static <T extends PolicyComponent> List<T> create(List<PolicyClassInfo> aInfos, Class<T> aType) throws ESYAException {
        List<T> components = new ArrayList<>();
        for (PolicyClassInfo info : aInfos) {
            Object component;
            try {
                component = Class.forName(info.getClassName(), true, ValidationSystem.class.getClassLoader())
                        .getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException | LinkageError e) {
                throw new ESYAException("Policy class cannot be created: " + info.getClassName() + " (" + e + ")");
            }
            if (!aType.isInstance(component)) {
                throw new ESYAException("Policy class " + info.getClassName() + " is not a " + aType.getSimpleName());
            }
            T typed = aType.cast(component);
            typed.setParameters(info.getParameters());
            components.add(typed);
        }
        return components;
    }
}
