/*
 * Shows a modal login form that, on OK, logs the current user out and then logs in with the typed
 * user name and password through UserAccountManager, covering the wait with a non-cancelable
 * progress dialog. Between onStart and onStop the fragment takes part in the autologin voting with
 * a voter whose vote starts at false. It also registers connection and authentication listeners
 * for that period. A successful login sets the vote to true and closes the form. A failed login
 * shows a toast and leaves the form open for another try. A failed logout or a lost connection
 * closes it.
 */
package com.brasavo.smarty.sdk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.brasavo.smarty.sdk.internal.utils.DialogPresenter;
import com.brasavo.smarty.sdk.internal.utils.UnanimousVoting;

public class LoginDialogFragment extends DialogFragment {

    private EditText inputUserName;
    private EditText inputPassword;

    private DialogPresenter dialogPresenter;
    private ProgressDialog progressDialog;
    private AlertDialog errorDialog;

    private ErrorPrinter errorPrinter;

    private Smarty smarty;
    private UserAccountManager userAccountManager;
    private UnanimousVoting autologinVoting;
    private UnanimousVoting.ImpatientVoter loginDialogVoter;

    private AuthenticationListener authenticationListener;
    private ConnectionListener connectionListener;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The listeners are built once here, so the same instances can be added in onStart and
        // removed in onStop.
        this.smarty = SmartyProvider.getInstance().getSmarty();
        this.errorPrinter = new ErrorPrinter(getActivity());
        this.connectionListener = createConnectionListener();
        this.authenticationListener = createAuthenticationListener();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), getTheme());

        builder.setTitle(getString(R.string.smarty__login__text_title));

        // The FrameLayout gives the inflater a parent, so the layout's root parameters are
        // resolved even though the view is not attached by inflate.
        FrameLayout viewGroup = new FrameLayout(builder.getContext());
        View view = inflateView(LayoutInflater.from(builder.getContext()), viewGroup);
        viewGroup.addView(view);

        builder.setView(viewGroup);

        final AlertDialog dialog = builder.create();

        // The buttons must be declared so the dialog creates them. Their real handlers are
        // installed in onShow, because AlertDialog buttons exist only once it is shown and these
        // empty listeners would dismiss the dialog on click.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        // Replace the button listeners so that clicking doesn't dismiss the dialog automatically
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {

                Button buttonOK = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                buttonOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onOKClick();
                    }
                });

                Button buttonCancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCancelClick();
                    }
                });
            }
        });

        // The progress dialog cannot be cancelled by the user; each reply path in logoutAndLogin
        // dismisses it through dialogPresenter.
        this.dialogPresenter = new DialogPresenter();
        this.progressDialog = new ProgressDialog(getActivity());
        this.progressDialog.setMessage(getString(R.string.smarty__common__dialog__text_sending));
        this.progressDialog.setCancelable(false);

        AlertDialog.Builder errorDialogBuilder = new AlertDialog.Builder(getActivity());
        errorDialogBuilder.setTitle(getString(R.string.smarty__common__dialog__title_error));
        errorDialogBuilder.setPositiveButton(android.R.string.ok, null);
        this.errorDialog = errorDialogBuilder.create();

        return dialog;
    }

    private View inflateView(LayoutInflater inflater, ViewGroup viewGroup) {
        View view = inflater.inflate(R.layout.smarty_dialog_login, viewGroup, false);
        inputUserName = (EditText) view.findViewById(R.id.smarty__dialog_login__input_user_name);
        inputPassword = (EditText) view.findViewById(R.id.smarty__dialog_login__input_password);
        return view;
    }


    @Override
    public void onStart() {

        super.onStart();

        // The account manager and voting fields are valid only between onStart and onStop, which
        // clears them.
        userAccountManager = smarty.getUserAccountManager();

        autologinVoting = smarty.getAutologinVoting();
        // An inner-class voter bound to this voting instance, created with vote false; only a
        // successful login turns it to true.
        loginDialogVoter = autologinVoting.new ImpatientVoter(false);
        autologinVoting.addVoter(loginDialogVoter);

        smarty.addConnectionListener(connectionListener);
        smarty.addAuthenticationListener(authenticationListener);
    }

    @Override
    public void onStop() {

        // Listeners and voter are removed before the fields are nulled, so no callback from Smarty
        // reaches this fragment after it stops.
        smarty.removeConnectionListener(connectionListener);
        smarty.removeAuthenticationListener(authenticationListener);

        autologinVoting.removeVoter(loginDialogVoter);
        this.loginDialogVoter = null;

        this.userAccountManager = null;
        this.autologinVoting = null;

        super.onStop();
    }

    private ConnectionListener createConnectionListener() {

        return new ConnectionListener() {
            @Override
            public void onConnection(Smarty smarty) {
            }

            @Override
            public void onConnectionFailed(Smarty smarty) {
            }

          // A lost connection closes the progress dialog and the form. The other connection and
          // authentication callbacks do nothing.
          @Override
            public void onConnectionLost(Smarty smarty) {
              dialogPresenter.dismiss();
              dismiss();
          }
        };
    }

    private AuthenticationListener createAuthenticationListener() {

        return new AuthenticationListener() {
            @Override
            public void onLogin(Smarty smarty) {
            }

            @Override
            public void onLoginError(Smarty smarty, Error error) {
            }

            @Override
            public void onLogout(Smarty smarty) {
            }
        };
    }

    private void onOKClick() {
        logoutAndLogin();
    }

    private void onCancelClick() {
        dismiss();
    }

    /**
     * Logout comes first because LoginRequest refuses to send while a user is logged in. A logout
     * while already logged out reports success, so login still follows. The replies may arrive
     * after onStop has cleared the fields and the state was saved, so they use the account manager
     * and voter of the click and close the dialog even then.
     */
    private void logoutAndLogin() {

        final UserAccountManager userAccountManager = this.userAccountManager;
        final UnanimousVoting.ImpatientVoter loginDialogVoter = this.loginDialogVoter;

        // Shown before the logout is sent; the logout-failure, login-success and login-failure
        // replies each dismiss it.
        dialogPresenter.show(progressDialog);

        userAccountManager.logout(new LogoutRequest.OnLogoutListener() {
            @Override
            public void onLogoutSuccess() {

                // The credentials are read from the fields when logout succeeds, not at the moment
                // OK was clicked.
                userAccountManager.login(getLogin(), getPassword(), smarty.getZoneName(), new LoginRequest.OnLoginListener() {
                    @Override
                    public void onLoginSuccess(String userName) {
                        loginDialogVoter.setVote(true);
                        dialogPresenter.dismiss();
                        dismissAllowingStateLoss();
                    }

                    @Override
                    public void onLoginFailed(Error error) {
                        // On failure the form stays open, so the user can correct the input and
                        // press OK again.
                        dialogPresenter.dismiss();
                        Toast.makeText(getActivity(), errorPrinter.print(error), Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onLogoutFailed() {
                dialogPresenter.dismiss();
                dismissAllowingStateLoss();
            }
        });
    }

    private String getLogin() {
        return inputUserName.getText().toString();
    }

    private String getPassword() {
        return inputPassword.getText().toString();
    }
}
