/*
 * ButterKnife binding for SearchLocationActivity. The constructor looks up each required view in
 * source by id, stores it in the activity's fields, and attaches debounced click listeners that
 * call onClickLoadAddressOnServer and onClickCancelSearch. unbind reverses this by nulling the
 * fields and detaching both listeners. It works once; a second call throws IllegalStateException.
 */
package com.tech.weatherlive.ui.locations.search;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.eldatro.weatherlive.pro.R;

public class SearchLocationActivity_ViewBinding
  implements Unbinder
{
  private SearchLocationActivity target;
  /**
   * Kept so unbind can detach the click listener from this view.
   */
  private View recentAddressView;
  private View closeView;
  
  public SearchLocationActivity_ViewBinding(SearchLocationActivity target, View source)
  {
    this.target = target;
    
    target.llBannerBottom = Utils.findRequiredViewAsType(source, R.id.ll_banner_bottom, "field 'llBannerBottom'", LinearLayout.class);
    target.etSearch = Utils.findRequiredViewAsType(source, R.id.et_search_location, "field 'etSearch'", EditText.class);
    // One lookup serves both the field and the click handler; the description string names both
    // for the error raised when the view is missing.
    View view = Utils.findRequiredView(source, R.id.tv_recent_address_searched, "field 'tvRecentAddressSearched' and method 'onClickLoadAddressOnServer'");
    target.tvRecentAddressSearched = Utils.castView(view, R.id.tv_recent_address_searched, "field 'tvRecentAddressSearched'", TextView.class);
    recentAddressView = view;
    // The debouncing listener drops extra clicks that arrive in quick succession, so a double tap
    // starts one server search.
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View v)
      {
        target.onClickLoadAddressOnServer();
      }
    });
    target.rvAddress = Utils.findRequiredViewAsType(source, R.id.rv_address, "field 'rvAddress'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.rootContainer = Utils.findRequiredViewAsType(source, R.id.lnl_search_container, "field 'rootContainer'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_close, "method 'onClickCancelSearch'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View v)
      {
        target.onClickCancelSearch();
      }
    });
  }
  
  @Override
  public void unbind()
  {
    SearchLocationActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Clearing target first is what makes a repeated unbind fail at the null check above.
    this.target = null;
    
    target.llBannerBottom = null;
    target.etSearch = null;
    target.tvRecentAddressSearched = null;
    target.rvAddress = null;
    target.progressBar = null;
    target.rootContainer = null;
    
    recentAddressView.setOnClickListener(null);
    recentAddressView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
