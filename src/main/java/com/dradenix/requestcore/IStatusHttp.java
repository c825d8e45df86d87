/*
 * Groups empty marker interfaces for client and server status and a source-retained StatusCode
 * annotation.
 */
package com.dradenix.requestcore;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface IStatusHttp {

    interface ClientStatus {
    }

    /**
     * 服务器返回的错误
     */
    interface HttpStatus {
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface StatusCode {
    }
}
