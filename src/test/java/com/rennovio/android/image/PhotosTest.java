/*
 * Exercises the image screens end to end: opening a capture screen from the home menu, taking a
 * photo, checking field validation, uploading to the stub server and reading back the stored image
 * row. capture() drives one screen through a fixed sequence, and assertStored looks up the row the
 * stub wrote by its image type number. Other tests cover the gallery picker's single and multiple
 * results, a photo result delivered to a screen rebuilt from saved state, and the upload URLs that
 * ServerUrl builds.
 */
package com.rennovio.android.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.rennovio.android.AppTestCase;
import com.rennovio.android.main.main.ClientActivity;
import com.rennovio.android.server.connection.ServerUrl;
import com.rennovio.wms.Android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/** The image menu, its six capture-and-upload screens against the stub's ImageUploadServlet, and the gallery pick. */
public class PhotosTest extends AppTestCase {
	@Test
	public void receiptPhoto() throws Exception {
		// Arguments are the button in the image menu, the preview view, the field to blank, its
		// expected message, then pairs of field id and value.
		capture(R.id.receiptImageCapture, R.id.receiptImageView, R.id.facilityNameInput, "Error: Facility Name is Missing",
				R.id.facilityNameInput, "F1", R.id.receiptNumberInput, "PR-1");
		// Receipt photos are stored as type 2 with the facility and receipt number.
		assertStored("2", "FacilityName", "F1", "ReceiptNumber", "PR-1");
	}

	@Test
	public void receiptDetailPhoto() throws Exception {
		capture(R.id.receiptDetailImage, R.id.receiptDetailImageView, R.id.receiptNumberInput,
				"Error: Required Data is Missing ", R.id.receiptNumberInput, "PR-1", R.id.palletIdInput, "PP-1");
		assertStored("5", "ReceiptNumber", "PR-1", "PalletId", "PP-1");
	}

	@Test
	public void orderPhoto() throws Exception {
		capture(R.id.orderImageCapture, R.id.orderImageView, R.id.facilityNameInput, "Error: Facility Name is Missing",
				R.id.facilityNameInput, "F1", R.id.orderNumberInput, "PO-1");
		assertStored("3", "FacilityName", "F1", "OrderNumber", "PO-1");
	}

	@Test
	public void orderPickPhoto() throws Exception {
		// Here the pallet field is the one blanked, so the generic missing-data message is
		// expected.
		capture(R.id.orderPickImage, R.id.orderPickImageView, R.id.palletIdInput, "Error: Required Data is Missing ",
				R.id.orderNumberInput, "PO-1", R.id.palletIdInput, "PP-1");
		assertStored("6", "OrderNumber", "PO-1", "PalletId", "PP-1");
	}

	@Test
	public void inventoryPhoto() throws Exception {
		// The inventory screen takes three fields, and blanking the sku gives the generic message.
		capture(R.id.inventoryImageCapture, R.id.inventoryImageView, R.id.warehouseSkuInput,
				"Error: Required Data is Missing ", R.id.customerNameInput, "PHOTOCO", R.id.warehouseSkuInput, "PH-1",
				R.id.palletIdInput, "PP-1");
		assertStored("4", "CustomerName", "PHOTOCO", "WarehouseSku", "PH-1", "PalletId", "PP-1");
	}

	@Test
	public void skuPhoto() throws Exception {
		capture(R.id.skuImage, R.id.skuImageView, R.id.customerNameInput, "Error: Customer Name is Missing",
				R.id.customerNameInput, "PHOTOCO", R.id.warehouseSkuInput, "PH-1");
		assertStored("1", "CustomerName", "PHOTOCO", "WarehouseSku", "PH-1");
	}

