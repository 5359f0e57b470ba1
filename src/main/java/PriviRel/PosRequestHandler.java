/*
 * Turns one parsed SQL statement against an entity into a request element for a receive or write
 * operation, then turns each returned record into output rows. execute reads the entity's column
 * metadata, pulls key values from the WHERE clause, and for SELECT builds query XML and response
 * paths. For INSERT, UPDATE and DELETE it first fills numbered
 * requestFieldName#/requestFieldValue# pairs, runs a write operation, and then runs a receive
 * operation. Returned records come back one at a time through onResult, which reshapes them and
 * either pushes them directly or folds child-table segments into XML aggregate columns via
 * writeChildRows. Instance fields set in execute (action, keys, childTables, field lists) are read
 * by all later methods.
 */
package PriviRel;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * State set by execute is read back by onResult, writeChildRows and the request builders, so those
 * callbacks always see the values of the most recent execute call.
 */
public class PosRequestHandler extends BaseRequestHandler implements ServiceHandler, ResultListener {

  /**
   * An INSERT whose WHERE clause supplies a key value is switched to UPDATE in execute, which
   * changes the operation sent and how results are reported.
   */
  protected StatementType action;
  protected ServiceRequest context;
  protected ColumnMetadata fieldMetadata;
  protected ConnectionContext connection;

  protected String objectName = "";
  protected String objectType = "";
  /**
   * Element path of each returned record; addResponsePaths prefixes relative column xPaths with
   * it.
   */
  protected String repeatElement;
  /**
   * Its last path segment names the element for list lines; buildFieldName turns a trailing "Ret"
   * into "Add" or "Mod".
   */
  protected String subRepeatElement;

  protected QueryFilterBuilder requestBuilder = new QueryFilterBuilder();
  protected Vector childTables = new Vector();

  /**
   * Set only for SalesReceiptItems selects so onResult can number rows from idCounter; neither is
   * reset anywhere in this class.
   */
  private boolean salesReceiptItems = false;
  private int idCounter = 0;

  protected int defaultRowCount = 1;

  protected String lastError = "";
  protected String entityName = "";

  /**
   * Key column names come from findKeyColumns (first and second key in metadata order); the values
   * come from WHERE filters and stay empty when the filter does not name the key.
   */
  protected String keyName = "";
  protected String secondaryKeyName = "";
  protected String keyValue = "";
  protected String secondaryKeyValue = "";

  /**
   * Holds lowercased names, so every lookup against these lists uses a lowercased name.
   */
  protected ArrayList<String> arrayFieldNames = new ArrayList<String>();
  protected ArrayList<String> requiredFieldNames = new ArrayList<String>();

