/*
 * Robolectric test of LoginService.authenticateUser against a stub web service on port 8089,
 * started from the shared data file before each test and stopped after. setUp must initialise
 * MetadataUtils, RemoteCommunication and DataManager with the app context before any login call.
 * The result is a map with "result" and "loginStatus" entries.
 */
package it.lac.intime.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import it.lac.intime.utils.MetadataUtils;
import it.lac.intime.ws.InTimeWebService;

import java.io.File;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemoteCommunicationTest {

    private InTimeWebService server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = new InTimeWebService(8089, new File("stubs/server/intime-data.json"));
        server.start();
        context = RuntimeEnvironment.getApplication();
        MetadataUtils.init(context);
        RemoteCommunication.init(context);
        DataManager.init(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loginGivesSessionIdStatusOrNothing() {
        Map ok = LoginService.authenticateUser(context, "mario", "mario1");
        assertEquals(true, ok.get("result"));
        assertEquals(0, ok.get("loginStatus"));
        assertNotNull(DataManager.getSessionID());

        Map wrong = LoginService.authenticateUser(context, "mario", "sbagliata");
        assertEquals(false, wrong.get("result"));
        assertEquals(401, wrong.get("loginStatus"));

        // With the server stopped, the same valid login gets no HTTP response, so "result" is
        // false and no "loginStatus" is set.
        server.stop();
        Map down = LoginService.authenticateUser(context, "mario", "mario1");
        assertEquals(false, down.get("result"));
        assertNull(down.get("loginStatus"));
    }
}
