/*
 * Models one table row as a map of TableCellAttribute values keyed by lower-cased column name,
 * plus an optional tree of child rows. Typed setters create an attribute on first write and
 * afterwards only replace its value. Getters return a default (null, the text "NULL", 0 or STRING)
 * when the map or the attribute is absent. setAllNew, removeAttributeFromAll, setChildAttribute,
 * commitAll and clone walk the child tree depth-first. compareTo orders rows by the receiver's
 * sortName and sortDirection, so every row in one sort needs the same settings.
 */
package com.rennovio.android.javax.awt.table;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A table row holding named TableCellAttribute values and optional child rows.
 */
public class TableDataSet implements Serializable, Comparable {
	private static final long serialVersionUID = 1L;
	
  /**
   * Sort direction codes read only by compareTo; any other value, including the default 0, falls
   * through to ascending case-insensitive text comparison.
   */
  public static final int ASCENDING_SORT = 1;
  public static final int DESCENDING_SORT = 2;

  /**
   * Starts true for a fresh row; commit sets it false and clone copies it.
   */
  protected boolean isNew = true;                    //is a record a INSERT or UPDATE
  protected boolean error;                           //has this record had a possible error
  protected boolean disabled;
  protected boolean comment;                         //signifies a comment line
  /**
   * Created lazily by setErrorMessage; keys are caller-chosen names, values the messages. It is
   * independent of the error flag.
   */
  protected HashMap errorHash;                       //the error hashmap
  protected String displayName;                      //the display name of this row
  protected String sortName;                         //optional column name used for sorting
  protected int sortDataType;                        //the data type of the sort column
  protected int sortDirection;                       //the direction to sort in
  /**
   * Only stored and copied by clone; nothing in this class reads it for ordering.
   */
  protected int tableRow;
  protected HashMap attributes;                      //a hash of attributes named to lowercase, value is an instance of TableCellAttribute
  /**
   * Created lazily by addChildRecord; every element is cast to TableDataSet by the recursive
   * methods.
   */
  protected ArrayList childRecords;                  //one to many relationship

  /**
   * Return the tableCell attributes
   * 
   * @return 		Hashmap
   */
  public HashMap getAttributes(){
    // The map itself is returned, so changes made through it act on this row directly.
    return this.attributes;
  }

  /**
   * Set attributes on the object
   * 
   * @param attributes
   */
  public void setAttributes(HashMap attributes){
    // Lookups lower-case the requested name, so a map keyed by "Name" would not be found by
    // getAttribute("Name").
    this.attributes=attributes;
  }

  /**
   * Add a set of attributes, creating the hash if not already set.
   * Existing attributes with the same key are overwritten.
   * 
   * @param attrs
   */
  public void addAttributes(HashMap attrs) {
		if(attrs == null) return;
    if (this.attributes == null) {
      this.attributes = new HashMap();
    }

    // putAll keeps the incoming keys as given, without lower-casing them.
    this.attributes.putAll(attrs);
  }

  /**
   * Return the list of related child records
   * @return 		ArrayList
   */
  public ArrayList getChildRecords(){
    return this.childRecords;
  }

  public void setChildRecords(ArrayList childRecords){
    this.childRecords=childRecords;
  }

  public void addChildRecord(TableDataSet tds){
    if(this.childRecords==null){
      this.childRecords=new ArrayList();
    }

    this.childRecords.add(tds);
  }

  /**
   * Counts only attributes whose display name is non-null, regardless of their values.
   */
  public int getDisplayableAttributeCount(){
    if(this.attributes==null || this.attributes.size()==0){
      return 0;
    }

    int count=0;

    for(Iterator i=this.attributes.keySet().iterator(); i.hasNext(); ){
      TableCellAttribute tc=(TableCellAttribute)this.attributes.get(i.next());

      if(tc.getDisplayName()!=null){
        count++;
      }
    }

    return count;
  }

  /**
   * Messages are joined with the platform line separator in HashMap iteration order, not insertion
   * order. An existing but empty hash gives "" rather than null.
   */
  public String getErrorMessage(){
    if(this.errorHash==null){
      return null;
    }

    StringBuffer msg=new StringBuffer();

    for(Iterator i=this.errorHash.keySet().iterator(); i.hasNext(); ){
      if(msg.length()>0){
        msg.append(System.getProperty("line.separator"));
      }

      msg.append(this.errorHash.get(i.next()));
    }

    return msg.toString();
  }

