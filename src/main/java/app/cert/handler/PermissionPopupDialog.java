package app.cert.handler;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.ralreMex.R;

/**
 * 권한 안내 팝업
 */
public class PermissionPopupDialog extends Dialog {
    public PermissionPopupDialog(Context context, android.view.View.OnClickListener confirmListener) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(context);
        text.setText(R.string.permission_info_text);
        Button confirm = new Button(context);
        confirm.setText(android.R.string.ok);
        confirm.setOnClickListener(confirmListener);
        layout.addView(text);
        layout.addView(confirm);
        setContentView(layout);
    }
}
