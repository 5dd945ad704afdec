/*
 * Adds an archive timestamp to an existing CAdES signature. The constructor reads the signed file
 * into a SignatureContainer using a context built from the timestamp configuration, and attaches
 * the external content when the signature is detached. addArchiveTimeStamp then stamps the
 * container's single signature and writes the whole container back out as bytes. The container is
 * read once, in the constructor, and later calls share it.
 */
package tr.gov.quabeto.kep.signature.norverix.upgrade;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;

import tr.gov.quabeto.kep.signature.common.config.signature.KepPdfSignatureConfig;
import tr.gov.quabeto.kep.signature.common.config.signature.KepSignatureConfig;
import tr.gov.quabeto.kep.signature.common.config.signature.KepSignatureTimestampConfig;
import tr.gov.quabeto.kep.signature.common.config.norverix.KepNorverixApiConfig;
import tr.gov.quabeto.kep.signature.config.SignatureModule;
import tr.gov.quabeto.kep.signature.norverix.config.AbstractNorverixConfig;
import tr.gov.quabeto.kep.signature.norverix.signature.KepSignatureException;
import tr.gov.norverix.uekae.esya.api.cmssignature.CMSSignatureException;
import tr.gov.norverix.uekae.esya.api.common.ESYAException;
import tr.gov.norverix.uekae.esya.api.signature.Context;
import tr.gov.norverix.uekae.esya.api.signature.Signable;
import tr.gov.norverix.uekae.esya.api.signature.Signature;
import tr.gov.norverix.uekae.esya.api.signature.SignatureContainer;
import tr.gov.norverix.uekae.esya.api.signature.SignatureException;
import tr.gov.norverix.uekae.esya.api.signature.SignatureFactory;
import tr.gov.norverix.uekae.esya.api.signature.SignatureFormat;
import tr.gov.norverix.uekae.esya.api.signature.impl.SignableFile;

/**
 * <p>Cades imzalardaki TimeStamp islemlerinin yapildigi sinif.</p>
 */
public class NorverixCadesUpgrade extends AbstractNorverixConfig {

    /**
     * The configurations are kept for subclasses; within this class only the timestamp
     * configuration is used, to build the reading context.
     */
    protected final KepSignatureConfig kepSignatureConfig;
    
    protected final KepSignatureTimestampConfig kepSignatureTimestampConfig;
    
    protected final KepNorverixApiConfig kepNorverixApiConfig;
    
    protected final KepPdfSignatureConfig kepPdfSignatureConfig;
    
    /**
     * Parsed once in the constructor; addArchiveTimeStamp changes and writes this same container.
     */
    private final SignatureContainer signatureContainer;

    public NorverixCadesUpgrade(String signedFile, Signable externalContent,
            KepSignatureConfig kepSignatureConfig,
            KepNorverixApiConfig kepNorverixApiConfig,
            KepSignatureTimestampConfig kepSignatureTimestampConfig,
            KepPdfSignatureConfig kepPdfSignatureConfig)
            throws IOException, ESYAException, SignatureException {
        super(kepNorverixApiConfig);
        this.kepSignatureConfig = kepSignatureConfig;
        this.kepSignatureTimestampConfig = kepSignatureTimestampConfig;
        this.kepNorverixApiConfig = kepNorverixApiConfig;
        this.kepPdfSignatureConfig = kepPdfSignatureConfig;
        // The context carries the timestamp settings that the later archive timestamp relies on,
        // so it is built before the container is read.
        Context context = getSignatureContext(kepSignatureTimestampConfig);
        // A detached signature needs its signed content to be supplied for stamping; pass null
        // when the content is embedded in the file.
        if (externalContent != null)
            context.setData(externalContent);

        signatureContainer = SignatureFactory.readContainer(
                SignatureFormat.CAdES, new FileInputStream(new File(
                        signedFile)), context);
    }
    
    public byte[] addArchiveTimeStamp() throws KepSignatureException {
        try {
            List<Signature> signatureList = signatureContainer.getSignatures();
            // Exactly one signer is required; zero or several raise an ESYAException, which is
            // wrapped below like every other failure.
            if (signatureList.size() != 1) {
                throw new ESYAException("Wrong signer count: " + signatureList.size());
            }
            signatureList.get(0).addArchiveTimestamp();
            ByteArrayOutputStream signatureOut = new ByteArrayOutputStream();
            // The whole container is written, including the new archive timestamp; closing a
            // ByteArrayOutputStream has no effect, so toByteArray still works afterwards.
            signatureContainer.write(signatureOut);
            signatureOut.flush();
            signatureOut.close();
            return signatureOut.toByteArray();
        } catch (CMSSignatureException e) {
            // Every branch wraps the cause in KepSignatureException, so callers deal with a single
            // exception type.
            throw new KepSignatureException(e);
        } catch (ESYAException e) {
            throw new KepSignatureException(e);
        } catch (FileNotFoundException e) {
            throw new KepSignatureException(e);
        } catch (Exception e) {
            throw new KepSignatureException(e);
        }
    }
    
    public static void main(String[] args) throws Exception {
        // Forces LF line endings for any text written during the run.
        System.setProperty("line.separator", "\n");
        
        // Times printed before and after construction bracket the time spent reading the
        // container.
        System.out.println(Calendar.getInstance().getTime().toString());
        
        Signable externalContent = new SignableFile(new File("C:/Data/damgala"),
                "text/plain");

        new NorverixCadesUpgrade(
                "C:/Data/damgala.p7s", externalContent,
                SignatureModule.getInstance().getKepSignatureConfig(),
                SignatureModule.getInstance().getKepNorverixApiConfig(),
                SignatureModule.getInstance().getTimestampConfig(),
                SignatureModule.getInstance().getKepPdfSignatureConfig());

        System.out.println(Calendar.getInstance().getTime().toString());
        System.out.println("---------------------------------------------------");
    }

}
