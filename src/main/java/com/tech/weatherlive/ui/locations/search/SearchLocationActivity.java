/*
 * Screen where the user types a place name, has the presenter search for matching addresses, and
 * picks one from a RecyclerView list filled through AddressSearchAdapter. Each text change sends
 * the trimmed text to the presenter's one-argument search. The keyboard Search action and a tap on
 * the recent-search label call the two-argument search with true instead. The presenter answers
 * through showAddresses, setRecentSearchVisibility, showLoading, hideLoading and closeScreen.
 * searchText is shared state, written by the text watcher and the label click and handed to the
 * adapter so rows highlight the latest text. A global layout listener keeps keyboardVisible
 * current, and that flag decides what the close button does.
 */
package com.tech.weatherlive.ui.locations.search;

import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.tech.weatherlive.AppConfig;
import com.tech.weatherlive.ui.base.adapter.BaseRecyclerAdapter;
import com.tech.weatherlive.ui.base.mvp.core.view.BaseMvpActivity;
import com.tech.weatherlive.ui.base.mvp.core.view.BasePresenter;
import com.tech.weatherlive.ui.locations.search.adapter.AddressSearchAdapter;
import com.tech.weatherlive.utils.WeatherUtils;
import com.tech.weatherlive.utils.ads.AdLoader;
import com.tech.weatherlive.utils.ads.BannerAdConfig;
import com.eldatro.weatherlive.pro.R;
import com.techteam.weathersdk.models.search.AddressComponent;
import com.utilities.NetworkUtils2;

import java.util.ArrayList;
import java.util.List;

