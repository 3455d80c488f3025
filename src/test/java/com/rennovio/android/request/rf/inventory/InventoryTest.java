/*
 * Drives the three inventory screens against the stub server: each test opens a screen through the
 * home screen's options menu, types or scans into its fields, taps a button and checks the toast,
 * the fields left behind and the stub warehouse's inventory rows. The helper open picks the menu
 * item by title, toastAfterTapping clears the last toast so only the new one is read, and stock
 * looks up rows in the stub's inventory table. The last test calls the XMLSerializer builders
 * directly and parses their XML back to check the request class and the parameters that would
 * reach the server.
 */
package com.rennovio.android.request.rf.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Menu;

import com.rennovio.android.AppTestCase;
import com.rennovio.android.main.main.ClientActivity;
import com.rennovio.android.server.xml.XMLSerializer;
import com.rennovio.stub.ClientRequest;
import com.rennovio.stub.InventoryHandlers;
import com.rennovio.wms.Android.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Move by ID, standard move and inventory inquiry, opened from the home screen's options menu. */
public class InventoryTest extends AppTestCase {

	@Test
	public void moveByIdMovesThePalletAndClearsOrShowsTheServersMessage() {
		// Each field is scanned and then checked to show the code, which proves the scan reached
		// that field before the move is confirmed.
		MoveByIdRequest move = openFromHome("Move By ID", MoveByIdRequest.class);
		scanIntoChecked(move, R.id.palletIdInput, "IP-1");
		scanIntoChecked(move, R.id.toLocationInput, "INV-03");
		// A successful move by ID answers with a toast, and the stub's row for IP-1 then carries
		// the new location.
		assertEquals("Move Complete", toastAfterTapping(move, R.id.confirm));
		assertEquals("INV-03", stock("IP-1", null).get("LocationName"));
		// Both fields are joined so that one assert proves each is empty after success.
		assertEquals("", text(move, R.id.palletIdInput) + text(move, R.id.toLocationInput));

		type(move, R.id.palletIdInput, "IP-9");
		type(move, R.id.toLocationInput, "INV-02");
		// A pallet the stub does not hold gives the server's message, and unlike a success the
		// entry stays in its field.
		assertEquals("Pallet IP-9 Not Found", toastAfterTapping(move, R.id.confirm));
		assertEquals("IP-9", text(move, R.id.palletIdInput));
		// Blanking the pallet ID makes the screen refuse before sending, with its own fixed
		// message.
		type(move, R.id.palletIdInput, "");
		assertEquals("Error: Required Data is missing", toastAfterTapping(move, R.id.confirm));
	}

	@Test
	public void standardMoveChangesQuantitiesOnBothSidesAndRefusesTooMuch() {
		StandardMoveRequest move = openFromHome("Standard Move", StandardMoveRequest.class);
		// The facility field is already filled when the screen opens, so only the customer is
		// typed.
		assertEquals("F1", text(move, R.id.facilityNameInput));
		type(move, R.id.customerNameInput, "STOCKCO");
		scanIntoChecked(move, R.id.fromPalletInput, "IP-1");
		scanIntoChecked(move, R.id.fromLocationInput, "INV-01");
		scanIntoChecked(move, R.id.toPalletIdInput, "IP-4");
		scanIntoChecked(move, R.id.toLocationInput, "INV-03");
		type(move, R.id.quantityMovedInput, "5");
		tap(move, R.id.confirm);
		waitFor("the move to clear the form", () -> text(move, R.id.fromPalletInput).isEmpty());
		// IP-1 at INV-01 holds 12 in the inquiry test's data, so moving 5 leaves 7; IP-4 at INV-03
		// holds 2 there and rises to 2 + 5 = 7.
		assertEquals("7", stock("IP-1", "INV-01").get("Qty"));
		assertEquals("7", stock("IP-4", "INV-03").get("Qty"));
		assertEquals("", text(move, R.id.customerNameInput) + text(move, R.id.quantityMovedInput));
		// A successful standard move clears the form without any toast, unlike the move by ID.
		assertNull(ShadowToast.getLatestToast());

		type(move, R.id.customerNameInput, "STOCKCO");
		type(move, R.id.fromPalletInput, "IP-1");
		type(move, R.id.fromLocationInput, "INV-01");
		// The target pallet is left empty this time, so the move names only a target location.
		type(move, R.id.toLocationInput, "INV-02");
		type(move, R.id.quantityMovedInput, "8");
		// Asking for 8 when 7 remain is refused with the server's message and changes neither
		// side: the source still holds 7 and no row appears at INV-02.
		assertEquals("Only 7 On Pallet IP-1", toastAfterTapping(move, R.id.confirm));
		assertEquals("7", stock("IP-1", "INV-01").get("Qty"));
		assertNull(stock("IP-1", "INV-02"));
		type(move, R.id.quantityMovedInput, "");
		assertEquals("Error: Required Data is missing", toastAfterTapping(move, R.id.confirm));
		// The stub's last move request still carries Qty 8, so the refused move reached the
		// server, while the empty-quantity attempt was stopped on the device and sent nothing.
		assertEquals("8", server.lastRequest(InventoryHandlers.MOVE).get("Qty"));
	}