  @Override
  public void execute(ServiceRequest context) throws SqlException {
    this.context = context;
    ResponseElement request = this.context.createElement();
    // Input is copied before defaults are applied, so the defaults see the caller's values.
    request.putAll(this.context.getInput());
    RequestDefaults.apply(this.context, request);

    connection = (ConnectionContext) this.context.getAttribute("connection");
    ParsedStatement pss = (ParsedStatement) this.context.getAttribute("query");
    // Without a parsed statement nothing is sent and no rows are pushed.
    if (pss == null)
      return;

    entityName = pss.getStatement().getTable().getName();
    fieldMetadata = MetaDataUtil.getMetadata(context, entityName);
    requestBuilder.setSource(fieldMetadata);
    // Lenient mode follows the supportenhancedsql connection property and defaults to true.
    requestBuilder.setLenient(StringUtil.toBoolean(connection.getProperty("supportenhancedsql"), true));

    action = pss.getType();

    repeatElement = StringUtil.valueOrDefault(request.getValue("RepeatElement"), "");
    subRepeatElement = StringUtil.valueOrDefault(request.getValue("SubRepeatElement"), "");
    objectName = StringUtil.valueOrDefault(request.getValue("ObjectName"), "");
    objectType = StringUtil.valueOrDefault(request.getValue("ObjectType"), "");

    // The filter map is replaced on each call so keys from an earlier statement cannot carry over;
    // only non-SELECT WHERE clauses are read here, while SELECT conditions go through buildQuery.
    requestBuilder.filterValues = new HashMap<String, String>();
    if (action != StatementType.SELECT && pss.getStatement().getWhere() != null)
      requestBuilder.appendCondition(pss.getStatement().getWhere(), new StringBuilder(), true);
    
    // Either slot may be null when the entity has fewer than two key columns.
    String keyColumns[] = findKeyColumns();
    keyName = keyColumns[0];
    secondaryKeyName = keyColumns[1];

    keyValue = secondaryKeyValue = "";
    if (keyName != null && requestBuilder.filterValues.containsKey(keyName))
      keyValue = requestBuilder.filterValues.get(keyName);
    if (secondaryKeyName != null && requestBuilder.filterValues.containsKey(secondaryKeyName))
      secondaryKeyValue = requestBuilder.filterValues.get(secondaryKeyName);

    // Must run before addRequestFields and addResponsePaths, which both read the array and
    // required field lists.
    collectFieldLists(request);

    if (action == StatementType.SELECT) {
      SelectClause qp = pss.getSelect();
      String tempXML = requestBuilder.buildQuery(qp);
      if (!StringUtil.isNullOrEmpty(tempXML))
        request.addValue("QueryXML", tempXML);

      // A negative limit means none was given, so MaxResults is left out.
      if (qp.getMaxResults() > -1)
        request.addValue("MaxResults", qp.getMaxResults() + "");

      request.addValue("PageSize", request.getValue("PageSize"));
      // The paging marker from rows@next is passed on as ItemsPushed; an absent marker becomes an
      // empty string.
      request.addValue("ItemsPushed", StringUtil.valueOrDefault(request.getValue("rows@next"), ""));

      loadChildTables(request);
      addResponsePaths(request);

      // The first connection guid registered for a query id is kept; the request carries the query
      // id, not the guid.
      String id = (String) this.context.getAttribute("queryid");
      if (!connectionGuids.containsKey(id)) {
        connectionGuids.put(id, connection.getConnectionGuid());
      }
      request.addValue("connectionguid", id);

      // The secondary key is preferred as ID; with primary "C1" and secondary "A2" the ID sent is
      // "A2".
      if (!StringUtil.isNullOrEmpty(secondaryKeyValue))
        request.addValue("ID", secondaryKeyValue);
      else if (!StringUtil.isNullOrEmpty(keyValue))
        request.addValue("ID", keyValue);

      if (StringUtil.equalsIgnoreCase(entityName, "SalesReceiptItems"))
        salesReceiptItems = true;

      // Passing this handler as the listener routes every returned record to onResult.
      this.context.runOperation(new QbposReceiveOperation(), request, this);
    } else if (action == StatementType.INSERT) {
      InsertClause insert = pss.getInsert();

      loadChildTables(request);
      addRequestFields(insert, request);

      // Any key value found in the WHERE clause turns the insert into an update. action changes
      // only after addRequestFields has run, so the request fields were built with INSERT rules
      // ("Add" elements and required-column checks).
      if (StringUtil.isNullOrEmpty(keyValue) && StringUtil.isNullOrEmpty(secondaryKeyValue))
        request.addValue("Operation", "INSERT");
      else {
        request.addValue("Operation", "UPDATE");
        action = StatementType.UPDATE;
      }

      // Only the first returned element is read; its responseXML, when present, is handed to the
      // receive operation, otherwise response paths are added for it to read.
      ResponseElement[] qbID = this.context.executeOperation(new QbposWriteOperation(), request);

      if (!StringUtil.isNullOrEmpty(qbID[0].getValue("responseXML"))) {
        request.addValue("responseXML", qbID[0].getValue("responseXML"));
      } else {
        addResponsePaths(request);
      }

      this.context.runOperation(new QbposReceiveOperation(), request, this);

    } else if (action == StatementType.UPDATE) {
      CompoundUpdate update = pss.getUpdate();

      // An update needs the primary key in WHERE, and also the secondary key whenever the entity
      // has a second key column.
      if (StringUtil.isNullOrEmpty(keyValue))
        throw new SqlException("AdoQBPOS", keyName + " must be set.");
      if (!StringUtil.isNullOrEmpty(secondaryKeyName) && StringUtil.isNullOrEmpty(secondaryKeyValue))
        throw new SqlException("AdoQBPOS", secondaryKeyName + " must be set.");

      loadChildTables(request);
      addRequestFields(update, request);

      request.addValue("Operation", "UPDATE");

      ResponseElement[] qbID = this.context.executeOperation(new QbposWriteOperation(), request);

      if (!StringUtil.isNullOrEmpty(qbID[0].getValue("responseXML"))) {
        request.addValue("responseXML", qbID[0].getValue("responseXML"));
      } else {
        addResponsePaths(request);
      }

      this.context.runOperation(new QbposReceiveOperation(), request, this);

    } else if (action == StatementType.DELETE) {
      // The statement is cast so it can be passed to addRequestFields like the insert and update
      // clauses.
      JoinClause delete = (JoinClause) pss.getStatement();

      if (StringUtil.isNullOrEmpty(keyValue))
        throw new SqlException("AdoQBPOS", keyName + " must be set.");

      // With a secondary key, removing a single list line is sent as an UPDATE of the parent built
      // by addRequestFields; with only the primary key the whole record is deleted.
      if (!StringUtil.isNullOrEmpty(secondaryKeyValue)) {
        addRequestFields(delete, request);
        request.addValue("Operation", "UPDATE");
      } else {
        request.addValue("requestFieldName#", keyName);
        request.addValue("requestFieldValue#", keyValue);

        request.addValue("Operation", "DELETE");
      }

      ResponseElement[] qbID = this.context.executeOperation(new QbposWriteOperation(), request);

      if (!StringUtil.isNullOrEmpty(qbID[0].getValue("responseXML"))) {
        request.addValue("responseXML", qbID[0].getValue("responseXML"));
      } else {
        addResponsePaths(request);
      }

      this.context.runOperation(new QbposReceiveOperation(), request, this);

    } else {
      throw new RuntimeSqlException("Only Get, Post, Merge, and Delete are valid actions.");
    }
  }