  /**
   * A second message under the same name replaces the first; the error flag is not touched.
   */
  public void setErrorMessage(String name, String message){
    if(this.errorHash==null){
      this.errorHash=new HashMap();
    }

    this.errorHash.put(name, message);
  }

  /**
   * Removing the last message leaves an empty hash, so getErrorMessage then returns "" instead of
   * null.
   */
  public void clearErrorMessage(String name){
    if(this.errorHash==null){
      return;
    }

    this.errorHash.remove(name);
  }

  public boolean isError(){
    return this.error;
  }

  public void setError(boolean isError){
    this.error=isError;
  }

  public boolean isDisabled(){
    return this.disabled;
  }

  public void setDisabled(boolean disabled){
    this.disabled=disabled;
  }

  public boolean isComment(){
    return this.comment;
  }

  public void setComment(boolean isComment){
    this.comment=isComment;
  }

  public boolean isNew(){
    return this.isNew;
  }

  public void setNew(boolean isNew){
    this.isNew=isNew;
  }

  public void setAllNew(){
    setNew(true);

    if(this.childRecords==null){
      return;
    }

    for(int i=0; i<this.childRecords.size(); i++){
      ((TableDataSet)this.childRecords.get(i)).setAllNew();
    }
  }

  public String getDisplayName(){
    return displayName;
  }

  public void setDisplayName(String displayName){
    this.displayName=displayName;
  }

  public int getTableRow(){
    return tableRow;
  }

  public void setTableRow(int tableRow){
    this.tableRow=tableRow;
  }

  public TableCellAttribute getAttribute(String name){
    if(this.attributes==null) return null;
    // The name must be non-null, because it is lower-cased before the lookup.
    return (TableCellAttribute)this.attributes.get(name.toLowerCase());
  }

  public void removeAttribute(String attrName){
    if(this.attributes==null) return;
    this.attributes.remove(attrName.toLowerCase());
  }

  public void removeAttributeFromAll(String attrName){
    // Removes from this row first, then recursively from each descendant.
    removeAttribute(attrName);

    if(this.childRecords==null){
      return;
    }

    for(int i=0; i<this.childRecords.size(); i++){
      ((TableDataSet)this.childRecords.get(i)).removeAttributeFromAll(attrName);
    }
  }

  /**
   * Convenience method to set primary key for object.
   *
   * @param tca   TableCellAttribute
   */
  public void setPrimaryKeyAttribute(TableCellAttribute tca) {
		setAttribute(tca);			//set for it instance
    // Runs after the local set, so this row keeps tca itself while each child receives its own
    // clone.
    setChildAttribute(tca);	//cascade setting to children (if has them)
  }

  public void setStringAttribute(String name, String val){
    if(name==null) return;

    if(this.attributes==null){
      this.attributes=new HashMap();
    }

    // The lower-cased key makes "Qty" and "qty" the same attribute.
    TableCellAttribute att = (TableCellAttribute)this.attributes.get(name.toLowerCase());

    if(att==null){
      // The third argument is a data type code. Missing attributes report STRING from getDataType,
      // the same code this method uses.
      this.attributes.put(name.toLowerCase(), new TableCellAttribute(name, val, TableCellData.STRING));
    }else{
      // An existing attribute keeps its data type. For example, setIntegerAttribute("qty", 5) then
      // setStringAttribute("Qty", "abc") leaves an INTEGER attribute holding "abc".
      att.setValue(val);
    }
  }

  public void setIntegerAttribute(String name, int intValue){
    if(name==null) return;

    if(this.attributes==null){
      this.attributes=new HashMap();
    }

    TableCellAttribute att = (TableCellAttribute)this.attributes.get(name.toLowerCase());

    if(att==null){
      // The value is stored as text, for example 5 becomes "5"; the INTEGER type applies only when
      // the attribute is new.
      this.attributes.put(name.toLowerCase(), new TableCellAttribute(name, String.valueOf(intValue), TableCellData.INTEGER));
    }else{
      att.setValue(String.valueOf(intValue));
    }
  }

  public void setBigDecimalAttribute(String name, BigDecimal bd){
    if(name==null) return;

    if(this.attributes==null){
      this.attributes=new HashMap();
    }

    TableCellAttribute att = (TableCellAttribute)this.attributes.get(name.toLowerCase());

    if(att==null){
      // String.valueOf turns a null bd into the text "null", which getValueAsBigDecimal later
      // reads back as zero.
      this.attributes.put(name.toLowerCase(), new TableCellAttribute(name, String.valueOf(bd), TableCellData.DECIMAL));
    }else{
      att.setValue(String.valueOf(bd));
    }
  }

