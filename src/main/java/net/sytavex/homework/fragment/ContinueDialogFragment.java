/*
 * Shows a one-button notice. The caller creates it with newInstance, sets the title, text and
 * button label through the setters, then shows it. onCreateView puts those three strings into the
 * layout, and tapping the button dismisses the dialog.
 */
package net.sytavex.homework.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.sytavex.homework.R;

/**
 * A notice with a title, a text and one button that closes it.
 */
public class ContinueDialogFragment extends DialogFragment {
    /**
     * The texts are held only in these fields and read once in onCreateView, so the setters must
     * run before the dialog's view is created.
     */
    private String title;
    private String content;
    private String button;

    public static ContinueDialogFragment newInstance() {
        return new ContinueDialogFragment();
    }

    public void setTv_Title(String title) {
        this.title = title;
    }

    public void setTv_content(String content) {
        this.content = content;
    }

    public void setTv_Bt(String button) {
        this.button = button;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ho_dialog_continue, container, false);
        ((TextView) view.findViewById(R.id.tv_title)).setText(title);
        ((TextView) view.findViewById(R.id.tv_content)).setText(content);
        TextView bt = view.findViewById(R.id.tv_bt);
        bt.setText(button);
        // The button only closes the dialog and reports nothing back to the caller.
        bt.setOnClickListener(v -> dismiss());
        return view;
    }
}
