/*
 * ButterKnife binding for the address row holder: the constructor finds the required tv_address
 * TextView in the row view and stores it in tvAddress, and unbind clears it, throwing on a second
 * call.
 */
package com.tech.weatherlive.ui.locations.search.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.eldatro.weatherlive.pro.R;

public class AddressSearchAdapter$MyViewHolder_ViewBinding
  implements Unbinder
{
  private AddressSearchAdapter.MyViewHolder target;
  
  public AddressSearchAdapter$MyViewHolder_ViewBinding(AddressSearchAdapter.MyViewHolder target, View source)
  {
    this.target = target;
    
    target.tvAddress = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tvAddress'", TextView.class);
  }
  
  @Override
  public void unbind()
  {
    AddressSearchAdapter.MyViewHolder target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Nulled before the field so a second unbind hits the check above.
    this.target = null;
    
    target.tvAddress = null;
  }
}
