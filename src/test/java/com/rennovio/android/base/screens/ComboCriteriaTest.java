/*
 * Tests how EntryScreen fills combo box criteria for a logged-in session, using a definition built
 * by hand instead of one parsed from a file. The screen's components map is set directly so that
 * the @LocationName placeholder can read a real EditText. setComboBoxCriteria is applied to a
 * clone and the original is checked to be unchanged. buildComboBox is then checked to keep the box
 * disabled and send no request while a criterion still names a field.
 */
package com.rennovio.android.base.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.rennovio.android.AppTestCase;
import com.rennovio.android.base.components.ComboBoxCriteria;
import com.rennovio.android.base.components.ComboBoxDefinition;
import com.rennovio.android.main.main.ClientActivity;
import com.rennovio.stub.EngineHandlers;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;

/** Combo box criteria: @WarehouseName, @FacilityName and @<EntryName> are replaced on a copy of the definition. */
public class ComboCriteriaTest extends AppTestCase {
	@Test
	public void criteriaTakeTheLoginAndTheFieldValues() throws Exception {
		ClientActivity home = login();
		EntryScreen screen = new EntryScreen(home);
		EditText location = new EditText(home);
		location.setText("CC-01");
		// The map holds only LocationName, whose EditText text replaces the @LocationName
		// placeholder.
		screen.components = new HashMap();
		screen.components.put("LocationName", location);
		ComboBoxDefinition stored = combo("WAREHOUSE_NAME=@WarehouseName", "FacilityName=@FacilityName",
				"LocationName=@LocationName", "LocationType=RACK");

		ComboBoxDefinition filled = screen.setComboBoxCriteria((ComboBoxDefinition) stored.clone());
		// The warehouse and facility placeholders take the login's values, WH1 and F1; a value
		// without "@", such as RACK, passes through as it is.
		assertEquals("WH1", value(filled, 0));
		assertEquals("F1", value(filled, 1));
		assertEquals("CC-01", value(filled, 2));
		assertEquals("RACK", value(filled, 3));
		assertEquals("@LocationName", value(stored, 2));

		// a criterion naming a field waits for the field's data: no request, the box stays disabled
		int sent = server.requestLog().size();
		// A clone is passed so that the stored definition keeps its placeholders for the checks
		// above.
		assertFalse(screen.buildComboBox((ComboBoxDefinition) stored.clone()).isEnabled());
		idle();
		assertEquals(sent, server.requestLog().size());
		assertNull(server.lastRequest(EngineHandlers.COMBO));
	}

	private static ComboBoxDefinition combo(String... criteria) {
		ComboBoxDefinition definition = new ComboBoxDefinition();
		definition.setTableName("LOCATION");
		definition.setCode("LocationName");
		ArrayList list = new ArrayList();
		for (String c : criteria) {
			ComboBoxCriteria criterion = new ComboBoxCriteria();
			// Each "Column=value" text is split at its first "="; text without "=" would make
			// substring throw.
			criterion.setColumnName(c.substring(0, c.indexOf('=')));
			criterion.setValue(c.substring(c.indexOf('=') + 1));
			list.add(criterion);
		}
		definition.setCriteria(list);
		return definition;
	}

	private static String value(ComboBoxDefinition definition, int index) {
		return ((ComboBoxCriteria) definition.getCriteria().get(index)).getValue();
	}
}
