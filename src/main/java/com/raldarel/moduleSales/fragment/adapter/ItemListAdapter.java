/*
 * Shows catalog items in a RecyclerView and lets the user change per-item cart quantities that are
 * stored through DbHelper. Items arrive through refreshAdapter, which fills the displayed list and
 * the snapshot that getFilter searches by a case-insensitive name substring. Each bind reads the
 * stored cart quantity for the row. The plus button looks up stock in the Room database off the UI
 * thread before incrementing, while minus decrements at once. Both then insert or update the cart
 * row keyed by item id. The layout manager's span count chooses between a single-row layout and a
 * grid cell.
 */
package com.raldarel.moduleSales.fragment.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldarel.R;
import com.raldarel.moduleAppRoomDatabase.AppDatabase;
import com.raldarel.moduleAppRoomDatabase.entities.ItemListEntity;
import com.raldarel.moduleSales.fragment.ItemListFrag;
import com.raldarel.moduleSales.fragment.ecommerce.DbHelper;
import com.raldarel.moduleSales.fragment.model.ItemListModel;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;


public class ItemListAdapter extends RecyclerView.Adapter<ItemListAdapter.ViewHolder> {
    private String TAG = getClass().getSimpleName();

    private Context context;
    private ItemListFrag itemListFrag;
    /**
     * Positions index this list, so after filtering it holds only the matches, and getItemCount
     * follows it.
     */
    private ArrayList<ItemListEntity> arrItemList;
    private ArrayList<ItemListEntity> arrItemListOriginal;

    /**
     * Snapshot that performFiltering searches; it is set by refreshAdapter, or on the first filter
     * if never refreshed.
     */
    private List<ItemListEntity> mOriginalValues; // Original Values
    /**
     * Rebuilt from scratch on every performFiltering call.
     */
    private List<ItemListEntity> FilteredArrList;

    /**
     * Read on each getItemViewType call, so changing its span count and rebinding switches the row
     * layout.
     */
    private final GridLayoutManager mLayoutManager;
    public static final int SPAN_COUNT_ONE = 1;
    public static final int SPAN_COUNT_TWO = 2;
    private static final int VIEW_TYPE_SMALL = 1;
    private static final int VIEW_TYPE_BIG = 2;
    DbHelper db;
    private HashMap<String,String> mapQuantity = new HashMap<>();
    /**
     * Quantity fields gathered while binding, returned by getEditTextArraylist.
     */
    private ArrayList<View> arrQtyEdit = new ArrayList<>();
    /**
     * Item id to quantity string as read from the cart store at bind time; a repeated id
     * overwrites its entry.
     */
    private HashMap<String,String> mapEditValue = new HashMap<>();
    /**
     * Both lists start empty, so nothing is shown until refreshAdapter runs.
     */
    public ItemListAdapter(Context context, ItemListFrag itemListFrag, final GridLayoutManager mLayoutManager) {
        this.context = context;
        this.itemListFrag = itemListFrag;
        this.arrItemList = new ArrayList<>();
        this.arrItemListOriginal = new ArrayList<ItemListEntity>();
        this.mLayoutManager = mLayoutManager;
        db = new DbHelper(context);
    }

