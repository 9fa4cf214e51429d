/*
 * Builds the share picker entirely in code and routes the player's choice into the share flow.
 * setData has to run before the view is created, because onCreateView reads shareList once to make
 * one row per entry. isPicked is shared by pick and onDismiss so the listener is answered by one
 * path only: the share's own result after a pick, or a cancel when the dialog closes without one.
 */
package com.jaltano.bnsmallsdk.share;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.base.BaseDialogFragment;
import com.jaltano.bnsmallsdk.share.entity.ShareViewEntity;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Share dialog: a title, one row per share entry and a close row. A pick closes the dialog and
 * starts BnShareSdk.share with the entry's type, whose result goes to the listener; closing the
 * dialog without a pick answers the listener with a cancel (code 0).
 */
public class BnShareDialogFragment extends BaseDialogFragment {

    private String extra;
    /**
     * Starts empty, so a dialog without data shows only the title and the close row.
     */
    private List<ShareViewEntity> shareList = new ArrayList<>();
    private OnShareLitsener onShareLitsener;
    /**
     * An entry was picked: the share answers the listener, the dismiss does not.
     */
    private boolean isPicked;

    private void showLog(String msg) {
        SmallLog.show("BnShareDialogFragment", msg);
    }

    /**
     * A null list keeps the current one; extra is passed on unchanged to the share and to the
     * cancel answer.
     */
    public void setData(String extra, List<ShareViewEntity> shareList) {
        this.extra = extra;
        if (shareList != null) {
            this.shareList = shareList;
        }
    }

    public void setOnShareLitsener(OnShareLitsener onShareLitsener) {
        this.onShareLitsener = onShareLitsener;
    }

    @Override
    protected int getLayoutId() {
        // no layout: onCreateView builds contentView in code
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // Sizes are given in dp and turned into pixels by dp, e.g. 260 dp at density 2.0 gives 520
        // px.
        root.setMinimumWidth(dp(context, 260));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(context, 8));
        root.setBackground(background);

        TextView title = newRow(context, UIManager.getText(BnR.string.bn_share_title), Color.BLACK);
        title.setTypeface(null, Typeface.BOLD);
        root.addView(title);

        // Rows follow list order; each listener captures its own final entity, so a click shares
        // that entry's type.
        for (final ShareViewEntity entity : shareList) {
            TextView item = newRow(context, entity.name, Color.parseColor("#333333"));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pick(entity);
                }
            });
            root.addView(item);
        }

        TextView close = newRow(context, UIManager.getText(BnR.string.bn_share_cancel), Color.GRAY);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLog("close share view");
                onClose();
            }
        });
        root.addView(close);
        // The built view goes into the inherited contentView before the super call, since
        // getLayoutId names no layout.
        contentView = root;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initDialog() {
        super.initDialog();
        // the rounded white view shows on no window background of its own
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private TextView newRow(Context context, String text, int color) {
        TextView row = new TextView(context);
        row.setText(text);
        row.setTextColor(color);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setGravity(Gravity.CENTER);
        row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(context, 48)));
        return row;
    }

    /**
     * The cast drops the fraction, e.g. 260 dp at density 1.33 gives 345.8 and so 345 px.
     */
    private int dp(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    private void pick(ShareViewEntity entity) {
        // A second tap before the dialog is gone starts no second share.
        if (isPicked) {
            return;
        }
        showLog("share to " + entity.name + " type " + entity.type);
        // Set before onClose so the dismiss that follows finds a pick and sends no cancel.
        isPicked = true;
        onClose();
        // The share starts after the dialog closes; its result, success or failure, reaches the
        // same listener.
        BnShareSdk.getInstance().share(entity.type, extra, onShareLitsener);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Only a close without a pick answers here, with type null and code 0.
        if (!isPicked && onShareLitsener != null) {
            showLog("share view closed without a pick");
            // answered once: a later dismiss finds isPicked set
            isPicked = true;
            onShareLitsener.result(null, 0, extra, UIManager.getText(BnR.string.bn_tips_share_cancel));
        }
    }
}
