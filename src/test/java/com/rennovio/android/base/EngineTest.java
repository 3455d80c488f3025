/*
 * Drives the screens built from the screen definitions through a logged-in home activity under
 * Robolectric, and checks titles, buttons, field values, messages and the requests the stub server
 * records. Each test starts from login() and moves on by clicking buttons found by their text,
 * tapping action ids or sending keys. The private helpers find views by walking the find() results
 * in order, so a field is whatever view comes right after the TextView that reads its label plus a
 * colon. Steps that reach the server are followed by waitFor on some visible change. ok()
 * acknowledges the "Attention" message before the flow goes on.
 */
package com.rennovio.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.rennovio.android.AppTestCase;
import com.rennovio.android.main.main.ClientActivity;
import com.rennovio.stub.ClientRequest;
import com.rennovio.stub.ClientResponse;
import com.rennovio.stub.EngineHandlers;
import com.rennovio.wms.Android.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The jobs of the screens that stubs/data/screen.ini builds, run from the home screen after login. */
public class EngineTest extends AppTestCase {
	@Test
	public void mainMenuOpensItsScreensAndEscapeGoesBack() {
		// title() reads the first TextView in find() order, which the assertions treat as the
		// screen title.
		ClientActivity home = login();
		assertEquals("Main Menu", title(home));
		// The list follows find() order, so this also fixes the order of the menu buttons.
		assertEquals(List.of("Inventory Inquiry", "Cycle Count", "Select Label Printer", "Server Printers",
				"Print Pallet Label", "Utilities"), buttons(home));
		choose(home, "Utilities");
		assertEquals("Utilities", title(home));
		assertEquals(List.of("Inventory Inquiry", "Pallet Lookup"), buttons(home));
		tap(home, R.id.action_previous);
		assertEquals("Main Menu", title(home));
		// a display-only option shows its text above the buttons
		choose(home, "Utilities");
		// Text views are scanned because the display-only text is not among the buttons just
		// listed.
		assertTrue(find(home, TextView.class).stream().anyMatch(v -> ((TextView) v).getText().toString().equals("Stock")));
	}

	@Test
	public void entryChecksMandatoryFieldsAndRoutesByTheAnswer() {
		ClientActivity home = login();
		choose(home, "Cycle Count");
		set(home, "Location", "CC-01");
		// Only Location is filled, so the mandatory check on Qty fires; ok() acknowledges the
		// dialog and returns its text.
		tap(home, R.id.action_submit);
		assertEquals("Qty Is Mandatory, Please Scan or Enter a Value", ok());
		set(home, "Location", "ZZ-99");
		set(home, "Qty", "5");
		tap(home, R.id.action_submit);
		// An unknown location comes back as a message, and the screen stays where it is, as the
		// next line checks.
		assertEquals("Location ZZ-99 Not Found", ok());
		assertEquals("Cycle Count", title(home));
		// no pallet: additional info; a pallet not in the location: confirm; accepting it: success
		set(home, "Location", "CC-01");
		submitFor(home, "Pallet Required");
		assertEquals("CC-01", field(home, "Location").getText().toString());
		set(home, "Pallet", "EP-9");
		set(home, "Qty", "3");
		submitFor(home, "Accept Count");
		assertEquals("EP-9", field(home, "Pallet").getText().toString());
		submitFor(home, "Main Menu");
		// Accepting sends the quantity typed on the Accept Count screen, 3, with the count.
		assertEquals("3", server.lastRequest(EngineHandlers.DO_COUNT).get("Qty"));
		// a count off the stock: discrepancy message, then the accept screen with the count
		choose(home, "Cycle Count");
		set(home, "Location", "CC-01");
		set(home, "Pallet", "EP-1");
		set(home, "Qty", "11");
		tap(home, R.id.action_submit);
		assertEquals("Count 11 Does Not Match, Please Recount", ok());
		// The title is polled, not asserted, so it does not matter whether Accept Count appears
		// before or after the dialog closes.
		waitFor("Accept Count", () -> title(home).equals("Accept Count"));
		assertEquals("11", field(home, "Qty").getText().toString());
		// escape carries the fields back; the right count goes to the next pallet, the last one completes
		tap(home, R.id.action_previous);
		assertEquals("EP-1", field(home, "Pallet").getText().toString());
		set(home, "Qty", "12");
		tap(home, R.id.action_submit);
		// A correct count for EP-1 refills the same screen with the next pallet, EP-2, without
		// changing the title.
		waitFor("the next pallet", () -> field(home, "Pallet").getText().toString().equals("EP-2"));
		set(home, "Qty", "4");
		tap(home, R.id.action_submit);
		// After the last pallet of CC-01 the completion message shows and control goes back to the
		// main menu.
		assertEquals("Location CC-01 Count Complete", ok());
		assertEquals("Main Menu", title(home));
	}

