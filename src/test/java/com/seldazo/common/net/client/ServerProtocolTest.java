/*
 * Runs the client's request classes against a FastCatServer started locally on a port the system
 * picks, with client and server directories under target/protocol-test. The server is started once
 * for the class and stopped after it. Its URL is published in the fastcat.server.url system
 * property, alongside the client home property. Each test sends requests through TestApp.general,
 * ServerConnector, FileStore or SeatLicenseService and checks the response type and content. The
 * cases covered are drawing lists and sheet downloads, errors, markup upload and since-date
 * queries, licence requests, and login with a salted hash.
 */
package com.seldazo.common.net.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.seldazo.client.service.license.SeatLicenseService;
import com.seldazo.common.beans.persist.DeviceHistoryBean;
import com.seldazo.common.beans.persist.FtDrawingBean;
import com.seldazo.common.beans.persist.FtMarkupBean;
import com.seldazo.common.beans.persist.FtMarkupRevBean;
import com.seldazo.common.beans.request.RequestDeviceHistoryBean;
import com.seldazo.common.beans.request.RequestMarkupBean;
import com.seldazo.common.beans.response.ErrorResponseBean;
import com.seldazo.common.beans.response.ResponseBean;
import com.seldazo.common.beans.response.ResponseDrawingBean;
import com.seldazo.common.beans.response.ResponseFtClientSeatBean;
import com.seldazo.common.beans.response.ResponseFtUserBean;
import com.seldazo.common.beans.response.ResponseMarkupBean;
import com.seldazo.common.util.FileStore;
import com.seldazo.common.util.security.PasswordHasher;
import com.seldazo.server.FastCatServer;
import com.seldazo.testsupport.TestApp;

/** The client's protocol classes against the FastCat server stand-in on a free loopback port. */
public class ServerProtocolTest {

    private static FastCatServer server;
    private static String url;

    @BeforeClass
    public static void startServer() throws Exception {
        // Removes what an earlier run left, so server and client start with no files of their own.
        File base = new File("target/protocol-test");
        FileStore.delete(base);
        System.setProperty("application.client.home", new File(base, "client").getAbsolutePath());
        // Port 0 lets the system choose a free port, and getUrl then reports the address actually
        // bound.
        server = FastCatServer.start(new File(base, "server"), 0);
        url = server.getUrl();
        System.setProperty("fastcat.server.url", url);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void drawingsAndTheirSheetImages() throws Exception {
        // A response type of 1 is treated as a result. The error case below shows 0 with an error
        // code.
        ResponseBean resp = TestApp.general(15006, 1, null);
        assertEquals(1, resp.getResponseType());
        ArrayList<FtDrawingBean> drawings = ((ResponseDrawingBean) resp).getDrawingBeanList();
        assertEquals(7, drawings.size());
        FtDrawingBean first = drawings.get(0);
        assertEquals("A-101", first.getDrawingNumber());
        assertEquals(1, first.getRevList().size());

        int revId = first.getRevList().get(0).getId();
        // The local path for the revision's file is built from project 1, the value 100 and the
        // revision id. downloadFile returns the path it wrote to.
        String path = FileStore.filePath(1, 100, revId);
        assertEquals(path, FileStore.downloadFile(15010, revId, path));
        BufferedImage sheet = ImageIO.read(new File(path));
        // The width of 1100 shows that a real image was written, not an empty file.
        assertEquals(1100, sheet.getWidth());
        assertTrue(FileStore.isLocal(path));
    }

    @Test
    public void unknownProjectGivesAnError() {
        // Project 99 has no drawings on the server, so the request comes back as response type 0
        // with code 404.
        ResponseBean resp = TestApp.general(15006, 99, null);
        assertEquals(0, resp.getResponseType());
        assertEquals(404, ((ErrorResponseBean) resp).getErrorCode());
    }

    @Test
    public void uploadedMarkupGetsAnIdAndComesBackSinceDate() throws Exception {
        // The cut-off is one second in the past, so the markup created during the test falls after
        // it.
        Date before = new Date(System.currentTimeMillis() - 1000);
        FtMarkupBean markup = new FtMarkupBean();
        // -1 marks both the markup and its revision's link as new. The server replaces them with
        // one positive id.
        markup.setId(-1);
        markup.setIdProj(1);
        markup.setIdSheet(2);
        markup.setTitle("Check door swing");
        FtMarkupRevBean rev = new FtMarkupRevBean();
        rev.setId(-1);
        rev.setIdMarkup(-1);
        rev.setDateCreated(new Date());
        ArrayList<FtMarkupRevBean> revs = new ArrayList<FtMarkupRevBean>();
        revs.add(rev);
        markup.setRevList(revs);
        RequestMarkupBean req = new RequestMarkupBean();
        req.setRequestType(6005);
        req.setMarkupBean(markup);

        FtMarkupBean stored = ((ResponseMarkupBean) ServerConnector.sendRequest(url, req, null)).getMarkupList().get(0);
        assertTrue(stored.getId() > 0);
        assertEquals(stored.getId(), stored.getRevList().get(0).getIdMarkup());

        // Asking from the earlier cut-off returns only this markup. Asking from a minute ahead
        // returns none.
        ArrayList<FtMarkupBean> since = ((ResponseMarkupBean) TestApp.general(6016, 1, before)).getMarkupList();
        assertEquals(1, since.size());
        assertEquals(stored.getId(), since.get(0).getId());
        assertTrue(((ResponseMarkupBean) TestApp.general(6016, 1, new Date(System.currentTimeMillis() + 60000))).getMarkupList().isEmpty());
    }

    @Test
    public void licenceRequestsAreRefused() {
        ResponseBean seat = SeatLicenseService.requestSeatUpgrade(null, "jane.smith");
        assertEquals(1, seat.getResponseType());
        // The upgrade is answered as a normal response, but with a status other than 8100, and it
        // leaves an error message behind.
        assertNotEquals(8100, ((ResponseFtClientSeatBean) seat).getClientSeatBean().getStatus());
        assertFalse(SeatLicenseService.getErrorMessage().isEmpty());
        assertEquals(0, SeatLicenseService.requestLicense("FC-1234-5678").getResponseType());
    }

    @Test
    public void passwordsAndLogin() throws Exception {
        // Each hash is salted, so the same password is checked through validatePassword rather
        // than by comparing strings.
        String hash = PasswordHasher.createSaltedHash("harbour1");
        assertTrue(PasswordHasher.validatePassword("harbour1", hash));
        assertFalse(PasswordHasher.validatePassword("harbour2", hash));

        DeviceHistoryBean login = new DeviceHistoryBean();
        // The login request carries the user name in the build date field and the password hash in
        // the update key.
        login.setBuildDate("jane.smith");
        login.setUpdateKey(hash);
        RequestDeviceHistoryBean req = new RequestDeviceHistoryBean();
        req.setRequestType(5020);
        req.setDeviceHistBean(login);
        ResponseBean resp = ServerConnector.sendRequest(url, req, null, true);
        assertEquals("jane.smith", ((ResponseFtUserBean) resp).getUserbeanList().get(0).getUsername());
        // The same request object is sent again with the hash of another password, and the server
        // answers with type 0.
        login.setUpdateKey(PasswordHasher.createSaltedHash("harbour2"));
        assertEquals(0, ServerConnector.sendRequest(url, req, null, true).getResponseType());
    }
}
