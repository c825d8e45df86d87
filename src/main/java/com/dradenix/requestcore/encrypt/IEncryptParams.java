/*
 * Strategy POST_JSON calls to turn a request body into one query parameter.
 */
package com.dradenix.requestcore.encrypt;

import com.dradenix.requestcore.entity.EncryptInfo;

public interface IEncryptParams {

    EncryptInfo encrypt(String bodyJson);
}
