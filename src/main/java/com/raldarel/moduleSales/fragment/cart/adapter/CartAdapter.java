/*
 * Binds cart items to rows of a list and lets the user change each item's quantity. getView fills
 * a row from an ItemListModel, shows the rate and a computed amount, loads the image with Glide,
 * and wires the plus, minus and delete controls. Each control changes the model's quantity in
 * memory and writes it to the cart table through DbHelper, inserting when no row has that product
 * id and updating otherwise. It then asks the hosting CartActivity to refresh. The plus control
 * first reads the product's stock from the Room item list on a background thread, and adds one
 * only when the stock exceeds the current quantity.
 */
package com.raldarel.moduleSales.fragment.cart.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.raldarel.R;
import com.raldarel.moduleAppRoomDatabase.AppDatabase;
import com.raldarel.moduleSales.fragment.cart.activity.CartActivity;
import com.raldarel.moduleSales.fragment.ecommerce.DbHelper;
import com.raldarel.moduleSales.fragment.model.ItemListModel;

import java.util.ArrayList;

/**
 * CartAdapter class use for manage cart of the user
 */
public class CartAdapter extends BaseAdapter {

    /**
     * Reassigned on every getView call, so it refers to the views of the row bound most recently.
     */
    ViewHolder holder;
    /**
     * Cart table helper built with the adapter's context and used by the plus control; the minus
     * and delete controls create their own.
     */
    DbHelper db;
    private Context context;
    private ArrayList<ItemListModel> items;

    /**
     * The list is kept by reference, not copied, so quantity changes made here show in the
     * caller's list. The context must be a CartActivity, because the controls cast it to call
     * refreshCart.
     */
    public CartAdapter(Context context, ArrayList<ItemListModel> items) {
        this.context = context;
        this.items = items;
        db = new DbHelper(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ItemListModel getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Inflates a new row only when there is no recycled view to reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_cart_list, parent, false);
        }

        holder = new ViewHolder(convertView);

        final ItemListModel currentItem = getItem(position);
        holder.txtName.setText(currentItem.getItemName().trim());
        holder.txtQty.setText(currentItem.getQty().trim());
        holder.txtRate.setText("Rate : " + currentItem.getPrice().trim());
        // Price and quantity are strings, so both are parsed. For example, price "12.5" and
        // quantity "3" give 37.5, shown as "Amount : 37.5". A value that is not a number throws
        // NumberFormatException here.
        double amount = Double.parseDouble(currentItem.getPrice().trim()) * Double.parseDouble(currentItem.getQty().trim());
        holder.txtAmount.setText("Amount : " + String.valueOf(amount));

