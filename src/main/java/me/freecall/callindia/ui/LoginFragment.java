/*
 * Login form fragment that checks the email and password locally and then calls
 * AccountManager.doLoginByEmail. The register link is handled by the host activity, and Cancel
 * finishes that activity.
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

public class LoginFragment extends Fragment implements View.OnClickListener {
    protected TextView mTextEmail;
    protected TextView mTextPwd;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);
        mTextEmail = (TextView)rootView.findViewById(R.id.login_email);
        mTextPwd = (TextView) rootView.findViewById(R.id.login_password);

        Button btnConfirm = ((Button) rootView.findViewById(R.id.login_confirm));
        btnConfirm.setOnClickListener(this);

        Button btnCancel = ((Button) rootView.findViewById(R.id.login_cancel));
        btnCancel.setOnClickListener(this);

        TextView linkRegister = (TextView) rootView.findViewById(R.id.link_register);
        // The host activity is cast to LoginActivity to receive the link's clicks, so this
        // fragment can only be added to a LoginActivity.
        linkRegister.setOnClickListener((LoginActivity) getActivity());

        return rootView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.login_confirm) {
            String email = mTextEmail.getText().toString();
            String pwd = mTextPwd.getText().toString();
            // Requires an "@" that is not the first character, e.g. "a@b" passes while "@b" or an
            // empty field fails.
            if (email.indexOf("@") > 0) {
                if (pwd.length() >= 6) {
                    // The fields are only checked locally; the login result is handled by
                    // AccountManager, not here.
                    AccountManager.getInstance().doLoginByEmail(email, pwd);
                } else {
                    Toast.makeText(getActivity(), "The password length should not less 6.", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity(), "The email is invalide.", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.login_cancel) {
            getActivity().finish();
        }
    }
}
