/*
 * Wires LinkAbleCloudActivity's views for ButterKnife. bind looks up the password field, next-step
 * button, name field and left title image in source and stores the first three on the target.
 * Clicks on the button and the image are routed to target.onClick through a
 * DebouncingOnClickListener. unbind clears the three fields, while the click listeners remain on
 * their views.
 */
package com.dalvetia.watercleanerservice;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class LinkAbleCloudActivity$$ViewBinder<T extends LinkAbleCloudActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails the whole bind with the quoted description when the id is not found
    // in source.
    view = finder.findRequiredView(source, R.id.et_link_ableclund2, "field 'etPassword'");
    target.etPassword = finder.castView(view, R.id.et_link_ableclund2, "field 'etPassword'");
    view = finder.findRequiredView(source, R.id.tv_linkother_next_step, "field 'btnNextStep' and method 'onClick'");
    target.btnNextStep = finder.castView(view, R.id.tv_linkother_next_step, "field 'btnNextStep'");
    // The debouncing wrapper ignores a rapid repeat click, so a double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.et_link_ableclund, "field 'etName'");
    target.etName = finder.castView(view, R.id.et_link_ableclund, "field 'etName'");
    // The title image has no field; only its click handler is bound.
    view = finder.findRequiredView(source, R.id.imageview_left, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.etPassword = null;
    target.btnNextStep = null;
    target.etName = null;
  }
}
