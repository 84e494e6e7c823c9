package com.seldazo.client.ui.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import javax.swing.JList;
import javax.swing.JTextArea;

import org.junit.Test;

import com.seldazo.client.session.UserSession;
import com.seldazo.client.ui.MainFrame;
import com.seldazo.common.beans.persist.FtUserBean;
import com.seldazo.common.drawing.FtUserService;
import com.seldazo.testsupport.TestApp;

/**
 * With the server unreachable the login checks the password against the user cached by the first load: a wrong one
 * fails, the right one logs in (a name that only holds a developer's account name gives no super-user rights), the
 * version screen shows once, and then the project screen.
 */
public class OfflineLoginTest {

    @Test
    public void theCachedUsersPasswordLogsInOfflineAndAWrongOneDoesNot() throws Exception {
        TestApp.startServer(TestApp.home("offline-login"));
        TestApp.startBehindLicence();
        TestApp.server.stop();
        LoginPanel screen = TestApp.showing(LoginPanel.class);

        TestApp.enterLogin("jane.smith", "harbour2");
        TestApp.click(screen, "Login");
        TestApp.press(TestApp.message("Login Failed"), "OK");
        assertNull(System.getProperty("current.user"));

        // her cached name now only holds a developer's account name: that gives her no super-user rights
        FtUserBean cached = FtUserService.findById(1);
        cached.setUsername("jane.doe.devlin");
        FtUserService.saveUser(cached, null);
        TestApp.enterLogin("jane.doe.devlin", "harbour1");
        TestApp.click(screen, "Login");
        TestApp.waitFor("the version screen", new Callable<Boolean>() {
            public Boolean call() {
                return TestApp.showing(JTextArea.class) != null;
            }
        });
        assertTrue(TestApp.showing(JTextArea.class).getText().startsWith("FastCat 1.0 (build 1, 2026-12-11)"));
        assertEquals("1", System.getProperty("current.user"));
        assertEquals("jane.doe.devlin", System.getProperty("current.user.login"));
        assertEquals(0, UserSession.getBuildStatus());

        TestApp.press(TestApp.showing(MainFrame.class), "Continue");
        TestApp.waitFor("the project screen with the user's project", new Callable<Boolean>() {
            public Boolean call() {
                JList<?> projects = TestApp.showing(JList.class);
                for (int i = 0; projects != null && i < projects.getModel().getSize(); i++) {
                    if ("Harbour Tower".equals(String.valueOf(projects.getModel().getElementAt(i)))) {
                        return true;
                    }
                }
                return false;
            }
        });
    }
}
