/*
 * An empty event type; it carries no fields, so only its type has meaning.
 */
package com.dradenix.account.data.event;

public class OpenMemberSuccess {
    // 此处并不需要数据
}
