/*
 * Carries one integer status value that is fixed when the event is created.
 */
package com.dradenix.user.homepage.event;

public class CertificateStatusChangeEvent {
    public int status;

    public CertificateStatusChangeEvent(int status) {
        this.status = status;
    }

}
