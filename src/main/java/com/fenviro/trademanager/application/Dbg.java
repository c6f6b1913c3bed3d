/*
 * Debug logging helpers that write at the error level under one tag, and only when the app is
 * debuggable.
 */
package com.fenviro.trademanager.application;

import android.util.Log;

import com.fenviro.trademanager.net.ErrorArgs;

public class Dbg {
    public static final String TAG = "zwxuf";
    /**
     * Joins the arguments with ", ", turning null into an empty piece, then drops the trailing
     * separator; print("a", null, 3) logs "a, , 3". No arguments logs nothing.
     */
    public static void print(Object...info){
        if(TradeApp.isDebug()){
            if(info == null || info.length == 0){
                return;
            }
            StringBuilder sb = new StringBuilder();
            for(Object obj : info){
                sb.append(obj != null ? obj.toString() + ", " : ", ");
            }
            String msg = sb.toString();
            if(msg.endsWith(", ")){
                msg = msg.substring(0, msg.length() - 2);
            }
            Log.e(TAG, msg);
        }
    }

    /**
     * A response takes precedence over an exception, and with neither set nothing is logged; args
     * itself must not be null.
     */
    public static void httpError(String tag, ErrorArgs args){
        final String s = tag != null ? tag : "";
        if(args.response != null){
            print(s + " Http Error:" + args.response.getCode() + ", message:" + args.response.getData());
        }else if(args.e != null){
            print(s + " Exception:" + args.e.toString());
        }
    }
}