  public void onResult(ResponseElement result) throws SqlException {
    // Runs first, so the CustomFields value is present before the row is copied or pushed.
    buildCustomFields(result);

    // format the AssignToObject fields for DataExtDef entities
    if (objectName.equals("DataExtDef")) {
      StringBuilder ids = new StringBuilder();
      for (int i = 0; i < result.getValueCount("AssignToObject"); i++) {
        if (i > 0)
          ids.append(",");
        ids.append(result.getValueAt("AssignToObject", i));
      }
      result.addValue("AssignToObject", ids.toString());
    }

    // Pre-increment makes the first row's ID "1", the second "2", and so on.
    if (salesReceiptItems)
      result.addValue("ID", ++idCounter + "");
    // A blank ship address name is shown as BillingAddress, the same name that writes to this
    // entity refuse.
    if (entityName.equalsIgnoreCase("CustomerShipAddresses")) {
      if (StringUtil.isNullOrEmpty(result.getValue("shipaddressaddressname"))) {
        result.setValue("shipaddressaddressname", "BillingAddress");
      }
    }

    // With child tables, writeChildRows emits and pushes the row; otherwise it is pushed here.
    // Write statements report one affected row per pushed record.
    if (childTables.size() > 0)
      writeChildRows(result);
    else {
      if (action == StatementType.INSERT || action == StatementType.UPDATE || action == StatementType.DELETE) {
        this.context.addOutputValue("@affectedrows", "1");
      }
      this.context.pushRow();
    }
  }
  
  // Combines the CustomFieldName / CustomFieldValue pairs into a CustomFields XML fragment.
  private void buildCustomFields(ResponseElement result) throws SqlException {
    StringBuilder customFields = new StringBuilder();
    for (int i = 0; i < result.getValueCount("CustomFieldName"); i++) {
      // Entries with an empty value are skipped, so a name without a value adds no CustomField
      // element, and nothing is added when every value is empty.
      if (StringUtil.isNullOrEmpty(result.getValueAt("CustomFieldValue", i)))
        continue;
      customFields.append("<CustomField>");
      customFields.append("<Name>").append(StringUtil.escapeXml(result.getValueAt("CustomFieldName", i))).append("</Name>");
      customFields.append("<Value>").append(StringUtil.escapeXml(result.getValueAt("CustomFieldValue", i))).append("</Value>");
      customFields.append("</CustomField>");
    }
    if (customFields.length() > 0)
      result.addValue("CustomFields", customFields.toString());
  }

  /**
   * Copies the record's plain fields to output and rebuilds each child table as
   * <Table><Row>...</Row></Table> in its aggregate column. The ChildXMLElements names are matched
   * to childTables by position, so both lists must have the same order and length.
   */
  public void writeChildRows(ResponseElement result) throws SqlException {
    String[] childNames = StringUtil.split(result.getValue("ChildXMLElements"), ",");

    int rowCounter[] = new int[childNames.length];

    // loop through all the fields to find the highest segment count
    String[] fields = result.getNames();
    for (int i = 0; i < fields.length; i++) {
      String field = fields[i];

      // look to see if the field matches a child table segment
      boolean isChild = false;
      for (int k = 0; k < childNames.length; k++) {
        String childName = childNames[k];
        // A field such as "salesreceiptitem_2_qty" for child "SalesReceiptItem" belongs to segment
        // 2; the highest number seen per child sets how many segments are read.
        if (field.startsWith(childName.toLowerCase() + "_")) {
          isChild = true;

          // get the next location of the underscore to find the segment sequence
          int secondUnderscore = field.indexOf('_', childName.length() + 1);
          // Without a second underscore, as in "salesreceiptitem_qty", the field is in the
          // unnumbered segment 0 and does not change the count.
          if (secondUnderscore > 0) {
            // A non-numeric middle part converts to 0 and cannot raise the count.
            int locationReference = StringUtil.toInt(field.substring(childName.length() + 1, secondUnderscore), 0);
            if (locationReference > rowCounter[k])
              rowCounter[k] = locationReference;
          }
        }
      }

      // not a child segment, so copy it across
      if (!isChild) {
        // Every value of a multi-valued field is copied, not just the first.
        for (int j = 0; j < result.getValueCount(field); j++) {
          this.context.addOutputValue(field, result.getValueAt(field, j));
        }
      }
    }

    // loop each of the data segments
    for (int i = 0; i < childTables.size(); i++) {

      ChildTable ct = (ChildTable) childTables.get(i);

      // Segment 0 uses unnumbered names and segments 1 through the maximum use numbered ones, so a
      // count of 2 gives up to three rows.
      for (int segment = 0; segment <= rowCounter[i]; segment++) {

        // field name prefix is always "_", then an optional number, then another "_"
        String fieldNamePrefix = "_";
        if (segment > 0) {
          fieldNamePrefix += StringUtil.intToString(segment) + "_";
        }

        // take all possible columns and chain together all rows that exist in the response
        for (int j = 0; j < ct.columnNames.size(); j++) {
          // With child "SalesReceiptItem", prefix "Item" and column "ItemQty", segment 2 looks up
          // "SalesReceiptItem_2_Qty".
          String columnName = childNames[i] + fieldNamePrefix + ct.columnNames.get(j).toString().substring(ct.prefix.length());
          if (!StringUtil.isNullOrEmpty(result.getValue(columnName))) {

            // The first value opens the table and a row; later values open a new row only after
            // the previous one was closed, so segments with no values add no row.
            if (StringUtil.isNullOrEmpty(ct.xmlRows))
              ct.xmlRows = "<" + ct.tableName + "><Row>";
            else if (ct.xmlRows.endsWith("</Row>"))
              ct.xmlRows += "<Row>";

            ct.xmlRows += "<" + ct.columnNames.get(j) + ">" + StringUtil.escapeXml(result.getValue(columnName)) + "</"
                + ct.columnNames.get(j) + ">";
          }
        }

        // close out this row
        if (!StringUtil.isNullOrEmpty(ct.xmlRows) && !ct.xmlRows.endsWith("</Row>"))
          ct.xmlRows += "</Row>";
      }

      // xmlRows is emptied after output so the next record starts fresh; a table with no values
      // outputs an empty string.
      if (!StringUtil.isNullOrEmpty(ct.xmlRows))
        ct.xmlRows += "</" + ct.tableName + ">";

      context.addOutputValue(ct.aggregateColumn, ct.xmlRows);
      ct.xmlRows = "";
    }

    if (action == StatementType.INSERT || action == StatementType.UPDATE || action == StatementType.DELETE) {
      this.context.addOutputValue("@affectedrows", "1");
    }

    this.context.pushRow();
  }

