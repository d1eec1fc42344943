/*
 * Lists the cart rows held by DbHelper, shows an empty-cart image when there are none, and shows
 * the sum of price times quantity. refreshCart rebuilds the adapter and total from the store; it
 * runs from onResume and after back press, so quantity changes made elsewhere show on return. The
 * order button rereads the store and opens AdharCardScanActivity, closing this screen, only when
 * the cart has rows.
 */
package com.raldarel.moduleSales.fragment.cart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldarel.R;
import com.raldarel.moduleAdharCardScan.AdharCardScanActivity;
import com.raldarel.moduleSales.fragment.cart.adapter.CartAdapter;
import com.raldarel.moduleSales.fragment.ecommerce.DbHelper;
import com.raldarel.moduleSales.fragment.model.ItemListModel;

import java.util.ArrayList;

public class CartActivity extends AppCompatActivity{
    ListView cartListView;
    CartAdapter adapter;
    DbHelper db;
    ArrayList<ItemListModel> cartList;
    ArrayList<ItemListModel> arrItemList ;

    TextView tvNodata;
    ImageView imgNocart;
    ArrayList<ItemListModel> filerItemList;
    RelativeLayout frag_container;
    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);

        frag_container = findViewById(R.id.frag_container);
        cartListView = findViewById(R.id.cartListView);
        tvNodata = findViewById(R.id.tvNodata);
        imgNocart = findViewById(R.id.imgNoItemCart);
        db = new DbHelper(CartActivity.this);
        Button order = findViewById(R.id.order);
        order.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Rereads the store rather than using cartList, so the check reflects the cart as
                // it is at the click.
                ArrayList<ItemListModel> arrItemList = db.getCartList();

                if(arrItemList.size()>0) {
                    Intent adharIntent = new Intent();
                    adharIntent.setClass(CartActivity.this, AdharCardScanActivity.class);
                    startActivity(adharIntent);
                    // Removes the cart screen from the back stack after starting the scan screen.
                    finish();
                }
                else {
                    Toast.makeText(CartActivity.this,"No product in cart to order",Toast.LENGTH_LONG).show();
                }

            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshCart();
    }

    @Override public void onBackPressed() {
        // The superclass call normally finishes the activity; refreshCart runs after it.
        super.onBackPressed();
        refreshCart();
    }
    public void refreshCart(){
        cartList = db.getCartList();
        // A new adapter is built each time instead of updating the old one's list.
        adapter = new CartAdapter(CartActivity.this, cartList);
        cartListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // tvNodata is hidden in both branches; the empty state is shown by the image alone.
        if(adapter.getCount()==0){
            tvNodata.setVisibility(View.GONE);
            imgNocart.setVisibility(View.VISIBLE);
        }
        else {
            tvNodata.setVisibility(View.GONE);
            imgNocart.setVisibility(View.GONE);
        }
        // Sums price × quantity per row parsed as doubles, e.g. "50.0" and "3" add 150.0;
        // String.valueOf then shows "150.0".
        double totalAmount = 0;
        for (int i=0; i<cartList.size(); i++){
            double amount = Double.parseDouble(cartList.get(i).getPrice().trim()) *Double.parseDouble(cartList.get(i).getQty().trim()) ;
            totalAmount = amount+totalAmount;
        }

        TextView total = findViewById(R.id.totalOrder);
        total.setText("Total amount : "+String.valueOf(totalAmount));
    }
}
