/*
 * Connects a Help fragment to its inflated layout. The constructor looks up each required view by
 * id and stores it in the matching field of the target; for the five clickable views it also
 * attaches a listener that forwards to the fragment's handler. References to those five views are
 * kept only so unbind can detach their listeners. unbind nulls every field it set and then the
 * stored target, so a second call throws IllegalStateException.
 */
package com.alrevio.leknsk.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.alrevio.leknsk.R;

/**
 * The bound T extends Help, so the same binding also serves subclasses of the fragment.
 */
public class Help_ViewBinding<T extends Help> implements Unbinder {
  /**
   * Cleared in unbind; a null here means the bindings were already released.
   */
  protected T target;

  private View emailView;

  private View phoneView;

  private View phoneFreeView;

  private View chooseActionView;

  private View sendView;

  public Help_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with an error naming the quoted field if the id is missing or
    // the view has another type, so the layout must contain every one of these ids.
    target.mTechSupportText = finder.findRequiredViewAsType(source, R.id.text_tech_support, "field 'mTechSupportText'", TextView.class);
    target.mWriteToUsText = finder.findRequiredViewAsType(source, R.id.text_write_to_us_title, "field 'mWriteToUsText'", TextView.class);
    // A view that also has a click handler is looked up once, cast into its field, and kept for
    // unbind; the description names both the field and the method for error messages.
    view = finder.findRequiredView(source, R.id.tvEmail, "field 'mEmailText' and method 'emailClick'");
    target.mEmailText = finder.castView(view, R.id.tvEmail, "field 'mEmailText'", TextView.class);
    emailView = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
    // calls emailClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.emailClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tvPhone, "field 'mPhoneText' and method 'phoneClick'");
    target.mPhoneText = finder.castView(view, R.id.tvPhone, "field 'mPhoneText'", TextView.class);
    phoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.phoneClick(p0);
      }
    });
    target.mActionText = finder.findRequiredViewAsType(source, R.id.text_action, "field 'mActionText'", TextView.class);
    target.mContentText = finder.findRequiredViewAsType(source, R.id.text_content, "field 'mContentText'", TextView.class);
    view = finder.findRequiredView(source, R.id.text_phone_free, "field 'mPhoneFreeText' and method 'phoneFreeClick'");
    target.mPhoneFreeText = finder.castView(view, R.id.text_phone_free, "field 'mPhoneFreeText'", TextView.class);
    phoneFreeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.phoneFreeClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.lay_choose_action, "field 'mChooseActionLay' and method 'chooseActionClick'");
    target.mChooseActionLay = finder.castView(view, R.id.lay_choose_action, "field 'mChooseActionLay'", RelativeLayout.class);
    chooseActionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseActionClick(p0);
      }
    });
    target.mInputsLay = finder.findRequiredViewAsType(source, R.id.lay_inputs, "field 'mInputsLay'", LinearLayout.class);
    target.mTimeWorkLay = finder.findRequiredViewAsType(source, R.id.lay_time_work, "field 'mTimeWorkLay'", LinearLayout.class);
    target.mNameEdit = finder.findRequiredViewAsType(source, R.id.edit_name, "field 'mNameEdit'", EditText.class);
    target.mEmailEdit = finder.findRequiredViewAsType(source, R.id.edit_email, "field 'mEmailEdit'", EditText.class);
    target.mPharmacyNameEdit = finder.findRequiredViewAsType(source, R.id.edit_pharmacy_name, "field 'mPharmacyNameEdit'", EditText.class);
    target.mCommentEdit = finder.findRequiredViewAsType(source, R.id.edit_comment, "field 'mCommentEdit'", EditText.class);
    target.mPhotosList = finder.findRequiredViewAsType(source, R.id.list_photos, "field 'mPhotosList'", RecyclerView.class);
    view = finder.findRequiredView(source, R.id.btn_send, "field 'mWrongPriceSendBtn' and method 'sendWrongPriceClick'");
    target.mWrongPriceSendBtn = finder.castView(view, R.id.btn_send, "field 'mWrongPriceSendBtn'", Button.class);
    sendView = view;
    // The send button gets the same debouncing, which keeps one burst of taps from starting
    // sendWrongPriceClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendWrongPriceClick(p0);
      }
    });
    target.mScrollRoot = finder.findRequiredViewAsType(source, R.id.scroll_root, "field 'mScrollRoot'", ScrollView.class);
  }

  /**
   * Releases every view reference and listener set up in the constructor; the null check turns a
   * repeated call into an IllegalStateException.
   */
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTechSupportText = null;
    target.mWriteToUsText = null;
    target.mEmailText = null;
    target.mPhoneText = null;
    target.mActionText = null;
    target.mContentText = null;
    target.mPhoneFreeText = null;
    target.mChooseActionLay = null;
    target.mInputsLay = null;
    target.mTimeWorkLay = null;
    target.mNameEdit = null;
    target.mEmailEdit = null;
    target.mPharmacyNameEdit = null;
    target.mCommentEdit = null;
    target.mPhotosList = null;
    target.mWrongPriceSendBtn = null;
    target.mScrollRoot = null;

    // Listeners are removed so the detached views no longer hold a reference back to the target
    // fragment.
    emailView.setOnClickListener(null);
    emailView = null;
    phoneView.setOnClickListener(null);
    phoneView = null;
    phoneFreeView.setOnClickListener(null);
    phoneFreeView = null;
    chooseActionView.setOnClickListener(null);
    chooseActionView = null;
    sendView.setOnClickListener(null);
    sendView = null;

    // Cleared last; this null is what the check at the start of unbind tests.
    this.target = null;
  }
}
