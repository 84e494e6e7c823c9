/*
 * Sends the two licence requests to the server named by the fastcat.server.url property and stores
 * accepted seats. Each request method always returns the server's response to the caller; when the
 * response counts as a refusal, it also records a title and message in shared static fields, which
 * the UI reads through getErrorTitle and getErrorMessage. installSeatLicense writes a seat to the
 * local database inside a transaction. When asked, it then also writes the seat to SeatRegistry,
 * but only after the commit has succeeded.
 */
package com.seldazo.client.service.license;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;

import com.seldazo.client.session.seat.SeatRegistry;
import com.seldazo.common.beans.persist.FtClientSeatBean;
import com.seldazo.common.beans.request.RequestLicenseBean;
import com.seldazo.common.beans.response.ErrorResponseBean;
import com.seldazo.common.beans.response.ResponseBean;
import com.seldazo.common.beans.response.ResponseFtClientSeatBean;
import com.seldazo.common.db.SessionManager;
import com.seldazo.common.net.client.ServerConnector;

/**
 * The licence requests to the licence server (the FastCat server): the licence key of the licence
 * screen (16001) and the seat upgrade at an online login (16002, accepted when the seat's status
 * is 8100), and the installation of an accepted seat.
 */
public class SeatLicenseService {

    private static final Logger log = Logger.getLogger(SeatLicenseService.class);

    public static final int REQUEST_LICENSE_KEY = 16001;
    public static final int REQUEST_SEAT_UPGRADE = 16002;
    public static final int SEAT_ACCEPTED = 8100;

    /**
     * These hold the most recent failure of any method here, and a later success does not reset
     * them. They are therefore meaningful only right after a call that failed.
     */
    private static String errorMessage = "";
    private static String errorTitle = "";

    private SeatLicenseService() {
    }

    /** Sends the licence key; a ResponseLicenseBean (type 1) carries the licence to store. */
    public static ResponseBean requestLicense(String licenseKey) {
        RequestLicenseBean request = new RequestLicenseBean();
        request.setRequestType(REQUEST_LICENSE_KEY);
        request.setLicenseKey(licenseKey);
        ResponseBean response = ServerConnector.sendRequest(System.getProperty("fastcat.server.url"), request, null, true);
        // Any response type other than 1 counts as a refusal; describe uses the server's own
        // description when the response is an ErrorResponseBean.
        if (response.getResponseType() != 1) {
            setError("Licence", describe(response, "The licence key was refused by the licence server."));
        }
        return response;
    }

    public static ResponseBean requestSeatUpgrade(FtClientSeatBean seat, String username) {
        RequestLicenseBean request = new RequestLicenseBean();
        request.setRequestType(REQUEST_SEAT_UPGRADE);
        request.setClientSeatBean(seat);
        request.setUserName(username);
        ResponseBean response = ServerConnector.sendRequest(System.getProperty("fastcat.server.url"), request, null, true);
        // The seat upgrade is accepted only when a seat bean comes back with status 8100. The
        // caller receives the response in every case, so it must check the status itself as well.
        if (response instanceof ResponseFtClientSeatBean) {
            FtClientSeatBean answer = ((ResponseFtClientSeatBean) response).getClientSeatBean();
            if (answer == null || answer.getStatus() != SEAT_ACCEPTED) {
                setError("Seat Licence", "The licence server refused the seat upgrade (status "
                        + (answer == null ? "none" : String.valueOf(answer.getStatus())) + ").");
            }
        } else {
            setError("Seat Licence", describe(response, "The licence server gave no seat."));
        }
        return response;
    }

    /** Stores an accepted seat in the local database; with <code>register</code> also in the SeatRegistry. */
    public static boolean installSeatLicense(FtClientSeatBean seat, boolean register) {
        Transaction tx = null;
        try {
            Session session = SessionManager.openSession();
            tx = session.beginTransaction();
            session.saveOrUpdate(seat);
            tx.commit();
        } catch (RuntimeException e) {
            log.error("SeatLicenseService.installSeatLicense - could not store the seat", e);
            if (tx != null) {
                tx.rollback();
            }
            setError("Seat Licence", "The seat licence could not be installed: " + e.getMessage());
            return false;
        } finally {
            // The session is closed on both the success and the failure paths.
            SessionManager.closeSession();
        }
        // On a failed store, the method returns false before reaching this point, so SeatRegistry
        // never records a seat that was not committed.
        if (register) {
            SeatRegistry.register(seat);
        }
        return true;
    }

    public static String getErrorMessage() {
        return errorMessage;
    }

    public static String getErrorTitle() {
        return errorTitle;
    }

    private static String describe(ResponseBean response, String otherwise) {
        if (response instanceof ErrorResponseBean) {
            return ((ErrorResponseBean) response).getErrorDescription();
        }
        return otherwise;
    }

    private static void setError(String title, String message) {
        log.error("SeatLicenseService - " + message);
        errorTitle = title;
        errorMessage = message;
    }
}
