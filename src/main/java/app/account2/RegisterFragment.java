/*
 * Email binding form. It checks the email, the password length and that the confirmation matches,
 * then calls AccountManager.bindEmail; cancel finishes the host activity. The login link is wired
 * to the host LoginActivity and can be hidden through setLoginLinkVisible.
 */
package app.account2;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.account.AccountManager;

import me.freecall.callindia.ui.LoginActivity;

import net.whatscall.freecall.R;

public class RegisterFragment extends Fragment implements View.OnClickListener {

    protected TextView email;
    protected TextView password;
    protected TextView passwordConfirm;
    /**
     * Read only in onCreateView, so setLoginLinkVisible takes effect only when it is called before
     * the view is created.
     */
    private boolean loginLinkVisible = true;
    private TextView loginLink;

    public void setLoginLinkVisible(boolean visible) {
        loginLinkVisible = visible;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bind_email_confirm) {
            String e = email.getText().toString();
            String p = password.getText().toString();
            String pc = passwordConfirm.getText().toString();
            // Same check as the login form: "@" must be present and must not be the first
            // character.
            if (e.indexOf("@") <= 0) {
                Toast.makeText(getActivity(), "The email is invalide.", Toast.LENGTH_LONG).show();
                return;
            }
            // "abcde" (five characters) fails and "abcdef" passes.
            if (p.length() < 6) {
                Toast.makeText(getActivity(), "The password length should not less 6.", Toast.LENGTH_LONG).show();
                return;
            }
            // Compared exactly, so a difference in case or a trailing space fails.
            if (!p.equals(pc)) {
                Toast.makeText(getActivity(), "The password not equal confirm password.", Toast.LENGTH_LONG).show();
                return;
            }
            // try
            AccountManager.getInstance().bindEmail(e, p);
        } else if (id == R.id.bind_email_cancel) {
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register, container, false);
        email = (TextView) view.findViewById(R.id.bind_email);
        password = (TextView) view.findViewById(R.id.bind_email_password);
        passwordConfirm = (TextView) view.findViewById(R.id.bind_email_password_confirm);
        Button b = (Button) view.findViewById(R.id.bind_email_confirm);
        b.setOnClickListener(this);
        ((Button) view.findViewById(R.id.bind_email_cancel)).setOnClickListener(this);
        loginLink = (TextView)view.findViewById(R.id.link_login);
        // The cast requires the host to be a LoginActivity, which receives the link's clicks.
        loginLink.setOnClickListener(((LoginActivity)getActivity()));
        if (!loginLinkVisible) {
            // INVISIBLE keeps the link's space in the layout, unlike GONE.
            loginLink.setVisibility(View.INVISIBLE);
        }
        return view;
    }
}
