/*
 * Runs the report screens against the test server, from the home screen's options menu through
 * ReportsMenu to each report's form. Each form is filled, a button tapped, and the result read
 * from the activity the screen starts. viewed loads the downloaded PDF named in a view intent and
 * returns its text through PDFBox. printed opens the print screen and returns the report URL its
 * WebView loads, and sign draws on the signature pad and saves. ReportRequest's URL builders and
 * FileDownloader are also tested directly, and PdfRenderer is replaced by the PdfPages and PdfPage
 * shadows in the one test that renders pages.
 */
package com.rennovio.android.reporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.ImageView;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.rennovio.android.AppTestCase;
import com.rennovio.android.reporting.WebRequest.WebBillofLadingRequest;
import com.rennovio.android.reporting.menu.Reports;
import com.rennovio.android.reporting.menu.ReportsMenu;
import com.rennovio.android.reporting.pdfviewer.PDFRenderActivity;
import com.rennovio.android.reporting.pdfviewer.PDFViewActivity;
import com.rennovio.android.reporting.request.GetBillOfLading;
import com.rennovio.android.reporting.request.GetShipmentOrder;
import com.rennovio.android.reporting.request.GetWarehouseReceipt;
import com.rennovio.android.reporting.request.MasterBillOfLadingRequest;
import com.rennovio.android.reporting.signature.CaptureSignature;
import com.rennovio.android.server.download.FileDownloader;
import com.rennovio.android.server.download.ReportRequest;
import com.rennovio.android.server.util.CommunicationManager;
import com.rennovio.wms.Android.R;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.nio.file.Files;
import java.util.Map;

/** The report jobs, from the home screen's options menu through Reports, against the server replacement. */
public class ReportsTest extends AppTestCase {
	@Test
	@Config(shadows = { PdfPages.class, PdfPage.class })
	public void pdfRenderPagesAndScreensStartedByClassName() throws Exception {
		login();
		// The master bill of lading is downloaded straight from the test server with the logged-in
		// password, giving a real two-page PDF for the renderer.
		File pdf = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "mbol.pdf");
		FileDownloader.downloadFile(new ReportRequest().GetMasterBillofLading(CommunicationManager.getServerUrl(), "ADMIN",
				CommunicationManager.getPassword(), "WH1", "F1", "ACME", "RPT-M1"), pdf);
		// The shadow's counters are static and outlive a test, so they are reset before the
		// activity opens its first renderer.
		PdfPages.shown.clear();
		PdfPages.open = 0;
		PDFRenderActivity render = start(PDFRenderActivity.class, new Intent().putExtra("pdfFile", pdf.getPath()));
		// Advancing the main looper clock lets the delayed first render run, after which the image
		// view must hold a drawable.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertNotNull(((ImageView) render.findViewById(R.id.imageView)).getDrawable());
		tap(render, R.id.previousPage);
		tap(render, R.id.previousPage);
		tap(render, R.id.nextPage);
		tap(render, R.id.nextPage);
		tap(render, R.id.nextPage);
		// Each tap renders a page again. The first render and two Previous taps stay on page 0;
		// the first Next reaches page 1, and further Next taps stay there, because openPage fails
		// the test on an out-of-range index.
		assertEquals(List.of(0, 0, 0, 1, 1, 1), PdfPages.shown); // two pages
		// Every PdfRenderer the activity opened must have been closed again, because the shadow
		// counts up on open and down on close.
		assertEquals("renderers left open", 0, PdfPages.open);

		// the screens nothing starts open by class name; the test BOL page is asked of the logged-in server
		for (String name : new String[] { "menu.Reports", "request.GetReportTest", "WebRequest.WebBillofLadingRequest" }) {
			Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.rennovio.android.reporting." + name);
			// The class name is resolved with Class.forName, so a wrong name fails here; each
			// screen is then built and set up to show that it opens.
			Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup().get();
			if (screen instanceof WebBillofLadingRequest) {
				// The screen's WebView is the first child of its content view, and the report URL
				// is the "url" query parameter of the page it loaded.
				WebView page = (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
				String report = Uri.parse(shadowOf(page).getLastLoadedUrl()).getQueryParameter("url");
				// The report must go to the logged-in server's BillOfLadingServlet and end with
				// the fixed test BOL number and customer.
				assertTrue(report, report.startsWith("http://127.0.0.1:" + server.port() + "/enterprise/servlet/BillOfLadingServlet?")
						&& report.endsWith("&WarehouseBOLNumber=0000000001&CustomerName=ZZ_TEST"));
			}
		}
	}