	@Test
	public void comboBoxIsFilledFromTheServerAndItsValueSent() {
		ClientActivity home = login();
		choose(home, "Cycle Count");
		// The first spinner in find() order is taken as the unit box.
		Spinner uom = (Spinner) find(home, Spinner.class).get(0);
		// The spinner is empty until the server answers the combo request, so its count is polled.
		waitFor("the unit codes", () -> uom.getCount() > 0);
		assertEquals("EA", uom.getSelectedItem());
		List<String> codes = new ArrayList<>();
		for (int i = 0; i < uom.getCount(); i++)
			codes.add(String.valueOf(uom.getItemAtPosition(i)));
		// containsAll accepts extra entries in the list; the message shows the codes found if it
		// fails.
		assertTrue(codes.toString(), codes.containsAll(List.of("EA", "CS", "PL")));
		ClientRequest fill = server.lastRequest(EngineHandlers.COMBO);
		// The combo request names the table and sends the warehouse criterion already replaced by
		// the login's warehouse, WH1.
		assertEquals("UOM", fill.get("TableName"));
		assertEquals("WH1", fill.get("WAREHOUSE_NAME"));
		// Selecting by the index found in codes makes this work wherever CS sits in the list.
		uom.setSelection(codes.indexOf("CS"));
		set(home, "Location", "CC-02");
		set(home, "Pallet", "EP-3");
		set(home, "Qty", "8");
		tap(home, R.id.action_submit);
		assertEquals("Location CC-02 Count Complete", ok());
		assertEquals("CS", server.lastRequest(EngineHandlers.COUNT).get("UOM"));
	}

	@Test
	public void scrollShowsEachRowAndAcceptGoesOnWithIt() {
		ClientActivity home = login();
		// A null pallet leaves Pallet untouched, so the inquiry is by customer alone and gives
		// four rows.
		inquire(home, "ENGCO", null);
		assertEquals("Inventory", title(home));
		assertEquals("Record 1 Of 4", counter(home));
		assertEquals("EP-1", field(home, "Pallet").getText().toString());
		// Four taps from record 1 go to 2, 3, 4 and then stay on 4, so next on the last record
		// neither wraps nor runs past it.
		for (int i = 0; i < 4; i++)
			tap(home, R.id.action_next);
		assertEquals("Record 4 Of 4", counter(home));
		assertEquals("DOCK-1", field(home, "Location").getText().toString());
		// Previous inside a scroll steps back one row, from 4 to 3, instead of leaving the screen.
		tap(home, R.id.action_previous);
		assertEquals("Record 3 Of 4", counter(home));
		// Submitting carries the current row, record 3, into Cycle Count with its Location and
		// Pallet.
		tap(home, R.id.action_submit);
		assertEquals("Cycle Count", title(home));
		assertEquals("CC-02", field(home, "Location").getText().toString());
		assertEquals("EP-3", field(home, "Pallet").getText().toString());
	}

	@Test
	public void printerIsChosenFromTheStaticListAndFromTheServerList() {
		ClientActivity home = login();
		choose(home, "Select Label Printer");
		// The static list shows its display-only header as a button, followed by the printer
		// names.
		assertEquals(List.of("Label Printers", "DOCK-LABEL-1", "DOCK-LABEL-2"), buttons(home));
		choose(home, "DOCK-LABEL-2");
		assertEquals("Main Menu", title(home));
		// The choice is stored under the screen's printer name alias, labels.
		assertEquals("DOCK-LABEL-2", home.getPrinterName("labels"));
		choose(home, "Server Printers");
		assertTrue(buttons(home).toString(), buttons(home).containsAll(List.of("DOCK-LABEL-1", "PACK-LASER-1")));
		assertEquals("F1", server.lastRequest(EngineHandlers.PRINTERS).get("FacilityName"));
		choose(home, "PACK-LASER-1");
		assertEquals("Main Menu", title(home));
		// A choice from the server list replaces the earlier static choice under the same alias.
		assertEquals("PACK-LASER-1", home.getPrinterName("labels"));
	}

