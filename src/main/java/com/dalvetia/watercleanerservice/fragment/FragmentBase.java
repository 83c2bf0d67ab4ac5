/*
 * A page subclass overrides initView and calls setContentView there; if it does not, contentView
 * stays null and the fragment shows no view.
 */
package com.dalvetia.watercleanerservice.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the main screen's pages: onCreateView calls initView, which calls setContentView, and
 * returns contentView.
 */
public class FragmentBase extends Fragment implements View.OnClickListener {
    protected View contentView;
    /**
     * Captured in onCreateView, so setContentView works only from then on; before that it throws a
     * NullPointerException.
     */
    private LayoutInflater inflater;
    private ViewGroup container;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        this.container = container;
        initView();
        return contentView;
    }

    public void initView() {
    }

    public void setContentView(int layoutResID) {
        // attachToRoot is false because the FragmentManager adds the returned view to container
        // itself.
        contentView = inflater.inflate(layoutResID, container, false);
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(getActivity(), cls));
    }

    @Override
    public void onClick(View v) {
    }
}