  public void setFloatAttribute(String name, float val){
    if(name==null) return;

    if(this.attributes==null){
      this.attributes=new HashMap();
    }

    TableCellAttribute att = (TableCellAttribute)this.attributes.get(name.toLowerCase());

    if(att==null){
      // The float is stored in its String.valueOf form, for example 1.5f becomes "1.5".
      this.attributes.put(name.toLowerCase(), new TableCellAttribute(name, String.valueOf(val), TableCellData.FLOAT));
    }else{
      att.setValue(String.valueOf(val));
    }
  }

    /**
     * Set or reset the TableCellAttribute on the object
     *
     * @param tc
     */
  public void setAttribute(TableCellAttribute tc){

      if(tc==null) return;

      if(this.attributes==null){
      this.attributes = new HashMap();
    }

    // tc.getName() must be non-null, because it is lower-cased for the key.
    TableCellAttribute att = (TableCellAttribute)this.attributes.get(tc.getName().toLowerCase());

    if(att==null){
      // A new attribute stores the passed object itself, so later changes to tc show in this row.
      this.attributes.put(tc.getName().toLowerCase(), tc);
    } else {
      // An existing attribute takes only the value and, if it has none, the mask; its name, data
      // type and other settings stay as they were.
      att.setValue(tc.getValue());
      //set mask only if not already set
      if(att.getMask()==null && tc.getMask()!=null){
          att.setMask((tc.getMask()));
      }
    }
  }

  public String getSQLValue(String attrName){
    // A missing map or attribute gives the literal text NULL, where getValue would give null.
    if(this.attributes==null) return "NULL";

    TableCellAttribute tc = (TableCellAttribute)this.attributes.get(attrName.toLowerCase());

    if(tc==null){
      return "NULL";
    }

    return tc.getSQLValue();
  }

  public String getSQLOriginalValue(String attrName){
    if(this.attributes==null) return "NULL";

    TableCellAttribute tc = (TableCellAttribute)this.attributes.get(attrName.toLowerCase());

    if(tc==null){
      return "NULL";
    }

    return tc.getSQLOriginalValue();
  }

  public String getValue(String attrName){
    if(this.attributes==null) return null;

    TableCellAttribute tc = (TableCellAttribute)this.attributes.get(attrName.toLowerCase());

    if(tc==null){
      return null;
    }

    return tc.getValue();
  }

  public int getValueAsInteger(String attrName){
    if(this.attributes==null) return 0;

    TableCellAttribute tc = (TableCellAttribute)this.attributes.get(attrName.toLowerCase());

    if(tc==null){
      return 0;
    }

    // A null or unparsable value makes parseInt throw; the catch turns that into 0, the same
    // result as a missing attribute.
    try{
      return Integer.parseInt(tc.getValue());
    }catch(Exception e){}

    return 0;
  }

  public BigDecimal getValueAsBigDecimal(String attrName){
    if(this.attributes==null) return new BigDecimal(0);

    TableCellAttribute tc = (TableCellAttribute)this.attributes.get(attrName.toLowerCase());

    if(tc==null){
      return new BigDecimal(0);
    }

    // new BigDecimal(null) throws, and so does malformed text; both are caught and give zero.
    try{
      return new BigDecimal(tc.getValue());
    }catch(Exception e){}

    return new BigDecimal(0);
  }

  public float getValueAsFloat(String attrName){
    if(this.attributes==null) return 0f;

    TableCellAttribute tc = (TableCellAttribute)this.attributes.get(attrName.toLowerCase());

    if(tc==null){
      return 0f;
    }

    // parseFloat trims surrounding whitespace, so " 2.5 " reads as 2.5; null or bad text gives 0f.
    try{
      return Float.parseFloat(tc.getValue());
    }catch(Exception e){}

    return 0f;
  }

  public String getOriginalValue(String attrName){
    if(this.attributes==null) return null;

    TableCellAttribute tc = (TableCellAttribute)this.attributes.get(attrName.toLowerCase());

    if(tc==null){
      return null;
    }

    return tc.getOriginalValue();
  }

  public int getOriginalValueAsInteger(String attrName){
    if(this.attributes==null) return 0;

    TableCellAttribute tc = (TableCellAttribute)this.attributes.get(attrName.toLowerCase());

    if(tc==null){
      return 0;
    }

    try{
      return Integer.parseInt(tc.getOriginalValue());
    }catch(Exception e){}

    return 0;
  }

