/*
 * Each run notifies onStart, then either answers at once or builds the form in code and leaves the
 * outcome to its two buttons. The confirm button sends the fields through the nested
 * VerifyNameModel, whose callback maps both HTTP success and HTTP failure to one code and message
 * pair. Only Constant.CODE_SUCCESS closes the dialog; any other code keeps the form open and
 * toasts the message.
 */
package com.jaltano.bnsmallsdk.verifyname;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltano.basecompose.network.BnHttpCallBack;
import com.jaltano.bnsmallsdk.base.BaseModel;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.small.entity.InitEntity;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.ToastUtils;

import java.util.HashMap;

/**
 * Runs the real-name check: when the server requires it (state "1"), a dialog takes the name and
 * ID-card number and posts them to the real-name endpoint. The dialog stays until the server
 * accepts (VN_SUCCESS) or the player closes it (VN_CLOSE, the controller then exits). No setting
 * skips it: whether this user must still verify is the server's answer.
 */
public class BnVerifyNameImpl {

    /**
     * May be null; start then treats the check as not required.
     */
    private final InitEntity.RealName realName;

    BnVerifyNameImpl(InitEntity.RealName realName) {
        this.realName = realName;
    }

    private static void showLog(String msg) {
        SmallLog.show("BnVerifyNameImpl", msg);
    }

    void start(Activity activity, OnVerifyNameListener listener) {
        // onStart is always called first, even when the answer comes back immediately.
        listener.onStart();
        // Only a non-null setting whose state is exactly the string "1" shows the dialog; null,
        // "0" or any other value reports VN_SUCCESS at once.
        if (realName == null || !"1".equals(realName.getState())) {
            showLog("real name not required");
            listener.onResult(Constant.VN_SUCCESS, "无需实名认证");
            return;
        }
        showDialog(activity, listener);
    }

    private void showDialog(final Activity activity, final OnVerifyNameListener listener) {
        showLog("show real name dialog");
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Neither back nor an outside touch closes the dialog, so it ends only through the confirm
        // or close buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // 16 dp in pixels, e.g. 32 at density 2; used as the padding, and halved for the tips
        // text.
        int pad = dp(activity, 16);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(Color.WHITE);

        TextView title = new TextView(activity);
        title.setText("实名认证");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setTextColor(Color.BLACK);
        title.setGravity(Gravity.CENTER);
        root.addView(title);

        TextView tips = new TextView(activity);
        tips.setText("根据国家相关规定，游戏用户需进行实名认证");
        tips.setTextColor(Color.DKGRAY);
        tips.setPadding(0, pad / 2, 0, pad / 2);
        root.addView(tips);

        final EditText nameEdit = new EditText(activity);
        nameEdit.setHint("请输入真实姓名");
        nameEdit.setSingleLine(true);
        root.addView(nameEdit);

        final EditText idCardEdit = new EditText(activity);
        idCardEdit.setHint("请输入身份证号码");
        idCardEdit.setSingleLine(true);
        // Caps the ID field at 18 characters; the only other check made here is that it is not
        // empty.
        idCardEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
        root.addView(idCardEdit);

        final Button confirm = new Button(activity);
        confirm.setText("提交认证");
        root.addView(confirm);

        Button close = new Button(activity);
        close.setText("关闭");
        root.addView(close);

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String name = nameEdit.getText().toString().trim();
                String idCard = idCardEdit.getText().toString().trim();
                // Both fields are trimmed first, so input of only spaces counts as empty and
                // nothing is sent.
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idCard)) {
                    ToastUtils.show("请输入姓名和身份证号码");
                    return;
                }
                // Disabled while the request is out so repeated taps can't send duplicates;
                // re-enabled on any result.
                confirm.setEnabled(false);
                new VerifyNameModel().verify(name, idCard, new VerifyNameModel.VerifyCallBack() {
                    @Override
                    public void result(int code, String msg) {
                        showLog("real name result " + code + " " + msg);
                        confirm.setEnabled(true);
                        // Success dismisses before notifying, so the listener sees the form
                        // already closed; any other code leaves it open for another try.
                        if (code == Constant.CODE_SUCCESS) {
                            dialog.dismiss();
                            listener.onResult(Constant.VN_SUCCESS, msg);
                        } else {
                            ToastUtils.show(msg);
                        }
                    }
                });
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLog("real name dialog closed");
                dialog.dismiss();
                // Dismissed before VN_CLOSE is reported, the same order as the success path.
                listener.onResult(Constant.VN_CLOSE, "取消实名认证");
            }
        });

        dialog.setContentView(root);
        // Replaces the window background with a transparent one, so only the root's white area is
        // drawn.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
    }

    private static int dp(Activity activity, int value) {
        // The float result is truncated, e.g. 16 dp at density 1.33 is 21.28, giving 21.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.getResources().getDisplayMetrics());
    }

    private static class VerifyNameModel extends BaseModel {

        interface VerifyCallBack {
            void result(int code, String msg);
        }

        void verify(String name, String idCard, final VerifyCallBack callBack) {
            // Starts from BaseModel's common request parameters and adds the name and ID number
            // under the Constant keys.
            HashMap<String, Object> map = getCommonParams();
            map.put(Constant.NAME, name);
            map.put(Constant.ID_CARD, idCard);
            post(Constant.URL_REAL_NAME, map, new BnHttpCallBack<String>() {
                @Override
                public void onSuccess(String data, int code, String msg) {
                    // The server's code passes through unchanged; the caller compares it with
                    // Constant.CODE_SUCCESS.
                    callBack.result(code, msg);
                }

                @Override
                public void onError(String data, int code, String msg) {
                    super.onError(data, code, msg);
                    // Transport errors reach the same callback as code 0, with the message built
                    // by getHttpErrorMsg from the HTTP code and text.
                    callBack.result(0, getHttpErrorMsg(code, msg));
                }
            });
        }
    }

    /**
     * Receives onStart at the start of each run, then onResult with Constant.VN_SUCCESS or
     * Constant.VN_CLOSE and a message.
     */
    public interface OnVerifyNameListener {
        void onResult(int code, String msg);

        void onStart();
    }
}
