package edu.alnefen.icampus.wxapi

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import com.zaldevia.common.EventBus
import com.zaldevia.icampus.api.WX
import com.zaldevia.icampus.event.WXLoginEvent
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import edu.alnefen.icampus.R

class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onResp(resp: BaseResp) {
        // Codes other than these two, such as a user cancel, post nothing and just finish. The
        // cast assumes every successful response here comes from a SendAuth request. A denial
        // finishes when its message box closes (finishing destroys the box with the activity).
        when (resp.errCode) {
            BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                AlertDialog.Builder(this).setTitle(R.string.login_error).setMessage(R.string.wechat_login_fail)
                        .setPositiveButton(android.R.string.ok, null).setOnDismissListener { finish() }.show()
                return
            }
            BaseResp.ErrCode.ERR_OK ->
                EventBus.post(WXLoginEvent((resp as SendAuth.Resp).code))
        }
        finish()
    }

    override fun onReq(req: BaseReq?) = TODO("not implemented")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // handleIntent parses the SDK's intent and calls back onResp or onReq.
        WX.api.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Keeps getIntent in step with the newest intent when the activity is reused.
        setIntent(intent)
        WX.api.handleIntent(intent, this)
    }
}
