/*
 * Tests the lower layers on their own, under the plain Robolectric runner with no test server. It
 * covers the ConnectionHelper and CustomerHandler stores, IntentIntegrator's scan intents,
 * ScreenBuilder's handling of broken screen files, and TableDataSet sorting with
 * TableCellAttribute's SQL text. ScreenBuilder is static, so every build first points it at a new
 * source with setScreenUrl and then calls build.
 */
package com.rennovio.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.rennovio.android.base.util.ScreenBuilder;
import com.rennovio.android.javax.awt.table.TableCellAttribute;
import com.rennovio.android.javax.awt.table.TableCellData;
import com.rennovio.android.javax.awt.table.TableDataSet;
import com.rennovio.android.main.java.com.google.zxing.integration.android.IntentIntegrator;
import com.rennovio.android.sqlite.handlers.ConnectionHelper;
import com.rennovio.android.sqlite.handlers.CustomerHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.NoSuchElementException;

/** The rules that login, the connection screens, the suggestion lists and the scans rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	@Test
	public void connectionRowsAreKeptByAliasAndUpdatedById() {
		ConnectionHelper helper = new ConnectionHelper(RuntimeEnvironment.getApplication());
		// Insert returns a positive row id. A second insert under an existing alias returns -1
		// and, as the next assertions show, leaves the first row's values in place.
		assertTrue(helper.insertConnection("A", "WH1", "F1", "host", "80") > 0);
		assertEquals(-1, helper.insertConnection("A", "WH2", "F2", "other", "81"));
		helper.insertConnection("B", "WH2", "F2", "http://other", "81");
		HashMap<String, String> a = helper.getConnection("A");
		assertEquals(Arrays.asList("A", "WH1", "F1", "host", "80"), Arrays.asList(a.get("ConnectionAlias"),
				a.get("WarehouseName"), a.get("FacilityName"), a.get("Url"), a.get("Port")));
		// An unknown alias gives an empty map rather than null, but its id is null.
		assertTrue(helper.getConnection("none").isEmpty());
		assertNull(helper.getConnectionId("none"));

		Integer id = helper.getConnectionId("A");
		// updateConnection accepts the id as returned and also as a String. Both forms update the
		// row found by id, including giving it a new alias.
		helper.updateConnection(id, "A2", "WH1", "F1", "host", "8080");
		helper.updateConnection(String.valueOf(helper.getConnectionId("B")), "B", "WH3", "F2", "other", "81");
		assertEquals(Arrays.asList("A2", "B"), helper.getAllConnections());
		assertEquals("8080", helper.getConnection("A2").get("Port"));
		assertEquals("WH3", helper.getConnection("B").get("WarehouseName"));
		helper.deleteConnection("A2");
		assertEquals(Collections.singletonList("B"), helper.getAllConnections());
	}

	@Test
	public void customersAreSavedOnceTrimmedAndSorted() {
		CustomerHandler customers = new CustomerHandler(RuntimeEnvironment.getApplication());
		// Names are trimmed, so " ACME " duplicates "ACME", and empty, blank and null names are
		// dropped. The list comes back sorted even though "GLOBEX" was inserted first.
		for (String name : new String[] { "GLOBEX", " ACME ", "ACME", "", "   ", null })
			customers.insertCustomer(name);
		assertEquals(Arrays.asList("ACME", "GLOBEX"), customers.getAllCustomers());
	}

	@Test
	public void scansComeBackUnderTheRequestCodeTheScreenSet() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// This scan sets its own request code and an extra; the next one keeps the defaults and
		// names only QR code formats.
		new IntentIntegrator(activity).setRequestCode(250).addExtra("SCAN_MODE", "CODE_128").initiateScan();
		new IntentIntegrator(activity).initiateScan(IntentIntegrator.QR_CODE_TYPES);
		ShadowActivity.IntentForResult qr = shadowOf(activity).getNextStartedActivityForResult();
		// Without setRequestCode, the scan comes back under IntentIntegrator.REQUEST_CODE.
		assertEquals(IntentIntegrator.REQUEST_CODE, qr.requestCode);
		assertEquals("QR_CODE", qr.intent.getStringExtra("SCAN_FORMATS"));
		ShadowActivity.IntentForResult code128 = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(250, code128.requestCode);
		assertEquals("com.google.zxing.client.android.SCAN", code128.intent.getAction());
		assertEquals("CODE_128", code128.intent.getStringExtra("SCAN_MODE"));

		Intent answer = new Intent().putExtra("SCAN_RESULT", "P-100");
		// The result is read from the "SCAN_RESULT" extra. A cancelled scan with no intent still
		// gives a result object, only with null contents.
		assertEquals("P-100", IntentIntegrator.parseActivityResult(250, Activity.RESULT_OK, answer).getContents());
		assertNull(IntentIntegrator.parseActivityResult(2, Activity.RESULT_CANCELED, null).getContents());
	}

	@Test
	public void brokenScreenFilesStopTheBuild() throws Exception {
		// A file holding only blank lines has no screens and fails the same way as a missing file.
		assertBuildFails("\n  \n", Exception.class, "Screen.ini File Is Missing Or Invalid");
		assertBuildFails("SCREENSTART:\nScreenName:X\nScreenType:Grid\nSCREENEND:\n", Exception.class,
				"Unrecognized Screen Type: Grid");
		// This menu option has MenuText but no ScreenName part, unlike the well-formed
		// "MenuText=A|ScreenName=B" below, so it is rejected with the offending line in the
		// message.
		assertBuildFails("SCREENSTART:\nScreenName:M\nScreenType:Menu\nMenuOption:MenuText=Go\nSCREENEND:\n",
				Exception.class, "Malformed Menu Definition On Line MenuOption:MenuText=Go");
		// For a combo box definition the builder cannot complete, only the exception type is
		// checked.
		assertBuildFails("COMBOBOXSTART:\nComboBoxName:C\nComboBoxCriteria:WAREHOUSE_NAME\nCOMBOBOXEND:\n",
				NoSuchElementException.class, null);
		// a read that breaks after the first screen builds nothing
		ScreenBuilder.setScreenUrl(new URL(null, "cut:screen.ini", new URLStreamHandler() {
			protected URLConnection openConnection(URL u) {
				return new URLConnection(u) {
					public void connect() {}
					public InputStream getInputStream() {
						return new SequenceInputStream(new ByteArrayInputStream(
								"SCREENSTART:\nScreenName:CUT\nScreenType:Menu\nMenuOption:MenuText=A|ScreenName=B\nSCREENEND:\n".getBytes()),
								new InputStream() {
									public int read() throws IOException { throw new IOException("connection reset"); }
								});
					}
				};
			}
		}));
		try {
			ScreenBuilder.build();
			// fail throws an AssertionError, which the catch for Exception does not catch, so a
			// build that succeeds still fails the test.
			fail("built a cut file");
		} catch (Exception e) {
			assertEquals("Screen.ini File Is Missing Or Invalid", e.getMessage());
		}
	}

	@Test
	public void rowsSortAsNumbersBeforeTextAndSqlTextKeepsQuotesInsideItsValues() {
		List<TableDataSet> rows = new ArrayList<>();
		// Each row carries its own sort column and direction, so both are set on every row before
		// sorting.
		for (String qty : new String[] { "10", "B", "2.5", "3", "A", "0.5" }) {
			TableDataSet row = new TableDataSet();
			row.setStringAttribute("Qty", qty);
			row.setSortName("Qty");
			row.setSortDirection(TableDataSet.ASCENDING_SORT);
			rows.add(row);
		}
		Collections.sort(rows);
		// Numeric values compare as numbers, so 10 follows 3 instead of preceding 2.5 as text
		// would, and all numbers come before text.
		assertEquals(Arrays.asList("0.5", "2.5", "3", "10", "A", "B"), qty(rows));
		for (TableDataSet row : rows)
			row.setSortDirection(TableDataSet.DESCENDING_SORT);
		Collections.sort(rows);
		// Descending reverses the whole order, putting text first.
		assertEquals(Arrays.asList("B", "A", "10", "3", "2.5", "0.5"), qty(rows));

		// A single quote inside a value is doubled in the SQL literal.
		assertEquals("'O''Brien'", new TableCellAttribute("CustomerName", "O'Brien", TableCellData.STRING).getSQLValue());
		// A value containing % becomes a LIKE test, and a leading >= is moved out in front of the
		// quoted rest of the value.
		assertEquals(" LIKE 'O''B%'", new TableCellAttribute("CustomerName", "O'B%", TableCellData.STRING).getQualifiedSQLValue());
		assertEquals(" >= 'O''B'", new TableCellAttribute("CustomerName", ">=O'B", TableCellData.STRING).getQualifiedSQLValue());
	}

	private static List<String> qty(List<TableDataSet> rows) {
		List<String> out = new ArrayList<>();
		for (TableDataSet row : rows)
			out.add(row.getValue("Qty"));
		return out;
	}

	private static void assertBuildFails(String ini, Class<? extends Exception> type, String message) throws Exception {
		// Each case gets its own temporary file, and that file's URL becomes ScreenBuilder's
		// source.
		File file = File.createTempFile("screen", ".ini");
		Files.write(file.toPath(), ini.getBytes("UTF-8"));
		ScreenBuilder.setScreenUrl(file.toURI().toURL());
		try {
			ScreenBuilder.build();
			fail("built " + ini);
		} catch (Exception e) {
			// Only Exception is caught, so the AssertionError from fail escapes; a null message
			// skips the message check.
			assertTrue(e.toString(), type.isInstance(e));
			if (message != null)
				assertEquals(message, e.getMessage());
		}
	}
}
