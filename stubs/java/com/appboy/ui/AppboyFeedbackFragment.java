// Stand-in for Appboy's feedback form fragment (com.appboy.ui.AppboyFeedbackFragment): hands the message to the SDK stand-in, sends nothing.
package com.appboy.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A message box with Send and Cancel. Either closes the form (pops it off the back stack) and
 * tells the finished listener `a`; Send first hands a non-empty message to Appboy.
 */
public class AppboyFeedbackFragment extends Fragment {
    public a_2 a;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout form = new LinearLayout(getActivity());
        form.setOrientation(LinearLayout.VERTICAL);
        form.setBackgroundColor(0xFFFFFFFF);
        final EditText message = new EditText(getActivity());
        message.setHint("Your feedback");
        message.setMinLines(4);
        Button send = new Button(getActivity());
        send.setText("Send");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (message.getText().length() > 0) {
                    com.appboy.a_2.a(getActivity()).submitFeedback(message.getText().toString());
                }
                finish();
            }
        });
        Button cancel = new Button(getActivity());
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        form.addView(message);
        form.addView(send);
        form.addView(cancel);
        return form;
    }

    private void finish() {
        getFragmentManager().popBackStack();
        if (a != null) {
            a.a();
        }
    }
}
