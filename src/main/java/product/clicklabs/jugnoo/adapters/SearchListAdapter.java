/*
 * Turns the text in a search field into a list of places. The TextWatcher set up in the
 * constructor trims each change and hands it to the handler to keep. It then either empties the
 * list (when the text is too short) or calls search. search asks the server's place search around
 * searchNear and fills the list through setResults. searchedText holds the latest text, which lets
 * late answers for older text be dropped. A tap reported through onItemClick stamps the place with
 * the time and passes it to the handler twice, once as a click and once as the result for the
 * mode.
 */
package product.clicklabs.jugnoo.adapters;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.sabkuchfresh.feed.ui.api.APICommonCallback;
import com.sabkuchfresh.feed.ui.api.ApiCommon;
import com.sabkuchfresh.feed.ui.api.ApiName;

import java.util.ArrayList;
import java.util.HashMap;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.fragments.PlaceSearchListFragment;
import product.clicklabs.jugnoo.retrofit.model.PlaceSearchResponse;
import product.clicklabs.jugnoo.utils.Fonts;
import production.ping.customer.R;

/**
 * The places matching the text typed into the search field, from the server's place search,
 * nearest to the search point first. Each change of the text asks again; tapping a place hands it
 * to the handler.
 */
public class SearchListAdapter extends BaseAdapter {

    /** Fewer characters than this ask nothing. */
    private static final int MIN_SEARCH_LENGTH = 2;

    private final Activity activity;
    /**
     * The point that places are searched around; it stays fixed for the adapter's life.
     */
    private final LatLng searchNear;
    private final PlaceSearchListFragment.PlaceSearchMode placeSearchMode;
    private final SearchListActionsHandler searchListActionsHandler;
    private final ArrayList<SearchResult> searchResults = new ArrayList<>();
    /**
     * The latest trimmed text. It is set both when a search goes out and when the text gets too
     * short, so an answer still on its way for earlier text never matches it.
     */
    private String searchedText = "";

    public SearchListAdapter(Activity activity, EditText editTextForSearch, LatLng searchNear,
                             PlaceSearchListFragment.PlaceSearchMode placeSearchMode,
                             SearchListActionsHandler searchListActionsHandler) {
        this.activity = activity;
        this.searchNear = searchNear;
        this.placeSearchMode = placeSearchMode;
        this.searchListActionsHandler = searchListActionsHandler;
        editTextForSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed, so " a " counts as one character and asks nothing.
                String text = s.toString().trim();
                SearchListAdapter.this.searchListActionsHandler.storeSearchText(text);
                if (text.length() < MIN_SEARCH_LENGTH) {
                    searchedText = text;
                    setResults(new ArrayList<SearchResult>());
                    // Only an emptied field clears the stored texts; a single character keeps
                    // them.
                    if (text.isEmpty()) {
                        SearchListAdapter.this.searchListActionsHandler.clearSearchTexts();
                    }
                } else {
                    search(text);
                }
            }
        });
    }

    private void search(final String text) {
        searchedText = text;
        // The handler is told of every search before its request is sent.
        searchListActionsHandler.onPlaceSearchPre();
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", Data.userData == null ? "" : Data.userData.accessToken);
        params.put("input", text);
        params.put("latitude", String.valueOf(searchNear.latitude));
        params.put("longitude", String.valueOf(searchNear.longitude));
        ApiCommon<PlaceSearchResponse> apiCommon = new ApiCommon<>(activity);
        apiCommon.showLoader(false);
        apiCommon.execute(params, ApiName.PLACE_SEARCH, new APICommonCallback<PlaceSearchResponse>() {
            @Override
            public void onSuccess(PlaceSearchResponse response, String message, int flag) {
                // an answer for text the user has typed on from is dropped
                if (text.equals(searchedText)) {
                    setResults(response.getSearchResults());
                }
            }

            @Override
            public boolean onError(PlaceSearchResponse response, String message, int flag) {
                // A failed search empties the list, whatever text it was for.
                setResults(new ArrayList<SearchResult>());
                return false;
            }
        });
    }

    private void setResults(ArrayList<SearchResult> results) {
        // searchResults is final, so each new result set is copied into it rather than replacing
        // it.
        searchResults.clear();
        searchResults.addAll(results);
        notifyDataSetChanged();
    }

    /** The place at the position is the user's pick. */
    public void onItemClick(int position) {
        SearchResult searchResult = getItem(position);
        // The pick is stamped with the current time in milliseconds on the SearchResult itself,
        // before the handler sees it.
        searchResult.setTime(System.currentTimeMillis());
        // onPlaceClick is called before onPlaceSearchResult, and both get the same object.
        searchListActionsHandler.onPlaceClick(searchResult);
        searchListActionsHandler.onPlaceSearchResult(searchResult, placeSearchMode);
    }

    @Override
    public int getCount() {
        return searchResults.size();
    }

    @Override
    public SearchResult getItem(int position) {
        return searchResults.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The fonts are set only when a row is inflated. Recycled rows keep their fonts and
            // only get new texts.
            convertView = LayoutInflater.from(activity).inflate(R.layout.list_item_search_result, parent, false);
            ((TextView) convertView.findViewById(R.id.textViewSearchName)).setTypeface(Fonts.mediumFont(activity));
            ((TextView) convertView.findViewById(R.id.textViewSearchAddress)).setTypeface(Fonts.regularFont(activity));
        }
        SearchResult searchResult = getItem(position);
        ((TextView) convertView.findViewById(R.id.textViewSearchName)).setText(searchResult.getName());
        ((TextView) convertView.findViewById(R.id.textViewSearchAddress)).setText(searchResult.getAddress());
        return convertView;
    }

    /**
     * What the screen showing a place search is told: a search about to go out, the text typed
     * (kept or cleared), the search shown, a place picked for the mode, the search cancelled or
     * dismissed, and the home state to refresh or reset.
     */
    public interface SearchListActionsHandler {
        void onPlaceSearchStart();

        void onPlaceSearchPre();

        void onPlaceClick(SearchResult searchResult);

        void onPlaceSearchResult(SearchResult searchResult, PlaceSearchListFragment.PlaceSearchMode placeSearchMode);

        void storeSearchText(String text);

        void clearSearchTexts();

        void onSearchCancelled();

        void onSearchDismissed();

        void onSearchRefresh();

        void onSearchReset();
    }
}
