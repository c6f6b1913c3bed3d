/*
 * Stand-in for the pull-to-refresh library's listener (the library is not served by a registry).
 */
package com.mbg.library;

public interface ISingleRefreshListener {
    void onRefresh();
}
