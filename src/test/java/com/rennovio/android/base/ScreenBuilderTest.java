/*
 * Checks the screen definition parser: each test writes a small definition text to a temporary
 * file, points ScreenBuilder at it, builds, and then reads back the screens and combo boxes that
 * were registered. The text uses SCREENSTART:/SCREENEND: and COMBOBOXSTART:/COMBOBOXEND: blocks,
 * "Key:value" header lines, and option lines whose attributes are "Name=value" pairs split by "|".
 * Rule matching is checked through RuleScreenDefinition.getScreen on one-attribute rows.
 */
package com.rennovio.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rennovio.android.AppTestCase;
import com.rennovio.android.base.components.ComboBoxCriteria;
import com.rennovio.android.base.components.ComboBoxDefinition;
import com.rennovio.android.base.components.EntryOption;
import com.rennovio.android.base.components.EntryScreenDefinition;
import com.rennovio.android.base.components.MenuOption;
import com.rennovio.android.base.components.PrinterSelectScreenDefinition;
import com.rennovio.android.base.components.RuleScreenDefinition;
import com.rennovio.android.base.util.ScreenBuilder;
import com.rennovio.android.javax.awt.table.TableDataSet;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/** The screen.ini rules the screens rest on: option parsing and rule matching. */
public class ScreenBuilderTest extends AppTestCase {
	private static void build(String ini) throws Exception {
		File file = File.createTempFile("screen", ".ini");
		Files.writeString(file.toPath(), ini);
		// The URL is set before build() so that build reads this file.
		ScreenBuilder.setScreenUrl(file.toURI().toURL());
		ScreenBuilder.build();
	}

	@Test
	public void screenBlocksOptionsAndComboBoxesAreParsed() throws Exception {
		// Three blocks: an entry screen whose success goes to the printer screen and whose
		// discrepancy goes back to itself, a printer select screen, and the combo box that the
		// Unit option names.
		build("SCREENSTART:\nScreenName:T_ENTRY\nScreenType:Entry\nScreenTitle:Count It\n"
				+ "RequestClassName:x.CountRequest\nScreenSuccess:T_PRINTERS\nScreenDiscrepancy:T_ENTRY\n"
				+ "CaptureCustomerAttributes:true\nCustomerAttributeIndex:1\nScreenNoExecute:true\n"
				+ "EntryOption:\tEntryLabel=Unit|EntryName=UOM|IsMandatory=true|ComboBoxName=T_UOM\n"
				+ "EntryOption:EntryLabel=Where|EntryName=LocationName|SourceName=FromLocation|Editable=false|DefaultValue=A-1\n"
				+ "EntryOption:EntryLabel=@StateMessage|DisplayOnly=true\nSCREENEND:\n\n"
				+ "SCREENSTART:\nScreenName:T_PRINTERS\nScreenType:PrinterSelect\nPrinterNameAlias:labels\n"
				+ "MenuOption:MenuText=Printers|DisplayOnly=true\nMenuOption:MenuText=P-1|IsPrinterName=TRUE\nSCREENEND:\n"
				+ "COMBOBOXSTART:\nComboBoxName:T_UOM\nComboBoxTableName:UOM\nComboBoxCode:UOM_CODE\n"
				+ "ComboBoxIncludeNullOption:true\nComboBoxCriteria:WAREHOUSE_NAME=@WarehouseName\nCOMBOBOXEND:\n");
		EntryScreenDefinition entry = (EntryScreenDefinition) ScreenBuilder.getScreen("T_ENTRY");
		assertEquals("Count It", entry.getTitle());
		assertEquals("x.CountRequest", entry.getRequestClassName());
		assertEquals("T_PRINTERS", entry.getSuccessScreenName());
		assertEquals("T_ENTRY", entry.getDiscrepancyScreenName());
		// ScreenNoExecute:true gives isNoExecute, and with no sku attribute line
		// isShowSkuAttributes stays false.
		assertTrue(entry.isCaptureCustomerAttributes() && entry.isNoExecute());
		assertFalse(entry.isShowSkuAttributes());
		// The index text "1" is parsed into the int 1.
		assertEquals(1, entry.getCustomerAttributeIndex());
		EntryOption unit = (EntryOption) entry.getScreenComponents().get(0);
		assertEquals("a blank after the prefix is no part of the key", "Unit", unit.getEntryLabel());
		// Unit has no Editable attribute yet reads as editable, so editable defaults to true;
		// IsMandatory=true sets mandatory.
		assertTrue(unit.isMandatory() && unit.isEditable());
		assertEquals("T_UOM", unit.getComboBoxName());
		EntryOption where = (EntryOption) entry.getScreenComponents().get(1);
		assertEquals("FromLocation", where.getSourceName());
		assertEquals("A-1", where.getDefaultValue());
		// Editable=false turns the default off.
		assertFalse(where.isEditable());
		assertTrue(((EntryOption) entry.getScreenComponents().get(2)).isDisplayOnly());

		PrinterSelectScreenDefinition printers = (PrinterSelectScreenDefinition) ScreenBuilder.getScreen("T_PRINTERS");
		assertEquals("labels", printers.getPrinterNameAlias());
		assertTrue(((MenuOption) printers.getScreenComponents().get(0)).isDisplayOnly());
		// IsPrinterName=TRUE in upper case is still read as true.
		assertTrue(((MenuOption) printers.getScreenComponents().get(1)).isPrinterName());

		ComboBoxDefinition combo = ScreenBuilder.getComboBox("T_UOM");
		assertEquals("UOM", combo.getTableName());
		assertEquals("UOM_CODE", combo.getCode());
		assertTrue(combo.isIncludeNullOption());
		// The criterion line "WAREHOUSE_NAME=@WarehouseName" is split at "=" into column name and
		// value.
		ComboBoxCriteria criteria = (ComboBoxCriteria) combo.getCriteria().get(0);
		assertEquals("WAREHOUSE_NAME", criteria.getColumnName());
		// Changing the returned criterion and then fetching the box again still gives the
		// placeholder, so a screen can fill in values without touching the stored definition.
		criteria.setValue("WH1");
		assertEquals("a copy is handed out", "@WarehouseName",
				((ComboBoxCriteria) ScreenBuilder.getComboBox("T_UOM").getCriteria().get(0)).getValue());
	}

