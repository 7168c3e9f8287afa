/*
 * Checks that hostdns builds each endpoint from the static panelurl at every call, by comparing
 * before and after changing it.
 */
package com.example.primeiroapp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.hostdns;

public class hostdnsTest {

    @Test
    public void endpointsFollowThePanelUrl() {
        String panel = hostdns.panelurl;
        try {
            assertEquals(panel + "getappuser.php", hostdns.getappuser());
            assertEquals(panel + "playlist.php", hostdns.playlist());

            hostdns.panelurl = "http://127.0.0.1:8080/panel/";
            assertEquals("http://127.0.0.1:8080/panel/getappuser.php", hostdns.getappuser());
            assertEquals("http://127.0.0.1:8080/panel/playlist.php", hostdns.playlist());
        } finally {
            // panelurl is static and seen by other tests, so it is put back even when an assertion
            // fails.
            hostdns.panelurl = panel;
        }
    }
}
