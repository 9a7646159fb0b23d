/*
 * Receives WeChat SDK callbacks for payment. onCreate creates the SDK handle, the launching intent
 * and every later intent are passed to handleIntent, and the SDK then calls back onResp. A payment
 * response is forwarded to AccountActivity together with its error code, and this screen then
 * closes.
 */
package com.beldedex.neatreader.r2.main.wxapi;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.beldedex.neatreader.r2.ui.AccountActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest delivery before the SDK parses it;
        // wxApi is already set at this point because onCreate has run.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }


    @Override
    public void onReq(BaseReq baseReq) {

    }



    @Override
    public void onResp(BaseResp baseResp) {
        // Responses of any other type are ignored and leave this activity open.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {

            Intent intent = new Intent(this, AccountActivity.class);
            intent.putExtra("extra_payment_status", baseResp.errCode);
            startActivity(intent);
            finish();
        }
    }

}