	@Test
	public void ruleTakesTheFirstMatchingOptionIgnoringCaseElseItsDefault() throws Exception {
		// Two options test Status for values that differ only in case, and a third tests
		// LocationName.
		build("SCREENSTART:\nScreenName:T_RULE\nScreenType:Rule\nScreenDefault:T_OTHER\n"
				+ "RuleOption:FieldName=Status|FieldValue=OPEN|ScreenDefinitionName=T_OPEN\n"
				+ "RuleOption:FieldName=Status|FieldValue=open|ScreenDefinitionName=T_SECOND\n"
				+ "RuleOption:FieldName=LocationName|FieldValue=DOCK-1|ScreenDefinitionName=T_DOCK\nSCREENEND:\n");
		RuleScreenDefinition rule = (RuleScreenDefinition) ScreenBuilder.getScreen("T_RULE");
		// "Open" matches "OPEN" ignoring case, and the first match, T_OPEN, beats the later
		// T_SECOND.
		assertEquals("T_OPEN", rule.getScreen(row("Status", "Open")));
		// Case is also ignored for LocationName: "dock-1" matches DOCK-1.
		assertEquals("T_DOCK", rule.getScreen(row("LocationName", "dock-1")));
		// A value no option matches falls back to ScreenDefault.
		assertEquals("T_OTHER", rule.getScreen(row("Status", "CLOSED")));
		// An empty row also falls back to the default, and an unknown screen name gives null.
		assertEquals("T_OTHER", rule.getScreen(new TableDataSet()));
		assertNull(ScreenBuilder.getScreen("T_MISSING"));
	}

	private static TableDataSet row(String name, String value) {
		// A row holding the one attribute that a rule option tests.
		TableDataSet row = new TableDataSet();
		row.setStringAttribute(name, value);
		return row;
	}
}