  public float getOriginalValueAsFloat(String attrName){
    if(this.attributes==null) return 0f;

    TableCellAttribute tc = (TableCellAttribute)this.attributes.get(attrName.toLowerCase());

    if(tc==null){
      return 0f;
    }

    try{
      return Float.parseFloat(tc.getOriginalValue());
    }catch(Exception e){}

    return 0f;
  }

  public int getDataType(String attrName){
    // A missing attribute reports STRING, the same type setStringAttribute would create.
    if(this.attributes==null) return TableCellData.STRING;

    TableCellAttribute tc = (TableCellAttribute)this.attributes.get(attrName.toLowerCase());

    if(tc==null){
      return TableCellData.STRING;
    }

    return tc.getDataType();
  }

  public boolean getIsSecondaryTableData(String attrName){
    if(this.attributes==null) return false;

    TableCellAttribute tc = (TableCellAttribute)this.attributes.get(attrName.toLowerCase());

    if(tc==null){
      return false;
    }

    return tc.isSecondaryTableData();
  }

  public boolean isChanged(){
    if(this.attributes==null){
      return false;
    }

    //loop through this record's attributes and see if one has changed
    for(Iterator i=this.attributes.keySet().iterator(); i.hasNext(); ){
      TableCellAttribute att = (TableCellAttribute)this.attributes.get(i.next());

      if(att.isChanged()){
        return true;
      }
    }

    return false;
  }

  public boolean isChildRecordsChanged(){
    if(this.childRecords==null || this.childRecords.size()==0){
      return false;
    }

    TableDataSet tds=null;

    // Each direct child is asked isChanged, which ignores that child's own children, so
    // grandchildren are never checked.
    for(int i=0; i<this.childRecords.size(); i++){
      tds=(TableDataSet)this.childRecords.get(i);

      if(tds.isChanged()){
        return true;
      }
    }

    return false;
  }

  public boolean isEmpty(){
    if(this.attributes==null || this.attributes.size()==0){
      return true;
    }

    for(Iterator i=this.attributes.keySet().iterator(); i.hasNext(); ){
      TableCellAttribute tca=(TableCellAttribute)this.attributes.get(i.next());

      // Whitespace-only values count as empty: a row whose only value is "  " is empty.
      if(tca.getValue()!=null && tca.getValue().trim().length()>0){
        return false;
      }
    }

    return true;
  }

  /**
   * Used to cascading settings to child objects.
   *
   * @param tca
   */
  public void setChildAttribute(TableCellAttribute tca){
    if(this.childRecords==null){
      return;
    }

    for(int i=0; i<this.childRecords.size(); i++){
      TableDataSet tds=(TableDataSet)this.childRecords.get(i);

      // Each child gets its own clone, so no two rows share one attribute object.
      tds.setAttribute((TableCellAttribute)tca.clone());

      if(tds.getChildRecords()!=null){
        // The original tca is passed down and cloned again at each level.
        tds.setChildAttribute(tca);
      }
    }
  }

  public void commit(){
    // The attribute map must exist; this row is marked not new before its attributes are
    // committed.
    this.isNew=false;

    for(Iterator i=this.attributes.keySet().iterator(); i.hasNext(); ){
      ((TableCellAttribute)this.attributes.get(i.next())).commit();
    }
  }

  public void commitAll(){
    // Commits this row before descending into its children.
    commit();

    if(this.childRecords==null || this.childRecords.size()==0){
      return;
    }

    for(int i=0; i<this.childRecords.size(); i++){
      ((TableDataSet)this.childRecords.get(i)).commitAll();
    }
  }

  public String getSortName(){
    return this.sortName;
  }

  public void setSortName(String sortName){
    this.sortName=sortName;
  }

  public int getSortDataType(){
    return this.sortDataType;
  }

  public void setSortDataType(int sortDataType){
    this.sortDataType=sortDataType;
  }

  public int getSortDirection(){
    return this.sortDirection;
  }

  public void setSortDirection(int sortDirection){
    this.sortDirection=sortDirection;
  }

