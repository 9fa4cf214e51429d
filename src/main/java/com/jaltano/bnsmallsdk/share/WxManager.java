package com.jaltano.bnsmallsdk.share;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.ad.BnVideoModel;
import com.jaltano.bnsmallsdk.share.entity.BnShareInfoEntity;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.download.OnDownloadPicCallback;
import com.jaltano.bnsmallsdk.small.entity.InitEntity;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * WeChat share (type 0 chat, 1 Moments) through the WeChat open SDK, registered with init's
 * wxshare_appid. The result comes back through wxShareResult (the host's WXEntryActivity), or,
 * when the player comes back from WeChat without one, through toWxsendMessage/backWxsendMessage.
 */
public class WxManager {

    private static final String TAG = "WxManager";
    private static final int THUMB_SIZE = 120;

    private IWXAPI api;
    /**
     * The share waiting for its result; null when none is waiting.
     */
    private OnShareResult shareResult;
    /**
     * The player left the game for WeChat while a share was waiting.
     */
    private boolean isInWx;

    private void showLog(String msg) {
        SmallLog.show(TAG, msg);
    }

    public void init() {
        InitEntity initEntity = BnSmallManager.getInstance().getInitEntity();
        String wxAppId = initEntity == null ? null : initEntity.getWxshare_appid();
        if (TextUtils.isEmpty(wxAppId)) {
            showLog("no wxshare_appid, WeChat share is not registered");
            return;
        }
        api = WXAPIFactory.createWXAPI(BnSmallManager.getInstance().getApplicationContext(), wxAppId, true);
        boolean registered = api.registerApp(wxAppId);
        showLog("register WeChat " + wxAppId + " " + registered);
    }

    public IWXAPI getWxAPI() {
        return api;
    }

    public void share(final int type, final BnShareInfoEntity entity, final OnShareResult onShareResult) {
        if (api == null || entity == null) {
            showLog("WeChat share without app id or share data");
            onShareResult.result(0, UIManager.getText(BnR.string.bn_tips_share_fail_data_error));
            return;
        }
        shareResult = onShareResult;
        isInWx = false;
        BnVideoModel.downloadPic(entity.getImage(), new OnDownloadPicCallback() {
            @Override
            public void result(int code, Bitmap bitmap) {
                sendReq(type, entity, thumb(bitmap), onShareResult);
            }
        });
    }

    private void sendReq(int type, BnShareInfoEntity entity, byte[] thumb, OnShareResult onShareResult) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = entity.getLink();
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = entity.getTitle();
        message.description = entity.getText();
        message.thumbData = thumb;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        req.scene = type == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        boolean sent = api.sendReq(req);
        showLog("send to WeChat scene " + req.scene + " " + sent);
        if (sent) {
            WxShareHelper.getInstance().sendMessage();
        } else if (shareResult == onShareResult) {
            shareResult = null;
            onShareResult.result(0, UIManager.getText(BnR.string.bn_tips_share_fail_page_error));
        }
    }

    /**
     * The share image scaled to a thumbnail as JPEG bytes, or null when there is none.
     */
    private byte[] thumb(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
        byte[] data = out.toByteArray();
        return data.length > 0 && data.length <= WXMediaMessage.THUMB_LENGTH_LIMIT ? data : null;
    }

    /**
     * The player left the game while the share was in WeChat.
     */
    public void toWxsendMessage() {
        if (shareResult != null) {
            isInWx = true;
        }
    }

    /**
     * Back in the game: a share that went to WeChat and got no result through wxShareResult is
     * answered as done (WeChat tells no more than that the player came back).
     */
    public void backWxsendMessage() {
        if (shareResult != null && isInWx) {
            showLog("back from WeChat without result");
            answer(1, UIManager.getText(BnR.string.bn_tips_share_complete));
        }
    }

    /**
     * The result WeChat gave the host's WXEntryActivity (BaseResp.errCode, errStr).
     */
    public void wxShareResult(int errCode, String errStr) {
        showLog("WeChat result " + errCode + " " + errStr);
        if (shareResult == null) {
            return;
        }
        if (errCode == BaseResp.ErrCode.ERR_OK) {
            answer(1, UIManager.getText(BnR.string.bn_tips_share_success));
        } else if (errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            answer(0, UIManager.getText(BnR.string.bn_tips_share_cancel));
        } else {
            answer(0, UIManager.getText(BnR.string.bn_tips_share_fail) + (errStr == null ? "" : errStr));
        }
    }

    private void answer(int code, String msg) {
        OnShareResult result = shareResult;
        shareResult = null;
        isInWx = false;
        WxShareHelper.getInstance().clear();
        result.result(code, msg);
    }
}
