/*
 * On any received broadcast, restores Settings.userId from Config and starts TradeService in
 * MODE_BOOT, but only when a non-empty user id was saved earlier. Config is already open because
 * Application.onCreate runs before any receiver.
 */
package com.fenviro.trademanager.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenviro.trademanager.application.Config;
import com.fenviro.trademanager.application.Dbg;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Dbg.print("BootReceiver");
        final String userId = Config.getString(Config.USER_ID, null);
        if(userId != null && !userId.isEmpty()){
            Settings.userId = userId;
            TradeService.start(context.getApplicationContext(), TradeService.MODE_BOOT);
        }
    }
}
