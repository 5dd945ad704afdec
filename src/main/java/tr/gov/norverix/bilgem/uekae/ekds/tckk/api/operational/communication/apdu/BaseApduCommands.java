/*
 * Base for the APDU helper classes: it keeps the service container and the commander fetched from
 * it, and wraps file, PIN and data commands as one-line calls. Its selection methods compare the
 * requested identifiers with the commander's current application and sub-application and send
 * SELECT commands only when they differ, so repeated reads from one application need no extra
 * select. selectApplicationWithRole starts role authentication through the container, but only on
 * a full selection.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.apdu;

import java.util.Arrays;

import org.apache.log4j.Logger;

import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIError;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIException;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.apdu.iface.IApduCommunication;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.common.iface.IServiceContainer;

class BaseApduCommands {

    private static final Logger LOGGER = Logger.getLogger(BaseApduCommands.class);

    private final IServiceContainer serviceContainer;
    private final TCKKCommander tckkCommander;


    BaseApduCommands(IServiceContainer serviceContainer) {
        this.serviceContainer = serviceContainer;
        // The commander is resolved once, here. The communication interface must be an
        // IApduCommunication or the cast throws ClassCastException, and later changes to the
        // container do not reach this helper.
        this.tckkCommander = ((IApduCommunication) serviceContainer.getCommunicationInterface()).getCommander();
    }

    private void startStdRoleAuthentication() throws TCKKAPIException  {

        try{

            serviceContainer.startStdRoleAuthentication();
        }
        catch(TCKKAPIException ex){

            // Containers that answer with the UnsupportedOperationException error code let the
            // caller continue; any other code is rethrown.
            if(ex.getErrorCode() != TCKKAPIError.UnsupportedOperationException.getErrorCode()){

                throw ex;
            }
        }

    }

    protected void selectApplication(byte[] appId) throws TCKKAPIException{

        // Skips the select when appId equals the current application, so two MF reads in a row
        // send one SELECT. With no current application the select always runs.
        if(tckkCommander.getCurrentApplication() != null && Arrays.equals(appId, tckkCommander.getCurrentApplication())){

            return;
        }
        
        // select application
        tckkCommander.selectApplication(appId);
    }

    protected void selectApplication(byte[] appId, byte[] subAppId) throws TCKKAPIException{

        if(tckkCommander.getCurrentApplication() != null && Arrays.equals(appId, tckkCommander.getCurrentApplication())){

            // The application is already current here. When the sub-application is missing or
            // differs, the application is selected again before the sub-application; when both
            // match, nothing is sent.
            if(tckkCommander.getCurrentSubApp() == null || !Arrays.equals(subAppId, tckkCommander.getCurrentSubApp())){

                //select sub app with id subAppId
                tckkCommander.selectApplication(appId);
                tckkCommander.selectSubApplication(subAppId);
            }

            return;
        }

        //select application
        tckkCommander.selectApplication(appId);

        //select sub app with id subAppId
        tckkCommander.selectSubApplication(subAppId);
    }

    protected void selectApplicationWithRole(byte[] appId, byte[] subAppId) throws TCKKAPIException {

        // Same shortcut as selectApplication(appId, subAppId). On this path no role authentication
        // starts, even when only the sub-application changed.
        if (tckkCommander.getCurrentApplication() != null && Arrays.equals(appId, tckkCommander.getCurrentApplication())) {

            if (tckkCommander.getCurrentSubApp() == null || !Arrays.equals(subAppId, tckkCommander.getCurrentSubApp())) {

                //select sub app with id subAppId
                tckkCommander.selectApplication(appId);
                tckkCommander.selectSubApplication(subAppId);
            }

            return;
        }

        //select application
        tckkCommander.selectApplication(appId);

        //select sub app with id subAppId
        tckkCommander.selectSubApplication(subAppId);

        // start std role authentication
        try{

            // Runs only after a fresh application and sub-application select; the
            // UnsupportedOperationException error code is swallowed and any other error
            // propagates.
            serviceContainer.startStdRoleAuthentication();
        }
        catch(TCKKAPIException ex){

            if(ex.getErrorCode() != TCKKAPIError.UnsupportedOperationException.getErrorCode()){

                throw ex;
            }
        }
    }

    protected void selectDFUnderRootDF(byte[] fidDF) throws TCKKAPIException{

        // Goes through the same current-application shortcut, so selecting a DF that is already
        // current sends nothing.
        selectApplication(fidDF);
    }

    protected byte[] readFile(byte[] fileId) throws TCKKAPIException{

        return tckkCommander.readFile(fileId);
    }

    final byte[] readFileRecord(byte[] fid, byte recordNo) throws TCKKAPIException {

        return tckkCommander.readRecord(fid, recordNo);
    }

    final void updateBinary(byte[] fileId, byte[] data) throws TCKKAPIException {

        tckkCommander.updateBinary(fileId, data);
    }

    final void changePin(byte pinId, byte[] oldPin, byte[] newPin, boolean global) throws TCKKAPIException {

        tckkCommander.changePin(pinId, oldPin, newPin, global);
    }

    final void unlockPin(byte pukId,byte[] puk,byte pinId,byte[] newPin,boolean isGlobal) throws TCKKAPIException{
        tckkCommander.unlockPin(pukId, puk, pinId, newPin, isGlobal);

    }

    private void deleteKey(int keyType, byte keyId) throws TCKKAPIException {

        //check if key exists
        if(tckkCommander.queryObject(144, keyId)) {

            tckkCommander.deleteKey(keyType, keyId);
        }
    }

    final byte[] getData(byte param) throws TCKKAPIException {

        return tckkCommander.getData(param);
    }

    final int getRemainingTryCount(byte pinId) throws TCKKAPIException {

        return tckkCommander.getRemainingTryCount(pinId);
    }

    final int getRemainingUsageCount(byte pinId) throws TCKKAPIException {

        return tckkCommander.getRemainingUsageCount(pinId);
    }

    public IServiceContainer getServiceContainer() {
        return serviceContainer;
    }

    public TCKKCommander getTckkCommander() {
        return tckkCommander;
    }
}
