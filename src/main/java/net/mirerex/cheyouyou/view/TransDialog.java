package net.mirerex.cheyouyou.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * 描述:透明dialog实现
 */
public class TransDialog extends AlertDialog {
    private Context mContext;
    private View contentView;

    public TransDialog(Context context) {
        super(context);
    }

    public TransDialog(Context context, int theme) {
        super(context, theme);

    }

    /**
     * Only this constructor supplies the view that onCreate installs; the other two leave
     * contentView null, and the dialog keeps AlertDialog's own content.
     */
    public TransDialog(Context context, int theme, View contentView) {
        super(context, theme);
        this.contentView = contentView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (contentView != null) {
            setContentView(contentView);
        }
    }

    public View getView() {
        return contentView;
    }


}
