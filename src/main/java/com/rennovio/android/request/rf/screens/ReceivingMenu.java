/*
 * Wires each of four buttons to the screen at the same index in SCREENS. BUTTONS and SCREENS must
 * therefore stay the same length and order.
 */
package com.rennovio.android.request.rf.screens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.rennovio.android.request.rf.receiving.GetReceiptsRequest;
import com.rennovio.android.request.rf.receiving.NewReceiptRequest;
import com.rennovio.android.request.rf.receiving.PalletLookupRequest;
import com.rennovio.android.request.rf.receiving.ReceiptQRScan;
import com.rennovio.wms.Android.R;

/**
 * The receiving menu: receipts of a customer, a new receipt, a QR receipt scan and a pallet lookup.
 */
public class ReceivingMenu extends Activity {
    private static final int[] BUTTONS = { R.id.getReceipts, R.id.newReceipt, R.id.qrReceiptScan, R.id.palletLookup };
    private static final Class<?>[] SCREENS = { GetReceiptsRequest.class, NewReceiptRequest.class, ReceiptQRScan.class,
            PalletLookupRequest.class };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.receivingmenu);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        for (int i = 0; i < BUTTONS.length; i++) {
            // The screen is copied into a final local so each listener keeps its own class; an
            // anonymous class cannot capture the changing loop index.
            final Class<?> screen = SCREENS[i];
            findViewById(BUTTONS[i]).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Starts the chosen screen on top, leaving this menu on the back stack to
                    // return to.
                    startActivity(new Intent(ReceivingMenu.this, screen));
                }
            });
        }
    }
}