	@Test
	public void pickedGalleryPictureIsShown() throws Exception {
		BrowsePictureActivity gallery = openFromHome("Gallery", BrowsePictureActivity.class);
		tap(gallery, R.id.button01);
		picture(gallery);
		ImageView preview = gallery.findViewById(R.id.selectedImagePreview);
		assertNotNull(preview.getDrawable());
		// After picture() the preview holds a drawable 64 pixels wide.
		assertEquals(64, preview.getDrawable().getIntrinsicWidth());

		// several pictures picked at once come back as clip data: the last one is shown
		tap(gallery, R.id.button01);
		// A second, smaller picture, 32 by 24, is written to the app's pictures directory so the
		// multiple-pick result can be told apart by width.
		File second = new File(gallery.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "second.png");
		try (OutputStream out = new FileOutputStream(second)) {
			Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The first clip item points to picked.png, which is never written; the second points to
		// the real file, and a width of 32 shows the last item is the one displayed.
		ClipData picked = ClipData.newRawUri("", Uri.fromFile(new File(second.getParent(), "picked.png")));
		picked.addItem(new ClipData.Item(Uri.fromFile(second)));
		Intent result = new Intent();
		result.setClipData(picked);
		// The result is delivered against the intent the gallery last started for a result.
		shadowOf(gallery).receiveResult(shadowOf(gallery).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
		assertEquals(32, preview.getDrawable().getIntrinsicWidth());
	}

	/** The screen is recreated while the camera is open; the camera answers it before its layout: no crash, the photo kept. */
	@Test
	public void photoReturnedToARecreatedScreenIsNoCrashAndKept() throws Exception {
		for (Class<? extends ImageCapture> type : List.of(ReceiptDetailEntryImageCapture.class, OrderImageCapture.class,
				OrderPickImage.class, InventoryImageCapture.class, SkuImageCapture.class)) {
			// setup() runs the screen through create, start and resume so its menu can be used.
			ActivityController<? extends ImageCapture> first = Robolectric.buildActivity(type).setup();
			action(first.get(), R.id.action_camera, R.id.takePicture);
			// PNG bytes are written to the photo path so the returning result finds a file there.
			Files.write(new File(first.get().getCurrentPhotoPath()).toPath(), png());
			Bundle state = new Bundle();
			// Saving state and then tearing the screen down stands for the screen being recreated
			// while the camera is open.
			first.saveInstanceState(state).pause().stop().destroy();
			// Only create(state) runs, so the result arrives before the screen has been started.
			ImageCapture screen = Robolectric.buildActivity(type).create(state).get();
			// onActivityResult is called by reflection with request code 1 and no data intent.
			ReflectionHelpers.callInstanceMethod(screen, "onActivityResult", ClassParameter.from(int.class, 1),
					ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, null));
			// The photo path must come back from the saved state, not be lost or replaced.
			assertEquals(first.get().getCurrentPhotoPath(), screen.getCurrentPhotoPath());
		}
	}

	@Test
	public void uploadUrlsNameTheScreensFields() throws Exception {
		ServerUrl urls = new ServerUrl();
		// Credentials are form-encoded: the space becomes "+", and "+", "/" and "=" are
		// percent-encoded.
		String base = "http://h:1/enterprise/servlet/ImageUploadServlet?UserName=RF+USER&Password=U2%2B%2F%3D";
		String at = "&WarehouseName=WH+1&FacilityName=F%2F1";
		assertEquals(base + "&CustomerName=A%26B&WarehouseSku=S+1&ImageType=1",
				urls.GetSkuImageUrl("h:1", "RF USER", "U2+/=", "A&B", "S 1"));
		// The image type numbers are 1 sku, 2 receipt, 3 order, 4 inventory, 5 receipt detail
		// pallet and 6 order pick pallet.
		assertEquals(base + at + "&ReceiptNumber=R1&ImageType=2",
				urls.GetImageUploadUrl("http://h:1", "RF USER", "U2+/=", "WH 1", "F/1", "R1", ServerUrl.WAREHOUSE_RECEIPT));
		assertEquals(base + at + "&OrderNumber=O1&ImageType=3",
				urls.GetImageUploadUrl("h:1", "RF USER", "U2+/=", "WH 1", "F/1", "O1", ServerUrl.SHIPMENT_ORDER));
		assertEquals(base + at + "&CustomerName=C&WarehouseSku=S&PalletId=P&ImageType=4",
				urls.GetInventoryImageUrl("h:1", "RF USER", "U2+/=", "WH 1", "F/1", "C", "S", "P"));
		assertEquals(base + at + "&ReceiptNumber=R1&PalletId=P&ImageType=5",
				urls.GetPalletImageUrl("h:1", "RF USER", "U2+/=", "WH 1", "F/1", "R1", "P", ServerUrl.WAREHOUSE_RECEIPT_DETAIL));
		assertEquals(base + at + "&OrderNumber=O1&PalletId=P&ImageType=6",
				urls.GetPalletImageUrl("h:1", "RF USER", "U2+/=", "WH 1", "F/1", "O1", "P", ServerUrl.SHIPMENT_ORDER_PICK));
		assertEquals(base.replace("http:", "https:") + "&CustomerName=C&WarehouseSku=S&ImageType=1",
				urls.GetSkuImageUrl("https://h:1", "RF USER", "U2+/=", "C", "S"));
	}

	/**
	 * Opens the screen from the home screen's "Images" menu, uploads before any photo (an error), takes a photo and sees it previewed, uploads with
	 * the field {@code blank} empty (its message, nothing sent), then with every field filled: "Upload Successful".
	 */
	private void capture(int button, int preview, int blank, String message, Object... fields) throws Exception {
		ClientActivity home = login();
		// The options menu is built into a RoboMenu, and its "Images" item is selected just as a
		// tap would select it.
		Menu menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++)
			if ("Images".contentEquals(menu.getItem(i).getTitle()))
				home.onOptionsItemSelected(menu.getItem(i));
		// The image menu activity is started from the intent that the home screen fired.
		ImageCapture images = start(ImageCapture.class, waitForStartedActivity(home));
		tap(images, button);
		Intent next = waitForStartedActivity(images);
		@SuppressWarnings("unchecked")
		ImageCapture screen = start((Class<? extends ImageCapture>) Class.forName(next.getComponent().getClassName()), next);

		for (int i = 0; i < fields.length; i += 2) // filled in, but no photo yet: an error, nothing sent
			type(screen, (Integer) fields[i], (String) fields[i + 1]);
		action(screen, R.id.action_upload, R.id.uploadPicture);
		// The first upload, made with no photo, is only checked to give an "Error: " toast.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Error: "));
		action(screen, R.id.action_camera, R.id.takePicture);
		photo(screen);
		assertNotNull("preview", ((ImageView) screen.findViewById(preview)).getDrawable());
		File photo = new File(screen.getCurrentPhotoPath());
		assertTrue(photo.getPath(), photo.exists());

		// Blanking one field makes the upload fail with that field's message.
		type(screen, blank, "");
		action(screen, R.id.action_upload, R.id.uploadPicture);
		assertTrue(message, ShadowToast.showedToast(message));
		for (int i = 0; i < fields.length; i += 2)
			type(screen, (Integer) fields[i], (String) fields[i + 1]);
		action(screen, R.id.action_upload, R.id.uploadPicture);
		// Both outcomes end the wait, so a failed upload fails the next assertion at once instead
		// of timing out.
		waitFor("the upload", () -> ShadowToast.showedToast("Upload Successful")
				|| ShadowToast.showedToast("Upload Failed: Check Data and Retry"));
		assertTrue(ShadowToast.showedToast("Upload Successful"));
		// A successful upload deletes the local photo file.
		assertFalse("photo deleted", photo.exists());
		// Exactly one upload request reached the server, so neither rejected attempt sent
		// anything.
		assertEquals("one upload", 1, server.warehouse().rows("imagerequest").size());
	}

	/** The inventory screen has its own buttons; the others use the action bar menu. */
	private static void action(Activity screen, int menuItem, int button) {
		if (screen instanceof InventoryImageCapture)
			tap(screen, button);
		else
			shadowOf(screen).clickMenuItem(menuItem);
		// idle() runs the work the click posted before the caller checks toasts or views.
		idle();
	}

	private void assertStored(String type, String... keyValues) {
		// The first stored image row whose ImageType equals the given number.
		Map<String, String> row = server.warehouse().first("image", "ImageType", type);
		assertNotNull("stored image", row);
		for (int i = 0; i < keyValues.length; i += 2)
			assertEquals(keyValues[i], keyValues[i + 1], row.get(keyValues[i]));
		// The Png column holds the uploaded image as text, checked only by its leading characters.
		assertTrue(row.get("Png").startsWith("iVBORw0KGgo"));
	}
}