	@Test
	public void aServerThatCannotBeReachedIsToldAndTheEntriesStay() {
		// All three screens are opened from one home screen and filled before the server stops, so
		// each confirm meets the unreachable server.
		ClientActivity home = login();
		StandardMoveRequest standard = open(home, "Standard Move", StandardMoveRequest.class);
		type(standard, R.id.customerNameInput, "STOCKCO");
		type(standard, R.id.fromPalletInput, "IP-1");
		type(standard, R.id.fromLocationInput, "INV-01");
		type(standard, R.id.toLocationInput, "INV-02");
		type(standard, R.id.quantityMovedInput, "2");
		MoveByIdRequest byId = open(home, "Move By ID", MoveByIdRequest.class);
		type(byId, R.id.palletIdInput, "IP-1");
		type(byId, R.id.toLocationInput, "INV-03");
		InventoryInquiryRequest inquiry = open(home, "Inventory Inquiry", InventoryInquiryRequest.class);
		type(inquiry, R.id.customerNameInput, "STOCKCO");
		server.stop();
		assertEquals("Cannot Connect to Server", toastAfterTapping(standard, R.id.confirm));
		// The standard move keeps pallet, quantity and customer after the failure, so the entry
		// can be retried without retyping.
		assertEquals("IP-1 2 STOCKCO", text(standard, R.id.fromPalletInput) + " " + text(standard, R.id.quantityMovedInput)
				+ " " + text(standard, R.id.customerNameInput));
		assertEquals("Cannot Connect to Server", toastAfterTapping(byId, R.id.confirm));
		assertEquals("IP-1", text(byId, R.id.palletIdInput));
		assertEquals("Cannot Connect to Server", toastAfterTapping(inquiry, R.id.search));
	}

	@Test
	public void inquiryListsEachMatchingRowOrSaysInventoryNotFound() {
		InventoryInquiryRequest inquiry = openFromHome("Inventory Inquiry", InventoryInquiryRequest.class);
		type(inquiry, R.id.customerNameInput, "STOCKCO");
		type(inquiry, R.id.warehouseSkuInput, "ST-1");
		tap(inquiry, R.id.search);
		// Search starts a result screen that shows one row at a time; the intent the search
		// started is used to build it.
		InventoryInquiryResponse result = start(InventoryInquiryResponse.class, waitForStartedActivity(inquiry));
		assertEquals("STOCKCO ST-1 IP-1 INV-01 12", row(result));
		tap(result, R.id.next);
		assertEquals("STOCKCO ST-1 IP-3 INV-02 6", row(result));
		tap(result, R.id.next);
		// The second next lands on IP-4 and stays there, since previous then goes straight back to
		// IP-3; so next on the last row keeps that row.
		tap(result, R.id.next);
		assertEquals("STOCKCO ST-1 IP-4 INV-03 2", row(result));
		tap(result, R.id.previous);
		assertEquals("STOCKCO ST-1 IP-3 INV-02 6", row(result));

		// The same request screen is reused: clearing the SKU and setting pallet and location
		// narrows the search to the one row IP-2 at INV-01.
		type(inquiry, R.id.warehouseSkuInput, "");
		type(inquiry, R.id.palletIdInput, "IP-2");
		type(inquiry, R.id.locationNameInput, "INV-01");
		tap(inquiry, R.id.search);
		assertEquals("STOCKCO ST-2 IP-2 INV-01 4", row(start(InventoryInquiryResponse.class, waitForStartedActivity(inquiry))));

		// The location INV-01 stays set, so this searches for IP-9 there and finds nothing.
		type(inquiry, R.id.palletIdInput, "IP-9");
		assertEquals("Inventory Not Found", toastAfterTapping(inquiry, R.id.search));
		// Without a customer the search is refused before any request.
		type(inquiry, R.id.customerNameInput, "");
		assertEquals("Error: Required Data is missing", toastAfterTapping(inquiry, R.id.search));
	}

