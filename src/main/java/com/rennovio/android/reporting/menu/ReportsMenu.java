/*
 * Shows a menu of four report buttons. Each button starts a separate report activity with a plain
 * Intent that carries no extras.
 */
package com.rennovio.android.reporting.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.rennovio.android.reporting.request.GetBillOfLading;
import com.rennovio.android.reporting.request.GetShipmentOrder;
import com.rennovio.android.reporting.request.GetWarehouseReceipt;
import com.rennovio.android.reporting.request.MasterBillOfLadingRequest;
import com.rennovio.wms.Android.R;

public class ReportsMenu extends Activity {

    private static final String TAG = "Reports";

    Button warehouseReceipt;
    Button shipmentOrder;
    Button billoflading;
    Button masterBOL;



    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reportmenu);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Load the buttons
        warehouseReceipt = (Button) findViewById(R.id.warehouseReceipt);
        shipmentOrder = (Button) findViewById(R.id.shipmentOrder);
        billoflading = (Button) findViewById(R.id.billoflading);
        // These ids must exist in the reportmenu layout. Otherwise findViewById returns null and
        // the setOnClickListener calls below throw.
        masterBOL = (Button) findViewById(R.id.masterbilloflading);

        // The intent passes no data, so the opened screen starts without anything entered here.
        warehouseReceipt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Perform action on click
                Intent report = new Intent(ReportsMenu.this, GetWarehouseReceipt.class);
                startActivity(report);
            }

        });
        shipmentOrder.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Perform action on click
                Intent report = new Intent(ReportsMenu.this, GetShipmentOrder.class);
                startActivity(report);
            }

        });

        billoflading.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Perform action on click
                Intent report = new Intent(ReportsMenu.this, GetBillOfLading.class);
                startActivity(report);
            }

        });
        // This button opens MasterBillOfLadingRequest, while the other three open the Get*
        // classes.
        masterBOL.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Perform action on click
                Intent report = new Intent(ReportsMenu.this, MasterBillOfLadingRequest.class);
                startActivity(report);
            }

        });

    }


}
