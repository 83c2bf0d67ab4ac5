/*
 * Butter Knife binder for the main screen: bind finds the required vPager view in the source and
 * stores it, cast, in the target's viewPager field, and unbind sets that field back to null.
 */
package com.dalvetia.watercleanerservice;

import android.view.View;

import butterknife.ButterKnife;

import com.dalvetia.watercleanerservice.utiles.IndexViewPager;

// Generated code from Butter Knife. Do not modify!
public class MainActivity$$ViewBinder<T extends com.dalvetia.watercleanerservice.MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.vPager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.vPager, "field 'viewPager'");
  }

  @Override public void unbind(T target) {
    target.viewPager = null;
  }
}
