package permissiondialog;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import net.uuapps.play.majiang.all.mi.R;

/**
 * Shows the page of the "url" extra, titled as the privacy policy when "privateRule" is true and
 * as the user agreement otherwise.
 */
public class RuleActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rule);
        boolean privateRule = getIntent().getBooleanExtra("privateRule", false);
        TextView title = findViewById(R.id.rule_title);
        title.setText(privateRule ? R.string.rule_privacy : R.string.rule_user);
        WebView web = findViewById(R.id.rule_web);
        web.loadUrl(getIntent().getStringExtra("url"));
    }
}
