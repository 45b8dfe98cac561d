/*
 * Reads email and password when sign-in is pressed, starts at most one LoginTask and cross-fades
 * the form into a progress view while it runs. loginTask doubles as the busy flag, so it must be
 * null again before another attempt can start.
 */
package kz.lorvara.tracker;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

/**
 * The launcher: signs in to the account through LoginTask.
 */
public class LoginActivity extends Activity {

    LoginTask loginTask;
    /**
     * Snapshots taken in attemptLogin, so the values stay as they were when the attempt started
     * even if the fields are edited.
     */
    String email;
    String password;
    EditText emailEdit;
    EditText passwordEdit;
    View loginForm;
    View loginStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        emailEdit = (EditText) findViewById(R.id.email);
        passwordEdit = (EditText) findViewById(R.id.password);
        passwordEdit.setOnEditorActionListener(new LoginEditorActionListener(this));
        loginForm = findViewById(R.id.login_form);
        loginStatus = findViewById(R.id.login_status);
        findViewById(R.id.sign_in_button).setOnClickListener(new LoginClickListener(this));
    }

    /**
     * Only one login runs at a time.
     */
    public void attemptLogin() {
        if (loginTask != null) {
            return;
        }
        email = emailEdit.getText().toString();
        password = passwordEdit.getText().toString();
        // An error left from the previous attempt is cleared first; a refused password sets it
        // again.
        passwordEdit.setError(null);
        showProgress(true);
        loginTask = new LoginTask(this, this);
        loginTask.execute();
    }

    /**
     * Shows the progress view in place of the form, or the form again.
     */
    public void showProgress(final boolean show) {
        int duration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        // Both views are made visible before their alphas animate in opposite directions: with
        // show true the status fades to 1 and the form to 0.
        loginStatus.setVisibility(View.VISIBLE);
        loginStatus.animate().setDuration(duration).alpha(show ? 1 : 0)
                .setListener(new ShowViewListener(this, show));
        loginForm.setVisibility(View.VISIBLE);
        loginForm.animate().setDuration(duration).alpha(show ? 0 : 1)
                .setListener(new HideViewListener(this, show));
    }
}
