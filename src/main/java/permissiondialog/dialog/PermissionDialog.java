/*
 * Builds a non-cancellable alert that explains the permissions and offers allow and deny buttons.
 * Each button forwards to the choice listener only when one is set. The listener is read at click
 * time, so it may be set after construction, even after the dialog is shown, as long as that
 * happens before a tap.
 */
package permissiondialog.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import net.uuapps.play.majiang.all.mi.R;

/**
 * Explains the permissions the game uses and reports whether the user allows or denies them.
 */
public class PermissionDialog extends AlertDialog {
    public interface PermissionChoiceListener {
        void onAllow();

        void onDeny();
    }

    /**
     * Null until setChoiceListener is called; while it stays null, a tap calls neither onAllow nor
     * onDeny.
     */
    private PermissionChoiceListener choiceListener;

    public PermissionDialog(Context context) {
        super(context);
        setCancelable(false);
        setTitle(R.string.permission_title);
        setMessage(context.getString(R.string.permission_text));
        setButton(BUTTON_POSITIVE, context.getString(R.string.allow), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (choiceListener != null) {
                    choiceListener.onAllow();
                }
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(R.string.deny), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (choiceListener != null) {
                    choiceListener.onDeny();
                }
            }
        });
    }

    public void setChoiceListener(PermissionChoiceListener listener) {
        choiceListener = listener;
    }
}
