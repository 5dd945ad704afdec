/*
 * Talks to the signing server over HTTP in two steps. getClientDataFromServer fetches the data to
 * sign for a transaction as JSON and maps it into ServerData. sendSignedDataToServer then posts
 * the client's signature from a ClientData and maps only the reply status. Both read their URL and
 * timeouts from FrmApplet properties, so those must be present and the timeouts must parse as
 * integers. One lazily created instance is shared and keeps no per-request state; the static SSL
 * methods change process-wide HTTPS defaults through a nested trust manager that delegates to the
 * JDK's default trust store.
 */
package tr.gov.quabeto.kep.digitalsignature.data;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.log4j.Logger;
import org.json.JSONObject;

import tr.gov.quabeto.kep.digitalsignature.swing.FrmApplet;
import tr.gov.quabeto.kep.digitalsignature.utilities.PropertiesNames;

/**
 * Sunucu ile iletişime geçen singleton sınıfı.
 * 
 */
public final class ServerConnectionManager {

  private static final Logger LOGGER = Logger.getLogger(ServerConnectionManager.class);

  /**
   * Stays null until the first getInstance call creates the shared instance.
   */
  private static ServerConnectionManager httpManager = null;

  /**
   * Yapıcı metot.
   */
  private ServerConnectionManager() {
  }

  /**
   * Nesneyi olustur
   */
  public static ServerConnectionManager getInstance() {
    if (httpManager == null) {
      httpManager = new ServerConnectionManager();
    }
    return httpManager;
  }