public class SearchLocationActivity
  extends BaseMvpActivity<SearchContract.Presenter>
  implements BaseRecyclerAdapter.BaseView, SearchContract.View
{
  @BindView(R.id.et_search_location)
  EditText etSearch;
  private AddressSearchAdapter adapter;
  /**
   * Latest text read from the search field, trimmed on the text-change path when non-empty; it
   * stays null until the first edit, so the adapter is created with a null query and shows plain
   * addresses.
   */
  private String searchText;
  @BindView(R.id.progress_bar)
  ProgressBar progressBar;
  @BindView(R.id.rv_address)
  RecyclerView rvAddress;
  @BindView(R.id.tv_recent_address_searched)
  TextView tvRecentAddressSearched;
  @BindView(R.id.ll_banner_bottom)
  LinearLayout llBannerBottom;
  @BindView(R.id.lnl_search_container)
  LinearLayout rootContainer;
  /**
   * Threshold read from R.integer.height_keyboard and compared against a gap in pixel heights; a
   * larger gap is taken as an open keyboard.
   */
  private int keyboardHeight;
  private boolean keyboardVisible = false;
  
  private void hideKeyboard()
  {
    NetworkUtils2.hideKeyboard(this, etSearch);
  }
  
  @Override
  public void onReady()
  {
    // The Handler posts to the calling thread's looper, so the keyboard is hidden 250 ms later
    // rather than at once.
    new Handler().postDelayed(() -> hideKeyboard(), 250L);
  }
  
  @Override
  public void onInitView()
  {
    setupRecyclerView();
    setupSearchListeners();
    setupKeyboardListener();
    keyboardHeight = getResources().getInteger(R.integer.height_keyboard);
  }
  
  private void setupRecyclerView()
  {
    // The adapter starts with an empty list; rows appear only once the presenter calls
    // showAddresses.
    adapter = new AddressSearchAdapter(this, new ArrayList<>(), this, searchText);
    rvAddress.setLayoutManager(new LinearLayoutManager(this));
    rvAddress.setItemAnimator(new DefaultItemAnimator());
    rvAddress.setAdapter(adapter);
    tvRecentAddressSearched.setVisibility(View.GONE);
  }
  
  private void setupSearchListeners()
  {
    etSearch.addTextChangedListener(new TextWatcher()
    {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count)
      {
        // Reads the field itself rather than the changed slice s. Whitespace-only input passes the
        // empty check and reaches search as an empty string after trimming.
        searchText = etSearch.getText().toString();
        if (!TextUtils.isEmpty(searchText))
        {
          searchText = searchText.trim();
          getPresenter().search(searchText);
        }
        else
        {
          // Clearing the field empties the list locally without asking the presenter.
          tvRecentAddressSearched.setVisibility(View.GONE);
          adapter.clearItems();
        }
      }
      
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
      
      @Override
      public void afterTextChanged(Editable s) {}
    });
    etSearch.setOnEditorActionListener((v, actionId, event) ->
      handleEditorAction(v, actionId, event));
  }
  
  private boolean handleEditorAction(TextView v, int actionId, KeyEvent event)
  {
    // Returning true consumes the Search action; any other action returns false so the field's
    // default handling still runs.
    if (actionId == EditorInfo.IME_ACTION_SEARCH)
    {
      tvRecentAddressSearched.setVisibility(View.GONE);
      NetworkUtils2.hideKeyboard(this, etSearch);
      getPresenter().search(searchText, true);
      return true;
    }
    return false;
  }
  
  @Override
  public void showAddresses(List<AddressComponent> addressComponents)
  {
    // The query is set before the items so rows bound from the new list highlight against the
    // current text.
    adapter.setQuery(searchText);
    adapter.setItems(addressComponents);
  }
  
  @Override
  public void setRecentSearchVisibility(int visibility)
  {
    if (tvRecentAddressSearched != null) {
      tvRecentAddressSearched.setVisibility(visibility);
    }
  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
    if (AppConfig.adsEnabled) {
      AdLoader.loadBanner(llBannerBottom, BannerAdConfig.BANNER);
    }
  }
  
  @Override
  public void onItemClick(View itemView, int position)
  {
    // Rejects stale or out-of-range positions, such as a click that lands while the list is being
    // replaced.
    if ((adapter != null) && (position >= 0) && (position < adapter.getItemCount()))
    {
      NetworkUtils2.hideKeyboard(this, etSearch);
      // Selection waits 100 ms after hiding the keyboard. The list may be replaced by
      // showAddresses during that wait, which is why selectAddress checks the bounds again.
      new Handler().postDelayed(() -> selectAddress(position), 100L);
    }
  }
  
  private void selectAddress(int position)
  {
    if ((adapter != null) && (!WeatherUtils.isEmpty(adapter.getItems())) &&
      (position < adapter.getItems().size()))
    {
      AddressComponent selectedAddress = (AddressComponent)adapter.getItems().get(position);
      if (getPresenter() != null) {
        getPresenter().selectAddress(selectedAddress);
      }
    }
  }
  
  @OnClick({R.id.iv_close})
  public void onClickCancelSearch()
  {
    // Three outcomes: with text, the field is cleared and the keyboard hidden; with no text and
    // the keyboard open, only the keyboard is hidden; otherwise the screen goes back.
    if (etSearch.getText().toString().isEmpty())
    {
      if (keyboardVisible) {
        NetworkUtils2.hideKeyboard(this, etSearch);
      } else {
        onBackPressed();
      }
    }
    else
    {
      // Setting empty text fires the text watcher, which hides the label and clears the list.
      etSearch.setText("");
      NetworkUtils2.hideKeyboard(this, etSearch);
    }
  }
  
  @Override
  public void closeScreen()
  {
    finish();
  }
  
  @OnClick({R.id.tv_recent_address_searched})
  public void onClickLoadAddressOnServer()
  {
    tvRecentAddressSearched.setVisibility(View.GONE);
    NetworkUtils2.hideKeyboard(this, etSearch);
    // Reads the field directly instead of relying on searchText, trimming it even when the field
    // is empty.
    searchText = etSearch.getText().toString().trim();
    getPresenter().search(searchText, true);
  }
  
  @Override
  public int getLayoutId()
  {
    return R.layout.activity_search_location;
  }
  
  @Override
  protected Class<? extends BasePresenter> getPresenterClass()
  {
    return SearchPresenter.class;
  }
  
  @Override
  public void showLoading()
  {
    progressBar.setVisibility(View.VISIBLE);
  }
  
  @Override
  public void hideLoading()
  {
    // Null-checked so a late presenter callback after views are unbound does not throw.
    if (progressBar != null) {
      progressBar.setVisibility(View.GONE);
    }
  }
  
  private void setupKeyboardListener()
  {
    rootContainer.getViewTreeObserver().addOnGlobalLayoutListener(() -> updateKeyboardVisibility());
  }
  
  private void updateKeyboardVisibility()
  {
    if ((rootContainer == null) || (rootContainer.getRootView() == null)) {
      return;
    }
    // The keyboard counts as open when the window is taller than the container by more than the threshold.
    int heightDiff = rootContainer.getRootView().getHeight() - rootContainer.getHeight();
    // Example: root height 1920 and container 1100 give heightDiff 820; with a threshold of 200
    // that marks the keyboard as visible, while equal heights give 0 and mark it hidden.
    keyboardVisible = (heightDiff > keyboardHeight);
  }
}
