package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.global;

/**
 * Contains address constants for use in 
 * File Select and AID Select operations.
 */
public final class TCKKAddress {

	/**
	 * Every constant is one shared array instance, so callers must not write into it or every user
	 * sees the change. Bytes above 0x7f need a (byte) cast, as in FID_CVC_HEADER_LIST, because
	 * Java's byte is signed; 0xef is stored as -17.
	 */
	private TCKKAddress() {}	// Static class
	
	// AID NAMES
    public static final byte[] NAME_TCKKKB = {0x54, 0x43, 0x4b, 0x4b, 0x4b, 0x42} ;      //TCKKKB
    public static final byte[] NAME_TCKKDB = {0x54, 0x43, 0x4b, 0x4b, 0x44, 0x42} ;      //TCKKDB
    public static final byte[] NAME_KDU = {0x4b, 0x44, 0x2d, 0x50, 0x4b, 0x43, 0x53, 0x2d, 0x31, 0x35} ;      //KD-PKCS-15
    public static final byte[] NAME_EIMZA = {0x50, 0x4b, 0x43, 0x53, 0x2d, 0x31, 0x35} ;      //PKCS-15
    
	// File IDs
    public static final byte[] FID_MF = {0x3f, 0x00} ;                // Master File - MF
    public static final byte[] FID_TCKKEK = {0x3d, 0x10} ;            // EF-TCKEK
    public static final byte[] FID_TCKKKB = {0x3d, 0x20} ;     		  // EF-TCKKKB
    public static final byte[] FID_TCKKDB = {0x3d, 0x30} ;     		  // EF-TCKKDB
    public static final byte[] FID_HEALTH = {0x3d, 0x40} ;    		  // EF-HEALTH
    
    public static final byte[] FID_KDU = {0x3d, 0x00} ;      		  // KDU applet
    public static final byte[] FID_EIMZA = {0x3d, 0x01} ;     		  // EIMZA applet
    
    // Verification group files
    public static final byte[] FID_VG1 = {0x2f, 0x10} ;              // HashVG1
    /**
     * Verification group ids run consecutively from 0x2f10: VGn sits at 0x2f10 + (n - 1), so VG12
     * is 0x2f1b and VG20 is 0x2f23.
     */
    public static final byte[] FID_VG2 = {0x2f, 0x11} ;              // ''''''VG2
    public static final byte[] FID_VG3 = {0x2f, 0x12} ;              // ''''''VG3
    public static final byte[] FID_VG4 = {0x2f, 0x13} ;              // ''''''VG4
    public static final byte[] FID_VG5 = {0x2f, 0x14} ;              // ''''''VG5
    public static final byte[] FID_VG6 = {0x2f, 0x15} ;              // ''''''VG6
    public static final byte[] FID_VG7 = {0x2f, 0x16} ;              // ''''''VG7
    public static final byte[] FID_VG8 = {0x2f, 0x17} ;              // ''''''VG8

    public static final byte[] FID_VG9 = {0x2f, 0x18} ;              // ''''''VG9
    public static final byte[] FID_VG10 = {0x2f, 0x19} ;             // ''''''VG10
    public static final byte[] FID_VG11 = {0x2f, 0x1a} ;             // ''''''VG11
    public static final byte[] FID_VG12 = {0x2f, 0x1b} ;             // ''''''VG12
    public static final byte[] FID_VG13 = {0x2f, 0x1c} ;             // ''''''VG13
    public static final byte[] FID_VG14 = {0x2f, 0x1d} ;             // ''''''VG14
    public static final byte[] FID_VG15 = {0x2f, 0x1e} ;             // ''''''VG15
    public static final byte[] FID_VG16 = {0x2f, 0x1f} ;             // ''''''VG16

    public static final byte[] FID_VG17 = {0x2f, 0x20} ;             // ''''''VG17
    public static final byte[] FID_VG18 = {0x2f, 0x21} ;             // ''''''VG18
    public static final byte[] FID_VG19 = {0x2f, 0x22} ;             // ''''''VG19
    public static final byte[] FID_VG20 = {0x2f, 0x23} ;             // ''''''VG20

    /**
     * VG51 to VG55 continue the same run straight after VG20, at 0x2f24 to 0x2f28, rather than at
     * an id derived from 51.
     */
    public static final byte[] FID_VG51 = {0x2f, 0x24} ;             // ''''''VG51
    public static final byte[] FID_VG52 = {0x2f, 0x25} ;             // ''''''VG52
    public static final byte[] FID_VG53 = {0x2f, 0x26} ;             // ''''''VG53
    public static final byte[] FID_VG54 = {0x2f, 0x27} ;             // ''''''VG54
    public static final byte[] FID_VG55 = {0x2f, 0x28} ;          	// ''''''VG55    
    
