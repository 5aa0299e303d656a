package permissiondialog;

/**
 * Holds the listener that the agreement dialog reports its buttons and links to.
 */
public class PrivacyDialogs {
    public interface PrivacyDialogListener {
        void onAgree();

        void onDisagree();

        void onAgreeCheckChanged(boolean isChecked);

        void onOpenUserAgreement();

        void onOpenPrivacyPolicy();
    }
}
