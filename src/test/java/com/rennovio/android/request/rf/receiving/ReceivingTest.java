/*
 * Runs each Receiving job end to end: most tests open the Receiving menu from the home screen, tap
 * one of its buttons, then type, scan and tap on the screen it opens, and check toasts, the next
 * screen, field texts, the stub warehouse's receipt, receiptline and inventory tables, and the
 * customers stored on the device. failServer swaps the request servlet's handler for one answering
 * HTTP 500, and the last test swaps in one held by a latch so screens can be destroyed while a
 * request runs. The line-entry tests start their screen directly with customer and facility
 * extras, and one test checks the XML readers without any screen.
 */
package com.rennovio.android.request.rf.receiving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.ListView;
import android.widget.Spinner;

import com.rennovio.android.AppTestCase;
import com.rennovio.android.request.rf.screens.ReceivingMenu;
import com.rennovio.android.server.xml.XML;
import com.rennovio.android.server.xml.XMLParserRequest;
import com.rennovio.android.sqlite.handlers.CustomerHandler;
import com.rennovio.stub.ClientResponse;
import com.rennovio.wms.Android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The jobs of the Receiving menu, run from the home screen against the server replacement. */
public class ReceivingTest extends AppTestCase {
	/** QR text of a case: quantity, SKU, lot, expiry (yyyy/MM), catalog code and the (D@14) code. */
	static final String QR = "(D@06)00024(D@03)SKU-2(D@04)LOT-Q9(D@05)20240101(D@08)2027/03(D@09)TH1(D@11)CAT-77(D@12)X(D@14)GTIN0123";

	@Test
	public void receiptsOfACustomerOpenALineWhoseReceivedQuantityAndLotAreSaved() {
		// The search screen opens with the facility already filled.
		GetReceiptsRequest search = open(R.id.getReceipts, GetReceiptsRequest.class);
		assertEquals("F1", text(search, R.id.facilityNameInput));
		// Searching with no customer is refused on the device, so the toast is read at once
		// without waiting.
		tap(search, R.id.searchOrder);
		assertEquals("Error: Missing Required Data", ShadowToast.getTextOfLatestToast());
		// Resetting keeps the refusal from being mistaken for the server's answer to the next
		// search.
		ShadowToast.reset();
		type(search, R.id.customerNameInput, "INITECH");
		tap(search, R.id.searchOrder);
		// A customer with no receipts gets the server's message instead of a list.
		assertEquals("No Receipts Found", waitForToast());

		type(search, R.id.customerNameInput, "ACME");
		tap(search, R.id.searchOrder);
		ReceiptListActivity list = start(ReceiptListActivity.class, waitForStartedActivity(search));
		ListView rows = (ListView) list.findViewById(R.id.list);
		List<Object> shown = new ArrayList<>();
		// Every row the list holds is collected, not just those drawn on screen.
		for (int i = 0; i < rows.getCount(); i++)
			shown.add(rows.getItemAtPosition(i));
		// Rows carry the Receipt Number prefix that XML.getReceiptList adds.
		assertEquals(List.of("Receipt Number: R-1001", "Receipt Number: R-1002"), shown);
		// Clicking the first row, R-1001, opens line entry already filled from that receipt's
		// expected line.
		rows.performItemClick(null, 0, 0);

		ReceiptLinePreEntryRequest entry = start(ReceiptLinePreEntryRequest.class, waitForStartedActivity(list));
		assertEquals("R-1001|ACME|SKU-1|LOT-A1|12", texts(entry, R.id.receiptNumberInput, R.id.customerNameInput,
				R.id.warehouseSkuInput, R.id.lotNumberInput, R.id.quantityInput));
		// Quantity, lot and location are changed before upload, and the stub row must take these
		// entered values rather than the expected 12 and LOT-A1.
		type(entry, R.id.quantityInput, "11");
		type(entry, R.id.lotNumberInput, "LOT-A2");
		type(entry, R.id.locationNameInput, "A-01-01");
		tap(entry, R.id.uploadScan);
		Map<String, String> line = server.warehouse().first("receiptline", "ReceiptNumber", "R-1001");
		// The screen clears its customer field once the upload succeeds, which marks when the row
		// can be checked.
		waitFor("the received line", () -> "".equals(text(entry, R.id.customerNameInput)));
		assertEquals("11|LOT-A2|A-01-01", line.get("QtyReceived") + "|" + line.get("LotNumber") + "|" + line.get("LocationName"));
		// The facility F1 from the search screen travels through the list to the uploaded line.
		assertEquals("F1", server.lastRequest("com.rennovio.application.wms.request.rf.receiving.ReceiptLinePreEntryRequest").get("facilityName"));
		// After a successful upload the customer appears among the customers stored on the device.
		assertTrue(customers().contains("ACME"));
	}

