/*
 * Builds the twelve dial keys from KEYS when the view is created. Each key plays its tone and
 * appends its character to the typed number; delete removes the last character, and dial hands a
 * non-empty number to the listener. The country label is rebuilt in onResume, so a choice made in
 * CountrySelectActivity shows on return. Hiding and showing are reported to the host activity,
 * which must be both a HostInterface and a MainActivity.
 */
package com.android.dialer.dialpad;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TextView;

import app.account.CallSettings;
import app.account.CountryList;
import app.device.DtmfPlayer;

import me.freecall.callindia.ui.CountrySelectActivity;
import me.freecall.callindia.ui.MainActivity;

import net.whatscall.freecall.R;

/**
 * The dial pad: the calling country (tapped to pick another), the typed number, the twelve keys
 * with their tones, delete and dial.
 */
public class DialpadFragment extends Fragment implements View.OnClickListener {
    /**
     * Keys are added to the grid in this order, and each character is both a key's label and what
     * it types.
     */
    private static final String KEYS = "123456789*0#";

    public interface DialListener {
        void onDialNumber(String number);
    }

    public interface HostInterface {
        void onDialpadOpened();

        void onDialpadClosed();

        boolean onDialpadBack();
    }

    private DialListener listener;
    private boolean animate;
    private TextView digits;
    private TextView country;

    public void setListener(DialListener listener) {
        this.listener = listener;
    }

    public void setAnimate(boolean animate) {
        this.animate = animate;
    }

    public boolean getAnimate() {
        return animate;
    }

    /**
     * Moves the view down by the fraction of its own height: with a height of 800 px, 0.5 gives
     * 400 px and 1 moves it fully below its place. This does nothing before the view exists.
     */
    public void setYFraction(float fraction) {
        View view = getView();
        if (view != null) {
            view.setTranslationY(fraction * view.getHeight());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialpad_fragment, container, false);
        digits = (TextView) view.findViewById(R.id.digits);
        country = (TextView) view.findViewById(R.id.dialpad_country);
        country.setOnClickListener(this);
        view.findViewById(R.id.deleteButton).setOnClickListener(this);
        view.findViewById(R.id.dialpad_floating_action_button).setOnClickListener(this);
        GridLayout keys = (GridLayout) view.findViewById(R.id.dialpad_keys);
        for (int i = 0; i < KEYS.length(); i++) {
            // The key is inflated against the grid so that it gets grid layout params, but it is
            // not attached until addView.
            Button key = (Button) inflater.inflate(R.layout.dialpad_key, keys, false);
            key.setText(KEYS.substring(i, i + 1));
            key.setOnClickListener(this);
            keys.addView(key);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The framework calls onHiddenChanged only when the fragment is hidden or shown, so the
        // first display is reported here.
        onHiddenChanged(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        String name = CallSettings.getInstance().getCountryName();
        country.setText(name + " +" + CountryList.getInstance().getCodeByName(name));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The cast throws a ClassCastException if the activity does not implement HostInterface.
        HostInterface host = (HostInterface) getActivity();
        if (hidden) {
            host.onDialpadClosed();
        } else {
            ((MainActivity) getActivity()).animateDialpadIn();
            host.onDialpadOpened();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialpad_country) {
            startActivity(new Intent(getActivity(), CountrySelectActivity.class));
        } else if (id == R.id.deleteButton) {
            CharSequence text = digits.getText();
            // Delete on an empty number does nothing.
            if (text.length() > 0) {
                digits.setText(text.subSequence(0, text.length() - 1));
            }
        } else if (id == R.id.dialpad_floating_action_button) {
            // An empty number or a missing listener means no dial.
            if (digits.length() > 0 && listener != null) {
                listener.onDialNumber(digits.getText().toString());
            }
        } else {
            // Any other clicked view is a key button, whose label is the digit or symbol it types.
            String key = ((Button) v).getText().toString();
            DtmfPlayer player = DtmfPlayer.getInstance();
            // getInstance() may return null; the key is still typed, just without a tone.
            if (player != null) {
                player.playTone(key);
            }
            digits.append(key);
        }
    }
}