    @Override
    public int getItemViewType(int position) {
        int spanCount = mLayoutManager.getSpanCount();

        if (spanCount == SPAN_COUNT_ONE) {
            return VIEW_TYPE_BIG;
        } else {
            return VIEW_TYPE_SMALL;
        }
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;
        if (viewType == VIEW_TYPE_BIG) {
            view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.single_row_item_layout, viewGroup, false);
        } else {
            view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_grid_layout, viewGroup, false);
        }
        return new ViewHolder(view);
    }
    /**
     * Returns the field itself, so callers see fields added by later binds.
     */
    public ArrayList<View> getEditTextArraylist() {
        return arrQtyEdit;
    }
    public HashMap<String,String> getMapEdit() {
        return mapEditValue;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Index into the possibly filtered list, not the snapshot.
        final ItemListEntity model = arrItemList.get(position);

        holder.itemLayout.setTag(model.getItemId());
        holder.imgItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        holder.itemName.setText(model.getItemName());

        holder.desc.setText(model.getItemDescription());

        holder.price.setText(Html.fromHtml("Price : <font color='red'>" + "\u20B9" + " " + model.getMrp() + "</font>"));

        holder.availableStock.setText("In Stock : " + model.getQty());

        // A null item id shows 0 instead of querying the cart store.
        int dbQty;
        if (model.getItemId()!=null) {
             dbQty= db.getProductQty(model.getItemId());
        }
        else
        {
            dbQty =0;
        }
        holder.qty.setText(Integer.toString(dbQty));

        holder.qty.setTag(model.getItemId());
        // Fields are appended while the list is no larger than the row count, so with 3 rows up to
        // 4 are kept, and a recycled holder can be appended again.
        if (arrQtyEdit.size()<= arrItemList.size()) {
            arrQtyEdit.add(holder.qty);
        }
        // Same bound as above, but putting an id already present does not grow the map, only
        // refreshes its value.
        if (mapEditValue.size()<= arrItemList.size()) {
            mapEditValue.put(model.getItemId(),Integer.toString(dbQty));

        }

        holder.plus.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("StaticFieldLeak")
            @Override
            public void onClick(View v) {
                String qty = holder.qty.getText().toString();

                if (qty.trim().isEmpty()) {
                    qty = "0";
                    // A cleared field shows, and is read back as, 0.
                    holder.qty.setText(qty);
                }

                // The stock lookup runs on a background thread, and the comparison and cart write
                // happen in onPostExecute on the UI thread.
                new AsyncTask<Context, String, String>() {
                    private boolean hasItem;

                    // params[0] is the context passed to execute below.
                    protected String doInBackground(Context... params) {
                        AppDatabase db = AppDatabase.getAppDatabase(params[0]);
                        String stockQty = db.itemListDao().getStockQty(model.getItemId());
                        return stockQty;
                    }

                    protected void onPostExecute(final String stockQty) {
                        super.onPostExecute(stockQty);
                        // Compares stock with the field's text when the lookup finishes, not with
                        // the value read at the click: stock 5 and qty 4 gives 5, stock 5 and qty
                        // 5 gives the toast.
                        if (Integer.parseInt(stockQty) > Integer.parseInt(holder.qty.getText().toString())) {
                            holder.qty.setText(String.valueOf(Integer.parseInt(holder.qty.getText().toString()) + 1));
                            // A failure here, such as a null image URL on trim, is printed and
                            // skipped, leaving the field incremented but the cart unchanged.
                            try {
                                final ItemListModel cart = new ItemListModel();
                                cart.setProductId(model.getItemId().trim());
                                cart.setItemName(model.getItemName());
                                cart.setQty(holder.qty.getText().toString());

                                cart.setPrice(model.getMrp().trim());
                                cart.setImageURL(model.getImageUrl().trim());

                                // db here is the adapter's DbHelper, since the Room handle above
                                // is local to doInBackground; a zero count means no row yet, so
                                // insert, else update.
                                if (db.countCart(model.getItemId().trim()) == 0) {
                                    db.insertRecord(cart);
                                } else {
                                    db.updateRecord(cart);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(context, "No stock available for " + model.getItemName(), Toast.LENGTH_LONG).show();
                        }
                    }
                }.execute(context);

            }
        });

        // Minus needs no stock check, so it runs synchronously on the UI thread.
        holder.minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String qty = holder.qty.getText().toString();

                if (qty.trim().isEmpty()) {
                    qty = "0";
                    // A cleared field shows, and is read back as, 0.
                    holder.qty.setText(qty);
                }


                // "3" becomes "2"; "0" stays as it is, so the count never goes below zero.
                if (!qty.equalsIgnoreCase("0")) {

                    holder.qty.setText(String.valueOf(Integer.parseInt(qty) - 1));

                }
                // The cart is written even when the quantity stayed 0, so a row can hold quantity
                // "0".
                try {
                    final ItemListModel cart = new ItemListModel();
                    cart.setProductId(model.getItemId().trim());
                    cart.setItemName(model.getItemName());
                    cart.setQty(holder.qty.getText().toString());

                    cart.setPrice(model.getMrp().trim());
                    cart.setImageURL(model.getImageUrl().trim());

                    if (db.countCart(cart.getProductId().trim()) == 0) {
                        db.insertRecord(cart);
                    } else {
                        db.updateRecord(cart);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // NO_CACHE skips reading and writing Picasso's memory cache for this image; a failed load
        // shows item_default.
        Picasso.with(context).load(model.getImageUrl()).memoryPolicy(MemoryPolicy.NO_CACHE)
                .error(R.drawable.item_default).into(holder.imgItem);
    }

    @Override
    public int getItemCount() {
        return arrItemList.size();
    }

    /**
     * Both row layouts must provide these ids, since onBindViewHolder uses every field.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout itemLayout;
        public ImageView imgItem;
        public ImageView plus;
        public ImageView minus;
        public TextView itemName;
        public EditText qty;
        public TextView price;
        public TextView desc;
        public TextView availableStock;


        public ViewHolder(View v) {
            super(v);
            itemLayout = v.findViewById(R.id.single_row_id);
            itemName = v.findViewById(R.id.itemName);
            desc = v.findViewById(R.id.desc);
            price = v.findViewById(R.id.price);
            qty = v.findViewById(R.id.qty);
            plus = v.findViewById(R.id.plus);
            minus = v.findViewById(R.id.minus);
            imgItem = v.findViewById(R.id.imgItem);
            availableStock = v.findViewById(R.id.available_stock);
        }
    }

    /**
     * The list is copied into both backing lists, and into mOriginalValues here on the UI thread,
     * so the next filter searches the new list without copying one that the UI thread changes.
     */
    public void refreshAdapter(ArrayList<ItemListEntity> itemList) {
        mOriginalValues = new ArrayList<>(itemList);
        arrItemList.clear();
        arrItemList.addAll(itemList);
        arrItemListOriginal.clear();
        arrItemListOriginal.addAll(itemList);
        notifyDataSetChanged();
    }
    /**
     * Each call builds a new Filter: performFiltering runs on a worker thread, and publishResults
     * on the UI thread.
     */
    public Filter getFilter() {

        Filter filter = new Filter() {
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Clearing first is needed because the results list is always a different list
                // from arrItemList.
                arrItemList.clear();
                arrItemList.addAll((ArrayList<ItemListEntity>) filterResults.values);
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();

                FilteredArrList = new ArrayList<>();

                // refreshAdapter has set the snapshot; this copy is only for a list never refreshed.
                if (mOriginalValues == null) {
                    mOriginalValues = new ArrayList<>(arrItemList);// saves the original data in mOriginalValues
                }

                // A null or empty constraint returns the whole snapshot; otherwise "Tea" becomes
                // "tea" and matches a name like "Green TEA".
                if (constraint != null && constraint.length() > 0) {
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < mOriginalValues.size(); i++) {
                        String name = mOriginalValues.get(i).getItemName();
                        if (name.toLowerCase().contains(constraint.toString()))
                        {
                            FilteredArrList.add(mOriginalValues.get(i));
                        }
                    }
                    // set the Filtered result to return
                    results.count = FilteredArrList.size();
                    results.values = FilteredArrList;
                }
                else {
                    results.count = mOriginalValues.size();
                    // The snapshot itself is passed on; publishResults copies it into arrItemList,
                    // so the two lists stay separate.
                    results.values = mOriginalValues;
                }
                return results;
            }
        };

        return filter;
    }
}