	@Test
	public void inquiryScansComeBackToTheirOwnField() {
		InventoryInquiryRequest inquiry = openFromHome("Inventory Inquiry", InventoryInquiryRequest.class);
		scanIntoChecked(inquiry, R.id.palletIdInput, "IP-3");
		scanIntoChecked(inquiry, R.id.locationNameInput, "INV-02");
		scanIntoChecked(inquiry, R.id.warehouseSkuInput, "ST-1");
		// The joined check proves the later scans did not overwrite the fields filled by the
		// earlier ones.
		assertEquals("IP-3 INV-02 ST-1", text(inquiry, R.id.palletIdInput) + " " + text(inquiry, R.id.locationNameInput)
				+ " " + text(inquiry, R.id.warehouseSkuInput));
	}

	@Test
	public void buildersSendTheMoveShapesAndOnlyTheNonEmptyInquiryFilters() throws Exception {
		// Both move shapes go to the same server class, InventoryHandlers.MOVE; only their
		// parameters differ.
		ClientRequest byId = parse(XMLSerializer.moveByIdRequest("WH1", "F1", "IP-1", "INV-03"));
		ClientRequest standard = parse(XMLSerializer.inventoryMoveRequest("WH1", "F1", "STOCKCO", "IP-1", "INV-01", "", "INV-02", "5"));
		assertEquals(InventoryHandlers.MOVE, byId.className());
		assertEquals(InventoryHandlers.MOVE, standard.className());
		// The expected key list is alphabetical, so these checks rely on params() iterating in
		// that order.
		assertEquals("[FacilityName, PalletId, ToLocationName, WarehouseName]", byId.params().keySet().toString());
		// The standard move keeps ToPalletId with an empty value even though it was passed as an
		// empty string.
		assertEquals("{CustomerName=STOCKCO, FacilityName=F1, LocationName=INV-01, PalletId=IP-1, Qty=5, ToLocationName=INV-02, "
				+ "ToPalletId=, WarehouseName=WH1}", standard.params().toString());
		// The inquiry builder drops its two empty filters entirely, so only CustomerName and
		// PalletId join the warehouse and facility.
		ClientRequest inquiry = parse(XMLSerializer.inventoryInquiryRequest("WH1", "F1", "STOCKCO", "", "IP-2", ""));
		assertEquals("{CustomerName=STOCKCO, FacilityName=F1, PalletId=IP-2, WarehouseName=WH1}", inquiry.params().toString());
	}
	/** Picks the home screen's options-menu item of that title and starts the screen it opens. */
	private <T extends Activity> T open(ClientActivity home, String title, Class<T> type) {
		// The shadow exposes the options menu the home screen built, without opening it on screen.
		Menu menu = shadowOf(home).getOptionsMenu();
		// contentEquals compares with the CharSequence title, which need not be a String; every
		// item with a matching title is selected, in menu order.
		for (int i = 0; i < menu.size(); i++)
			if (title.contentEquals(menu.getItem(i).getTitle()))
				home.onOptionsItemSelected(menu.getItem(i));
		return next(home, type);
	}

	/** Long-presses the field, the scanner answers with this text, and the field must show it. */
	private static void scanIntoChecked(Activity activity, int id, String code) {
		scanInto(activity, id, code);
		assertEquals(code, text(activity, id));
	}

	private static String toastAfterTapping(Activity activity, int id) {
		// Clearing first makes the wait return the toast raised by this tap rather than an earlier
		// one.
		ShadowToast.reset();
		tap(activity, id);
		return waitForToast();
	}

	private static String row(Activity result) {
		// Fields join in the order customer, SKU, pallet, location, quantity, giving strings such
		// as STOCKCO ST-1 IP-1 INV-01 12.
		return text(result, R.id.customerNameInput) + " " + text(result, R.id.warehouseSkuInput) + " "
				+ text(result, R.id.palletIdInput) + " " + text(result, R.id.locationNameInput) + " "
				+ text(result, R.id.quantityInput);
	}

	private static ClientRequest parse(String xml) throws Exception {
		// The XML is turned into UTF-8 bytes, the form ClientRequest.parse takes.
		return ClientRequest.parse(xml.getBytes(StandardCharsets.UTF_8), null);
	}

	/** The stub's inventory row of the pallet (at that location, if given), or null. */
	private Map<String, String> stock(String pallet, String location) {
		// With no location the first inventory row of the pallet is returned; with one, the row
		// must match both columns, so a pallet held elsewhere gives null.
		return location == null ? server.warehouse().first("inventory", "PalletId", pallet)
				: server.warehouse().first("inventory", "PalletId", pallet, "LocationName", location);
	}
}
