/*
 * Looks up the views a LinkOkActivity needs from the given source, stores the image and text views
 * in its fields, and routes clicks on the left title image to the activity's onClick through a
 * debouncing listener; unbind clears both fields.
 */
package com.dalvetia.watercleanerservice;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class LinkOkActivity$$ViewBinder<T extends LinkOkActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails the bind when the id is absent, and the quoted text names the field
    // in that failure.
    view = finder.findRequiredView(source, R.id.iv_link_ok, "field 'ivLinkOk'");
    target.ivLinkOk = finder.castView(view, R.id.iv_link_ok, "field 'ivLinkOk'");
    view = finder.findRequiredView(source, R.id.tv_linkok2, "field 'tv_linkok2'");
    target.tv_linkok2 = finder.castView(view, R.id.tv_linkok2, "field 'tv_linkok2'");
    view = finder.findRequiredView(source, R.id.imageview_left, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick();
        }
      });
  }

  @Override public void unbind(T target) {
    target.ivLinkOk = null;
    target.tv_linkok2 = null;
  }
}