	@Test
	public void reportUrlsAndADownloadAnsweredWithAnErrorStatus() throws Exception {
		ReportRequest request = new ReportRequest();
		// Spaces become "+" and "&" becomes %26; the already-encoded password also has its "+",
		// "/" and "=" percent-escaped.
		String query = "?UserName=RF+USER&Password=U2Nhbj4%2BMT8%2FPw%3D%3D&WarehouseName=WH1&FacilityName=North+Dock-2&CustomerName=A%26B+Co&";
		String[] args = { "RF USER", "U2Nhbj4+MT8/Pw==", "WH1", "North Dock-2", "A&B Co", "N 1" };
		String base = "http://h:8/enterprise/servlet/";
		assertEquals(base + "ReceiptReportServlet" + query + "ReceiptNumber=N+1",
				request.GetWarehouseReceipt("h:8", args[0], args[1], args[2], args[3], args[4], args[5]));
		assertEquals(base + "ReceiptTallySheetServlet" + query + "ReceiptNumber=N+1",
				request.GetWarehouseReceiptTally("http://h:8", args[0], args[1], args[2], args[3], args[4], args[5]));
		assertEquals(base + "OrderReportServlet" + query + "OrderNumber=N+1",
				request.GetShipmentOrder("h:8", args[0], args[1], args[2], args[3], args[4], args[5]));
		assertEquals(base + "PickTicketServlet" + query + "OrderNumber=N+1",
				request.GetPickTicket("h:8", args[0], args[1], args[2], args[3], args[4], args[5]));
		assertEquals(base + "BillOfLadingServlet" + query + "WarehouseBOLNumber=N+1",
				request.GetBillofLading("h:8", args[0], args[1], args[2], args[3], args[4], args[5]));
		assertEquals(base + "MasterBillOfLadingServlet" + query + "WarehouseMBOLNumber=N+1",
				request.GetMasterBillofLading("h:8", args[0], args[1], args[2], args[3], args[4], args[5]));
		// An https base keeps its scheme.
		assertEquals(base.replace("http:", "https:") + "OrderReportServlet" + query + "OrderNumber=N+1",
				request.GetShipmentOrder("https://h:8", args[0], args[1], args[2], args[3], args[4], args[5]));

		// an error status leaves no earlier content in the file; a report replaces it
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "report");
		String stub = "127.0.0.1:" + server.port(), secret = "c2VjcmV0";
		// Both downloads must fail. The first names a report the server does not have, and the
		// second uses a password other than the one the later successful download uses.
		for (String url : new String[] { request.GetPickTicket(stub, "ADMIN", secret, "WH1", "F1", "ACME", "RPT-NONE"),
				request.GetPickTicket(stub, "ADMIN", "d3Jvbmc=", "WH1", "F1", "ACME", "RPT-O1") }) {
			// The file is filled with 2048 bytes before each failed download, so a length of 0
			// proves that the download emptied it.
			Files.write(file.toPath(), new byte[2048]);
			FileDownloader.downloadFile(url, file);
			assertEquals(url, 0, file.length());
		}
		FileDownloader.downloadFile(request.GetPickTicket(stub, "ADMIN", secret, "WH1", "F1", "ACME", "RPT-O1"), file);
		// The first four bytes of the replaced file must be the PDF header.
		assertEquals("%PDF", new String(Files.readAllBytes(file.toPath()), 0, 4, "ISO-8859-1"));
	}

	@Test
	public void receiptAndTallyOpenEachItsOwnPdfAndAnUnknownOneNoOldFile() throws Exception {
		GetWarehouseReceipt screen = open(GetWarehouseReceipt.class, R.id.warehouseReceipt);
		type(screen, R.id.customerNameInput, "ACME");
		// The receipt number arrives by scan rather than by typing, and the facility typed next
		// must appear in the printed receipt.
		scanInto(screen, R.id.receiptNumberInput, "RPT-R1");
		type(screen, R.id.facilityNameInput, "North Dock-2");
		tap(screen, R.id.printReceipt);
		String receipt = viewed(screen);
		assertTrue(receipt, receipt.startsWith("Warehouse Receipt") && receipt.contains("WarehouseSku: SKU-2   QtyExpected: 6   QtyReceived: 4")
				&& receipt.contains("FacilityName: North Dock-2"));
		// The tally button on the same screen must open a different PDF from the receipt.
		tap(screen, R.id.printWarehouseReceiptTally);
		String tally = viewed(screen);
		assertTrue(tally, tally.startsWith("Receipt Tally Sheet") && tally.contains("WarehouseSku: SKU-1   QtyExpected: 10   LotNumber: LOT-A"));

		// assertRefusedWithout leaves the receipt number empty, so it is typed again below.
		assertRefusedWithout(screen, R.id.receiptNumberInput, R.id.printReceipt);

		// a file left from an earlier download under the unknown receipt's name is not opened again
		File receipts = new File(screen.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "Receipts");
		// Receipts are saved under Downloads/Receipts as customer, "_ReceiptNumber_" and number.
		// This copy therefore puts an old PDF exactly where the unknown receipt's file would go.
		Files.copy(new File(receipts, "ACME_ReceiptNumber_RPT-R1").toPath(), new File(receipts, "ACME_ReceiptNumber_RPT-NONE").toPath());
		type(screen, R.id.receiptNumberInput, "RPT-NONE");
		tap(screen, R.id.printReceipt);
		waitForDownload();
		// After the failed download no viewer is started, so the stale copy is never shown.
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void shipmentOrderAndPickTicketOpenEachItsOwnPdf() throws Exception {
		GetShipmentOrder screen = open(GetShipmentOrder.class, R.id.shipmentOrder);
		type(screen, R.id.customerNameInput, "ACME");
		type(screen, R.id.orderNumberInput, "RPT-O1");
		tap(screen, R.id.printOrder);
		String order = viewed(screen);
		assertTrue(order, order.startsWith("Shipment Order") && order.contains("WarehouseSku: SKU-3   QtyRequested: 2   QtyPicked: 2"));
		tap(screen, R.id.printPickTicket);
		String ticket = viewed(screen);
		assertTrue(ticket, ticket.startsWith("Pick Ticket") && ticket.contains("FromPalletId: P-100   FromLocationName: A-01-01"));
	}

	@Test
	public void billOfLadingViewPrintAndSignature() throws Exception {
		GetBillOfLading screen = open(GetBillOfLading.class, R.id.billoflading);
		type(screen, R.id.customerNameInput, "ACME");
		type(screen, R.id.warehouseBOLNumberInput, "RPT-B1");
		tap(screen, R.id.viewBillofLading);
		String bol = viewed(screen);
		// The bill of lading's text must name its order and lot, and viewing it must not write the
		// password to the log.
		assertTrue(bol, bol.startsWith("Bill of Lading") && bol.contains("OrderNumber: RPT-O1") && bol.contains("LOT-C"));
		assertNoPasswordLogged();

		assertRefusedWithout(screen, R.id.warehouseBOLNumberInput, R.id.printBillOfLading);
		type(screen, R.id.warehouseBOLNumberInput, "RPT-B1");
		type(screen, R.id.facilityNameInput, "North Dock-2");
		// Printing goes through the print screen, whose report URL must carry the typed facility
		// and BOL number in query order.
		tap(screen, R.id.printBillOfLading);
		String report = printed(screen);
		assertTrue(report, report.contains("/enterprise/servlet/BillOfLadingServlet?UserName=ADMIN&")
				&& report.contains("&FacilityName=North+Dock-2&CustomerName=ACME&WarehouseBOLNumber=RPT-B1"));

		tap(screen, R.id.getSignature);
		sign(screen, "Joe Driver");
		// The saved signature is read back from the test server's warehouse data by its BOL
		// number.
		Map<String, String> stored = server.warehouse().first("signature", "WarehouseBOLNumber", "RPT-B1");
		assertEquals("Joe Driver", stored.get("DriverName"));
	}

	@Test
	public void masterBillOfLadingViewPrintAndSignature() throws Exception {
		MasterBillOfLadingRequest screen = open(MasterBillOfLadingRequest.class, R.id.masterbilloflading);
		type(screen, R.id.customerNameInput, "ACME");
		// The master BOL number is scanned in, and its PDF must list the bill and the order it
		// covers.
		scanInto(screen, R.id.warehouseMBOLNumberInput, "RPT-M1");
		tap(screen, R.id.viewMBOL);
		String mbol = viewed(screen);
		assertTrue(mbol, mbol.startsWith("Master Bill of Lading") && mbol.contains("RPT-B1") && mbol.contains("RPT-O2"));
		assertNoPasswordLogged();

		tap(screen, R.id.printMBOL);
		assertTrue(printed(screen).contains("/enterprise/servlet/MasterBillOfLadingServlet?"));

		tap(screen, R.id.getSignature);
		sign(screen, "Ann Hauler");
		assertEquals("Ann Hauler", server.warehouse().first("signature", "WarehouseMBOLNumber", "RPT-M1").get("DriverName"));
	}

	@Test
	public void oldReceiptReportReadsTheFacilityAndRefusesAnEmptyNumber() throws Exception {
		login();
		// This older screen is started directly, without the options menu, and writes its PDF
		// under the Documents TESTPDF folder instead of Downloads.
		Reports screen = start(Reports.class, new Intent());
		type(screen, R.id.customerNameInput, "ACME");
		assertRefusedWithout(screen, R.id.receiptNumberInput, R.id.printReceipt);
		type(screen, R.id.facilityNameInput, "North Dock-2");
		type(screen, R.id.receiptNumberInput, "RPT-R1");
		tap(screen, R.id.printReceipt);
		Intent view = waitForStartedActivity(screen);
		// The content URI uses the file provider's "documents" path instead of "download".
		assertEquals("content://com.rennovio.wms.Android.fileprovider/documents/TESTPDF/ACME_ReceiptNumber_RPT-R1", view.getData().toString());
		File pdf = new File(screen.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "TESTPDF/ACME_ReceiptNumber_RPT-R1");
		try (PDDocument doc = Loader.loadPDF(pdf)) {
			assertTrue(new PDFTextStripper().getText(doc).contains("FacilityName: North Dock-2"));
		}
	}

	// --- helpers ---

	/** With the field empty, the button shows the missing-data error and starts nothing. */
	private static void assertRefusedWithout(Activity screen, int field, int button) {
		type(screen, field, "");
		tap(screen, button);
		assertEquals("Error: Required Data is Missing ", ShadowToast.getTextOfLatestToast());
		// peek leaves any started intent in place, and resetting the toasts means later checks see
		// only new toasts.
		assertNull(shadowOf(screen).peekNextStartedActivity());
		ShadowToast.reset();
	}

	private static void assertNoPasswordLogged() {
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			assertFalse(item.msg, String.valueOf(item.msg).contains("Password="));
	}

	/** Opens Reports from the home screen's options menu, then the report screen behind the button. */
	private <T extends Activity> T open(Class<T> type, int button) {
		ReportsMenu menuScreen = openFromHome("Reports", ReportsMenu.class);
		tap(menuScreen, button);
		return next(menuScreen, type);
	}

	private static void waitForDownload() {
		// The download counts as finished once a dialog has been shown and is no longer showing.
		waitFor("the download", () -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
	}

	/** The text of the PDF that the screen handed to a viewer app. */
	private static String viewed(Activity screen) throws Exception {
		Intent view = waitForStartedActivity(screen);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		// the FileProvider URI content://<authority>/download/<folder>/<name> of res/xml/file_paths.xml
		Uri uri = view.getData();
		assertEquals("content://com.rennovio.wms.Android.fileprovider/download/", uri.toString().substring(0, 57));
		// The viewer app can read the content URI only if the intent grants read permission.
		assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// The path starts with the 10 characters "/download/"; the rest, folder and file name, is
		// resolved under the app's Downloads directory.
		File file = new File(screen.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), uri.getPath().substring(10));
		try (PDDocument doc = Loader.loadPDF(file)) {
			return new PDFTextStripper().getText(doc);
		}
	}

	/** Opens the print screen the report screen started and returns the report URL its WebView was given. */
	private String printed(Activity screen) {
		PDFViewActivity print = start(PDFViewActivity.class, waitForStartedActivity(screen));
		// The print screen's WebView is given a viewer page on docs.google.com, and that page's
		// "url" parameter is the report.
		String loaded = shadowOf((WebView) print.findViewById(R.id.webView1)).getLastLoadedUrl();
		assertNotNull(loaded);
		Uri gview = Uri.parse(loaded);
		assertEquals("docs.google.com", gview.getHost());
		String report = gview.getQueryParameter("url");
		// The report URL must point at the test server.
		assertTrue(report, report.startsWith("http://127.0.0.1:" + server.port()));
		return report;
	}

	/** Draws on CaptureSignature's pad, types the driver and saves. */
	private void sign(Activity screen, String driver) {
		CaptureSignature signature = start(CaptureSignature.class, waitForStartedActivity(screen));
		type(signature, R.id.driverNameInput, driver);
		View pad = ((ViewGroup) signature.findViewById(R.id.signaturePad)).getChildAt(0);
		// Down, move and up events at t, t+50 and t+90 draw one stroke across the pad, so there is
		// a signature to save.
		long t = SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 120, 80, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, 200, 40, 0));
		tap(signature, R.id.saveSignature);
		// Saving reports success with a toast and closes the capture screen.
		assertEquals("Signature Saved", waitForToast());
		assertTrue(signature.isFinishing());
	}

	/** PdfRenderer without the platform's native PDF library: the page count read with PDFBox, the pages asked for noted. */
	@Implements(PdfRenderer.class)
	public static class PdfPages {
		/**
		 * Shared by every renderer in a test: shown lists each page index opened, and open rises
		 * on construction and falls on close.
		 */
		static final List<Integer> shown = new ArrayList<>();
		static int open;
		@RealObject
		PdfRenderer real;
		int count;
		ParcelFileDescriptor input;

		@Implementation
		protected void __constructor__(ParcelFileDescriptor input) throws Exception {
			// The descriptor is kept so that close can close it.
			this.input = input;
			open++;
			// PDFBox reads the whole file from the descriptor only to count its pages; nothing
			// else about the document is kept.
			try (PDDocument doc = Loader.loadPDF(new FileInputStream(input.getFileDescriptor()).readAllBytes())) {
				count = doc.getNumberOfPages();
			}
		}

		/** As the platform's: closing the renderer closes its descriptor. */
		@Implementation
		protected void close() throws Exception {
			input.close();
			open--;
		}

		@Implementation
		protected int getPageCount() {
			return count;
		}

		@Implementation
		protected PdfRenderer.Page openPage(int index) {
			// A page outside 0 to count-1 fails the test, which is how the paging test checks that
			// Previous and Next stay in range.
			assertTrue("page " + index, index >= 0 && index < count);
			shown.add(index);
			// A real Page is constructed by reflection with the real renderer and index. PdfPage
			// shadows its constructor, render and close, so none of the platform's page code runs.
			return ReflectionHelpers.callConstructor(PdfRenderer.Page.class, ClassParameter.from(PdfRenderer.class, real),
					ClassParameter.from(int.class, index));
		}
	}

	@Implements(PdfRenderer.Page.class)
	public static class PdfPage {
		@Implementation
		protected void __constructor__(PdfRenderer renderer, int index) {
		}

		@Implementation
		protected void render(Bitmap bitmap, Rect rect, Matrix matrix, int mode) {
		}

		@Implementation
		protected void close() {
		}
	}
}
