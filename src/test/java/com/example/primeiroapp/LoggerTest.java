/*
 * Pins Logger's decoders to known inputs and outputs. SetMac must store the address in
 * Logger.MacAddress and log it under "MEU TAG"; the reply decoders and the key-position lookup
 * must return the values asserted. No server is needed, so the test doesn't extend AppTest.
 */
package com.example.primeiroapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renbelio.activity.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    @Test
    public void setMacDecodesAndLogsTheAddress() {
        Logger.SetMac("QUE6QkI6Q0M6REQ6RUU6RkYK");

        assertEquals("AA:BB:CC:DD:EE:FF", Logger.MacAddress);
        // ShadowLog records android.util.Log calls, so the logged message can be matched exactly.
        assertTrue(ShadowLog.getLogsForTag("MEU TAG").stream().anyMatch(l -> l.msg.equals("AA:BB:CC:DD:EE:FF")));
    }

    @Test
    public void serverRepliesAreDecoded() {
        assertEquals("Hello", Logger.getDecodedStringCommun("SGVsbG8="));
        // "xyz" inserted at position 3 ('d'), 3 characters long ('d')
        assertEquals("Hello", Logger.getDecodedStringJson("SGVxyzsbG8=dd"));
        // nothing inserted: position 0 ('a'), 0 characters long ('a')
        assertEquals("Hello", Logger.getDecodedStringJson("SGVsbG8=aa"));
        // Two fixed results: "0" maps to 61 and "+" to -1.
        assertEquals(61, Logger.getEncryptKeyPosition("0"));
        assertEquals(-1, Logger.getEncryptKeyPosition("+"));
    }
}
