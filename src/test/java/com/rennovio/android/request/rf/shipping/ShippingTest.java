/*
 * Drives the shipping screens end to end under Robolectric against the in-process stub server:
 * searching orders, stepping through and uploading picks, shipping and loading orders, and the
 * error toasts when the server cannot be reached. Each test chains screens by opening one, filling
 * fields, tapping, and taking the activity the tap starts as the next screen. Assertions check
 * what each screen shows, then confirm through server.lastRequest and server.warehouse() which
 * parameters were sent and how the stub's tables changed. The last two tests call the XML parser
 * and request builders directly, reading built requests back through the stub's case-insensitive
 * ClientRequest parser.
 */
package com.rennovio.android.request.rf.shipping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.rennovio.android.AppTestCase;
import com.rennovio.android.main.main.ClientActivity;
import com.rennovio.android.server.xml.XML;
import com.rennovio.android.server.xml.XMLSerializer;
import com.rennovio.stub.ClientRequest;
import com.rennovio.stub.ClientResponse;
import com.rennovio.wms.Android.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShippingTest extends AppTestCase {
	/**
	 * Package prefix of the shipping request class names, used to look up recorded requests and to
	 * compare against parsed RequestClassName values.
	 */
	static final String P = "com.rennovio.application.wms.request.rf.shipping.";

	@Test
	public void getOrdersThenStepThroughPicksAndUploadADirectedPick() {
		// The search screen starts with facility F1 already filled in, so only the customer is
		// typed before searching.
		GetOrdersRequest search = openFromHome("Get Orders", GetOrdersRequest.class);
		assertEquals("F1", text(search, R.id.facilityNameInput));
		type(search, R.id.customerNameInput, "SHIPCO");
		tap(search, R.id.searchOrder);
		PicksScroll picks = tapOrder(next(search, OrderListActivity.class), "SO-100", PicksScroll.class);
		assertEquals("SH-1", text(picks, R.id.warehouseSkuInput));
		// The Next button is found by its label rather than by id, and each click advances the
		// shown pick: SH-1 to SH-2, then previousScan returns to SH-1.
		button(picks, "Next").performClick();
		assertEquals("SH-2", text(picks, R.id.warehouseSkuInput));
		assertEquals("SP-101", text(picks, R.id.fromPalletId));
		tap(picks, R.id.previousScan);
		assertEquals("SH-1", text(picks, R.id.warehouseSkuInput));
		tap(picks, R.id.selectScan);

		// selectScan opens the pick screen for the pick currently shown, so the order, location
		// and requested quantity come from SH-1.
		OrderPickQRScan pick = next(picks, OrderPickQRScan.class);
		assertEquals("SO-100", text(pick, R.id.orderNumberInput));
		assertEquals("S-01-01", text(pick, R.id.fromLocationName));
		assertEquals("4", text(pick, R.id.quantityInput));
		type(pick, R.id.quantityPickedInput, "4");
		scanInto(pick, R.id.palletId, "SP-100");
		scanInto(pick, R.id.toPalletIdInput, "OP-100");
		scanInto(pick, R.id.toLocationInput, "STAGE-2");
		// Scanning the source pallet into palletId is expected to copy it into fromPalletId as
		// well.
		assertEquals("SP-100", text(pick, R.id.palletId));
		assertEquals("SP-100", text(pick, R.id.fromPalletId));
		tap(pick, R.id.uploadScan);
		assertEquals("Pick Completed Successfully", waitForToast());

		// After a successful upload the picks screen is started again and opens on SH-2, the pick
		// still left on the order.
		PicksScroll rest = next(pick, PicksScroll.class);
		assertEquals("SH-2", text(rest, R.id.warehouseSkuInput));
		ClientRequest sent = server.lastRequest(P + "DoDirectedPickRequest");
		assertEquals("SHIPCO", sent.get("CustomerName"));
		assertEquals("SP-100", sent.get("PalletId"));
		assertEquals("S-01-01", sent.get("LocationName"));
		// The stub's pick row records 4 picked, the source pallet SP-100 is left at 6, and the 4
		// units now sit on OP-100 at STAGE-2.
		assertEquals("4", server.warehouse().first("pick", "OrderNumber", "SO-100", "WarehouseSku", "SH-1").get("QtyPicked"));
		assertEquals("6", server.warehouse().first("inventory", "PalletId", "SP-100").get("Qty"));
		assertEquals("4", server.warehouse().first("inventory", "PalletId", "OP-100", "LocationName", "STAGE-2").get("Qty"));
	}

	@Test
	public void browseOrdersOpensPicksAndACustomerWithoutOrdersGetsNoOrdersFound() {
		ClientActivity home = login();
		GetOrdersRequest search = open(home, "Get Orders", GetOrdersRequest.class);
		type(search, R.id.customerNameInput, "NOBODY");
		tap(search, R.id.searchOrder);
		// The search finds no orders for NOBODY and shows only a toast.
		assertEquals("No Orders Found", waitForToast());

		ShadowToast.reset();
		BrowseOrders browse = open(home, "Browse Orders", BrowseOrders.class);
		type(browse, R.id.customerNameInput, "NOBODY");
		tap(browse, R.id.searchOrder);
		assertEquals("No Orders Found", waitForToast());
		// Browse Orders with no match must not start the order list screen.
		assertNull(shadowOf(browse).getNextStartedActivity());
		type(browse, R.id.customerNameInput, "SHIPCO");
		tap(browse, R.id.searchOrder);
		OrderListActivity orders = next(browse, OrderListActivity.class);
		PicksScroll none = tapOrder(orders, "SO-200", PicksScroll.class);
		assertEquals("No Picks Found", ShadowToast.getTextOfLatestToast());
		// An order without picks opens the picks screen, which shows No Picks Found and finishes
		// at once, returning to the order list.
		assertTrue("back to the order list", none.isFinishing());
		// Removing FromPalletId from the stub's SH-1 pick row checks that stepping back to it
		// clears the pallet field instead of keeping SP-101 from SH-2.
		server.warehouse().first("pick", "OrderNumber", "SO-100", "WarehouseSku", "SH-1").remove("FromPalletId");
		PicksScroll picks = tapOrder(orders, "SO-100", PicksScroll.class);
		assertEquals("LOT-A", text(picks, R.id.lotNumberInput));
		button(picks, "Next").performClick();
		assertEquals("SP-101", text(picks, R.id.fromPalletId));
		tap(picks, R.id.previousScan);
		assertEquals("a pick without a pallet shows none", "", text(picks, R.id.fromPalletId));
	}

	@Test
	public void aSecondOrderTappedWhileTheFirstLoadsKeepsEachOrdersNumber() {
		GetOrdersRequest search = openFromHome("Get Orders", GetOrdersRequest.class);
		type(search, R.id.customerNameInput, "SHIPCO");
		tap(search, R.id.searchOrder);
		OrderListActivity orders = next(search, OrderListActivity.class);
		// Both rows are clicked before either picks screen is collected, so the two loads overlap.
		clickOrder(orders, "SO-100");
		clickOrder(orders, "SO-200");
		List<Intent> opened = new ArrayList<>();
		// ArrayList.add always returns true, so the condition stores each started intent and
		// succeeds once two have been collected.
		waitFor("both picks screens", () -> {
			Intent i = shadowOf(orders).getNextStartedActivity();
			return i != null && opened.add(i) && opened.size() == 2;
		});
		List<String> labels = new ArrayList<>();
		for (Intent i : opened) {
			labels.add(i.getStringExtra("orderNumber"));
			// Every pick row carried by an intent must belong to that intent's own order number,
			// so a response delivered to the wrong order fails here.
			for (Object row : (ArrayList<?>) i.getSerializableExtra("anArray"))
				assertEquals(i.getStringExtra("orderNumber"), ((Map<?, ?>) row).get("OrderNumber"));
		}
		assertTrue(labels.toString(), labels.containsAll(List.of("SO-100", "SO-200")));
	}

	@Test
	public void orderPicksByCustomerAndOrderOpenThePicks() {
		GetOrderPicks search = openFromHome("Order Picks", GetOrderPicks.class);
		type(search, R.id.customerNameInput, "SHIPCO");
		type(search, R.id.orderNumberInput, "SO-100");
		tap(search, R.id.getOrder);
		PicksScroll picks = next(search, PicksScroll.class);
		assertEquals("SO-100", text(picks, R.id.orderNumberInput));
		assertEquals("S-01-01", text(picks, R.id.locationInput));
		assertEquals("4", text(picks, R.id.quantityInput));
	}

	@Test
	public void shipAnOrderFromTheOrdersToShip() {
		GetOrdersToShipRequest search = openFromHome("Orders To Ship", GetOrdersToShipRequest.class);
		type(search, R.id.customerNameInput, "SHIPCO");
		tap(search, R.id.searchOrder);
		DoShipRequest ship = tapOrder(next(search, ShipOrderListActivity.class), "SO-200", DoShipRequest.class);
		assertEquals("SO-200", text(ship, R.id.orderNumberInput));
		// Tapping an order in the ship list fetches that order's picks, which the stub records as
		// the last GetPicksRequest.
		assertEquals("the tapped order's picks are fetched", "SO-200", server.lastRequest(P + "GetPicksRequest").get("OrderNumber"));

		type(ship, R.id.orderNumberInput, "SO-100");
		tap(ship, R.id.rfDoShipRequest);
		// SO-100 is still Open, so shipping it is refused and its status stays Open.
		assertEquals("Order SO-100 Is Open, Not Picked", waitForToast());
		assertEquals("Open", server.warehouse().first("order", "OrderNumber", "SO-100").get("Status"));

		type(ship, R.id.orderNumberInput, "SO-200");
		type(ship, R.id.sealNumberOneInput, "S1");
		type(ship, R.id.sealNumberTwoInput, "S2");
		type(ship, R.id.equipmentNumberInput, "TRAILER-7");
		type(ship, R.id.temperatureInput, "4C");
		tap(ship, R.id.rfDoShipRequest);
		// The toast is read only after the screen finishes, since a successful ship closes the
		// screen.
		waitFor("the ship screen to close", ship::isFinishing);
		assertEquals("Order Shipped Successfully", ShadowToast.getTextOfLatestToast());
		Map<String, String> order = server.warehouse().first("order", "OrderNumber", "SO-200");
		assertEquals("Shipped", order.get("Status"));
		// All four optional ship fields are joined so one assertion shows every stored value.
		assertEquals("S1|S2|TRAILER-7|4C", order.get("SealNumberOne") + "|" + order.get("SealNumberTwo") + "|"
				+ order.get("EquipmentNumber") + "|" + order.get("Temperature"));
	}

	@Test
	public void loadAPickedPalletToTheDock() {
		GetOrdersToLoadRequest search = openFromHome("Orders To Load", GetOrdersToLoadRequest.class);
		type(search, R.id.customerNameInput, "SHIPCO");
		tap(search, R.id.searchOrder);
		DoDirectedLoadRequest load = tapOrder(next(search, LoadOrderListActivity.class), "SO-300", DoDirectedLoadRequest.class);
		assertEquals("SO-300", text(load, R.id.orderNumberInput));
		assertEquals("OP-300", text(load, R.id.fromPalletId));
		assertEquals("STAGE-1", text(load, R.id.fromLocationInput));
		assertEquals("5", text(load, R.id.qtyRequested));
		// With the order number cleared the screen refuses before sending, so the stub records no
		// load request.
		type(load, R.id.orderNumberInput, "");
		tap(load, R.id.rfDoLoadRequest);
		assertEquals("Enter Order Number", ShadowToast.getTextOfLatestToast());
		assertNull(server.lastRequest(P + "DoDirectedLoadRequest"));
		type(load, R.id.orderNumberInput, "SO-300");
		// Clearing earlier toasts keeps the next wait from seeing Enter Order Number.
		ShadowToast.reset();

		type(load, R.id.palletIdInput, "OP-200");
		type(load, R.id.loadToLocationNameInput, "DOCK-9");
		tap(load, R.id.rfDoLoadRequest);
		// OP-200 is not on SO-300, so the load is rejected and the pallet stays at STAGE-1.
		assertEquals("Pallet OP-200 Not On Order SO-300", waitForToast());
		assertEquals("STAGE-1", server.warehouse().first("inventory", "PalletId", "OP-200").get("LocationName"));

		ShadowToast.reset();
		type(load, R.id.palletIdInput, "OP-300");
		type(load, R.id.loadQuantity, "5");
		tap(load, R.id.rfDoLoadRequest);
		assertEquals("Pallet Loaded Successfully", waitForToast());
		assertEquals("DOCK-9", server.warehouse().first("inventory", "PalletId", "OP-300").get("LocationName"));
		// The stub's parameter names ignore case, so facilityName matches whatever case the client
		// sent.
		assertEquals("F1", server.lastRequest(P + "DoDirectedLoadRequest").get("facilityName"));
		tap(load, R.id.cancel);
		assertTrue(load.isFinishing());
	}

	@Test
	public void aServerThatCannotBeReachedIsToldOnEachScreenAndOpensNothing() {
		// Every screen is opened and filled while the server is still up, so each action can then
		// be retried after it stops.
		ClientActivity home = login();
		GetOrdersRequest search = open(home, "Get Orders", GetOrdersRequest.class);
		type(search, R.id.customerNameInput, "SHIPCO");
		tap(search, R.id.searchOrder);
		OrderListActivity orders = next(search, OrderListActivity.class);
		GetOrdersToShipRequest toShip = open(home, "Orders To Ship", GetOrdersToShipRequest.class);
		type(toShip, R.id.customerNameInput, "SHIPCO");
		tap(toShip, R.id.searchOrder);
		ShipOrderListActivity shipList = next(toShip, ShipOrderListActivity.class);
		DoShipRequest ship = tapOrder(shipList, "SO-200", DoShipRequest.class);
		GetOrdersToLoadRequest toLoad = open(home, "Orders To Load", GetOrdersToLoadRequest.class);
		type(toLoad, R.id.customerNameInput, "SHIPCO");
		tap(toLoad, R.id.searchOrder);
		LoadOrderListActivity loadList = next(toLoad, LoadOrderListActivity.class);
		DoDirectedLoadRequest load = tapOrder(loadList, "SO-300", DoDirectedLoadRequest.class);
		type(load, R.id.palletIdInput, "OP-300");
		type(load, R.id.loadToLocationNameInput, "DOCK-9");

		// From here on each action must show Cannot Connect to Server and start no further screen.
		server.stop();
		type(search, R.id.customerNameInput, "SHIPCO");
		assertEquals("Cannot Connect to Server", toastAfter(() -> tap(search, R.id.searchOrder)));
		assertEquals("Cannot Connect to Server", toastAfter(() -> tap(toLoad, R.id.searchOrder)));
		assertEquals("Cannot Connect to Server", toastAfter(() -> clickOrder(orders, "SO-100")));
		assertEquals("Cannot Connect to Server", toastAfter(() -> clickOrder(shipList, "SO-200")));
		assertEquals("Cannot Connect to Server", toastAfter(() -> clickOrder(loadList, "SO-300")));
		assertEquals("Cannot Connect to Server", toastAfter(() -> tap(ship, R.id.rfDoShipRequest)));
		assertEquals("Cannot Connect to Server", toastAfter(() -> tap(load, R.id.rfDoLoadRequest)));
		// None of the seven screens may have started another activity after the failed calls.
		for (Activity screen : List.of(search, toLoad, orders, shipList, loadList, ship, load))
			assertNull(shadowOf(screen).getNextStartedActivity());

		// A server address with a space in it, as the settings screen can save it
		RuntimeEnvironment.getApplication().getSharedPreferences("sharedPref", 0).edit()
				.putString("cmpUrlKey", "127.0.0.1 :" + server.port()).commit();
		// The saved server address has a space before the port, and the Order Picks and Get Orders
		// screens are expected to show the connection error with it.
		GetOrderPicks picks = open(home, "Order Picks", GetOrderPicks.class);
		type(picks, R.id.customerNameInput, "SHIPCO");
		type(picks, R.id.orderNumberInput, "SO-100");
		assertEquals("Cannot Connect to Server", toastAfter(() -> tap(picks, R.id.getOrder)));
		GetOrdersRequest again = open(home, "Get Orders", GetOrdersRequest.class);
		type(again, R.id.customerNameInput, "SHIPCO");
		assertEquals("Cannot Connect to Server", toastAfter(() -> tap(again, R.id.searchOrder)));
	}

	@Test
	public void responsesParseIntoOrderListsRowMapsAndOneMergedMap() throws Exception {
		// A status 0 response with two rows, where SO-2 carries an empty FromPalletId.
		String xml = new ClientResponse(0, "", List.of(Map.of("OrderNumber", "SO-1", "QtyRequested", "2"),
				Map.of("OrderNumber", "SO-2", "FromPalletId", ""))).toXml(P + "GetPicksRequest");
		// Each row turns into one Order Number: label, in row order.
		assertEquals(List.of("Order Number: SO-1", "Order Number: SO-2"), XML.getOrderList(XML.loadXMLFromString(xml)));
		ArrayList<HashMap> rows = XML.getResultSet(XML.loadXMLFromString(xml));
		assertEquals(2, rows.size());
		assertEquals("2", rows.get(0).get("QtyRequested"));
		// The parsed second row holds only OrderNumber, so the empty FromPalletId is expected to
		// be left out of the map.
		assertEquals(Map.of("OrderNumber", "SO-2"), rows.get(1));
		// getHashMap is expected to hold the SO-2 row first and the row with QtyRequested last.
		ArrayList<HashMap> merged = XML.getHashMap(XML.loadXMLFromString(xml));
		assertEquals("SO-2", merged.get(0).get("OrderNumber"));
		assertEquals("2", merged.get(merged.size() - 1).get("QtyRequested"));
		// A response without rows gives an empty order list and an empty result set.
		String empty = ClientResponse.ok().toXml(P + "GetOrdersRequest");
		assertTrue(XML.getOrderList(XML.loadXMLFromString(empty)).isEmpty());
		assertTrue(XML.getResultSet(XML.loadXMLFromString(empty)).isEmpty());
	}

	@Test
	public void requestBuildersNameTheirParameters() throws Exception {
		// Arguments in order: warehouse, facility, order, customer, SKU, two blank lot references,
		// quantity picked, from pallet, to pallet, from location, to location.
		ClientRequest pick = parse(XMLSerializer.directedPickXMLDocument("WH1", "F1", "SO-1", "C", "SKU", "", "",
				"3", "P-1", "P-2", "LOC-1", "LOC-2"));
		assertEquals(P + "DoDirectedPickRequest", pick.className());
		// Each argument must land under its parameter name, for example 3 as QtyPicked, P-1 as
		// PalletId and LOC-1 as LocationName.
		assertEquals("SO-1|C|3|LOC-1|P-1|P-2|LOC-2", pick.get("OrderNumber") + "|" + pick.get("CustomerName") + "|"
				+ pick.get("QtyPicked") + "|" + pick.get("LocationName") + "|" + pick.get("PalletId") + "|"
				+ pick.get("ToPalletId") + "|" + pick.get("ToLocationName"));
		// The blank lot references must yield no value, and get returns null only when the name or
		// its Value element is missing.
		assertNull(pick.get("CustomerLotReference"));
		assertNull(pick.get("WarehouseLotReference"));

		ClientRequest ship = parse(XMLSerializer.doShipRequest("WH1", "F1", "SO-1", "S1", null, "EQ", null));
		assertEquals("SO-1|S1|EQ", ship.get("OrderNumber") + "|" + ship.get("SealNumberOne") + "|" + ship.get("EquipmentNumber"));
		// Null seal two and temperature arguments must be left out of the request entirely.
		assertTrue(!ship.params().containsKey("SealNumberTwo") && !ship.params().containsKey("Temperature"));

		ClientRequest load = parse(XMLSerializer.doDirectedLoadRequest("WH1", "F1", "SO-1", "P-1", "DOCK", "4"));
		// The stub's parameter lookup ignores case, so palletId reads the pallet whatever case the
		// builder used.
		assertEquals("P-1|DOCK|4", load.get("palletId") + "|" + load.get("LoadToLocationName") + "|" + load.get("QtyPicked"));
		ClientRequest picks = parse(XMLSerializer.getOrderPicksRequest("WH1", "F1", "C", "SO-1"));
		assertEquals("C|SO-1", picks.get("customerName") + "|" + picks.get("orderNumber"));
		ClientRequest toShip = parse(XMLSerializer.getOrdersToShipRequest("WH1", "F1", "C", null));
		assertEquals(P + "GetOrdersToShipRequest|C", toShip.className() + "|" + toShip.get("CustomerName"));
		// A null wave number must not be sent as a parameter.
		assertTrue(!toShip.params().containsKey("WaveNumber"));
	}

	// --- helpers

	/** Logs in and picks the home screen's options menu item with this title; returns the screen it opens. */
	private <T extends Activity> T open(ClientActivity home, String title, Class<T> type) {
		// A RoboMenu is filled by the home screen's own onCreateOptionsMenu, so the titles matched
		// are those the app builds.
		Menu menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);
		// Every item whose title matches is clicked, and no match clicks nothing, so next then
		// gets no started screen.
		for (int i = 0; i < menu.size(); i++)
			if (title.equals(menu.getItem(i).getTitle().toString()))
				shadowOf(home).clickMenuItem(menu.getItem(i).getItemId());
		// The screen returned is whatever the menu click started from the given home screen; this
		// helper does not log in.
		return next(home, type);
	}
	/** Taps the order's row of a list screen and starts the screen that opens. */
	private <T extends Activity> T tapOrder(Activity list, String order, Class<T> type) {
		// Clicking and taking the started screen are split so other tests can click without
		// collecting.
		clickOrder(list, order);
		return next(list, type);
	}

	/**
	 * Rows are matched on the Order Number: label, the form XML.getOrderList builds, and each
	 * matching row is clicked with its position also passed as the id.
	 */
	private static void clickOrder(Activity list, String order) {
		ListView view = list.findViewById(R.id.list);
		for (int i = 0; i < view.getCount(); i++)
			if (("Order Number: " + order).equals(view.getItemAtPosition(i)))
				view.performItemClick(null, i, i);
	}

	/**
	 * Clearing toasts first makes the returned text belong to this action rather than an earlier
	 * one.
	 */
	private static String toastAfter(Runnable action) {
		ShadowToast.reset();
		action.run();
		return waitForToast();
	}

	/**
	 * contentEquals compares against getText, which returns a CharSequence, and a missing label
	 * fails the test with the label in the message.
	 */
	private static Button button(Activity activity, String label) {
		for (View v : find(activity, Button.class))
			if (label.contentEquals(((Button) v).getText()))
				return (Button) v;
		throw new AssertionError("no button " + label);
	}

	private static ClientRequest parse(String xml) throws Exception {
		// Reads the built request through the stub's own parser as UTF-8 with no user name, so
		// names are compared ignoring case and a DOCTYPE is rejected.
		return ClientRequest.parse(xml.getBytes(StandardCharsets.UTF_8), null);
	}
}
