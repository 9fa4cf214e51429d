package com.jaltano.bnsmallsdk.base;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the SDK's dialog fragments. The layout of getLayoutId() is inflated into contentView
 * (0 inflates nothing), getStyleId() is applied as the dialog theme (-1 keeps the default), and
 * once the dialog is shown initDialog() and then init() run a single time. onClose() dismisses the
 * dialog, so that the subclass's onDismiss reports the result.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * 布局根视图，init() 之前已创建
     */
    protected View contentView;
    private boolean isInitDone = false;

    protected abstract int getLayoutId();

    /**
     * 弹窗主题，-1 不设置
     */
    protected int getStyleId() {
        return android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar;
    }

    /**
     * Runs once the dialog exists, before init().
     */
    protected void initDialog() {
    }

    /**
     * Runs once contentView exists and the dialog is shown.
     */
    protected void init() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int styleId = getStyleId();
        if (styleId != -1) {
            setStyle(DialogFragment.STYLE_NO_TITLE, styleId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            contentView = getActivity().getLayoutInflater().inflate(layoutId, container, false);
        }
        return contentView;
    }

    /**
     * The dialog is shown in super.onStart(), so a subclass that closes itself from init() (for
     * instance on bad data) dismisses a shown dialog and its onDismiss still runs.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!isInitDone && getDialog() != null) {
            isInitDone = true;
            initDialog();
            init();
        }
    }

    /**
     * 关闭弹窗，onDismiss 中回调结果
     */
    public void onClose() {
        if (getFragmentManager() != null) {
            dismissAllowingStateLoss();
        }
    }
}