	@Test
	public void printSendsTheLabelToTheChosenPrinter() {
		ClientActivity home = login();
		choose(home, "Select Label Printer");
		choose(home, "DOCK-LABEL-1");
		choose(home, "Print Pallet Label");
		set(home, "Pallet", "EP-2");
		tap(home, R.id.action_submit);
		// The stored job and the return to the main menu are both polled because printing goes
		// through the server.
		waitFor("the print job", () -> !server.warehouse().rows("printjob").isEmpty());
		waitFor("Main Menu", () -> title(home).equals("Main Menu"));
		ClientRequest print = server.lastRequest(EngineHandlers.PRINT);
		assertEquals("EP-2", print.get("PalletId"));
		// Copies is sent as 1 although the test fills no copies field.
		assertEquals("1", print.get("Copies"));
		// The job row names the printer chosen earlier, not one typed on this screen.
		assertEquals("DOCK-LABEL-1", server.warehouse().rows("printjob").get(0).get("PrinterName"));
	}

	@Test
	public void ruleRoutesByTheRowItGets() {
		ClientActivity home = login();
		// With pallet EP-4 the inquiry answer is routed straight to Print Pallet Label, and the
		// pallet is carried over.
		inquire(home, "ENGCO", "EP-4");
		assertEquals("Print Pallet Label", title(home));
		assertEquals("EP-4", field(home, "Pallet").getText().toString());
	}

	@Test
	public void skuAndCustomerAttributeFieldsAppearAndTheirValuesAreSent() {
		ClientActivity home = login();
		inquire(home, "ENGCO", "EP-1");
		tap(home, R.id.action_submit);
		assertEquals("Cycle Count", title(home));
		// The attribute lookup on the way to Cycle Count is made for the row's warehouse sku,
		// EN-1.
		assertEquals("EN-1", server.lastRequest(EngineHandlers.ATTRIBUTES).get("WarehouseSku"));
		set(home, "Lot", "L-77");
		set(home, "Expiration Date", "2027-01-31");
		set(home, "Qty", "12");
		tap(home, R.id.action_submit);
		waitFor("the next pallet", () -> field(home, "Pallet").getText().toString().equals("EP-2"));
		ClientRequest count = server.lastRequest(EngineHandlers.COUNT);
		// The Lot and Expiration Date fields go out as LotNumber and ExpirationDate.
		assertEquals("L-77", count.get("LotNumber"));
		assertEquals("2027-01-31", count.get("ExpirationDate"));
		// a discrepancy opens Accept Count with the customer's attributes (asked by CustomerName only)
		set(home, "Qty", "3");
		tap(home, R.id.action_submit);
		assertEquals("Count 3 Does Not Match, Please Recount", ok());
		waitFor("Accept Count", () -> title(home).equals("Accept Count"));
		ClientRequest asked = server.lastRequest(EngineHandlers.ATTRIBUTES);
		assertEquals("ENGCO", asked.get("CustomerName"));
		assertNull(asked.get("WarehouseSku"));
		set(home, "Lot", "L-88");
		submitFor(home, "Main Menu");
		assertEquals("L-88", server.lastRequest(EngineHandlers.DO_COUNT).get("LotNumber"));
	}

	@Test
	public void aFailedAttributeLookupIsShown() {
		ClientActivity home = login();
		// The attribute handler is replaced for this test, so every lookup answers with an error.
		server.register(EngineHandlers.ATTRIBUTES, (req, wh) -> ClientResponse.error("Attributes Unavailable"));
		inquire(home, "ENGCO", "EP-1");
		tap(home, R.id.action_submit);
		assertEquals("Cycle Count", title(home));
		// The error is shown as a toast while the screen still moves on to Cycle Count.
		assertEquals("Attributes Unavailable", waitForToast());
	}

	@Test
	public void keysOnAFieldMoveOnAndSubmitOnlyACompleteEntry() {
		ClientActivity home = login();
		choose(home, "Inventory Inquiry");
		// Enter moves past the label above the fields to the next field
		key(field(home, "Customer"), KeyEvent.KEYCODE_ENTER);
		assertTrue(field(home, "Pallet").hasFocus());
		// F1 submits, but not without the mandatory customer
		int sent = server.requestLog().size();
		key(field(home, "Pallet"), KeyEvent.KEYCODE_F1);
		assertEquals("Customer Is Mandatory, Please Scan or Enter a Value", ok());
		assertEquals(sent, server.requestLog().size());
		// only skipped fields follow the pallet: Enter leaves it where it is
		tap(home, R.id.action_previous);
		choose(home, "Print Pallet Label");
		key(field(home, "Pallet"), KeyEvent.KEYCODE_ENTER);
		assertTrue(field(home, "Pallet").hasFocus());
	}