  /**
   * Adds response path and attribute-name values pairwise, so each path lines up with the field
   * name at the same position.
   */
  private void addResponsePaths(ResponseElement request) throws SqlException {
    String listPrefix = StringUtil.valueOrDefault(request.getValue("ListPrefix"), "");
    for (Enumeration e = fieldMetadata.getColumns().elements(); e.hasMoreElements();) {
      Column column = (Column) e.nextElement();
      String field = column.getName();
      String xPath = StringUtil.valueOrDefault(column.getProperty("other:xPath"), "");
      // CustomFields expands into three array paths; onResult later pairs the name and value
      // arrays in buildCustomFields.
      if (field.equalsIgnoreCase("CustomFields")) {
        request.addValue("xmlArrayResponsePath#", repeatElement + "/DataExtRet/DataExtName");
        request.addValue("xmlArrayResponseAttrName#", "CustomFieldName");
        request.addValue("xmlArrayResponsePath#", repeatElement + "/DataExtRet/DataExtValue");
        request.addValue("xmlArrayResponseAttrName#", "CustomFieldValue");
        request.addValue("xmlArrayResponsePath#", repeatElement + "/DataExtRet/OrderID");
        request.addValue("xmlArrayResponseAttrName#", "CustomFieldsOwnerID");
      } else if (field.equalsIgnoreCase("AssignToObject")) {
        request.addValue("xmlArrayResponsePath#", repeatElement + "/AssignToObject");
        request.addValue("xmlArrayResponseAttrName#", "AssignToObject");
      } 
      else if (StringUtil.isNullOrEmpty(xPath)) {
        // Array columns without an xPath are read under SubRepeatElement after dropping the list
        // prefix: prefix "Item", sub-element "X/ItemRet" and field "ItemQty" give "X/ItemRet/Qty".
        // Array columns without that prefix get no path.
        if (StringUtil.toBoolean(column.getProperty("IsArray"), false)) {
          String subRepeat = StringUtil.valueOrDefault(request.getValue("SubRepeatElement"), "");
          if (!subRepeat.endsWith("/"))
            subRepeat = subRepeat + "/";
          if (field.startsWith(listPrefix)) {
            request.addValue("xmlResponsePath#", subRepeat + field.replaceFirst(listPrefix, ""));
            request.addValue("xmlResponseAttrName#", field);
          }
        } else if (!StringUtil.isNullOrEmpty(column.getProperty("other:aggregatePath"))) {
          request.setValue("aggregateName", field);
          request.setValue("aggregatePath", column.getProperty("other:aggregatePath"));
        }
      } else {
        // Relative paths are placed under the repeat element, so "Desc" under "ItemInventoryRet"
        // becomes "ItemInventoryRet/Desc"; when repeatElement ends with "/" the path is left
        // unchanged.
        if (!xPath.startsWith("/") && !repeatElement.endsWith("/"))
          xPath = repeatElement + "/" + xPath;
        if (!arrayFieldNames.contains(field)) {
          request.addValue("xmlResponsePath#", xPath);
          request.addValue("xmlResponseAttrName#", field);
        } else {
          request.addValue("xmlArrayResponsePath#", xPath);
          request.addValue("xmlArrayResponseAttrName#", field);
        }
      }
    }
  }