  public int compareTo(Object other) {
    if (! (other instanceof TableDataSet)) {
      return 0;
    }

    TableDataSet otherRow = (TableDataSet)other;
    // Both values are read with the receiver's sort name, so sortName must be set whenever this
    // row has attributes.
    String value = this.getValue(this.getSortName());
    String otherValue = otherRow.getValue(this.getSortName());

    // A missing value becomes "", which parses as neither integer nor float and so falls into the
    // text rules.
    if (value == null) {
      value = "";
    }

    if (otherValue == null) {
      otherValue = "";
    }

    // Integer checks run before float checks, so "12" vs "7" takes an integer branch. With
    // DESCENDING_SORT that returns 7 - 12 = -5; with ASCENDING_SORT it returns 12 - 7 = 5.
    // Numbers (integers and decimals alike) sort before text ascending, after it descending.
    if (this.getSortDirection() == DESCENDING_SORT && isInteger(value) && isInteger(otherValue)) {
      return Integer.parseInt(otherValue) - Integer.parseInt(value);
    } else if (this.getSortDirection() == ASCENDING_SORT && isInteger(value) && isInteger(otherValue)) {
      return Integer.parseInt(value) - Integer.parseInt(otherValue);
    } else if (this.getSortDirection() == DESCENDING_SORT && isFloat(value) && isFloat(otherValue)) {
        if(Float.parseFloat(value) >Float.parseFloat(otherValue)) return -1;
        else if(Float.parseFloat(value) <Float.parseFloat(otherValue)) return 1;
        return 0;
    } else if (this.getSortDirection() == ASCENDING_SORT && isFloat(value) && isFloat(otherValue)) {
        if(Float.parseFloat(value) >Float.parseFloat(otherValue)) return 1;
        else if(Float.parseFloat(value) <Float.parseFloat(otherValue)) return -1;
        return 0;
    } else if (this.getSortDirection() == DESCENDING_SORT && isInteger(value) && !isInteger(otherValue)) {
      return 1;
    } else if (this.getSortDirection() == ASCENDING_SORT && isInteger(value) && !isInteger(otherValue)) {
      return -1;
    }  
    else if (this.getSortDirection() == DESCENDING_SORT && isFloat(value) && !isFloat(otherValue)) {
      return 1;
    } else if (this.getSortDirection() == ASCENDING_SORT && isFloat(value) && !isFloat(otherValue)) {
      return -1;
    } else if (this.getSortDirection() == DESCENDING_SORT && isFloat(otherValue)) {
      return -1;
    } else if (this.getSortDirection() == ASCENDING_SORT && isFloat(otherValue)) {
      return 1;
    } else if (this.getSortDirection() == DESCENDING_SORT) {
      // Swapping the operands reverses the case-insensitive text order.
      return otherValue.compareToIgnoreCase(value);
    }

    // With a direction that is neither constant, numeric strings compare as text too, so "12"
    // comes before "7".
    return value.compareToIgnoreCase(otherValue);   //ascending is the default
  }

  public String toString(){
    return displayName;
  }

  /**
   * Copies displayName, isNew and tableRow, and deep-copies the attributes and the child rows.
   * Error, disabled and comment flags, error messages and sort settings are left at their
   * defaults. The attribute map must exist.
   */
  public Object clone(){
    TableDataSet copy=new TableDataSet();
		copy.setDisplayName(this.getDisplayName());
		copy.setNew(this.isNew());
		copy.setTableRow(this.getTableRow());
		
		HashMap attrs = new HashMap();
		TableCellAttribute tca = null;
		for (Iterator i = this.attributes.keySet().iterator(); i.hasNext(); ) {
			tca = (TableCellAttribute) this.attributes.get(i.next());
			tca = (TableCellAttribute) tca.clone();
			// Keys are rebuilt from each cloned attribute's lower-cased name rather than copied
			// from the old map.
			attrs.put(tca.getName().toLowerCase(), tca);
		}

		copy.setAttributes(attrs);

		if(this.childRecords==null) return copy;
			for(int i=0; i<this.childRecords.size(); i++){
				// Each child is cloned recursively, so the copy shares no TableDataSet with this
				// row.
				copy.addChildRecord((TableDataSet)((TableDataSet)this.childRecords.get(i)).clone());
      }

		return copy;
	}

  /**
   * parseInt rejects "", null, decimals and values outside the int range, so "2.5" and
   * "3000000000" are not integers.
   */
  protected boolean isInteger(String value) {
    try {
      Integer.parseInt(value);
    } catch(Exception e) {
      return false;
    }

    return true;
  }
  
  /**
   * parseFloat accepts forms such as "1e3", "NaN" and values with surrounding spaces; null and ""
   * give false.
   */
  protected boolean isFloat(String value) {
	    try {
	      Float.parseFloat(value);
	    } catch(Exception e) {
	      return false;
	    }

	    return true;
	 }
}