  /**
   * Sunucudan imzalanacak veriyi al.
   *
   */
  public ServerData getClientDataFromServer(final int transactionID, final String tcNO, final String hashH) throws IOException {

    // Built by plain concatenation: transactionID 123456, tcNO 12345678910 and hashH abc give a
    // URL ending in ?transactionID=123456&TC=12345678910&hashH=abc.
    final String strURL = FrmApplet.getProperty(PropertiesNames.GET_DATA_URL) + "?transactionID=" + transactionID + "&TC=" + tcNO + "&hashH=" + hashH;

    LOGGER.debug("Get Data URL: " + strURL);

    // Created outside the try, so a malformed URL escapes as MalformedURLException, an
    // IOException, instead of yielding null.
    final URL url = new URL(strURL);
    try {
      final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
      conn.setRequestMethod("GET");
      conn.setRequestProperty("Accept-Charset", "UTF-8");
      conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
      // A missing or non-numeric timeout property makes parseInt throw NumberFormatException,
      // which the catch below turns into a null result.
      conn.setConnectTimeout(Integer.parseInt(FrmApplet.getProperty(PropertiesNames.SERVER_TIMEOUT)));
      conn.setReadTimeout(Integer.parseInt(FrmApplet.getProperty(PropertiesNames.STREAM_READ_TIMEOUT)));
      // getResponseCode sends the request; any status other than 200 returns null without logging.
      final int responseCode = conn.getResponseCode();
      if (responseCode == HttpURLConnection.HTTP_OK) {
        final ServerData serverData = new ServerData();
        LOGGER.debug("Http Connection GET Successful.");
        String inputLine;
        final StringBuilder response = new StringBuilder();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"))) {
          while ((inputLine = in.readLine()) != null) {
            // readLine strips line breaks, so a multi-line body is joined into one string before
            // JSON parsing.
            response.append(inputLine);
          }
        }

        final String responseValue = response.toString();
        LOGGER.debug("Response: " + responseValue);

        final JSONObject json = new JSONObject(responseValue);

        // getInt and getString throw JSONException when a key is missing, and the catch below
        // turns that into null as well.
        final int statusCode = json.getInt("statusCode");
        LOGGER.debug("Error No: " + statusCode);
        serverData.setStatusCode(statusCode);
        serverData.setStatusMessage(json.getString("statusMessage"));
        // Only statusCode 0 fills the payload fields. Any other code returns a ServerData holding
        // just statusCode and statusMessage, so callers must check the code before reading hash or
        // data.
        if (statusCode == 0) {
          serverData.setHash(json.getString("hash"));
          serverData.setData(json.getString("data"));
          serverData.setIdentityNumber(json.getString("identityNumber"));
          // The transaction ID comes from the method argument, not the response, as its decimal
          // string.
          serverData.setTransactionID(String.valueOf(transactionID));
          serverData.setTransactionUUID(json.getString("transactionUUID"));
          serverData.setStatusMessage(json.getString("statusMessage"));
          serverData.setSignatureType(json.getString("signatureType"));
          serverData.setDisplayText(json.getString("displayText"));
        }
        return serverData;
      }
      return null;
    } catch (final Exception e) {
      // Every exception is logged with the URL and the method returns null, which a caller cannot
      // tell apart from a non-200 status.
      LOGGER.error(url + " Adresi HATA " + e.getMessage());
      return null;
    }
  }

  /**
   * Sunucuy imzalı veriyi gönder.
   * 
   * @param clientData Client imzalı süreç.
   */
  public ServerData sendSignedDataToServer(final ClientData clientData) throws IOException {

    // Unlike the GET call, nothing here is caught: URL, connection, timeout parsing and JSON
    // errors all reach the caller.
    final String sendDataURL = FrmApplet.getProperty(PropertiesNames.SEND_DATA_URL);

    LOGGER.debug("Send Data URL: " + sendDataURL);

    final URL url = new URL(sendDataURL);
    final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
    conn.setRequestMethod("POST");
    conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
    conn.setConnectTimeout(Integer.parseInt(FrmApplet.getProperty(PropertiesNames.SERVER_TIMEOUT)));
    conn.setReadTimeout(Integer.parseInt(FrmApplet.getProperty(PropertiesNames.STREAM_READ_TIMEOUT)));

    // With org.json, putting a null value removes the key, so unset ClientData fields are absent
    // from the body.
    final JSONObject jsonObject = new JSONObject();
    jsonObject.put("signature", clientData.getSignatureValue());
    jsonObject.put("identityNumber", clientData.getIdentityNumber());
    jsonObject.put("transactionUUID", clientData.getTransactionUUID());
    jsonObject.put("signatureType", clientData.getSignatureType());

    // Must be true before getOutputStream, which otherwise throws a ProtocolException instead of
    // opening a request body.
    conn.setDoOutput(true);

    final DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
    wr.writeBytes(jsonObject.toString());
    wr.flush();
    wr.close();

    final int respCode = conn.getResponseCode();
    // A non-200 status is only logged here; for 4xx and 5xx codes the getInputStream call below
    // throws an IOException that propagates.
    if (respCode != HttpURLConnection.HTTP_OK) {
      LOGGER.error("Error No: " + respCode);
    }

    String inputLine;
    final StringBuilder response = new StringBuilder();

    try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"))) {
      while ((inputLine = bufferedReader.readLine()) != null) {
        response.append(inputLine);
      }
    }
    final String responseValue = response.toString();
    LOGGER.debug(responseValue);

    final JSONObject json = new JSONObject(responseValue);
    final ServerData serverData = new ServerData();
    // Only statusCode and statusMessage are read from the reply; the other ServerData fields stay
    // unset.
    serverData.setStatusCode(json.getInt("statusCode"));
    serverData.setStatusMessage(json.getString("statusMessage"));

    return serverData;
  }

  /**
   * Manual run that calls both requests in order with literal values, using the private
   * constructor directly instead of getInstance. It still relies on the FrmApplet properties for
   * URLs and timeouts.
   */
  public static void main(final String[] args) {

    final ServerConnectionManager man = new ServerConnectionManager();
    try {
      man.getClientDataFromServer(123456, "12345678910", "");

      final ClientData clientData = new ClientData();
      clientData.setIdentityNumber("111111111111111");
      clientData.setSignatureValue("sdfsdfsadfsadfasdf");
      clientData.setTransactionUUID("58dcffdfhrtwhrthcdcb4fa");
      // signatureType is never set, so the posted JSON carries no signatureType key.
      man.sendSignedDataToServer(clientData);
    } catch (final IOException e) {
      LOGGER.error("IO hatası meydana geldi.", e);
    }

  }

  /**
   * Installs SSL cert. validation process-wide: the chain against the JDK's trusted roots, the host name against the
   * certificate.
   */
  public static void enableSslVerification() {
    try {
      // Install the validating trust manager
      final SSLContext sc = SSLContext.getInstance("SSL");
      // The new socket factory applies to HttpsURLConnection objects created after this call;
      // connections already open keep their old factory.
      sc.init(null, new TrustManager[] { new DefaultTrustManager() }, new SecureRandom());
      HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

      // Create a host name verifier that accepts only the names the JDK has matched with the certificate
      final HostnameVerifier matchedHostsOnly = new HostnameVerifier() {
        // The JDK consults this verifier only when the URL host does not match the certificate's
        // identity. Returning false rejects every such mismatch, and matched hosts pass the
        // built-in check.
        @Override
        public boolean verify(final String hostname, final SSLSession session) {
          return false;
        }
      };

      // Install the host verifier
      HttpsURLConnection.setDefaultHostnameVerifier(matchedHostsOnly);
    } catch (final NoSuchAlgorithmException e) {
      LOGGER.error("SSL algortiması bulunamadı.", e);
    } catch (final KeyManagementException e) {
      LOGGER.error("Anahtar yönetiminde hata meydana geldi.", e);
    }
  }

  /**
   * Sets the default SSL context to one that validates certificate chains against the JDK's trusted roots.
   */
  public void enableCertificateValidation() {

    try {
      final SSLContext ctx = SSLContext.getInstance("TLS");
      // The empty KeyManager array gives the context no client key material. Unlike
      // enableSslVerification, this sets the default SSLContext and leaves the hostname verifier
      // unchanged, touching no instance state.
      ctx.init(new KeyManager[0], new TrustManager[] { new DefaultTrustManager() }, new SecureRandom());
      SSLContext.setDefault(ctx);
    } catch (final NoSuchAlgorithmException e) {
      LOGGER.error("TLS algortiması bulunamadı.", e);
    } catch (final KeyManagementException e) {
      LOGGER.error("Anahtar yönetiminde hata meydana geldi.", e);
    }
  }

  /**
   * JDK'nın güvenilen kökleriyle SSL sertifika zincirini doğrulayan güven yöneticisi.
   */
  private static X509TrustManager platformTrustManager() throws CertificateException {
    try {
      final TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      // A new factory is built on every call; init with a null KeyStore loads the JDK's default
      // trust store.
      factory.init((KeyStore) null);
      // The cast relies on the first manager from the default algorithm being an X509TrustManager,
      // as it is for the JDK defaults.
      return (X509TrustManager) factory.getTrustManagers()[0];
    } catch (final GeneralSecurityException e) {
      // Wraps lookup failures so callers see only CertificateException, the one checked type
      // X509TrustManager checks may throw.
      throw new CertificateException(e);
    }
  }

  /**
   * SSL cert. doğrulama sınıfı.
   *
   */
  private static final class DefaultTrustManager implements X509TrustManager {

    @Override
    public void checkClientTrusted(final X509Certificate[] certificates, final String authType) throws CertificateException {
      platformTrustManager().checkClientTrusted(certificates, authType);
    }

    @Override
    public void checkServerTrusted(final X509Certificate[] certificates, final String authType) throws CertificateException {
      // Delegates to a freshly built platform manager; a rejected chain throws
      // CertificateException and aborts the handshake.
      platformTrustManager().checkServerTrusted(certificates, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
      return null;
    }
  }
}
