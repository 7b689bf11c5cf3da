/*
 * Extends the challenge profile attribute adapter so that gender attributes get a gender picker
 * view and mailing-state attributes a state edit text. getItemViewType turns a gender item into
 * DataType.GENDER's ordinal, and createProfileViewHolder turns that number back into a DataType to
 * choose the view. Other types fall through to the parent. When a gender row is bound, its change
 * callback writes the new value into that row's attribute and reports the whole list to the
 * listener.
 */
package com.prinevel.thun.challenge.attribute;

import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.prinevel.challenge.core.StellarChallenges;
import com.prinevel.profile.core.StellarNewProfile.DataType;
import com.prinevel.profile.ui.views.StellarStateEditText;
import com.prinevel.thun.customViews.ProfileGenderView;

import java.util.List;

public class ProfileAttributeAdapter extends com.prinevel.challenge.ui.profile.ProfileAttributeAdapter {

  /**
   * Keeps its own reference to the constructor's listener so that the gender callback can report
   * edits.
   */
  private AttributesChangedListener listener2;

  public ProfileAttributeAdapter(FragmentActivity activity, List<StellarChallenges.Model.ProfileAttribute> data, AttributesChangedListener listener, boolean useLabelHintAsHint) {
    super(activity, data, listener, useLabelHintAsHint);
    this.listener2 = listener;
  }

  @Override public int getItemViewType(int position) {
    // With no data there is no item to inspect, so the parent decides.
    if (getDataList().size() <= 0) {
      return super.getItemViewType(position);
    }
    final StellarChallenges.Model.ProfileAttribute item = getItemAt(position);
    // The metadata type is upper-cased to match the enum constant names, so "gender" becomes
    // GENDER; valueOf throws IllegalArgumentException when no constant matches.
    if (item != null && DataType.GENDER == DataType.valueOf(item.getMetaData().getType().toUpperCase())) {
      return DataType.GENDER.ordinal();
    }
    return super.getItemViewType(position);
  }

  @Override protected ProfileViewHolder createNormalViewHolder(ViewGroup parent, int viewType) {
    // Routes through createProfileViewHolder so the gender and mailing-state view choices below
    // also apply to normal rows.
    return createProfileViewHolder(parent, viewType);
  }

  @Override protected void bindNormalViewHolder(ProfileViewHolder holder, final int position) {
    super.bindNormalViewHolder(holder, position);
    final StellarChallenges.Model.ProfileAttribute item = getItemAt(position);
    // The cast below holds because a GENDER row was created with a ProfileGenderView as its input
    // view.
    if (item != null && DataType.GENDER == DataType.valueOf(item.getMetaData().getType().toUpperCase())) {
      ((ProfileGenderView) holder.editView).setOnGenderChangedListener(new ProfileGenderView.OnGenderChangedListener() {
        @Override public void onGenderChanged(String newValue) {
          // The item is looked up again when the callback fires, using the position captured at
          // bind time.
          StellarChallenges.Model.ProfileAttribute item = getItemAt(position);
          item.setValue(newValue);
          if (listener2 != null) {
            listener2.onAttributesChanged(getDataList());
          }
        }
      });
    }
  }

  // Gender and mailing state attributes get their own input views; the view type is the DataType ordinal
  @Override protected ProfileViewHolder createProfileViewHolder(ViewGroup parent, int viewType) {
    // The view type indexes DataType.values(), so a number that is not a valid ordinal throws
    // ArrayIndexOutOfBoundsException.
    final DataType dataType = DataType.values()[viewType];
    if (DataType.GENDER == dataType) {
      // inputView and lastHolder are parent fields, and this method keeps them pointing at the
      // view it just built.
      inputView = new ProfileGenderView(parent.getContext(), null);
      lastHolder = new ProfileViewHolder(prepareView(inputView));
      inputView.setUseLabelAsHint(useLabelAsHint);
      return lastHolder;
    } else if (DataType.MAILING_STATE == dataType) {
      inputView = new StellarStateEditText(parent.getContext(), null);
      lastHolder = new ProfileViewHolder(prepareView(inputView));
      // The state field always uses its label as the hint, while the gender view follows the
      // adapter's flag.
      inputView.setUseLabelAsHint(true);
      return lastHolder;
    }
    return super.createProfileViewHolder(parent, viewType);
  }
}
