/*
 * Puts a SearchListAdapter behind the search field and list and passes each of the adapter's
 * callbacks on to the host. It shows a progress wheel from the start of a search until the
 * adapter's data next changes. onAttach must have stored the host before onCreateView builds the
 * adapter, and onDestroyView reports back to that same host: a cancel when the search ends without
 * a pick made inside a parent fragment, then a dismiss in every case. The search is centred on the
 * ride's search point when there is one, else on the user's location.
 */
package product.clicklabs.jugnoo.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.adapters.SearchListAdapter;
import product.clicklabs.jugnoo.utils.Fonts;
import product.clicklabs.jugnoo.utils.ProgressWheel;
import production.ping.customer.R;

/**
 * The address search for a pickup or a drop: a search field (its text and hint from the
 * arguments "search_field_text" and "search_field_hint", the mode from "search_mode") over the
 * list of matching places. The host activity is the SearchListActionsHandler told of the search
 * and of the place picked.
 */
public class PlaceSearchListFragment extends Fragment {

    /**
     * getMode turns the number from the arguments back into a mode: 1 gives DROP, and any other
     * number, an unknown 7 included, gives PICKUP.
     */
    public enum PlaceSearchMode {
        PICKUP(0), DROP(1);

        private final int ordinal;

        PlaceSearchMode(int ordinal) {
            this.ordinal = ordinal;
        }

        public int getOrdinal() {
            return ordinal;
        }

        public static PlaceSearchMode getMode(int ordinal) {
            return ordinal == DROP.ordinal ? DROP : PICKUP;
        }
    }

    private SearchListAdapter.SearchListActionsHandler searchListActionsHandler;
    private ProgressWheel progressWheel;
    /**
     * Set once the adapter reports a chosen place and never cleared; onDestroyView reads it to
     * decide whether the search counts as cancelled.
     */
    private boolean placePicked;

    public static PlaceSearchListFragment newInstance(Bundle bundle) {
        PlaceSearchListFragment fragment = new PlaceSearchListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the handler; any other host fails here with a
        // ClassCastException.
        searchListActionsHandler = (SearchListAdapter.SearchListActionsHandler) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_place_search_list, container, false);
        // Without arguments the fragment behaves as a pickup search with an empty hint and text.
        Bundle arguments = getArguments() == null ? new Bundle() : getArguments();
        PlaceSearchMode placeSearchMode = PlaceSearchMode.getMode(arguments.getInt("search_mode", PlaceSearchMode.PICKUP.getOrdinal()));

        final EditText editTextSearch = rootView.findViewById(R.id.editTextSearch);
        editTextSearch.setTypeface(Fonts.regularFont(getActivity()));
        editTextSearch.setHint(arguments.getString("search_field_hint", ""));
        editTextSearch.setText(arguments.getString("search_field_text", ""));
        ImageView imageViewSearchCross = rootView.findViewById(R.id.imageViewSearchCross);
        imageViewSearchCross.setOnClickListener(v -> editTextSearch.setText(""));
        progressWheel = rootView.findViewById(R.id.progressWheelSearch);
        // Hidden until onPlaceSearchPre shows it.
        progressWheel.setVisibility(View.GONE);

        final SearchListAdapter.SearchListActionsHandler handler = searchListActionsHandler;
        final SearchListAdapter searchListAdapter = new SearchListAdapter(getActivity(), editTextSearch, searchNear(),
                placeSearchMode, new SearchListAdapter.SearchListActionsHandler() {
            @Override
            public void onPlaceSearchStart() {
                handler.onPlaceSearchStart();
            }

            @Override
            public void onPlaceSearchPre() {
                // Shown and spun before the host hears of it; the observer below hides it again.
                progressWheel.setVisibility(View.VISIBLE);
                progressWheel.spin();
                handler.onPlaceSearchPre();
            }

            @Override
            public void onPlaceClick(product.clicklabs.jugnoo.datastructure.SearchResult searchResult) {
                handler.onPlaceClick(searchResult);
            }

            @Override
            public void onPlaceSearchResult(product.clicklabs.jugnoo.datastructure.SearchResult searchResult, PlaceSearchMode mode) {
                // Flagged before the host is told, so a host that closes the fragment in answer
                // finds placePicked already true in onDestroyView.
                placePicked = true;
                handler.onPlaceSearchResult(searchResult, mode);
            }

            @Override
            public void storeSearchText(String text) {
                handler.storeSearchText(text);
            }

            @Override
            public void clearSearchTexts() {
                handler.clearSearchTexts();
            }

            @Override
            public void onSearchCancelled() {
                handler.onSearchCancelled();
            }

            @Override
            public void onSearchDismissed() {
                handler.onSearchDismissed();
            }

            @Override
            public void onSearchRefresh() {
                handler.onSearchRefresh();
            }

            @Override
            public void onSearchReset() {
                handler.onSearchReset();
            }
        });
        // Any change of the adapter's data, with results or none, stops the wheel, so a search
        // that comes back empty does not leave it spinning.
        searchListAdapter.registerDataSetObserver(new android.database.DataSetObserver() {
            @Override
            public void onChanged() {
                progressWheel.stopSpinning();
                progressWheel.setVisibility(View.GONE);
            }
        });
        ListView listViewSearch = rootView.findViewById(R.id.listViewSearch);
        listViewSearch.setAdapter(searchListAdapter);
        listViewSearch.setOnItemClickListener((parent, view, position, id) -> searchListAdapter.onItemClick(position));

        editTextSearch.requestFocus();
        // Told straight to the host, not through the wrapper, once the view is ready.
        searchListActionsHandler.onPlaceSearchStart();
        return rootView;
    }

    /** Places are looked for nearest to the pickup, else to where the user is. */
    private LatLng searchNear() {
        if (Data.autoData != null && Data.autoData.getSearchLatLng() != null) {
            return Data.autoData.getSearchLatLng();
        }
        return new LatLng(Data.latitude, Data.longitude);
    }

    public ProgressWheel getProgressWheel() {
        return progressWheel;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // the screen's own search ends as it closes; a panel's search (a child) leaves its panel the active search
        if (!placePicked || getParentFragment() == null) {
            searchListActionsHandler.onSearchCancelled();
        }
        searchListActionsHandler.onSearchDismissed();
    }
}
