/*
 * Checks how ErrorHandling.Companion.parseNetworkResponse turns Volley errors and HBOException
 * into ErrorReturned values. answer() builds a ServerError around a NetworkResponse that carries
 * the given HTTP status and an XML failure body, so each assertion varies only the status or the
 * error code.
 */
package com.talsara.handlers;

import static org.junit.Assert.assertEquals;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

/**
 * The plain runner is used: no stub server is needed, because every error is built in memory.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorHandlingTest {
    private static ServerError answer(int status, String errorCode) {
        // The parser looks for the code in the errorCode element of this body.
        String body = "<response><status>Failure</status><errorCode>" + errorCode + "</errorCode></response>";
        // The arguments are the status, the body bytes, notModified false, a network time of 0 and
        // no headers.
        return new ServerError(new NetworkResponse(status, body.getBytes(StandardCharsets.UTF_8), false, 0, null));
    }

    @Test
    public void statusComesBeforeTheErrorCodeAndUnknownCodesAreGeneric() {
        // The same code gives three different results under 503, 426 and 403, so the status
        // decides before the code does.
        assertEquals(ErrorHandling.ErrorReturned.MAINTENANCE_MODE, ErrorHandling.Companion.parseNetworkResponse(answer(503, "CL3013")));
        assertEquals(ErrorHandling.ErrorReturned.UPDATE_APPLICATION_DIALOG, ErrorHandling.Companion.parseNetworkResponse(answer(426, "CL3013")));
        assertEquals(ErrorHandling.ErrorReturned.REGISTER_DEVICE_LIMIT, ErrorHandling.Companion.parseNetworkResponse(answer(403, "CL3013")));
        // With status 500 and a code the parser does not know, the result is the generic error.
        assertEquals(ErrorHandling.ErrorReturned.GENERIC_ERROR, ErrorHandling.Companion.parseNetworkResponse(answer(500, "CL9999")));
        // An AuthFailureError with no response at all maps to device removed.
        assertEquals(ErrorHandling.ErrorReturned.DEVICE_REMOVED_ERROR, ErrorHandling.Companion.parseNetworkResponse(new AuthFailureError()));
        assertEquals(ErrorHandling.ErrorReturned.NO_CONNEXION, ErrorHandling.Companion.parseNetworkResponse(new NoConnectionError()));
        // An HBOException holding raw XML is classified by the errorCode in that XML.
        assertEquals(ErrorHandling.ErrorReturned.CONCURENT_STREAMS,
                ErrorHandling.Companion.parseNetworkResponse(new HBOException("<response><errorCode>CL3015</errorCode></response>")));
    }
}