  /**
   * Gathers column names and values from the statement, plus sibling list lines when a secondary
   * key is set, and checks required columns. It then emits name/value pairs in this order: primary
   * key, secondary key, child aggregate rows, list fields, plain fields.
   */
  private void addRequestFields(Query clause, ResponseElement request) throws SqlException {
    Hashtable fields = requestBuilder.extractValues(clause);
    ArrayList fieldnames = new ArrayList();
    ArrayList values = new ArrayList();

    // Sibling lines are numbered from 1; after the lookup it points one past the last sibling, so
    // with two siblings the targeted line gets number 3.
    int rowCounter = 1;

    if ((action == StatementType.INSERT || action == StatementType.UPDATE || action == StatementType.DELETE)
        && !StringUtil.isNullOrEmpty(secondaryKeyValue)) {

      String resourceName = StringUtil.valueOrDefault(request.getValue("resource"), "");
      if (StringUtil.isNullOrEmpty(resourceName))
        throw new SqlException("AdoQBPOS", "Resource must be set.");

      if (StringUtil.isNullOrEmpty(keyValue))
        throw new SqlException("AdoQBPOS", "Missing required column: " + keyName);

      // For resources other than CustomerShipAddresses, the existing lines are read with a SELECT
      // filtered on the primary key, with single quotes doubled. Each line whose secondary key
      // differs from the target is added as name#n, and the target line itself is skipped.
      if (!request.getValue("Resource").toLowerCase().equals("customershipaddresses")) {
        try {
          StatementExecutor qp = new StatementExecutor();
          ParsedStatement parsedQuery = ParsedStatement.parse("SELECT * FROM [" + resourceName + "] WHERE " + keyName
              + "='" + keyValue.replace("'", "''") + "'");
          ResultSet2 results = qp.prepare(connection, parsedQuery).execute((ExecutionOptions) null);

          Column[] cols = results.getColumns();
          int targetColumn = -1;
          for (int c = 0; c < cols.length; c++) {
            if (StringUtil.equalsIgnoreCase(cols[c].getName(), secondaryKeyName)) {
              targetColumn = c;
              break;
            }
          }

          while (results.next()) {
            String keyname = (String) results.getValue(targetColumn);
            if (keyname.equals(secondaryKeyValue))
              continue;

            fieldnames.add(secondaryKeyName + "#" + rowCounter);
            values.add(keyname);
            rowCounter++;
          }

        } catch (Exception ex) {
          throw new SqlException("AdoQBPOS", StringUtil.getErrorMessage(ex));
        }
      } else {
        // For ship addresses on DELETE, every writable array field is sent under number 1 with an
        // empty value, except the secondary key, which carries the target value.
        if (action == StatementType.DELETE) {
          Iterator armValues = arrayFieldNames.iterator();
          while (armValues.hasNext()) {
            String value = (String) armValues.next();
            if (!fieldMetadata.isReadOnlyColumn(value)) {
              if (value.equalsIgnoreCase(secondaryKeyName)) {
                fieldnames.add(secondaryKeyName + "#" + rowCounter);
                values.add(secondaryKeyValue);
              } else {
                fieldnames.add(value + "#" + rowCounter);
                values.add("");
              }
            }
          }
        }
      }
    }

    // The statement's own columns are appended after any numbered sibling entries, under their
    // plain names.
    Enumeration e = fields.keys();
    while (e.hasMoreElements()) {
      String key = (String) e.nextElement();
      fieldnames.add(key);
      values.add((String) fields.get(key));
    }

    // An insert without a key needs each required column, either bare or as "name#1"; an insert
    // with a key only checks the key column, and only when it is required.
    if (action == StatementType.INSERT) {
      if (StringUtil.isNullOrEmpty(keyValue)) {
        Iterator rfValues = requiredFieldNames.iterator();
        while (rfValues.hasNext()) {
          String rf = (String) rfValues.next();
          if (!fieldnames.contains(rf.toLowerCase()) && !fieldnames.contains(rf.toLowerCase() + "#" + 1))
            throw new SqlException("AdoQBPOS", "Missing required column: " + rf);
        }
      } else {
        if (requiredFieldNames.contains(keyName.toLowerCase()) && !fieldnames.contains(keyName.toLowerCase())
            && !fieldnames.contains(keyName.toLowerCase() + "#" + 1))
          throw new SqlException("AdoQBPOS", "Missing required column: " + keyName);
      }
    }

    // Maps each lowercased aggregate column to its childTables index, for the lookup on each
    // collected name below.
    Hashtable childReferences = new Hashtable();
    for (int i = 0; i < childTables.size(); i++) {
      ChildTable ct = (ChildTable) childTables.get(i);
      childReferences.put(ct.aggregateColumn.toLowerCase(), Integer.valueOf(i));
    }

    // The primary key pair is sent first, and only when the entity has that column.
    if (!StringUtil.isNullOrEmpty(keyValue)) {
      if (fieldMetadata.hasColumn(keyName.toLowerCase())) {
        request.addValue("requestFieldName#", keyName);
        request.addValue("requestFieldValue#", keyValue);
      }
    }

    String listPrefix = StringUtil.valueOrDefault(request.getValue("ListPrefix"), "");

    // The secondary key is sent for non-DELETE writes. A list-field key goes through
    // buildFieldName with the current rowCounter, so it gets the number after the siblings.
    if (!StringUtil.isNullOrEmpty(secondaryKeyValue)) {
      if (fieldMetadata.hasColumn(secondaryKeyName.toLowerCase())) {
        if (action != StatementType.DELETE) {
          if (entityName.equalsIgnoreCase("CustomerShipAddresses")) {
            if (secondaryKeyValue.equalsIgnoreCase("BillingAddress")) {
              throw new SqlException("AdoQBPOS", "Cannot update a Billing Address using the ShipAddress fields.");
            }
          }

          if (arrayFieldNames.contains(secondaryKeyName.toLowerCase()) && secondaryKeyName.startsWith(listPrefix))
            request.addValue("requestFieldName#",
                buildFieldName(StringUtil.intToString(rowCounter), secondaryKeyName.substring(listPrefix.length())));
          else
            request.addValue("requestFieldName#", secondaryKeyName);

          request.addValue("requestFieldValue#", secondaryKeyValue);
        }
      }
    }

    Iterator it = fieldnames.iterator();
    while (it.hasNext()) {
      String key = (String) it.next();
      String fieldNumber = "";
      String baseName = key;

      // "name#3" splits into base "name" and number "3"; names without "#" keep an empty number.
      if (key.indexOf('#') > 0) {
        int delim = key.indexOf('#');
        baseName = key.substring(0, delim);
        fieldNumber = key.substring(delim + 1);
      }

      if (fieldMetadata.hasColumn(baseName.toLowerCase())) {

        int columnNum = fieldMetadata.getColumnIndex(baseName.toLowerCase());
        int colType = fieldMetadata.getColumnType(columnNum);
        boolean readOnly = StringUtil.toBoolean(fieldMetadata.isReadOnly(columnNum) + "", false);

        // Read-only columns are skipped unless numbered, which lets sibling key entries from the
        // lookup through.
        if (readOnly && key.indexOf('#') <= 0)
          continue;
        
        // Skipped because the secondary key pair was already emitted above.
        if (key.equals(secondaryKeyName))
          continue;

        // A child aggregate value is parsed into rows, and each value is emitted as
        // element#row_column with rows numbered from 0. For example, "SalesReceiptItemRet" on
        // insert with column "ItemQty", prefix "Item", row 0 gives "SalesReceiptItemAdd#0_Qty".
        if (childReferences.containsKey(key)) {
          ChildTable ct = (ChildTable) childTables.get((Integer) childReferences.get(key));

          ResponseElement childRows = this.context.createElement();
          parseChildXml(childRows, ct.tableName, ct.aggregateColumn, (String) fields.get(key), ct.idColumn);

          Hashtable columnLookup = new Hashtable();
          Iterator ascit = ct.columnNames.iterator();
          while (ascit.hasNext()) {
            String columnName = (String) ascit.next();
            columnLookup.put(columnName.toLowerCase(), columnName);
          }

          String[] childFields = childRows.getNames();
          for (int i = 0; i < childFields.length; i++) {
            String field = childFields[i];
            if (columnLookup.containsKey(field)) {
              for (int j = 0; j < childRows.getValueCount(field); j++) {
                // "~DNA~" marks a column that parseChildXml found missing in that row, so no value
                // is sent for it.
                if (!childRows.getValueAt(field, j).equals("~DNA~")) {
                  String xmlElement = ct.xmlElement;
                  if (xmlElement.endsWith("Ret")) {
                    // Rows on an update whose RowHasKey is false are treated as new lines and use
                    // "Add"; a missing RowHasKey counts as true.
                    if (action == StatementType.INSERT
                        || (action == StatementType.UPDATE && !StringUtil.toBoolean(childRows.getValueAt("RowHasKey", j), true)))
                      xmlElement = xmlElement.substring(0, xmlElement.length() - 3) + "Add";
                    else if (action == StatementType.UPDATE)
                      xmlElement = xmlElement.substring(0, xmlElement.length() - 3) + "Mod";
                  }
                  request.addValue("requestFieldName#",
                      xmlElement + "#" + StringUtil.intToString(j) + "_"
                          + ((String) columnLookup.get(field)).substring(ct.prefix.length()));
                  request.addValue("requestFieldValue#", childRows.getValueAt(field, j));
                }
              }
            }
          }

        } else if (arrayFieldNames.contains(baseName.toLowerCase())) {

          // A list field uses its own "#n" number when present, otherwise the current rowCounter.
          String lineNumber = fieldNumber;
          if (lineNumber.length() == 0)
            lineNumber = StringUtil.intToString(rowCounter);

          request.addValue("requestFieldName#",
              buildFieldName(lineNumber, fieldMetadata.getColumnName(columnNum).substring(listPrefix.length())));
          // The value is found by the first position of the name, so a duplicated name sends the
          // first value.
          request.addValue("requestFieldValue#", (String) values.get(fieldnames.indexOf(key)));

        } else {
          String requestName = fieldMetadata.getColumnName(columnNum);

          if (requestName.indexOf('#') > 0) {
            int delim = requestName.indexOf('#');
            requestName = requestName.substring(0, delim);
            requestName.substring(delim + 1);
          }

          String requestIndex = "";

          // With an xPath, "Ret/" becomes "Add/" regardless of action. A leading "/" is dropped,
          // otherwise slashes become underscores, so "BillAddress/City" is sent as
          // "BillAddress_City".
          String fieldXPath = StringUtil.valueOrDefault(fieldMetadata.getColumnProperty(columnNum, "other:xPath"), "");
          if (fieldXPath.length() > 0) {

            if (fieldXPath.indexOf("Ret/") > 0)
              fieldXPath = StringUtil.replaceAll(fieldXPath, "Ret/", "Add/");

            if (fieldXPath.startsWith("/"))
              requestName = fieldXPath.substring(1);
            else
              requestName = StringUtil.replaceAll(requestIndex + fieldXPath.replace('/', '_'), "__", "_");

          } else {
            requestName = requestIndex + StringUtil.valueOrDefault(requestName, "");
          }

          // now can deal with the value segment

          request.addValue("requestFieldName#", requestName);
          // Boolean values are sent lowercased.
          if (colType == Types.BOOLEAN)
            request.addValue("requestFieldValue#", ((String) values.get(fieldnames.indexOf(key))).toLowerCase());
          else
            request.addValue("requestFieldValue#", (String) values.get(fieldnames.indexOf(key)));
        }
      }
    }
  }

