/*
 * Email sign-in screen. onCreateView wires the confirm and cancel buttons to this fragment, and
 * the register link to the host, which must be a LoginActivity or the cast fails. Confirm checks
 * the fields locally and, if they pass, calls AccountManager.login; cancel finishes the activity.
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

public class LoginFragment extends Fragment implements View.OnClickListener {

    protected TextView email;
    protected TextView password;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.login_confirm) {
            String e = email.getText().toString();
            String p = password.getText().toString();
            // Fails when "@" is missing or is the first character, so "a@b" passes and "@b" does
            // not; nothing else about the address is checked.
            if (e.indexOf("@") <= 0) {
                Toast.makeText(getActivity(), "The email is invalide.", Toast.LENGTH_SHORT).show();
                return;
            }
            // Passwords shorter than six characters are rejected with a toast before any request
            // is made.
            if (p.length() < 6) {
                Toast.makeText(getActivity(), "The password length should not less 6.", Toast.LENGTH_SHORT).show();
                return;
            }
            // try sign in
            AccountManager.getInstance().login(e, p);
        } else if (id == R.id.login_cancel) {
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        email = (TextView) view.findViewById(R.id.login_email);
        password = (TextView) view.findViewById(R.id.login_password);

        // link register
        ((Button) view.findViewById(R.id.login_confirm)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.login_cancel)).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.link_register)).setOnClickListener(((LoginActivity) getActivity()));

        return view;
    }
}
