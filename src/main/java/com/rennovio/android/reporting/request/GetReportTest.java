/*
 * Activity that shows the bill-of-lading layout with an up arrow. It also has a private helper
 * that draws a fixed title, a line of text and a blue square onto a PdfDocument page's canvas.
 */
package com.rennovio.android.reporting.request;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;

import com.rennovio.wms.Android.R;

public class GetReportTest extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.billoflading);
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }
    
    private void drawPage(PdfDocument.Page page) 
	{
        Canvas canvas = page.getCanvas();

        // PdfDocument page canvases use PostScript points (1/72 inch), so this puts the title
        // baseline 1 inch down and the left margin 0.75 inch in.
        int titleBaseLine = 72;
        int leftMargin = 54;

        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(36);
        canvas.drawText("Test Title", leftMargin, titleBaseLine, paint);

        paint.setTextSize(11);
        // The body text baseline sits 25 points below the title, at y = 97.
        canvas.drawText("Test paragraph", leftMargin, titleBaseLine + 25, paint);

        paint.setColor(Color.BLUE);
        // Draws a filled square 72 points (1 inch) on a side, from (100, 100) to (172, 172).
        canvas.drawRect(100, 100, 172, 172, paint);
    }
}
