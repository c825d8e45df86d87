/*
 * Fetches the credit task list from point/json/get_task_list with no parameters.
 */
package com.dradenix.http.cs;

import com.dradenix.http.cs.entity.CreditTaskListResp;

public class CreditTaskListRequest extends CSBaseRequest<CreditTaskListResp>
{
    public CreditTaskListRequest() {
        super("point/json/get_task_list");
    }
}
