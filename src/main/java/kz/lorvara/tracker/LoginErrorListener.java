/*
 * Click handler for the OK button of the login error dialog; it keeps its LoginTask and its click
 * does nothing.
 */
package kz.lorvara.tracker;

import android.content.DialogInterface;

class LoginErrorListener implements DialogInterface.OnClickListener {
    final LoginTask owner;

    LoginErrorListener(LoginTask owner) {
        this.owner = owner;

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
