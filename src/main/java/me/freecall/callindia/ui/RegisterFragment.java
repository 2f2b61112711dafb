/*
 * Form fragment that binds an email and password to the account through AccountManager.doBindEmail
 * after local checks. It can hide its link to the login screen, and that link's clicks go to the
 * host LoginActivity.
 */
package me.freecall.callindia.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import me.freecall.callindia.R;
import me.freecall.callindia.core.AccountManager;

public class RegisterFragment extends Fragment implements View.OnClickListener {
    protected TextView mTextBindEmail;
    protected TextView mTextBindEmailPassword;
    protected TextView mTextBindEmailPasswordConfirm;

    private TextView mLinkToLogin;
    /**
     * Read only in onCreateView, so showLinkToLogin must be called before the view is created to
     * have any effect.
     */
    private boolean mShowLinkToLogin = true;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register, container, false);
        mTextBindEmail = (TextView) view.findViewById(R.id.bind_email);
        mTextBindEmailPassword = (TextView) view.findViewById(R.id.bind_email_password);
        mTextBindEmailPasswordConfirm = (TextView) view.findViewById(R.id.bind_email_password_confirm);

        Button confirm = ((Button) view.findViewById(R.id.bind_email_confirm));
        confirm.setOnClickListener(this);

        Button cancel = ((Button) view.findViewById(R.id.bind_email_cancel));
        cancel.setOnClickListener(this);

        mLinkToLogin = (TextView) view.findViewById(R.id.link_login);
        // The host activity must be a LoginActivity, since it receives the link's clicks through
        // this cast.
        mLinkToLogin.setOnClickListener((LoginActivity) getActivity());

        if (!mShowLinkToLogin) {
            // INVISIBLE keeps the link's space in the layout.
            mLinkToLogin.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    public void showLinkToLogin(boolean show) {
        mShowLinkToLogin = show;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bind_email_confirm) {
            String email = mTextBindEmail.getText().toString();
            String pwd = mTextBindEmailPassword.getText().toString();
            String pwdConfirm = mTextBindEmailPasswordConfirm.getText().toString();
            // The checks run in order: an "@" after the first character, at least 6 password
            // characters, then a matching confirmation; only the first failure is shown.
            if (email.indexOf("@") > 0) {
                if (pwd.length() >= 6) {
                    if (!pwd.equals(pwdConfirm)) {
                        Toast.makeText(getActivity(), "The password not equal confirm password.", Toast.LENGTH_LONG).show();
                    } else {
                        AccountManager.getInstance().doBindEmail(email, pwd);
                    }
                } else {
                    Toast.makeText(getActivity(), "The password length should not less 6.", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getActivity(), "The email is invalide.", Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.bind_email_cancel) {
            getActivity().finish();
        }
    }
}
