package com.rensarix.nativereflect.fragment;

import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.widget.adapter.ChoiceAppDialogAdapter;

import java.util.ArrayList;

/**
 * Lists the installed apps that are not added yet; the one tapped is handed to ChoiceApp.
 */
public class ChoiceAppDialogFragment extends DialogFragment implements View.OnClickListener {

    public interface ChoiceApp {
        void choice(ApplicationInfo applicationInfo);
    }

    private ArrayList<ApplicationInfo> applicationInfos;
    private ChoiceApp choiceApp;

    public static ChoiceAppDialogFragment showfragment(FragmentManager fragmentManager, ArrayList<ApplicationInfo> applicationInfos, ChoiceApp choiceApp) {
        ChoiceAppDialogFragment fragment = new ChoiceAppDialogFragment();
        fragment.applicationInfos = applicationInfos;
        fragment.choiceApp = choiceApp;
        fragment.show(fragmentManager, ChoiceAppDialogFragment.class.getName());
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (applicationInfos == null) {
            // recreated by the system without its list: nothing to choose from
            applicationInfos = new ArrayList<>();
            dismissAllowingStateLoss();
        }
        RecyclerView recyclerView = new RecyclerView(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new ChoiceAppDialogAdapter(getActivity(), applicationInfos, this));
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.add_game)
                .setView(recyclerView)
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof ApplicationInfo) {
            if (choiceApp != null) {
                choiceApp.choice((ApplicationInfo) tag);
            }
            dismiss();
        }
    }
}