        // A half-size thumbnail is shown first. The default item drawable covers both loading and
        // failure, and the image is cached on disk.
        Glide.with(context).load(currentItem.getImageURL())
                .thumbnail(0.5f)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.item_default)
                .error(R.drawable.item_default)
                .into(holder.imageProduct);

        /*
        Increase quantity if stock allows
         */
        holder.btnPlus.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("StaticFieldLeak")
            @Override
            public void onClick(View v) {
                String strQty = currentItem.getQty().trim();
                if (strQty.trim().isEmpty()) {
                }

                // The stock lookup reads the Room database, so it runs in doInBackground, and its
                // result is handled on the main thread in onPostExecute.
                new AsyncTask<Context, String, String>() {
                    private boolean hasItem;

                    @Override
                    protected String doInBackground(Context... params) {
                        AppDatabase db = AppDatabase.getAppDatabase(params[0]);
                        String stockQty = db.itemListDao().getStockQty(currentItem.getProductId());
                        return stockQty;
                    }

                    @Override
                    protected void onPostExecute(String stockQty) {
                        super.onPostExecute(stockQty);

                        // Adds one only while stock is greater than the current quantity. With
                        // stock "5" and quantity "4" the quantity becomes 5; on the next click 5 >
                        // 5 is false, so the toast is shown instead. Both strings must parse as
                        // integers.
                        if (Integer.parseInt(stockQty) > Integer.parseInt(currentItem.getQty())) {
                            currentItem.setQty(String.valueOf(Integer.parseInt(currentItem.getQty()) + 1));

                            try {
                                // Builds a full record, including name and image URL, because this
                                // path may insert a new row; updateRecord writes only the
                                // quantity.
                                ItemListModel cart = new ItemListModel();
                                cart.setProductId(currentItem.getProductId().trim());
                                cart.setItemName(currentItem.getItemName());
                                cart.setQty(currentItem.getQty());
                                cart.setPrice(currentItem.getPrice().trim());
                                cart.setImageURL(currentItem.getImageURL().trim());

                                // _id is the cart table's primary key, so the count is 0 or 1, and
                                // it picks between insert and update.
                                int count = db.countCart(currentItem.getProductId().trim());
                                if (count == 0)
                                    db.insertRecord(cart);
                                else
                                    db.updateRecord(cart);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            ((CartActivity) context).refreshCart();
                        } else {
                            Toast.makeText(context, "No stock available for " + currentItem.getItemName(), Toast.LENGTH_LONG).show();
                        }
                    }
                }.execute(context);
            }
        });

        /*
        Decrease quantity
         */
        holder.btnMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty quantity counts as zero, so the click then only redraws the list.
                String qty = currentItem.getQty().trim();
                if (qty.trim().isEmpty()) {
                    qty = "0";
                }

                // Stops at zero. A row set to 0 stays in the cart table, but DbHelper.getCartList
                // skips it.
                if (Integer.parseInt(qty) > 0) {
                    holder.txtQty.setText(String.valueOf(Integer.parseInt(qty) - 1));
                    currentItem.setQty(String.valueOf(Integer.parseInt(qty) - 1));
                    double amount = Double.parseDouble(currentItem.getPrice().trim()) * Double.parseDouble(currentItem.getQty().trim());
                    holder.txtAmount.setText("Amount : " + String.valueOf(amount));
                    try {
                        // A fresh helper per click; each DbHelper method opens and closes the
                        // database itself.
                        DbHelper db = new DbHelper(context);
                        ItemListModel cart = new ItemListModel();
                        cart.setProductId(currentItem.getProductId());
                        cart.setItemName(currentItem.getItemName());
                        // Computed again from the value read before the decrement, so it equals
                        // the quantity just stored in currentItem.
                        cart.setQty(String.valueOf(Integer.parseInt(qty) - 1));
                        cart.setPrice(currentItem.getPrice().trim());
                        int count = db.countCart(currentItem.getProductId());

                        if (count == 0)
                            db.insertRecord(cart);
                        else
                            db.updateRecord(cart);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    ((CartActivity) context).refreshCart();
                }


                // Redraws the rows so they match the model, whether or not the quantity changed.
                notifyDataSetChanged();
            }
        });

        /*
        Delete item from cart if click on del image
         */
        holder.imgDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete keeps the cart row and sets its quantity to zero, which getCartList then
                // leaves out; the amount works out to 0.0.
                holder.txtQty.setText(String.valueOf(0));
                currentItem.setQty(String.valueOf(0));
                double amount = Double.parseDouble(currentItem.getPrice().trim()) * Double.parseDouble(currentItem.getQty().trim());
                holder.txtAmount.setText("Amount : " + String.valueOf(amount));
                try {
                    DbHelper db = new DbHelper(context);
                    ItemListModel cart = new ItemListModel();
                    cart.setProductId(currentItem.getProductId());
                    cart.setItemName(currentItem.getItemName());
                    cart.setQty(String.valueOf(0));
                    cart.setPrice(currentItem.getPrice().trim());
                    // Same insert-or-update choice as the other controls; with no existing row, a
                    // zero-quantity row is inserted.
                    int count = db.countCart(currentItem.getProductId());

                    if (count == 0)
                        db.insertRecord(cart);
                    else
                        db.updateRecord(cart);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                ((CartActivity) context).refreshCart();

                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    /**
     * user define holder to store view of layout.
     */
    class ViewHolder {

        private TextView txtName;
        private EditText txtQty;
        private ImageView imageProduct;
        private ImageView btnMinus;
        private ImageView btnPlus;
        private TextView txtRate;
        private TextView txtAmount;
        private AppCompatImageView imgDel;

        /**
         * Looks up each child view on every bind; the delete control's id in the layout is txtDel.
         */
        ViewHolder(View view) {
            txtName = view.findViewById(R.id.txtName);
            txtQty = view.findViewById(R.id.txtQty);
            imageProduct = view.findViewById(R.id.imageProduct);
            btnMinus = view.findViewById(R.id.btnMinus);
            btnPlus = view.findViewById(R.id.btnPlus);
            txtRate = view.findViewById(R.id.txtRate);
            txtAmount = view.findViewById(R.id.txtAmount);
            imgDel = view.findViewById(R.id.txtDel);
        }
    }
}
