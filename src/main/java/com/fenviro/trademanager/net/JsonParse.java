/*
 * Turns the register reply into a ResultData carrying the status and user id.
 */
package com.fenviro.trademanager.net;

import org.json.JSONObject;

public class JsonParse {
    /**
     * 应答不是约定的JSON时的状态，不同于服务器的任何状态
     */
    public static final int STATUS_BAD_RESPONSE = -1;

    /**
     * 注册应答：{"status":0,"data":"用户id"}，或 {"status":1|2|3}
     */
    public static ResultData<String> parseRegister(String json) {
        ResultData<String> result = new ResultData<>();
        // Starts as the bad-response status, so any parse error leaves it that way.
        result.status = STATUS_BAD_RESPONSE;
        try {
            JSONObject obj = new JSONObject(json);
            int status = obj.getInt("status");
            String userId = obj.optString("data", "");
            // 成功却没有用户id，也算服务器应答有误
            if (status != 0 || !userId.isEmpty()) {
                result.status = status;
                result.data = userId;
            }
        } catch (Exception e) {
            // A missing or non-numeric "status" makes getInt throw, which is caught here.
            e.printStackTrace();
        }
        return result;
    }
}
