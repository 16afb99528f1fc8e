/*
 * Checks three protocol rules that the account jobs depend on: the md5 signature over request
 * parameters, how a result code that is not an integer is read, and what happens when the server
 * has no session key for the device. The first two call RequestHelper, ProtocolParser and
 * JsonUtils directly, while the third starts a real AppServer and calls its answer method without
 * going through HTTP. The server field is set only in that third test, so stop checks it for null.
 */
package com.allevex.busimobile;

import com.allevex.helper.KeyInitializer;
import com.allevex.helper.RequestHelper;
import com.allevex.json.JsonUtils;
import com.allevex.model.ProtocolParser;
import com.allevex.stub.AppServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the account jobs rest on: the md5 signature and the session key. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {
    AppServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    @Test
    public void signatureCoversEveryValueAndTheSecret() {
        Map<String, String> params = RequestHelper.buildRequestParams("PhoneIsRegister");
        params.put("BuExtend1", "13800000001");
        // The signature is computed before md5 is added, so it covers only BuExtend1 and the
        // fields buildRequestParams set.
        params.put("md5", RequestHelper.signParams(params));
        assertTrue(RequestHelper.verifySign(params));
        // Changing a value after signing must break verification.
        params.put("BuExtend1", "13800000002");
        assertFalse(RequestHelper.verifySign(params));
        params.remove("md5");
        // A request with no md5 entry at all must also be refused.
        assertFalse(RequestHelper.verifySign(params));
    }

    @Test
    public void aCodeThatIsNoIntegerReadsAsAFailure() {
        // A one-element array that parseResult fills with the reply text.
        String[] reply = new String[1];
        ProtocolParser.parseResult("{\"resultCode\":\"1.5\",\"resultMsg\":\"\"}", reply);
        // The code "1.5" is not an integer, so reading it gives -1, which the app treats as a
        // failure.
        assertEquals(-1, JsonUtils.getIntFromJsonText(reply[0], "resultCode"));
    }

    @Test
    public void requestWithoutSessionKeyIsRefusedAndTheAppDropsItsKey() throws Exception {
        // Port 0 lets the server pick a free port.
        server = AppServer.start(0);
        appEnv.getInstance().setDeviceId("0123456789ABCDEF0123456789ABCDEF");
        // The app holds a device id and a key, but the server never received CreateKey for that
        // meid, so it has no session key and answers 60004.
        appEnv.getInstance().dataCache.setKey("abcdefghijklmnop");
        Map<String, String> params = RequestHelper.buildRequestParams("PhoneIsRegister");
        params.put("BuExtend1", "13800000001");
        params.put("md5", RequestHelper.signParams(params));
        JSONObject reply = server.answer(RequestHelper.encryptMap(params));
        assertEquals(60004, reply.getInt("resultCode"));

        KeyInitializer.businessKeyReady = true;
        // The key is marked ready and no key check is running, so the assertion below can only
        // pass if parseResult clears the flag.
        KeyInitializer.checkingKey = false;
        ProtocolParser.parseResult(reply.toString(), new String[1]);
        assertFalse(KeyInitializer.businessKeyReady);
    }
}