  /**
   * Takes the last segment of subRepeatElement, the whole string when it has no "/". A trailing
   * "Ret" becomes "Add" on insert and "Mod" on update or delete, so "A/ItemRet", index "2" and
   * "Qty" give "ItemMod#2_Qty" on update.
   */
  private String buildFieldName(String index, String fieldName) throws SqlException {
    String r = subRepeatElement.substring(subRepeatElement.lastIndexOf('/') + 1);
    if (r.endsWith("Ret")) {
      if (action == StatementType.INSERT)
        r = r.substring(0, r.length() - 3) + "Add";
      else if (action == StatementType.UPDATE || action == StatementType.DELETE)
        r = r.substring(0, r.length() - 3) + "Mod";
    }
    return r + "#" + index + "_" + fieldName;
  }
  
  /**
   * Child tables are described by parallel comma lists, matched by position; the prefix and
   * element lists are indexed alongside and need at least as many entries. Unequal counts leave no
   * child tables but still add deleteabsentlines.
   */
  public void loadChildTables(ResponseElement request) throws SqlException {
    this.childTables.clear();
    // Returning here skips adding deleteabsentlines.
    if (StringUtil.isNullOrEmpty(request.getValue("AggregateColumns")) || StringUtil.isNullOrEmpty(request.getValue("ChildTables")))
      return;

    String unusedChildTables = "";

    String[] aggregateColumns = StringUtil.split(request.getValue("AggregateColumns"), ",");
    String[] childTables = StringUtil.split(request.getValue("ChildTables"), ",");
    String[] prefixes = StringUtil.split(request.getValue("ChildPrefixes"), ",");
    String[] childXMLElements = StringUtil.split(request.getValue("ChildXMLElements"), ",");

    if (aggregateColumns.length >= 1 && aggregateColumns.length == childTables.length) {
      for (int i = 0; i < childTables.length; i++) {
        ChildTable ct = new ChildTable();
        ct.tableName = childTables[i];
        ct.aggregateColumn = aggregateColumns[i];
        ct.prefix = prefixes[i];
        ct.xmlElement = childXMLElements[i];

        ColumnMetadata cm = MetaDataUtil.getTableMetadata((ConnectionSettings) connection, ct.tableName);
        Vector columns = cm.getColumns();
        for (Enumeration enu = columns.elements(); enu.hasMoreElements();) {
          Column col = (Column) enu.nextElement();
          String columnName = col.getName();
          String isArray = col.getProperty("IsArray");
          // Only columns whose IsArray is exactly "true" belong to the child table; the last such
          // key column becomes idColumn.
          if (!StringUtil.isNullOrEmpty(isArray) && isArray.equals("true")) {
            ct.columnNames.add(columnName);
            if (col.isKey())
              ct.idColumn = columnName;
          }
        }
        this.childTables.add(ct);

        String childData = request.getValue(ct.aggregateColumn);
        // Child XML in the request is expanded into indexed values and the raw aggregate removed;
        // tables that had data are listed with a trailing comma, such as "SalesReceiptItems,".
        if (!StringUtil.isNullOrEmpty(childData)) {
          unusedChildTables += ct.tableName + ",";
          parseChildXml(request, ct.tableName, ct.aggregateColumn, childData, ct.idColumn);
          request.removeValue(ct.aggregateColumn);
        }
      }
    }

    request.addValue("deleteabsentlines", unusedChildTables);
  }