    /**
     * 0x2f00 for EF-DIR and 0x3f00 for the MF are the identifiers ISO/IEC 7816-4 reserves for
     * those files.
     */
    public static final byte[] FID_DIR = {0x2f, 0x00} ;              // EF-DIR
    public static final byte[] FID_GDO = {0x2f, 0x51} ;              // EF-GDO
    public static final byte[] FID_CVC = {0x2f, 0x52} ;              // EF-CVC
    public static final byte[] FID_KYS = {0x2f, 0x53} ;              // EF-KYS
    public static final byte[] FID_VGN = {0x2f, 0x54} ;              // EF-VGN
    public static final byte[] FID_SMCVC = {0x2f, 0x55} ;            // EF-SMCVC
    

    // Card Verifiable Certificate ASN.1 Objects
    public static final byte[] FID_CVC_HEADER_LIST = { (byte)0xef, (byte)0xcc } ;      // CVC Headers EF-EFCC
    
	// PKCS#15 defined files 
    public static final byte[] FID_ODF = {0x50, 0x31} ;               // EF-ODF - Object Directory File
    /**
     * 0x5031 and 0x5032 are the usual PKCS #15 ids for the object directory and token info files.
     */
    public static final byte[] FID_TOKEN_INFO = {0x50, 0x32} ;        // EF-TOKENINFO - Token Info File

	public static final byte[] FID_PRK_DF = {0x2f, 0x01} ;            // DF-private key directory
	public static final byte[] FID_PUK_DF = {0x2f, 0x02} ;            // DF-public key directory
	public static final byte[] FID_SK_DF = {0x2f, 0x03} ;            // DF-secret key directory
	public static final byte[] FID_CDF = {0x2f, 0x04} ;               // DF-Cert. directory
	public static final byte[] FID_DODF = {0x2f, 0x05} ;              // DF-Data obj. directory
	public static final byte[] FID_DODF2 = {0x20, 0x00} ;            // DF-Data object dir. 2

	/**
	 * These reuse the ids of FID_VG1 to FID_VG5 (0x2f10 to 0x2f14), so which file a select by id
	 * reaches depends on the DF selected before it.
	 */
	public static final byte[] FID_PKCS15_CERT1 = {0x2f, 0x10} ;      // Cert. 1
	public static final byte[] FID_PKCS15_CERT2 = {0x2f, 0x11} ;      // Cert. 2
	public static final byte[] FID_PKCS15_CERT3 = {0x2f, 0x12} ;      // Cert. 3
	public static final byte[] FID_PKCS15_CERT4 = {0x2f, 0x13} ;      // Cert. 4
	public static final byte[] FID_PKCS15_CERT5 = {0x2f, 0x14} ;      // Cert. 5
	
    public static final byte[] FID_ARR_MF = {0x2a, 0x01} ;            // MF/MF
    public static final byte[] FID_ARR_TCKKKB = {0x2a, 0x11} ; 		// MF/TCKKKB
    public static final byte[] FID_ARR_TCKKDB = {0x2a, 0x12} ; 		// MF/TCKKDB
    public static final byte[] FID_ARR_KDU = {0x2a, 0x13} ;      	// MF/KD applet
    public static final byte[] FID_ARR_EIMZA = {0x2a, 0x14} ;     	// MF/EIMZA applet
    public static final byte[] FID_ARR_HEALTH = {0x2a, 0x15} ;    	// MF/Health

    public static final byte[] FID_ARR_TCKKKK = {0x2a, 0x10} ;        // MF/EF-TCKEK
    
    /**
     * The entries from here on take consecutive ids 0x2f70 to 0x2f76 in declaration order.
     */
    public static final byte[] FID_CARD_DESCRIPTOR = {0x2f, 0x70} ; // EF Card descriptor
    public static final byte[] FID_EMERGENCY_DATA_ISSUANCE_INFO = { 0x2f, 0x71 };
    public static final byte[] FID_LIMITED_EMERGENCY_DATA = { 0x2f, 0x72 };
    public static final byte[] FID_IMMUNIZATION_DETAILS = { 0x2f, 0x73 };
    public static final byte[] FID_BLOOD_GROUPING_AND_TRANSFUSION_DATA = { 0x2f, 0x74 } ;
    public static final byte[] FID_DATA_OBJECT_ATTRIBUTES = { 0x2f, 0x75 } ;
    public static final byte[] FID_DATA_OBJECT_ERROR_DETECTION_CODE = { 0x2f, 0x76 } ;
}