	@Test
	public void newReceiptIsCreatedAndItsNumberShown() {
		NewReceiptRequest screen = open(R.id.newReceipt, NewReceiptRequest.class);
		// An empty form is refused on the device with a toast read at once.
		tap(screen, R.id.rfSubmit);
		assertEquals("Error: Required Data is missing", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		type(screen, R.id.facilityNameInput, "F1");
		type(screen, R.id.customerNameInput, "ACME");
		type(screen, R.id.custOrderNumber, "CO-90");
		type(screen, R.id.poNumberInput, "PO-900");
		type(screen, R.id.palletInput, "3");
		tap(screen, R.id.rfSubmit);
		// The stub numbers the new receipt after R-1001 and R-1002, and the server's message is
		// shown as it comes.
		assertEquals("Receipt R-1003 Created", waitForToast());
		Map<String, String> receipt = server.warehouse().first("receipt", "ReceiptNumber", "R-1003");
		// The stored receipt keeps the customer, order and PO numbers typed and starts as OPEN.
		assertEquals("ACME|CO-90|PO-900|OPEN", receipt.get("CustomerName") + "|" + receipt.get("CustomerOrderNumber") + "|"
				+ receipt.get("CustomerPONumber") + "|" + receipt.get("Status"));
		// With the server failing, the same filled form is sent again and the fixed failure text
		// is shown.
		failServer();
		ShadowToast.reset();
		tap(screen, R.id.rfSubmit);
		assertEquals("Upload Failed: Check Data and Retry", waitForToast());
	}

	@Test
	public void qrReceiptScanFillsTheFieldsUploadsTheCaseAndFinishesToTheMenu() {
		ReceiptQRScan screen = open(R.id.qrReceiptScan, ReceiptQRScan.class);
		type(screen, R.id.receiptNumberInput, "R-1002");
		type(screen, R.id.customerNameInput, "ACME");
		tap(screen, R.id.nextScanEntry);
		// Quantity 00024 is shown as 24 and the expiry 2027/03 as 20270301, as the assert below
		// expects.
		scan(screen, QR);
		// The SKU field takes the (D@14) code, as the screen's own comment says.
		assertEquals("24|LOT-Q9|20270301|CAT-77|GTIN0123|GTIN0123", texts(screen, R.id.quantityInput, R.id.lotNumberInput,
				R.id.expireDateInput, R.id.catalogCodeInput, R.id.guiCodeInput, R.id.warehouseSkuInput));
		// Pallet and location are scanned after the case, each into the field that was
		// long-pressed.
		scanInto(screen, R.id.palletIdInput, "PR-777");
		scanInto(screen, R.id.locationNameInput, "A-01-02");
		assertEquals("PR-777|A-01-02", texts(screen, R.id.palletIdInput, R.id.locationNameInput));
		tap(screen, R.id.uploadScan);
		// The upload runs in the background, so the test waits until the stub holds a line on
		// pallet PR-777.
		waitFor("the case on the receipt", () -> server.warehouse().first("receiptline", "PalletId", "PR-777") != null);
		Map<String, String> line = server.warehouse().first("receiptline", "PalletId", "PR-777");
		// The stored line has the (D@14) code as its SKU and the scanned location, tying the
		// screen's fields to the uploaded row.
		assertEquals("R-1002|GTIN0123|24|LOT-Q9|20270301|CAT-77|A-01-02", line.get("ReceiptNumber") + "|" + line.get("WarehouseSku")
				+ "|" + line.get("QtyReceived") + "|" + line.get("LotNumber") + "|" + line.get("ExpirationDate") + "|"
				+ line.get("CatalogCode") + "|" + line.get("LocationName"));
		assertTrue(customers().contains("ACME"));

		// Finish starts the Receiving menu and closes the scan screen.
		tap(screen, R.id.finishScan);
		assertEquals(ReceivingMenu.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void palletLookupShowsTheExpectedLineAndConfirmingReceivesItIntoTheLocation() {
		PalletLookupRequest lookup = open(R.id.palletLookup, PalletLookupRequest.class);
		type(lookup, R.id.receiptNumberInput, "R-1002");
		type(lookup, R.id.customerNameInput, "ACME");
		scanInto(lookup, R.id.locationNameInput, "A-02-01");
		scanInto(lookup, R.id.palletIdInput, "PR-999");
		// PR-999 matches no line on the receipt, so the lookup shows the server's message instead
		// of a receipt screen.
		tap(lookup, R.id.searchPallet);
		next(lookup, PalletReceiptRequest.class);
		assertEquals("No Pallets Found", ShadowToast.getTextOfLatestToast());

		scanInto(lookup, R.id.palletIdInput, "PR-601");
		tap(lookup, R.id.searchPallet);
		// PR-601 is an expected line of R-1002; the receipt screen shows its SKU, lot, expected
		// quantity 6 and the location scanned on the lookup.
		PalletReceiptRequest receipt = next(lookup, PalletReceiptRequest.class);
		assertEquals("R-1002|SKU-3|LOT-B8|PR-601|A-02-01|6", texts(receipt, R.id.receiptNumber, R.id.warehouseSku,
				R.id.lotCodeInput, R.id.palletId, R.id.location, R.id.qtyExpected));
		// Rescanning the location before submitting sends the pallet to A-02-02 rather than the
		// A-02-01 carried over.
		scanInto(receipt, R.id.location, "A-02-02");
		tap(receipt, R.id.rfSubmit);
		// The screen closes itself once the receipt is stored, which marks when the rows can be
		// read.
		waitFor("the pallet receipt to close", receipt::isFinishing);
		Map<String, String> line = server.warehouse().first("receiptline", "PalletId", "PR-601");
		assertEquals("6|A-02-02", line.get("QtyReceived") + "|" + line.get("LocationName"));
		// Receiving also creates an inventory row of the expected 6 for the pallet at the new
		// location.
		assertEquals("6", server.warehouse().first("inventory", "PalletId", "PR-601", "LocationName", "A-02-02").get("Qty"));
		assertTrue(customers().contains("ACME"));
		// Clearing empties all eight fields, so texts gives an empty string, and a submit after
		// that is refused on the device.
		tap(receipt, R.id.clearScan);
		assertEquals("", texts(receipt, R.id.receiptNumber, R.id.warehouseSku, R.id.date, R.id.lot,
				R.id.lotCodeInput, R.id.palletId, R.id.location, R.id.qtyExpected));
		tap(receipt, R.id.rfSubmit);
		assertEquals("Error: Missing Required Data", ShadowToast.getTextOfLatestToast());
	}

	/** Pre-entry: Next needs a scan type and a customer; a chosen QR type starts a scan whose text fills the line, zeros stripped. */
	@Test
	public void lineEntryQrScanParsesTheCaseText() {
		// Line entry is started directly with the customer and facility extras it otherwise gets
		// from the receipt list.
		ReceiptLinePreEntryRequest entry = start(ReceiptLinePreEntryRequest.class,
				new Intent().putExtra("customer", "ACME").putExtra("facility", "F1"));
		type(entry, R.id.receiptNumberInput, "R-1002");
		tap(entry, R.id.nextScanEntry);
		// With the spinner still at its first entry, Next asks for a barcode type.
		assertEquals("Error: Please Enter Barcode Type", ShadowToast.getTextOfLatestToast());
		((Spinner) entry.findViewById(R.id.spinner)).setSelection(1);
		// Idling runs the queued work, so the selection listener has seen the change before the
		// next tap.
		idle();
		ShadowToast.reset();
		tap(entry, R.id.nextScanEntry);
		// The second spinner entry lets Next pass with no toast, while an empty customer then
		// stops it.
		assertNull(ShadowToast.getLatestToast());
		type(entry, R.id.customerNameInput, "");
		tap(entry, R.id.nextScanEntry);
		assertEquals("Error: Missing Customer Name", ShadowToast.getTextOfLatestToast());
		type(entry, R.id.customerNameInput, "ACME");
		((Spinner) entry.findViewById(R.id.spinner)).setSelection(2);
		idle();
		tap(entry, R.id.nextScanEntry);
		// The third entry starts a QR scan. Quantity 03.00 reads as 3, the SKU field takes SKU-2,
		// and the (D@14) part, here replaced by a date, fills the manufacturing date; the QR scan
		// screen instead put that part into its SKU field.
		scan(entry, QR.replace("00024", "03.00").replace("GTIN0123", "20240115"));
		assertEquals("3|SKU-2|LOT-Q9|20270301|CAT-77|20240115", texts(entry, R.id.quantityInput, R.id.warehouseSkuInput,
				R.id.lotNumberInput, R.id.expireDateInput, R.id.catalogCodeInput, R.id.mfgDateInput));
		tap(entry, R.id.finishScan);
		// Finish closes line entry itself.
		assertTrue(entry.isFinishing());
	}

	/** Upload answers: Status 0 is null (success), else the Message or a fixed text; receipt lists are prefixed. */
	@Test
	public void responsesAreReadAsTheScreensExpect() throws Exception {
		XMLParserRequest parser = new XMLParserRequest();
		// A plain success answer reads as null, which the screens take as success.
		assertNull(parser.onRequestSuccess(ClientResponse.ok().toXml("x")));
		assertEquals("Receipt R-7 Created", parser.onRequestSuccess(ClientResponse.message("Receipt R-7 Created", List.of()).toXml("x")));
		// An error with an empty message falls back to the parser's fixed text.
		assertEquals("Upload Failed. Please Contact Example Support", parser.onRequestSuccess(ClientResponse.error("").toXml("x")));
		String receipts = ClientResponse.ok(List.of(Map.of("ReceiptNumber", "R-1"), Map.of("ReceiptNumber", "R-2"))).toXml("x");
		// Each ReceiptNumber becomes one entry with the same prefix the receipt list shows.
		assertEquals(List.of("Receipt Number: R-1", "Receipt Number: R-2"), XML.getReceiptList(XML.loadXMLFromString(receipts)));
	}

	/** QR scan: Next and Upload refuse empty fields, a case text short of its tags fills what it has, a failed upload is told. */
	@Test
	public void qrReceiptScanRefusesEmptyFieldsReadsAShortCaseAndTellsOfAFailedUpload() {
		ReceiptQRScan screen = open(R.id.qrReceiptScan, ReceiptQRScan.class);
		type(screen, R.id.customerNameInput, "ACME");
		tap(screen, R.id.nextScanEntry);
		// Next without a receipt number is refused with the facility-or-receipt message.
		assertEquals("Error: Missing Facility Name or Receipt Number", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.receiptNumberInput, "R-1002");
		// Upload with the case fields still empty is refused on the device.
		tap(screen, R.id.uploadScan);
		assertEquals("Error: Missing Required Data", ShadowToast.getTextOfLatestToast());
		tap(screen, R.id.nextScanEntry);
		// This text has no quantity part: the lot and the (D@14) code still fill their fields, the
		// code again twice, and quantity stays empty until typed.
		scan(screen, "(D@03)SKU-2(D@04)LOT-Q9(D@05)X(D@14)GT");
		assertEquals("LOT-Q9|GT|GT|", texts(screen, R.id.lotNumberInput, R.id.guiCodeInput, R.id.warehouseSkuInput, R.id.quantityInput));
		type(screen, R.id.quantityInput, "5");
		failServer();
		ShadowToast.reset();
		tap(screen, R.id.uploadScan);
		// An HTTP 500 answer is reported with the fixed upload-failure text.
		assertEquals("Upload Failed: Check Data and Retry", waitForToast());
	}

	/** Line entry: Upload and a QR Next refuse empty fields, a case text short of its tags fills what it has, a failed upload is told. */
	@Test
	public void lineEntryRefusesEmptyFieldsReadsAShortCaseAndTellsOfAFailedUpload() {
		login();
		ReceiptLinePreEntryRequest entry = start(ReceiptLinePreEntryRequest.class,
				new Intent().putExtra("customer", "ACME").putExtra("facility", "F1"));
		tap(entry, R.id.uploadScan);
		// Upload on the empty screen is refused.
		assertEquals("Error: Missing Required Data", ShadowToast.getTextOfLatestToast());
		((Spinner) entry.findViewById(R.id.spinner)).setSelection(2);
		idle();
		tap(entry, R.id.nextScanEntry);
		// With the QR type chosen but no receipt number, Next names the missing receipt number.
		assertEquals("Error: Missing Receipt Number", ShadowToast.getTextOfLatestToast());
		type(entry, R.id.receiptNumberInput, "R-1002");
		tap(entry, R.id.nextScanEntry);
		// Here the (D@14) part, 2024, goes to the manufacturing date, and the missing quantity
		// leaves its field empty.
		scan(entry, "(D@03)SKU-2(D@04)LOT-Q9(D@05)X(D@14)2024");
		assertEquals("SKU-2|2024|", texts(entry, R.id.warehouseSkuInput, R.id.mfgDateInput, R.id.quantityInput));
		type(entry, R.id.quantityInput, "5");
		failServer();
		ShadowToast.reset();
		tap(entry, R.id.uploadScan);
		assertEquals("Upload Failed: Check Data and Retry", waitForToast());
		// After a failed upload the customer stays on the screen for a retry.
		assertEquals("ACME", text(entry, R.id.customerNameInput));
	}

	/** A failed pallet receipt keeps its screen and says so; a failed lookup says so and opens nothing. */
	@Test
	public void palletReceiptAndLookupTellOfAFailedServer() {
		PalletLookupRequest lookup = open(R.id.palletLookup, PalletLookupRequest.class);
		type(lookup, R.id.receiptNumberInput, "R-1002");
		type(lookup, R.id.customerNameInput, "ACME");
		type(lookup, R.id.palletIdInput, "PR-601");
		tap(lookup, R.id.searchPallet);
		// The lookup runs while the server still works, so the receipt screen opens before the
		// failure is set up.
		PalletReceiptRequest receipt = next(lookup, PalletReceiptRequest.class);
		type(receipt, R.id.location, "A-02-01");
		failServer();
		tap(receipt, R.id.rfSubmit);
		assertEquals("Upload Failed: Check Data and Retry", waitForToast());
		// A failed receipt leaves its screen open with its entries.
		assertFalse(receipt.isFinishing());
		ShadowToast.reset();
		tap(lookup, R.id.searchPallet);
		// On the lookup a 500 answer is reported as a connection failure, and no screen is
		// started.
		assertEquals("Cannot Connect to Server", waitForToast());
		assertNull(shadowOf(lookup).getNextStartedActivity());
	}

	/** Leaving a screen while its request runs (a rotation) closes its progress dialog. */
	@Test
	public void screensCloseTheirDialogWhenDestroyedMidRequest() throws Exception {
		login();
		// The latch holds every request in the handler until it is released or 20 seconds pass;
		// then the handler answers 500.
		CountDownLatch answer = new CountDownLatch(1);
		server.route("/enterprise/servlet/ClientXMLRequestServlet", ex -> {
			try { answer.await(20, TimeUnit.SECONDS); } catch (InterruptedException e) { throw new IOException(e); }
			ex.sendResponseHeaders(500, -1);
			ex.close();
		});
		// Each screen maps to the button that starts its request; 0 marks the receipt list, whose
		// request starts from a row click.
		Map<Class<? extends Activity>, Integer> buttons = Map.of(ReceiptListActivity.class, 0, GetReceiptsRequest.class, R.id.searchOrder,
				NewReceiptRequest.class, R.id.rfSubmit, PalletLookupRequest.class, R.id.searchPallet, PalletReceiptRequest.class, R.id.rfSubmit,
				ReceiptQRScan.class, R.id.uploadScan, ReceiptLinePreEntryRequest.class, R.id.uploadScan);
		List<Activity> screens = new ArrayList<>();
		buttons.forEach((screenType, button) -> {
			Intent intent = new Intent().putExtra("customer", "ACME").putExtra("facility", "F1");
			// The receipt list needs the receipt array extra so that it has a row to click.
			if (button == 0) intent.putExtra("anArray", new ArrayList<>(List.of("Receipt Number: R-1001")));
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(screenType, intent).setup();
			// Every field the screen has among these ids gets 1, so the on-device checks pass and
			// a request is sent.
			for (int id : new int[] {R.id.receiptNumberInput, R.id.warehouseSkuInput, R.id.quantityInput, R.id.customerNameInput, R.id.facilityNameInput,
					R.id.receiptNumber, R.id.qtyExpected, R.id.location})
				if (screen.get().findViewById(id) != null) type(screen.get(), id, "1");
			if (button == 0) ((ListView) screen.get().findViewById(R.id.list)).performItemClick(null, 0, 0);
			else screen.get().findViewById(button).performClick();
			// A showing progress dialog proves the request is in flight, held by the latch.
			assertTrue(screenType.getName(), ShadowDialog.getLatestDialog().isShowing());
			// Destroying the screen while the request is held is what a rotation does; its dialog
			// must close.
			screen.pause().stop().destroy();
			assertFalse(screenType.getName(), ShadowDialog.getLatestDialog().isShowing());
			screens.add(screen.get());
		});
		// Releasing the latch lets every held request end with the 500 answer.
		answer.countDown();
		// each request ends within this test, not in the next one's
		for (Activity screen : screens)
			for (Field field : screen.getClass().getDeclaredFields())
				if (AsyncTask.class.isAssignableFrom(field.getType())) {
					// The fields need not be public, so access is opened before reading.
					field.setAccessible(true);
					AsyncTask<?, ?, ?> task = (AsyncTask<?, ?, ?>) field.get(screen);
					waitFor("the request to end", () -> task.getStatus() == AsyncTask.Status.FINISHED);
				}
	}

	/** The server answers every request from now on with HTTP 500. */
	private void failServer() {
		// The route replaces the handler for the servlet path, so every later request gets the
		// 500; the length -1 sends the headers with no body.
		server.route("/enterprise/servlet/ClientXMLRequestServlet", ex -> {
			ex.sendResponseHeaders(500, -1);
			ex.close();
		});
	}

	/** Logs in, opens Receiving from the home screen's options menu and taps a button of the Receiving menu. */
	private <T extends Activity> T open(int button, Class<T> screen) {
		// Each call opens a fresh Receiving menu from the home screen, then starts the requested
		// screen from that menu.
		ReceivingMenu receivingMenu = openFromHome("Receiving", ReceivingMenu.class);
		tap(receivingMenu, button);
		return next(receivingMenu, screen);
	}

	private static String texts(Activity activity, int... ids) {
		StringBuilder b = new StringBuilder();
		for (int id : ids)
			b.append(b.length() == 0 ? "" : "|").append(text(activity, id));
		return b.toString();
	}

	private static List<String> customers() {
		// A new CustomerHandler over the test application reads the customers stored on the
		// device, which the uploads are expected to add to.
		return new CustomerHandler(RuntimeEnvironment.getApplication()).getAllCustomers();
	}
}
