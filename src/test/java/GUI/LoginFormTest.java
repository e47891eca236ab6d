/*
 * Drives the start-up login window, the remote version check and the login button. After each test
 * every window is disposed and logform.cfg is deleted from the working folder, so a login
 * remembered in one test cannot reach another. loginForm keeps its URL combo and its user and
 * password fields in static fields, which the tests read and set directly.
 */
package GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import RepositLib.SimpleIngestionHandler;
import UserSelections.LoginInformation;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;

import javax.swing.JButton;
import javax.swing.JCheckBox;

import org.junit.After;
import org.junit.Test;

/** The start, the version check and the login (jobs 1 to 3). */
public class LoginFormTest {
    private File loginFile = new File("logform.cfg");

    @After
    public void closeWindows() {
        for (Window w : Window.getWindows())
            w.dispose();
        loginFile.delete();
    }

    @Test
    public void startShowsLoginWithRememberedLoginOverDisabledDefaultFrame() throws Exception {
        // The settings list two URLs and the remembered login names the second one. The combo
        // keeps the settings order but selects the saved URL, and the user field shows the saved
        // name.
        TestSupport.settings("urls=repo,elsewhere\n");
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(loginFile));
        out.writeObject(new LoginInformation("elsewhere", "", "bob", "pw", ""));
        out.close();
        loginForm.main(null);
        loginForm form = (loginForm) TestSupport.window(loginForm.class, null);
        assertEquals("Reposit login", form.getTitle());
        assertEquals(2, loginForm.urlsCombo.getItemCount());
        assertEquals("repo", loginForm.urlsCombo.getItemAt(0));
        assertEquals("elsewhere", loginForm.urlsCombo.getSelectedItem());
        assertEquals("bob", loginForm.username.getText());
        assertTrue(loginForm.urlsCombo.isVisible());
        // loginForm.main also opens the frame named DefaultFrame, which stays disabled behind the
        // login window.
        assertFalse(TestSupport.window(null, "DefaultFrame").isEnabled());

        // With urlsinvisible=yes a newly built form hides the URL combo; the form is built on the
        // event thread, as Swing components should be.
        TestSupport.settings("urlsinvisible=yes\n");
        TestSupport.onEdt(new Runnable() {
            public void run() {
                new loginForm();
            }
        });
        assertFalse(loginForm.urlsCombo.isVisible());
    }

    @Test
    public void versionIsReadFromTheSiteOrEmpty() throws Exception {
        // Port 0 lets the system pick a free port; the handler serves the stub version.xml, read
        // from a path relative to the working folder.
        HttpServer site = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        site.createContext("/client/version.xml", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                byte[] xml = Files.readAllBytes(new File("../../stubs/downloads/client/version.xml").toPath());
                exchange.sendResponseHeaders(200, xml.length);
                exchange.getResponseBody().write(xml);
                exchange.close();
            }
        });
        site.start();
        String url = "http://localhost:" + site.getAddress().getPort() + "/client/version.xml";
        // getVersion returns the version from the served XML, and once the server has stopped the
        // same URL yields "" instead of an exception.
        assertEquals("1.1", SimpleIngestionHandler.getVersion(url));
        site.stop(0);
        assertEquals("", SimpleIngestionHandler.getVersion(url));
    }

    @Test
    public void goodLoginOpensSelectEventAndSavesOrForgetsTheLogin() throws Exception {
        // The same login is run twice, once with the remember box checked and once unchecked.
        for (final boolean remember : new boolean[] {true, false}) {
            final loginForm form = openLogin("alice");
            TestSupport.onEdt(new Runnable() {
                public void run() {
                    ((JCheckBox) TestSupport.find(form.getContentPane(), JCheckBox.class, "rememberLoginCbox")).setSelected(remember);
                    ((JButton) TestSupport.find(form.getContentPane(), JButton.class, "loginOKbutton")).doClick();
                }
            });
            // A good login opens selectEvent and disposes the login form. The test disposes
            // selectEvent rather than closing it, since its close operation exits the program.
            TestSupport.window(selectEvent.class, null).dispose();
            assertFalse(form.isDisplayable());
            assertEquals("", selectEvent.ehand.getConnectionfailureMsg());
            // logform.cfg exists only when remember was checked, and when it is written other
            // users may not read it.
            assertEquals(remember, loginFile.exists());
            if (remember)
                assertFalse(Files.getPosixFilePermissions(loginFile.toPath()).contains(PosixFilePermission.OTHERS_READ));
        }
    }

    @Test
    public void badLoginShowsConnectionErrorAndKeepsTheLoginWindow() throws Exception {
        // An empty user name fails with a required-fields connection error. After TestSupport.REPO
        // is deleted, the next try reports the repository unreachable, and the form stays showing
        // after both.
        final loginForm form = openLogin("");
        clickOK(form);
        assertTrue(TestSupport.answer(0).startsWith("Connection error: [ERROR: User name and password are required]"));
        TestSupport.REPO.delete();
        loginForm.username.setText("alice");
        clickOK(form);
        assertTrue(TestSupport.answer(0).contains("Repository repo cannot be reached"));
        assertTrue(form.isShowing());
    }

    /**
     * Builds and shows a form on the event thread with the given user and a password. The
     * one-element array carries the form out of the Runnable, which can only assign to a final
     * local through such a holder.
     */
    private loginForm openLogin(final String user) throws Exception {
        TestSupport.settings("");
        final loginForm[] form = new loginForm[1];
        TestSupport.onEdt(new Runnable() {
            public void run() {
                form[0] = new loginForm();
                form[0].setVisible(true);
                loginForm.username.setText(user);
                loginForm.password.setText("secret");
            }
        });
        return form[0];
    }

    /**
     * The click is queued with invokeLater rather than waited for, because it opens a modal error
     * dialog that would block the test thread until TestSupport.answer closes it.
     */
    private void clickOK(final loginForm form) {
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                ((JButton) TestSupport.find(form.getContentPane(), JButton.class, "loginOKbutton")).doClick();
            }
        });
    }
}
