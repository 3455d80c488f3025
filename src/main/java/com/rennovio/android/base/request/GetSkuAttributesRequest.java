/*
 * Loads the type-1 SKU attribute definitions and turns each result row into a TableDataSet of
 * string attributes collected in data. The query unions two sources: rows defined directly for a
 * SKU, and rows defined for a customer that are applied to every SKU of that customer with no
 * SKU-level type-1 rows of its own. The whole result is sorted by customer, SKU and attribute
 * order. processRequest simply runs doRequest.
 */
package com.rennovio.android.base.request;

import com.rennovio.android.javax.awt.table.TableDataSet;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

public class GetSkuAttributesRequest extends BaseAndroidRequest {

	private static final long serialVersionUID = 1L;
	/**
	 * Result rows, one TableDataSet per database row in query order; it is created only when the
	 * first row arrives.
	 */
	protected ArrayList data;

	/**
	 * Process Request 
	 * @throws Exception
	 */
	@Override
	public void processRequest() throws Exception {
		doRequest();
	}
	
	protected void doRequest() throws Exception {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT SKUATTRIBUTE.CUSTOMERNAME, SKUATTRIBUTE.WAREHOUSESKU, SKUATTRIBUTE.ATTRIBUTENAME, SKUATTRIBUTE.ATTRIBUTETYPE, ");
		sql.append("SKUATTRIBUTE.ATTRIBUTEDATATYPE, SKUATTRIBUTE.ATTRIBUTELABEL, SKUATTRIBUTE.ABBREVIATEDLABEL, SKUATTRIBUTE.ATTRIBUTEORDER, ");
        sql.append("SKUATTRIBUTE.USEFORCUSTOMERLOTREFERENCE, SKUATTRIBUTE.USEFORWAREHOUSELOTREFERENCE, SKUATTRIBUTE.USEFORLOTREFERENCEONE, ");
        sql.append("SKUATTRIBUTE.USEFORLOTREFERENCETWO, SKUATTRIBUTE.USEFORLOTREFERENCETHREE, SKUATTRIBUTE.USEFORLOTREFERENCEFOUR, ");
        sql.append("SKUATTRIBUTE.USEFORLOTREFERENCEFIVE ");
		sql.append("FROM SKUATTRIBUTE WHERE SKUATTRIBUTE.ATTRIBUTETYPE = 1 ");
		sql.append("UNION ");
		// The customer-level half joins on customer name only, so one customer attribute row
		// yields one result row per SKU of that customer.
		sql.append("SELECT CUSTOMERSKUATTRIBUTE.CUSTOMERNAME, SKU.WAREHOUSESKU, CUSTOMERSKUATTRIBUTE.ATTRIBUTENAME, CUSTOMERSKUATTRIBUTE.ATTRIBUTETYPE, ");
		sql.append("CUSTOMERSKUATTRIBUTE.ATTRIBUTEDATATYPE, CUSTOMERSKUATTRIBUTE.ATTRIBUTELABEL, CUSTOMERSKUATTRIBUTE.ABBREVIATEDLABEL, CUSTOMERSKUATTRIBUTE.ATTRIBUTEORDER, ");
		sql.append("CUSTOMERSKUATTRIBUTE.USEFORCUSTOMERLOTREFERENCE, CUSTOMERSKUATTRIBUTE.USEFORWAREHOUSELOTREFERENCE, CUSTOMERSKUATTRIBUTE.USEFORLOTREFERENCEONE, ");
		sql.append("CUSTOMERSKUATTRIBUTE.USEFORLOTREFERENCETWO, CUSTOMERSKUATTRIBUTE.USEFORLOTREFERENCETHREE, CUSTOMERSKUATTRIBUTE.USEFORLOTREFERENCEFOUR, ");
		sql.append("CUSTOMERSKUATTRIBUTE.USEFORLOTREFERENCEFIVE ");
		sql.append("FROM CUSTOMERSKUATTRIBUTE, SKU WHERE CUSTOMERSKUATTRIBUTE.ATTRIBUTETYPE = 1 ");
		sql.append("AND CUSTOMERSKUATTRIBUTE.CUSTOMERNAME = SKU.CUSTOMERNAME ");
		// Customer name and SKU are joined with + into one string key, for example "ACME" and
		// "1001" give "ACME1001", and any SKU whose key already has SKU-level type-1 rows is left
		// out of the customer-level half.
		sql.append("AND SKU.CUSTOMERNAME + SKU.WAREHOUSESKU NOT IN (SELECT DISTINCT CUSTOMERNAME + WAREHOUSESKU FROM SKUATTRIBUTE WHERE ATTRIBUTETYPE = 1) ");
		// The ORDER BY sorts the combined UNION result, so both halves are merged into one
		// sequence per customer and SKU.
		sql.append( "ORDER BY CUSTOMERNAME, WAREHOUSESKU, ATTRIBUTEORDER" );
		
		ResultSet rs = null;
		Statement st = null;
		 
		try {
			st = null;
			rs = st.executeQuery(sql.toString());
			
			// Columns 1 to 15 are read by position in the SELECT order, and every value is stored
			// as a string, ATTRIBUTEORDER included.
			while (rs.next()) {
				TableDataSet aTableDataSet = new TableDataSet();
				aTableDataSet.setStringAttribute("CustomerName", rs.getString(1));
				aTableDataSet.setStringAttribute("WarehouseSku", rs.getString(2));
				aTableDataSet.setStringAttribute("AttributeName", rs.getString(3));
				aTableDataSet.setStringAttribute("AttributeType",rs.getString(4));
				aTableDataSet.setStringAttribute("AttributeDataType", rs.getString(5));
				aTableDataSet.setStringAttribute("AttributeLabel", rs.getString(6));
				aTableDataSet.setStringAttribute("AbbreviatedLabel",rs.getString(7));
				aTableDataSet.setStringAttribute("AttributeOrder", rs.getString(8));
				aTableDataSet.setStringAttribute("UserForCustomerLotReference", rs.getString(9));
				aTableDataSet.setStringAttribute("UseForWarehouseLotReference", rs.getString(10));
				aTableDataSet.setStringAttribute("UserForLotReferenceOne",rs.getString(11));
				aTableDataSet.setStringAttribute("UserForLotReferenceTwo", rs.getString(12));
				aTableDataSet.setStringAttribute("UserForLotReferenceThree", rs.getString(13));
				aTableDataSet.setStringAttribute("UserForLotReferenceFour", rs.getString(14));
				aTableDataSet.setStringAttribute("UserForLotReferenceFive", rs.getString(15));
				
				// When the query returns no rows, data keeps its previous value, which is null if
				// nothing was loaded before. A second call appends to the list that is already
				// there.
				if (data == null) {
					data = new ArrayList();
				}
				data.add(aTableDataSet);
			}
		}
		finally {
			// The result set and the statement are each closed in their own try, so a null
			// reference or a failed close on one does not stop the other from closing. Errors from
			// closing are discarded.
			try {
				rs.close();
			} 
			catch (Exception ignore) {} 
			
			try {
				st.close();
			} 
			catch (Exception ignore) { }
		}
	}
}
