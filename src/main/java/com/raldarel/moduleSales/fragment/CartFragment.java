package com.raldarel.moduleSales.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.raldarel.moduleSales.fragment.cart.activity.CartActivity;

/**
 * The cart list lives in CartActivity, since CartAdapter casts its context to it. This fragment
 * opens that activity and takes itself off the back stack, so Back from the cart returns to the
 * screen that opened it.
 */
public class CartFragment extends Fragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(getActivity(), CartActivity.class));
        // popBackStack only queues the pop, which is safe while this transaction is still running.
        getFragmentManager().popBackStack();
    }
}
