/*
 * Connects each view field of BinDingActivity to the view with the matching resource id in the
 * screen's layout, and later clears those fields again. bind looks up every id with
 * findRequiredView, then casts the result to the field's declared type with castView and stores it
 * on the target. unbind sets the same fields back to null. bind has to run before the activity
 * touches any of these fields, and after unbind any use of them hits a null reference.
 */
package com.dalvetia.watercleanerservice;

import android.view.View;

import butterknife.ButterKnife;

/**
 * The type parameter lets this binder fill any BinDingActivity or subclass of it, because it only
 * assigns fields declared in BinDingActivity.
 */
public class BinDingActivity$$ViewBinder<T extends com.dalvetia.watercleanerservice.BinDingActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Fills all 23 view fields in the order listed. finder works out how to search source for an id,
   * and the quoted text names the field in any error it raises.
   */
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // One local holds each looked-up view just long enough to cast and assign it, then the next
    // lookup replaces it.
    View view;
    // A required lookup fails with an exception naming the field if the layout has no view with
    // this id, so a layout change that drops an id stops binding at that field.
    view = finder.findRequiredView(source, R.id.binding_street, "field 'binding_street'");
    // castView converts the found view to the field's type, such as EditText here. If the layout
    // declares a different widget class for this id, the cast fails and the message names the
    // field.
    target.binding_street = finder.castView(view, R.id.binding_street, "field 'binding_street'");
    view = finder.findRequiredView(source, R.id.binding_address, "field 'binding_address'");
    target.binding_address = finder.castView(view, R.id.binding_address, "field 'binding_address'");
    view = finder.findRequiredView(source, R.id.binding_user_password, "field 'binding_user_password'");
    target.binding_user_password = finder.castView(view, R.id.binding_user_password, "field 'binding_user_password'");
    view = finder.findRequiredView(source, R.id.binding_codes_layout, "field 'binding_codes_layout'");
    target.binding_codes_layout = finder.castView(view, R.id.binding_codes_layout, "field 'binding_codes_layout'");
    view = finder.findRequiredView(source, R.id.binding_dealer_number, "field 'binding_dealer_number'");
    target.binding_dealer_number = finder.castView(view, R.id.binding_dealer_number, "field 'binding_dealer_number'");
    view = finder.findRequiredView(source, R.id.binding_user_name, "field 'binding_user_name'");
    target.binding_user_name = finder.castView(view, R.id.binding_user_name, "field 'binding_user_name'");
    view = finder.findRequiredView(source, R.id.binding_user_password_confirm_tv, "field 'binding_user_password_confirm_tv'");
    target.binding_user_password_confirm_tv = finder.castView(view, R.id.binding_user_password_confirm_tv, "field 'binding_user_password_confirm_tv'");
    view = finder.findRequiredView(source, R.id.binding_user_numbers, "field 'binding_user_numbers'");
    target.binding_user_numbers = finder.castView(view, R.id.binding_user_numbers, "field 'binding_user_numbers'");
    view = finder.findRequiredView(source, R.id.binding_user_password_confirm, "field 'binding_user_password_confirm'");
    target.binding_user_password_confirm = finder.castView(view, R.id.binding_user_password_confirm, "field 'binding_user_password_confirm'");
    view = finder.findRequiredView(source, R.id.binding_user_passwords_layout, "field 'binding_user_passwords_layout'");
    target.binding_user_passwords_layout = finder.castView(view, R.id.binding_user_passwords_layout, "field 'binding_user_passwords_layout'");
    view = finder.findRequiredView(source, R.id.binding_sure, "field 'binding_sure'");
    target.binding_sure = finder.castView(view, R.id.binding_sure, "field 'binding_sure'");
    // The field and the id are both spelled banding_back, so renaming either one means changing
    // the layout, the activity field and this pair of lines together.
    view = finder.findRequiredView(source, R.id.banding_back, "field 'banding_back'");
    target.banding_back = finder.castView(view, R.id.banding_back, "field 'banding_back'");
    view = finder.findRequiredView(source, R.id.binding_user_password_tv, "field 'binding_user_password_tv'");
    target.binding_user_password_tv = finder.castView(view, R.id.binding_user_password_tv, "field 'binding_user_password_tv'");
    view = finder.findRequiredView(source, R.id.binding_user_password_confirms_layout, "field 'binding_user_password_confirms_layout'");
    target.binding_user_password_confirms_layout = finder.castView(view, R.id.binding_user_password_confirms_layout, "field 'binding_user_password_confirms_layout'");
    view = finder.findRequiredView(source, R.id.binding_district, "field 'binding_district'");
    target.binding_district = finder.castView(view, R.id.binding_district, "field 'binding_district'");
    view = finder.findRequiredView(source, R.id.binding_dealer_name, "field 'binding_dealer_name'");
    target.binding_dealer_name = finder.castView(view, R.id.binding_dealer_name, "field 'binding_dealer_name'");
    view = finder.findRequiredView(source, R.id.binding_user_number, "field 'binding_user_number'");
    target.binding_user_number = finder.castView(view, R.id.binding_user_number, "field 'binding_user_number'");
    view = finder.findRequiredView(source, R.id.binding_installers_number, "field 'binding_installers_number'");
    target.binding_installers_number = finder.castView(view, R.id.binding_installers_number, "field 'binding_installers_number'");
    // binding_code_btn is handed to the activity's countdown timer right after setup, so it has to
    // be bound by this point.
    view = finder.findRequiredView(source, R.id.binding_code_btn, "field 'binding_code_btn'");
    target.binding_code_btn = finder.castView(view, R.id.binding_code_btn, "field 'binding_code_btn'");
    view = finder.findRequiredView(source, R.id.binding_card, "field 'binding_card'");
    target.binding_card = finder.castView(view, R.id.binding_card, "field 'binding_card'");
    view = finder.findRequiredView(source, R.id.binding_installers_name, "field 'binding_installers_name'");
    target.binding_installers_name = finder.castView(view, R.id.binding_installers_name, "field 'binding_installers_name'");
    view = finder.findRequiredView(source, R.id.binding_user_numberpoint, "field 'binding_user_numberpoint'");
    target.binding_user_numberpoint = finder.castView(view, R.id.binding_user_numberpoint, "field 'binding_user_numberpoint'");
    // Last of the 23 lookups; a new annotated field needs a matching pair of lines here and a null
    // assignment in unbind.
    view = finder.findRequiredView(source, R.id.binding_code, "field 'binding_code'");
    target.binding_code = finder.castView(view, R.id.binding_code, "field 'binding_code'");
  }

  /**
   * Clears exactly the 23 fields that bind assigned, so the activity no longer holds references to
   * the views. Code that runs after this and reads a field gets null.
   */
  @Override
  public void unbind(T target) {
    target.binding_street = null;
    target.binding_address = null;
    target.binding_user_password = null;
    target.binding_codes_layout = null;
    target.binding_dealer_number = null;
    target.binding_user_name = null;
    target.binding_user_password_confirm_tv = null;
    target.binding_user_numbers = null;
    target.binding_user_password_confirm = null;
    target.binding_user_passwords_layout = null;
    target.binding_sure = null;
    target.banding_back = null;
    target.binding_user_password_tv = null;
    target.binding_user_password_confirms_layout = null;
    target.binding_district = null;
    target.binding_dealer_name = null;
    target.binding_user_number = null;
    target.binding_installers_number = null;
    target.binding_code_btn = null;
    target.binding_card = null;
    target.binding_installers_name = null;
    target.binding_user_numberpoint = null;
    target.binding_code = null;
  }
}