  /**
   * Expects <Table><Row><Col>v</Col>...</Row></Table> and stores each column of row j (1-based) at
   * index j-1 of result. A SqlException passes through, while any other failure becomes a parse
   * error naming the column.
   */
  protected void parseChildXml(ResponseElement result, String table, String column, String xml, String idColumn)
      throws SqlException {
    XmlNavigator xmlHandler = new XmlNavigator();
    xmlHandler.load(xml);

    String id = idColumn.toLowerCase();

    try {
      String root = "/" + table;
      xmlHandler.select(root);

      // The root's child count is the number of rows; loops run from 1 because Row[...] selection
      // is 1-based.
      int rowCount = xmlHandler.getChildCount() + 1;
      for (int j = 1; j < rowCount; j++) {
        xmlHandler.select(root + "/Row[" + j + "]");

        int colCount = xmlHandler.getChildCount() + 1;
        boolean rowHasID = false;
        for (int l = 1; l < colCount; l++) {
          xmlHandler.select(root + "/Row[" + j + "]/[" + l + "]");

          // Ship address rows whose key value is "BillingAddress" are refused, in any letter case.
          if (table.equalsIgnoreCase("CustomerShipAddresses")
              && (xmlHandler.getName().toLowerCase().equals(id) && xmlHandler.getValue().toLowerCase().equals("billingaddress")))
            throw new SqlException("AdoQBPOS", "Cannot update a Billing Address using the ShipAddress fields.");

          result.setValueAt(xmlHandler.getName(), StringUtil.unescapeXml(xmlHandler.getValue()), j - 1);

          if (xmlHandler.getName().toLowerCase().equals(id))
            rowHasID = true;

          // When a column first appears in a later row, earlier rows lacking it are filled with
          // "~DNA~", scanning back until a row that has it. If row 1 has A and row 2 has A and B,
          // B at index 0 becomes "~DNA~".
          for (int k = j - 1; k > 0; k--) {
            if (!xmlHandler.exists(root + "/Row[" + k + "]/" + xmlHandler.getName())) {
              result.setValueAt(xmlHandler.getName(), "~DNA~", k - 1);
            } else
              break;
          }
        }

        // RowHasKey tells addRequestFields whether an update row is new ("Add") or existing
        // ("Mod").
        result.setValueAt("RowHasKey", StringUtil.booleanToString(rowHasID), j - 1);
      }
      return;
    } catch (SqlException e) {
      throw e;
    } catch (Exception e) {
      throw new RuntimeSqlException("The input for " + column + " could not be parsed.");
    }
  }

