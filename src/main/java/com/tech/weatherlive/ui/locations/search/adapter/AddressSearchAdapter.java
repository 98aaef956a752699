/*
 * RecyclerView adapter that shows AddressComponent results as rows. In each row it makes the first
 * case-insensitive occurrence of the current query in the formatted address bold and white. The
 * activity passes its click listener and query to the constructor and updates the query with
 * setQuery before new items arrive. Holders read the adapter's query field when they bind, so a
 * new query shows on the next bind. Both creation paths, onCreateViewHolder and
 * createBaseViewHolder, build the same MyViewHolder, and getItemLayoutId returns
 * item_search_address for every view type.
 */
package com.tech.weatherlive.ui.locations.search.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.tech.weatherlive.ui.base.adapter.BaseRecyclerAdapter;
import com.tech.weatherlive.ui.base.adapter.holder.BaseViewHolder;
import com.eldatro.weatherlive.pro.R;
import com.techteam.weathersdk.models.search.AddressComponent;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddressSearchAdapter
  extends BaseRecyclerAdapter
{
  private BaseRecyclerAdapter.BaseView listener;
  /**
   * May be null or empty, in which case rows show the address without highlighting.
   */
  private String query;
  
  public AddressSearchAdapter(Context context, List<AddressComponent> addresses, BaseRecyclerAdapter.BaseView listener, String query)
  {
    super(context, addresses);
    this.listener = listener;
    this.query = query;
  }
  
  public void setQuery(String query)
  {
    this.query = query;
  }
  
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    return createAddressViewHolder(parent, viewType);
  }
  
  @Override
  protected int getItemLayoutId(int viewType)
  {
    return R.layout.item_search_address;
  }
  
  public MyViewHolder createAddressViewHolder(ViewGroup parent, int viewType)
  {
    // The activity's listener is handed to each holder, which is how row clicks reach it.
    return new MyViewHolder(context, inflateView(parent, viewType), listener);
  }
  
  @Override
  public BaseViewHolder createBaseViewHolder(ViewGroup parent, int viewType)
  {
    return createAddressViewHolder(parent, viewType);
  }
  
  /**
   * An inner class, so bindAddress reads the adapter's current query rather than a copy.
   */
  public class MyViewHolder
    extends BaseViewHolder
  {
    @BindView(R.id.tv_address)
    TextView tvAddress;
    
    MyViewHolder(Context context, View itemView, BaseRecyclerAdapter.BaseView listener)
    {
      super(context, itemView, listener, null);
    }
    
    @Override
    public void bindData(Object data)
    {
      // Every item must be an AddressComponent or this cast throws ClassCastException.
      bindAddress((AddressComponent)data);
    }
    
    public void bindAddress(AddressComponent address)
    {
      if (address == null) {
        return;
      }
      // formatted_address must be non-null whenever a query is set, because it is searched
      // below.
      String formattedAddress = address.formatted_address;
      if ((query == null) || (query.isEmpty()))
      {
        tvAddress.setText(formattedAddress);
        return;
      }
      // The query is matched on the address itself, ignoring case, so the offsets fit it even where
      // lower-casing would change its length. Example: "Paris, France" with query "par" gives
      // startPos 0 and endPos 3, covering "Par".
      Matcher matcher = Pattern.compile(Pattern.quote(query), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(formattedAddress);
      // Only the first occurrence is highlighted; -1 marks no match.
      int startPos = matcher.find() ? matcher.start() : -1;
      int endPos = startPos + query.length();
      if (startPos != -1)
      {
        Spannable spannable = new SpannableString(formattedAddress);
        // A single empty state set matches every state.
        ColorStateList whiteColor = new ColorStateList(new int[][] { new int[0] }, new int[] { Color.WHITE });
        
        // Size -1 leaves the size unchanged.
        spannable.setSpan(new TextAppearanceSpan(null, Typeface.BOLD, -1, whiteColor, null), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvAddress.setText(spannable);
      }
      else
      {
        // No match, so the address is shown unstyled.
        tvAddress.setText(formattedAddress);
      }
    }
  }
}
