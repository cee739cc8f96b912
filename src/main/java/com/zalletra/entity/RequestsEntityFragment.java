/*
 * Shows the current entity's request types as a two-column grid of image-and-title tiles and
 * passes a tapped request to a listener or opens its form. onAttach keeps the activity as the
 * listener when it implements RequestListener. onViewCreated reads the entity's requests from
 * EntityRepository, turns them into ViewModel objects and hands them to RequestsAdapter. The
 * adapter builds or reuses a tile per position. The click handler maps the tapped grid position
 * back into the same model list, so the adapter and the handler must read one shared list.
 */
package com.zalletra.entity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renleren.common.utils.CFArrayAdapter;
import com.renleren.common.utils.CFListUtils;
import com.renleren.common.utils.Log;
import com.github.ksoichiro.android.observablescrollview.ObservableGridView2;
import com.zalletra.R;
import com.zalletra.requests.RequestFormActivity;
import com.zalletra.services.EntityRepository;
import com.zalletra.services.EntityRequest;
import com.zalletra.services.RequestType;

import java.util.ArrayList;
import java.util.List;

public class RequestsEntityFragment extends BaseFragment {

    /**
     * Pairs the text and image a tile shows with the object it came from, so a click can recover
     * the original EntityRequest without a second lookup.
     */
    static class ViewModel <T> {
        ViewModel(String title, String image, T originalItem) {
            this.title = title;
            this.image = image;
            this.originalItem = originalItem;
        }

        String title;
        String image;
        T originalItem;

        /**
         * Requests whose getRequestType() is null are logged and skipped. The result can therefore
         * be shorter than the input, and grid positions index this list, not the repository's. The
         * input must not be null; the caller wraps it with emptyIfNull.
         */
        static ArrayList<ViewModel<EntityRequest>> fromRequestTypesEntity(List<EntityRequest> items) {
            ArrayList<ViewModel<EntityRequest>> models = new ArrayList<>();
            for (EntityRequest entityRequest : items) {
                RequestType it = entityRequest.getRequestType();
                if (it != null) {
                    models.add(new ViewModel<EntityRequest>(it.getName(), it.getImage(), entityRequest));
                } else {
                    Log.d("No Form for Request " + entityRequest);
                }
            }
            return models;
        }
    }

    /**
     * An activity that implements this takes over what happens when a tile is tapped.
     */
    public interface RequestListener {
        void request(EntityRequest entityRequest);
    }

    /**
     * Set only in onAttach, and only when the activity implements RequestListener; while it is
     * null, taps start RequestFormActivity instead.
     */
    private RequestListener requestListener;

    private ObservableGridView2 grid;

    

    /**
     * Only inflates the layout; the grid is set up in onViewCreated, once the view exists.
     */
    @Override public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Log.i(TAG, "Loading Request Grid");

        return inflater.inflate(R.layout.fragment_requestsentity, container, false);
    }

    @Override public void onAttach(final Activity activity) {
        super.onAttach(activity);
        if (activity instanceof RequestListener) this.requestListener = (RequestListener) activity;
    }

    @Override public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        grid = view.findViewById(pt.beware.RouteCore.R.id.scrollview);
        
        addHeaderToGridIfNeeded(grid, (ViewGroup) view.findViewById(R.id.fragment_root));

        // emptyIfNull turns a null request list into an empty grid rather than a crash in the
        // model loop.
        ArrayList<ViewModel<EntityRequest>> items = ViewModel.fromRequestTypesEntity(CFListUtils.emptyIfNull(EntityRepository.getEntity().getEntityRequests()));

        RequestsAdapter<EntityRequest> adapter = new RequestsAdapter<>(getActivity(), items);

        // One 10dp value serves as the column gap, the row gap and the grid padding.
        final int padding = com.renleren.common.extensions.ScalarExtensions.dp(10);
        grid.setNumColumns(2);
        grid.setHorizontalSpacing(padding);
        grid.setVerticalSpacing(padding);

        // The top padding is dropped when the parent already shows a header; the other three sides
        // keep 10dp. setClipToPadding(false) lets tiles scroll through the padded area.
        grid.setPadding(padding, parentHasHeader() ? 0 : padding, padding, padding);
        grid.setClipToPadding(false);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view1, position, id) -> {
            // Header rows take up whole rows of cells, so header count times columns is
            // subtracted. Example: one header with 2 columns fills positions 0 and 1, so a tap at
            // position 3 reads items.get(3 - 1*2), which is items.get(1).
            EntityRequest requestTypeForm = items.get(position - grid.getHeaderViewCount()* grid.getNumColumns()).originalItem;

            Log.v("TYPE ID - " + requestTypeForm.toString());

            // The listener has priority; the form activity is only the fallback when no listener
            // was attached.
            if (requestListener != null) requestListener.request(requestTypeForm);
            else startActivity(RequestFormActivity.getIntent(getActivity(), requestTypeForm, true));
        });
    }

    class RequestsAdapter <T> extends CFArrayAdapter<ViewModel<T>> {

        RequestsAdapter(Context context, List<ViewModel<T>> objects) {
            super(context, objects);
        }

        @Override public View getView(final int position, final View convertView, final ViewGroup parent) {
            final ViewGroup v;
            final RequestHolder h;

            // A new tile is built only when there is no view to reuse; reused views already carry
            // their holder as a tag.
            if (convertView == null) {

                v = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.request_item, parent, false);
                h = new RequestHolder();
                final ImageView imageView = v.findViewById(com.zalletra.R.id.image);
                h.imageView = imageView;
                final TextView title = v.findViewById(com.zalletra.R.id.title);
                h.title = title;
                h.title.setVisibility(View.VISIBLE);
                com.renleren.common.extensions.ViewExtensions.setFont(h.title, R.font.opensansregular);


                // The fixed 120dp height is set once, on the layout params created by the inflate
                // call, and recycled tiles keep it.
                final ViewGroup.LayoutParams lp = v.getLayoutParams();
                lp.height = com.renleren.common.extensions.ScalarExtensions.dp(120);
                v.setTag(h);
            } else {
                v = (ViewGroup) convertView;
                h = (RequestHolder) v.getTag();
            }

            applyModel(h, getItem(position));
            return v;
        }

        /**
         * Both branches set the image visibility, so a reused tile never keeps the state of its
         * previous item. INVISIBLE, not GONE, keeps the image space, so tiles without an image
         * keep the same layout.
         */
        private void applyModel(RequestHolder h, ViewModel<T> item) {
            if (com.renleren.common.extensions.StringUtils.isNotBlank(item.image)) {
                h.imageView.setVisibility(View.VISIBLE);
                com.renleren.common.utils.UIL.displayImage(item.image, h.imageView);
            } else {
                h.imageView.setVisibility(View.INVISIBLE);
            }
            h.title.setText(item.title);
        }

        class RequestHolder {
            ImageView imageView;
            TextView title;
        }
    }
}