  /**
   * Returns the first two key columns in metadata order and stops looking at two; missing slots
   * stay null.
   */
  private String[] findKeyColumns() throws SqlException {
    String[] keys = { null, null };
    int count = 0;

    Vector v = fieldMetadata.getColumns();
    Enumeration e = v.elements();
    while (e.hasMoreElements()) {
      Column col = (Column) e.nextElement();
      if (col.isKey()) {
        keys[count] = col.getName();
        count++;
        if (count == 2)
          return keys;
      }
    }
    return keys;
  }

  /**
   * Names are added lowercased, and array fields only when they start with ListPrefix, so an empty
   * prefix admits every array column.
   */
  private void collectFieldLists(ResponseElement request) throws SqlException {
    Vector v = fieldMetadata.getColumns();
    Enumeration e = v.elements();
    while (e.hasMoreElements()) {
      Column col = (Column) e.nextElement();
      boolean isArrayField = StringUtil.toBoolean(col.getProperty("IsArray"), false);
      boolean isRequiredField = StringUtil.toBoolean(col.getProperty("Required"), false);
      String fieldName = col.getName();
      if (isRequiredField)
        requiredFieldNames.add(fieldName.toLowerCase());
      if (isArrayField && fieldName.startsWith(StringUtil.valueOrDefault(request.getValue("ListPrefix"), "")))
        arrayFieldNames.add(fieldName.toLowerCase());
    }
  }

  @Override
  public String getName() {
    return null;
  }

  /**
   * One child table's settings from loadChildTables; xmlRows is scratch space that writeChildRows
   * fills and clears for each record.
   */
  public class ChildTable {
    public String tableName = "";
    public String aggregateColumn = "";
    public ArrayList<String> columnNames = new ArrayList<String>();
    public String xmlRows = "";
    public String idColumn = "";
    public String prefix = "";
    public String xmlElement = "";

    protected ChildTable() {
    }
  }
}