	@Test
	public void scrollRequestGoesOnWithTheAnswerAndShowsAFailure() {
		ClientActivity home = login();
		choose(home, "Utilities");
		choose(home, "Pallet Lookup");
		set(home, "Customer", "ENGCO");
		submitFor(home, "Pallets");
		// Next moves to the second pallet row, so the following submit opens Inventory for EP-2.
		tap(home, R.id.action_next);
		submitFor(home, "Inventory");
		assertEquals("EP-2", field(home, "Pallet").getText().toString());
		choose(home, "Back");
		tap(home, R.id.action_previous);
		choose(home, "Utilities");
		choose(home, "Pallet Lookup");
		set(home, "Customer", "ENGCO");
		submitFor(home, "Pallets");
		// the server gone: its failure is shown and the screen stays
		server.stop();
		tap(home, R.id.action_submit);
		// Only part of the text is checked because the message comes from the failed connection,
		// not from a server answer.
		assertTrue(ok().contains("refused"));
		assertEquals("Pallets", title(home));
	}

	/**
	 * Focus is requested first so the events reach this field. A down event and an up event are
	 * both sent so that a handler on either action sees a full key press, and idle() then runs
	 * what the handlers posted.
	 */
	private static void key(View field, int code) {
		field.requestFocus();
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		idle();
	}

	/**
	 * The title is saved before submitting and any change to it is awaited, because the screen
	 * reached depends on the answer: a scroll of rows or a screen that a rule picks.
	 */
	private void inquire(ClientActivity home, String customer, String pallet) {
		choose(home, "Inventory Inquiry");
		set(home, "Customer", customer);
		if (pallet != null)
			set(home, "Pallet", pallet);
		String before = title(home);
		tap(home, R.id.action_submit);
		waitFor("the inquiry", () -> !title(home).equals(before));
	}

	private static void submitFor(ClientActivity home, String title) {
		// Submits and polls for the given title, for steps that go to the server before the screen
		// changes.
		tap(home, R.id.action_submit);
		waitFor(title, () -> title(home).equals(title));
	}


	private static String title(Activity activity) {
		return ((TextView) find(activity, TextView.class).get(0)).getText().toString();
	}

	private static List<String> buttons(Activity activity) {
		// Texts of every Button in find() order, display-only options included.
		List<String> out = new ArrayList<>();
		for (View b : find(activity, Button.class))
			out.add(((Button) b).getText().toString());
		return out;
	}

	private static void choose(Activity activity, String text) {
		// Clicks the first button whose text matches exactly and runs pending work; the error
		// lists the buttons present, so a wrong route shows up in the failure.
		for (View b : find(activity, Button.class))
			if (((Button) b).getText().toString().equals(text)) {
				b.performClick();
				idle();
				return;
			}
		throw new AssertionError("no button " + text + " in " + buttons(activity));
	}

	/** The field that follows the label "<label>:". */
	private static EditText field(Activity activity, String label) {
		// Walks the views in find() order and returns the one right after the TextView that reads
		// the label plus a colon, e.g. "Qty" matches "Qty:". The loop stops one short of the end
		// so that i + 1 is always in range, and a following view that is not an EditText fails the
		// cast.
		List<View> views = find(activity, View.class);
		for (int i = 0; i < views.size() - 1; i++)
			if (views.get(i) instanceof TextView && ((TextView) views.get(i)).getText().toString().equals(label + ":"))
				return (EditText) views.get(i + 1);
		throw new AssertionError("no field " + label);
	}

	private static void set(Activity activity, String label, String text) {
		field(activity, label).setText(text);
	}

	private static String counter(Activity activity) {
		// Returns the first text that starts with "Record ", or null when the screen has no
		// counter.
		for (View v : find(activity, TextView.class))
			if (((TextView) v).getText().toString().startsWith("Record "))
				return ((TextView) v).getText().toString();
		return null;
	}

	/** Waits for the "Attention" dialog, presses OK and returns its message. */
	private static String ok() {
		waitFor("a message", () -> attention() != null);
		AlertDialog dialog = attention();
		// String.valueOf turns a missing message into the text "null" instead of throwing.
		String message = String.valueOf(shadowOf(dialog).getMessage());
		// Pressing OK dismisses the dialog, and idle() lets the screen act on it before the caller
		// goes on.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		return message;
	}

	private static AlertDialog attention() {
		// Searches newest first so the latest message wins. ProgressDialog is excluded because it
		// is itself an AlertDialog, and isShowing drops dialogs that were dismissed but are still
		// in the shown list.
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog) && shown.get(i).isShowing())
				return (AlertDialog) shown.get(i);
		return null;
	}
}
