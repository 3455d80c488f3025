/*
 * Shows one page at a time of a local PDF, whose path comes in the "pdfFile" intent extra, using
 * the platform PdfRenderer to draw it into an image view. onCreate wires the previous and next
 * buttons to shift currentPage and call render. showFirstPage then schedules the first render
 * after a short delay. Each render reopens the file, clamps the requested index into the page
 * range, stores it back in currentPage and draws that page into a bitmap sized to the view. Pinch
 * gestures reach ScaleListener through onTouchEvent and rescale the view's image matrix.
 */
package com.rennovio.android.reporting.pdfviewer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.rennovio.wms.Android.R;

import java.io.File;

public class PDFRenderActivity extends Activity 
{  
    ImageView mImageView;
    Button previous, next;
    /**
     * Zero-based page index. render overwrites it with the clamped value, so stepping past either
     * end is undone on the next render.
     */
    int currentPage=0;
    String filePath = null;
	private PdfRenderer renderer;
	private ScaleGestureDetector scaleGestureDetector;
	private Matrix matrix = new Matrix();

	/**
	 * Cumulative zoom factor, kept across gestures because each onScale multiplies into it.
	 */
	private float scale = 1f;

	 @Override public void onCreate(final Bundle savedInstanceState) 
	 {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.pdfviewer);
         getActionBar().setDisplayHomeAsUpEnabled(true);
         
         previous = (Button) findViewById(R.id.previousPage);
     	 next = (Button) findViewById(R.id.nextPage);
         
		 filePath = getIntent().getExtras().getString("pdfFile"); 

     	previous.setOnClickListener(new View.OnClickListener() {				
   			@Override
   			public void onClick(View v) {
   				// At page 0 this gives -1, and render clamps it back to 0, so the view stays on
   				// the first page.
   				currentPage--;
   				render(currentPage);
   			}
   		});
     	
     	next.setOnClickListener(new View.OnClickListener() {
   			@Override
   			public void onClick(View v) {
   				currentPage++;
   				render(currentPage);
   			}
   		});
     	showFirstPage();
	  }

	  public boolean onTouchEvent(MotionEvent motionEvent) 
	  {
	      scaleGestureDetector.onTouchEvent(motionEvent);
	      return true;
	   }
	   private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener 
	   {
	      @Override
	      public boolean onScale(ScaleGestureDetector detector) 
	      {
	         scale *= detector.getScaleFactor();
	         // Bounds the zoom to 0.1–5.0. For example, a factor of 1.2 applied at 4.5 gives 5.4,
	         // which is stored as 5.0.
	         scale = Math.max(0.1f, Math.min(scale, 5.0f));
	         matrix.setScale(scale, scale);
	         mImageView.setImageMatrix(matrix);
	         return true;
	      }
	   }
	  
	  public void showFirstPage()
	  {
      
     // Delay the first render so the image view has been laid out and has a size
     Handler handler = new Handler();
	 // Posted on a Handler created on the main thread, so the render runs there 100 ms later with
	 // currentPage still 0.
	 handler.postDelayed(new Runnable() {
		 @Override
	       public void run() {
			 render(currentPage);
				 }
		 }, 100);
	 }
	  	
       private void render(int index)
       {
   		try 
   		{ mImageView = (ImageView) findViewById(R.id.imageView);
   		// Create ScaleGestureDetector
   		
   	      scaleGestureDetector = new ScaleGestureDetector(this, new ScaleListener());
   	      // Bitmap.createBitmap rejects a zero width or height and throws into the catch below, so
   	      // the bitmap depends on the view already having its laid-out size.
   	      int sizeX = mImageView.getWidth();
   	      int sizeY = mImageView.getHeight();
   	      Bitmap bitmap = Bitmap.createBitmap(sizeX, sizeY,
   	      Bitmap.Config.ARGB_8888);
   	      File file = new File(filePath);
   		  ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file,	ParcelFileDescriptor.MODE_READ_WRITE);

   		  PdfRenderer renderer = new PdfRenderer(descriptor);
   		  
   		  // Clamp example: with 3 pages, index 5 becomes 2 and index -1 becomes 0.
   		  if(index<=0) index=0;
   		  else if (index >= renderer.getPageCount()) index = renderer.getPageCount() - 1;  
   		  currentPage = index;
   		  
   		  // The view's current image matrix serves as the page transform here, and it also becomes
   		  // the field that ScaleListener rescales next.
   		  matrix = mImageView.getImageMatrix();
   	      Rect rect = new Rect(0,0,sizeX, sizeY);
   		  
   	      PdfRenderer.Page page = renderer.openPage(index); 
   		 
   	      // The page is drawn into rect, which covers the whole bitmap, using the print rendering
   	      // mode.
   	      page.render(bitmap, rect, matrix, PdfRenderer.Page.RENDER_MODE_FOR_PRINT);
   	      page.close();
   	      renderer.close(); // closes the descriptor too
   		  mImageView.setImageMatrix(matrix);
   		  mImageView.setImageBitmap(bitmap);
   	      mImageView.invalidate();
   	       
       }  catch (Exception e) {
           e.printStackTrace();
       }
       }
}
