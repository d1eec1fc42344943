package com.raldarel.moduleSales.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.raldarel.R;
import com.raldarel.inter.HomeInter;
import com.raldarel.moduleAppRoomDatabase.AppDatabase;
import com.raldarel.moduleAppRoomDatabase.entities.ItemListEntity;
import com.raldarel.moduleSales.fragment.adapter.ItemListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Sales screen: the items passed as "item_list" in one or two columns, narrowed by the search
 * field. Its menu switches the columns and opens the cart, stock request and monthly target.
 */
public class ItemListFrag extends Fragment {

    private HomeInter inter;
    private GridLayoutManager gridLayoutManager;
    private ItemListAdapter itemListAdapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement HomeInter, or this cast throws ClassCastException.
        inter = (HomeInter) activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_item_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gridLayoutManager = new GridLayoutManager(getActivity(), ItemListAdapter.SPAN_COUNT_ONE);
        itemListAdapter = new ItemListAdapter(getActivity(), this, gridLayoutManager);
        RecyclerView recyclerView = view.findViewById(R.id.rvItemList);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(itemListAdapter);
        itemListAdapter.refreshAdapter((ArrayList<ItemListEntity>) getArguments().getSerializable("item_list"));

        EditText edtSearch = view.findViewById(R.id.edtSearch);
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                itemListAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Each time the list shows again (back from the cart or a sale), the items are read from Room,
     * so the rows show the lowered stock and the cart quantities from DbHelper. AsyncTask runs one
     * task at a time, so on the first showing this read follows the dashboard's store of the list.
     */
    @SuppressLint("StaticFieldLeak")
    @Override
    public void onResume() {
        super.onResume();
        new AsyncTask<Context, Void, List<ItemListEntity>>() {
            @Override
            protected List<ItemListEntity> doInBackground(Context... context) {
                return AppDatabase.getAppDatabase(context[0]).itemListDao().getAllItemListData();
            }

            @Override
            protected void onPostExecute(List<ItemListEntity> items) {
                itemListAdapter.refreshAdapter(new ArrayList<>(items));
            }
        }.execute(getActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the items left by the dashboard, so only this screen's menu shows.
        menu.clear();
        inflater.inflate(R.menu.menu_item_list, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == R.id.m_switch_view) {
            // The adapter picks its row layout from the span count, so every row is bound again.
            gridLayoutManager.setSpanCount(gridLayoutManager.getSpanCount() == ItemListAdapter.SPAN_COUNT_ONE
                    ? ItemListAdapter.SPAN_COUNT_TWO : ItemListAdapter.SPAN_COUNT_ONE);
            itemListAdapter.notifyItemRangeChanged(0, itemListAdapter.getItemCount());
        } else if (i == R.id.m_cart) {
            inter.addCartFrag(true);
        } else if (i == R.id.m_stock_request) {
            inter.addStockRequestFrag(true);
        } else if (i == R.id.m_monthly_target) {
            inter.addMonthlyTargetFrag(true);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
