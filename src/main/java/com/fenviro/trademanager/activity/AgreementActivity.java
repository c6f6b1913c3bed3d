/*
 * Shows the user agreement by loading a fixed web page into a WebView when the view is built. The
 * class also implements the network Callback. On success it parses the response data as HTML into
 * a text view. On failure it logs the error and shows a network toast. When destroyed it cancels
 * the request if one is held.
 */
package com.fenviro.trademanager.activity;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenviro.trademanager.R;
import com.fenviro.trademanager.application.Dbg;
import com.fenviro.trademanager.net.Callback;
import com.fenviro.trademanager.net.ErrorArgs;
import com.fenviro.trademanager.net.Response;
import com.fenviro.trademanager.net.UrlRequest;
import com.fenviro.trademanager.utils.ToastUtils;

public class AgreementActivity extends BaseActivity implements Callback {
    private TextView tv_content;
    private UrlRequest request;

    @Override
    protected int bindLayout() {
        return R.layout.activity_agreement;
    }

    @Override
    protected void initView(View view) {
        WebView mWebView = $(R.id.mWebView);
        mWebView.loadUrl("http://app.vendor.example/2020update/agreement/vendor_agreement.html");
    }

    @Override
    protected void initData(Context mContext) {
    }

    @Override
    protected void viewClick(View v) {

    }

    @Override
    public void onSuccess(UrlRequest request, Response response, Object extraData) {
        Dbg.print("onSuccess");
        // Html.fromHtml turns the markup in the response body into styled text, which replaces
        // whatever the text view showed.
        CharSequence content = Html.fromHtml(response.getData());
        if (content != null) {
            tv_content.setText(content);
        }
    }

    @Override
    public void onFailure(UrlRequest request, ErrorArgs args) {
        Dbg.httpError("onFailure", args);
        ToastUtils.assertNetwork(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The request is cancelled when the activity is destroyed so that it does not outlive the
        // screen.
        if (request != null) {
            request.cancel();
        }
    }
}
