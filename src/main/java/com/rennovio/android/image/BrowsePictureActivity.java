/*
 * Lets the user pick one or more images through the system content chooser and shows one of them
 * in a preview view. The button starts a GET_CONTENT chooser under SELECT_SINGLE_PICTURE.
 * onActivityResult takes the returned URI, or the last of several, and wraps it in a UserPicture
 * with the content resolver. It then puts that picture's bitmap into the preview. Separately,
 * getPath turns a media URI into a file path by querying MediaStore.
 */
package com.rennovio.android.image;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.rennovio.wms.Android.R;

import java.io.IOException;
import java.util.ArrayList;

public class BrowsePictureActivity extends Activity {
    private static final int SELECT_PICTURE = 1;
    /**
     * Request codes matched in onActivityResult; the chooser is started only with
     * SELECT_SINGLE_PICTURE, so a multi-selection also comes back under that code.
     */
    private static final int SELECT_SINGLE_PICTURE = 101;
    private static final int SELECT_MULTIPLE_PICTURE = 201;

    private String selectedImagePath;
    private ImageView selectedImagePreview;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.imagegallery);

        selectedImagePreview = (ImageView) findViewById(R.id.selectedImagePreview);
        final Button selectButton = (Button) findViewById(R.id.button01);
        selectButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setType("image/*");
                // Multiple selection is allowed here, so the single-picture branch below has to
                // handle both a data URI and clip data.
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_SINGLE_PICTURE);
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Any result other than RESULT_OK, a cancel included, falls through to the toast and log
        // at the end.
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_SINGLE_PICTURE) {

                Uri selectedImageUri = intent.getData();
                // Several picked images come back as clip data, with no data URI; the last one is shown.
                if (selectedImageUri == null && intent.getClipData() != null)
                    selectedImageUri = intent.getClipData().getItemAt(intent.getClipData().getItemCount() - 1).getUri();
                try {
                    UserPicture picture = new UserPicture(selectedImageUri, getContentResolver());
                    selectedImagePreview.setImageBitmap(picture.getBitmap());

                } catch (IOException e) {
                    // A load failure is only logged; the preview keeps whatever image it showed
                    // before.
                    Log.e(BrowsePictureActivity.class.getSimpleName(), "Failed to load image", e);
                }
            }else if(requestCode == SELECT_MULTIPLE_PICTURE && Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction()) && intent.hasExtra(Intent.EXTRA_STREAM)){

                // Reached only for a send-multiple result that carries a stream list; of that
                // list, only the last URI is previewed.
                ArrayList<Uri> list = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                if(list != null){
                    for (Uri uri : list) {
                    }
                }
                if(!list.isEmpty()){
                    Uri lastUri = list.get(list.size() - 1);
                    try {
                        UserPicture picture = new UserPicture(lastUri, getContentResolver());
                        selectedImagePreview.setImageBitmap(picture.getBitmap());

                    } catch (IOException e) {
                        Log.e(BrowsePictureActivity.class.getSimpleName(), "Failed to load image", e);
                    }
                }
            }
        }else{
            Toast.makeText(getApplicationContext(), "Message Failed to get Intent Data", Toast.LENGTH_LONG).show();
            Log.d(BrowsePictureActivity.class.getSimpleName(), "Failed to get intent data, result code is " + resultCode);
        }
    }

    public String getPath(Uri uri) {
        if ( uri == null ) {
            Toast.makeText(getApplicationContext(), "Message Failed to get Intent Data", Toast.LENGTH_LONG).show();
            Log.d(BrowsePictureActivity.class.getSimpleName(), "Failed to parse image path from image URI "+ uri);

            return null;
        }
        // Asks the resolver for the DATA column, which holds the image's file path, and reads it
        // from the first row.
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        if( cursor != null ) {
            int columnIndex = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(columnIndex);
        }
        // When the resolver returns no cursor, the URI's own path part is returned unchanged.
        return uri.getPath();
    }
}
