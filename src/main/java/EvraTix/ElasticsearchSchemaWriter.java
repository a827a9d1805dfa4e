/*
 * Builds an XML schema script describing one Elasticsearch table and delivers it as a file, a
 * stream or an output value. execute runs a column-list query with itself as the row handler, so
 * processRow collects every column and records, per attribute, the longest value seen in
 * widthContainer. Only after all rows are in does execute work out the index and type, write one
 * padded attr element per column, add the index, type and data-model settings, and add a GET
 * script block, plus POST, MERGE and DELETE blocks unless the table is a view. The pad widths
 * depend on every column, so the query must finish before the output loop.
 */
package EvraTix;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Generates a schema file (.rsd) from the columns of an Elasticsearch table.
 *
 */
public class ElasticsearchSchemaWriter extends SchemaOperationBase implements Operation, RowHandler {

  /**
   * Taken from the SchemaName parameter; if that is empty, processRow fills it from the first
   * row's BaseSchemaName during the column query, which happens before the index logic below reads
   * it.
   */
  private String schemaName = "";
  /**
   * Filled by processRow in the order the column query returns rows; the attr elements are written
   * in the same order.
   */
  private Vector<SchemaColumn> columns = new Vector<SchemaColumn>();
  /**
   * Holds the longest raw value per attribute across all columns, so each attribute can be padded
   * to line up vertically in the generated file.
   */
  private ColumnWidths widthContainer = new ColumnWidths();
  
  public ElasticsearchSchemaWriter() {
  }

  @Override
  public void execute(OperationContext context) throws OperationException {
    initialize(context);
    connection.checkFeature("createschema", "CreateSchema");
    // With the flag set, escapeValue XML-escapes twice, doubles backslashes and escapes square
    // brackets, so a name like a[b] becomes a\[b\].
    schemaName = escapeValue(parameters.get("SchemaName"), true);
    String tableName = escapeValue(parameters.get("TableName"), true);
    String fileName = escapeValue(parameters.get("FileName"), true);
    String strDefLocation = connection.getProperty("Location");
    // Writing to disk needs both the diskio feature and a Location, since the file name is later
    // resolved relative to Location.
    if ( !Utils.isNullOrEmpty(fileName) ) {
      //A file is defined;  use diskio
      connection.checkFeature("diskio", "CreateSchema");
      if ( Utils.isNullOrEmpty(strDefLocation) ) {
        throw Errors.create(new ErrorInfo(ErrorCategory.DATA_SOURCE, 327683, "Value must be specified in the Location connection property."));
      }
    }
    
    String title = tableName;
    if ( !Utils.isNullOrEmpty(fileName) ) {
      // Derive table name from file name.
      try {
        // The title is the text between the last path separator and the last dot: with separator
        // "/" the name "dir/orders.json" gives "orders". If there is no dot after the last
        // separator, substring throws and the title stays the table name.
        int p = fileName.lastIndexOf(File.separator);
        int p2 = fileName.lastIndexOf('.');
        title = fileName.substring(p+1,p2);
      } catch ( Exception e ) {
      }
    }
    
    // Collect the columns of the table
    parameters.set("schema", schemaName);
    parameters.set("table", tableName);
    // Passing this as the row handler makes processRow run once per column row, filling columns
    // and the widths before the emptiness check below.
    context.executeQuery(new ColumnListQuery(), parameters, this);

    if ( columns.size() == 0 )
      throw Errors.create(new ErrorInfo(ErrorCategory.METADATA, "No columns were able to be identified when generating the schema.  Please ensure the Schema and TableName values are correct."));
     
    // Determine the index and type the schema refers to
    TableAnnotations tAnn = null;
    String parseCollName = null;
    String parseDocType = null;
    // From server version 6.0 the index comes from table annotations; a failed lookup leaves tAnn
    // null and falls through to the dotted-name or no-annotation paths.
    if ( serverVersion >= 6.0 ) {
      try {
        tAnn = MetadataHelper.getTableAnnotations(connection, null, schemaName, tableName, true, false);
      } catch (Exception e) {
      }
      // A dotted name is split into its parts only when the annotations do not already name the
      // whole dotted string as the index; for example logs.v1 with es_index "logs.v1" keeps the
      // annotations.
      if ( tableName.indexOf('.') > 0 && ( tAnn == null || !tableName.equals(tAnn.get("es_index")))) {
        // The table name is a dotted name; parse out the index
        tAnn = parseTableName(tableName);
        parseCollName = escapeValue(tAnn.get("es_index"), false);
      } else if ( tAnn != null ) {
        // Use provided values in any case
        if ( !Utils.isNullOrEmpty(tAnn.get("es_index")) )
          parseCollName = escapeValue(tAnn.get("es_index"), false);
        else if ( !Utils.isNullOrEmpty(tableName) )
          parseCollName = tableName;
        // Views never get a document type, so no es_type attribute or set line is written for
        // them.
        if ( !Utils.equalsIgnoreCase(tAnn.getTableType(),"VIEW") ) {
          if ( !Utils.isNullOrEmpty(tAnn.get("es_type")) )
            parseDocType = escapeValue(tAnn.get("es_type"), false);
        }
      }
    } else {
      // Server versions earlier than 6.0: a dotted table name holds the index,
      // otherwise the schema is the index and the table is the type
      if ( tableName.indexOf('.') > 0 ) {
        tAnn = parseTableName(tableName);
        parseCollName = escapeValue(tAnn.get("es_index"), false);
      } else {
        // Without a dot, the schema name serves as the index and the table name as the document
        // type.
        if ( !Utils.isNullOrEmpty(schemaName) )
          parseCollName = schemaName;
        if ( !Utils.isNullOrEmpty(tableName) )
          parseDocType = tableName;
      }
    }
    
    // Generate the output
    String titleDesc = "Generated schema file.";
    StringBuilder sb = new StringBuilder();
      sb.append("<api:script xmlns:api=\"http://apiscript.com/ns?v1\">\n\n");
      sb.append("  <!-- See Column Definitions to specify column behavior and use XPaths to extract column values from JSON. -->\n");
      sb.append("  <api:info title=\""+title+"\" desc=\""+titleDesc+"\" other:version=\"").append("20").append("\" ");
      if ( !Utils.isNullOrEmpty(parseCollName) )
        sb.append("other:es_index=\""+parseCollName+"\" ");
      if ( !Utils.isNullOrEmpty(parseDocType) )
        sb.append("other:es_type=\""+parseDocType+"\" ");
      sb.append(">\n");
      sb.append("    <!-- You can modify the name, type, and column size here.  The name must match the values in the api:script block below -->\n");
      int i = 0;
      int ic = columns.size();
      for ( i =0; i < ic; i++ ) {
        SchemaColumn col = columns.get(i);
        StringBuilder colAttr = new StringBuilder();
        // Each optional attribute is padded to its column's maximum width, so the same attribute
        // starts at the same offset on every line.
        colAttr.append("    <attr "+padAttribute("name",Utils.formatName(col.name,false,true),widthContainer.name));
        colAttr.append(" "+padAttribute("xs:type",col.dataType,widthContainer.dataType));
        // The true form carries a trailing space so both forms are 17 characters and later
        // attributes stay aligned; the analyzed, searchable, flattenedArray and isDocMetadata
        // pairs use the same trick.
        if ( col.readOnly )
          colAttr.append(" readonly=\"true\" ");
        else
          colAttr.append(" readonly=\"false\"");
        String strDType = "";
        String strType = col.dataType;
        // For int, double and decimal, formatDataType receives sizes[0]+2 and sizes[0] as its
        // second and third arguments instead of sizes[0] and sizes[1]; with sizes[0] = 10 that is
        // 12 and 10.
        int[] sizes = DataTypes.getSizes(connection, DataTypes.fromName(strType), null, null, null, false);
        if ( strType.equals("string") )
          strDType = MetadataHelper.formatDataType(DataTypes.fromName(strType), sizes[0], sizes[1], sizes[2]);
        else if ( "int".equals(strType) || "double".equals(strType) || "decimal".equals(strType) )
          strDType = MetadataHelper.formatDataType(DataTypes.fromName(strType), sizes[0]+2, sizes[0], sizes[2]);
        else
          strDType = MetadataHelper.formatDataType(DataTypes.fromName(strType), sizes[0], sizes[1], sizes[2]);
        colAttr.append(strDType);
        // Eleven spaces match the length of the key="true" text with its leading space, keeping
        // non-key lines aligned.
        if ( col.key )
          colAttr.append(" key=\"true\"");
        else
          colAttr.append("           ");
        // When a column lacks a value but others have one, a blank of 13 plus the width is
        // written; 13 is the length of references="" so the blank occupies the same room as a
        // filled slot. The constants below (14, 20, 15, 21, 18, 19) are likewise the lengths of
        // their empty attribute forms.
        if ( !Utils.isNullOrEmpty(col.references))
          colAttr.append(" "+padAttribute("references",col.references,widthContainer.references));
        else if ( widthContainer.references > 0 )
          colAttr.append(" "+padAttribute("","",13 + widthContainer.references));
        if ( !Utils.isNullOrEmpty(col.xPath))
          colAttr.append(" "+padAttribute("other:xPath",col.xPath,widthContainer.xPath));
        else if ( widthContainer.xPath > 0 )
          colAttr.append(" "+padAttribute("","",14 + widthContainer.xPath));
        if ( !Utils.isNullOrEmpty(col.valueFormat))
          colAttr.append(" "+padAttribute("other:valueFormat",col.valueFormat,widthContainer.valueFormat));
        else if ( widthContainer.valueFormat > 0 )
          colAttr.append(" "+padAttribute("","",20 + widthContainer.valueFormat));
        if ( !Utils.isNullOrEmpty(col.sourceField))
          colAttr.append(" "+padAttribute("other:sourceField",col.sourceField,widthContainer.sourceField));
        else if ( widthContainer.sourceField > 0 )
          colAttr.append(" "+padAttribute("","",20 + widthContainer.sourceField));
        if ( !Utils.isNullOrEmpty(col.esType))
          colAttr.append(" "+padAttribute("other:estype",col.esType,widthContainer.esType));
        else if ( widthContainer.esType > 0 )
          colAttr.append(" "+padAttribute("","",15 + widthContainer.esType));
        if ( col.analyzed )
          colAttr.append(" other:analyzed=\"true\" ");
        else
          colAttr.append(" other:analyzed=\"false\"");
        if ( col.searchable )
          colAttr.append(" other:searchable=\"true\" ");
        else
          colAttr.append(" other:searchable=\"false\"");
        if ( col.flattenedArray )
          colAttr.append(" other:flattenedArray=\"true\" ");
        else
          colAttr.append(" other:flattenedArray=\"false\"");
        if ( !Utils.isNullOrEmpty(col.serverFormat))
          colAttr.append(" "+padAttribute("other:serverFormat",col.serverFormat,widthContainer.serverFormat));
        else if ( widthContainer.serverFormat > 0 )
          colAttr.append(" "+padAttribute("","",21 + widthContainer.serverFormat));
        if ( !Utils.isNullOrEmpty(col.arrayType))
          colAttr.append(" "+padAttribute("other:arrayType",col.arrayType,widthContainer.arrayType));
        else if ( widthContainer.arrayType > 0 )
          colAttr.append(" "+padAttribute("","",18 + widthContainer.arrayType));
        if ( col.docMetadata )
          colAttr.append(" other:isDocMetadata=\"true\" ");
        else
          colAttr.append(" other:isDocMetadata=\"false\"");
        if ( !Utils.isNullOrEmpty(col.fieldNames))
          colAttr.append(" "+padAttribute("other:fieldNames",col.fieldNames,widthContainer.fieldNames));
        else if ( widthContainer.fieldNames > 0 )
          colAttr.append(" "+padAttribute("","",19 + widthContainer.fieldNames));
        if ( !Utils.isNullOrEmpty(col.fieldTypes))
          colAttr.append(" "+padAttribute("other:fieldTypes",col.fieldTypes,widthContainer.fieldTypes));
        else if ( widthContainer.fieldTypes > 0 )
          colAttr.append(" "+padAttribute("","",19 + widthContainer.fieldTypes));
        colAttr.append(" />\n");
        sb.append(colAttr.toString());
      }
      sb.append("\n");
      sb.append("    <input name=\"rows@next\" desc=\"Internal attribute used for paging through data.\"  />\n");
      sb.append("  </api:info>\n\n");
      // Generate the api:set attributes if they are relevant.
      if ( !Utils.isNullOrEmpty(parseCollName) )
        sb.append("  <api:set attr=\"es_index\" value=\""+parseCollName+"\" />\n");
      if ( !Utils.isNullOrEmpty(parseDocType) )
        sb.append("  <api:set attr=\"es_type\" value=\""+parseDocType+"\" />\n");
      sb.append("\n");
      // Write out the datamodel if relevant
      if ( tAnn != null ) {
        String docModel = Utils.defaultIfEmpty(tAnn.get("datamodel"), "DOCUMENT");
        if ( Utils.equalsIgnoreCase(docModel,"FLATTENEDDOCUMENTS")||Utils.equalsIgnoreCase(docModel, "RELATIONAL") ) {
          sb.append("  <api:set attr=\"DataModel\" value=\""+docModel+"\" />\n");
        }
        if ( !Utils.isNullOrEmpty(tAnn.get("jsonpath")) ) {
          // The JSON path is escaped without the backslash and bracket step, while the parent
          // table name and path below get it.
          sb.append("  <api:set attr=\"JSONPath\" value=\""+escapeValue(tAnn.get("jsonpath"),false)+"\" />\n");    
        }
        if ( !Utils.isNullOrEmpty(tAnn.get("parenttablename"))) {
          sb.append("  <api:set attr=\"ParentTableName\" value=\""+escapeValue(tAnn.get("parenttablename"),true)+"\" />\n");
        }
        if ( !Utils.isNullOrEmpty(tAnn.get("parenttablepath"))) {
          sb.append("  <api:set attr=\"ParentTablePath\" value=\""+escapeValue(tAnn.get("parenttablepath"),true)+"\" />\n");
        }
        sb.append("\n");
      }
      
      sb.append("  <api:script method=\"GET\">\n");
      sb.append("    <api:call op=\"elasticsearchadoSelect\">\n");
      sb.append("      <api:push/>\n");
      sb.append("    </api:call>\n");
      sb.append("  </api:script>\n\n");
      
      // Annotations are still needed here to tell whether the table is a view; unlike the earlier
      // lookup, a failure from this call is not caught and ends the operation.
      if ( tAnn == null ) {
        tAnn = MetadataHelper.getTableAnnotations(connection, null, schemaName, tableName, true, false);
      }
      // Only non-view tables get POST, MERGE and DELETE blocks; a view's schema offers GET alone.
      if ( !Utils.equalsIgnoreCase(tAnn.getTableType(),"VIEW")) {
        sb.append("  <api:script method=\"POST\">\n");
        sb.append("    <api:call op=\"elasticsearchadoModify\">\n");
        sb.append("      <api:push/>\n");
        sb.append("    </api:call>\n");
        sb.append("  </api:script>\n\n");

        sb.append("  <api:script method=\"MERGE\">\n");
        sb.append("    <api:call op=\"elasticsearchadoModify\">\n");
        sb.append("      <api:push/>\n");
        sb.append("    </api:call>\n");
        sb.append("  </api:script>\n\n");
        
        sb.append("  <api:script method=\"DELETE\">\n");
        sb.append("    <api:call op=\"elasticsearchadoModify\">\n");
        sb.append("      <api:push/>\n");
        sb.append("    </api:call>\n");
        sb.append("  </api:script>\n\n");
      }
            
    sb.append("</api:script>");
    // The output target is chosen in order: a file when FileName is set, then a supplied stream,
    // then the filedata output.
    OutputStream fs = (OutputStream)context.getObject("stream:FileStream");
    if ( !Utils.isNullOrEmpty(fileName) ) {
      String strFileName = fileName;
      // Always write the file with the .rsd extension
      try {
        String strFileNameOnly = Utils.removeExtension(strFileName);
        String strExt = Utils.getExtension(strFileName);
        // Any other extension is replaced, so orders.json is written as orders.rsd inside
        // Location.
        if ( !Utils.equalsIgnoreCase(strExt,".rsd") ) {
          strExt = ".rsd";
        }
        strFileName = Utils.combinePath(strDefLocation, strFileNameOnly+strExt);
        // The resolved path must lie under Location, so a name such as ../x.rsd that resolves
        // outside it is refused.
        if ( !isWithinFolder(strDefLocation, strFileName) ) {
          throw Errors.create(new ErrorInfo(ErrorCategory.DATA_SOURCE, "The FileName must refer to a file within the Location connection property."));
        }
      } catch ( IOException e) {
        throw Errors.wrap(e);
      }
      FileHelper.writeFile(context, sb.toString(), strFileName, 2, false);
    } else if ( fs != null ) {
      try {
        fs.write(Utils.toBytes(sb.toString()));        
      } catch ( IOException e ) {
        throw Errors.wrap(e);
      } finally {
        try {
          // The stream is closed after the write whether or not it succeeded, and an error from
          // closing is ignored.
          fs.close();
        } catch (Exception e) {  }        
      }
    } else {
      // With neither a file nor a stream, the encoded text is returned through the filedata
      // output.
      context.setOutput("filedata", Utils.encodeData(sb.toString()));
    }
    
    context.setOutput("result", "Success");
    context.addMessage("Schema: "+title+".rsd", "A schema definition for "+tableName+" was created.");    
  }
  
  /**
   * Writes attr="value" followed by spaces up to padTo, counted on the raw value: padTo 5 and
   * value "ab" give name="ab" plus three spaces. An empty attr yields only spaces, which serves as
   * the blank filler. Values of other: attributes are escaped, with brackets left alone for
   * other:xpath.
   */
  private String padAttribute(String attr, String value, int padTo) {
    StringBuilder sb = new StringBuilder();
    if ( attr.length() > 0 ) {
      if ( attr.startsWith("other:")) {
        sb.append(attr+"=\""+escapeXmlValue(value,true,Utils.equalsIgnoreCase(attr,"other:xpath"))+"\"");
      } else {
        sb.append(attr+"=\""+value+"\"");
      }
    }
    for ( int i = value.length(); i < padTo; i++ ) {
      sb.append(" ");      
    }
    
    return sb.toString();
  }
  
  /**
   * Canonical paths resolve ".." segments before the check, and the appended separator keeps a
   * folder such as /data/x from matching /data/xy; the folder itself does not count as within.
   */
  private static boolean isWithinFolder(String folder, String path) throws IOException {
    String basePath = new File(folder).getCanonicalPath();
    String targetPath = new File(path).getCanonicalPath();
    String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
    return targetPath.startsWith(prefix);
  }

  private String escapeValue(String strValue, boolean bCheckFlags) {
    return escapeXmlValue(strValue, bCheckFlags, false);
  }
    
  /**
   * Null and empty values are returned unchanged. escapeXml is applied twice, so anything it
   * escapes is escaped again. Bracket escaping applies only when flags are checked and the value
   * is not an xpath.
   */
  private String escapeXmlValue(String strValue, boolean bCheckFlags, boolean bIsXPath) {
    if ( Utils.isNullOrEmpty(strValue))
      return strValue;
    String strRet = Utils.escapeXml(Utils.escapeXml(strValue));
    if ( bCheckFlags ) {
      strRet = strRet.replace("\\", "\\\\");
      if ( !bIsXPath) {
        strRet = strRet.replace("[", "\\[").replace("]", "\\]");
      }
    }
    return strRet;
  }
  
  @Override
  public String getInfo() {
    return "";
  }

  @Override
  public void processRow(RowData row) throws OperationException {
    
    if ( Utils.isNullOrEmpty(schemaName ) ) {
      //It is possible to specify a dataBase.schema; use the BaseSchemaName to extract the value.
      schemaName = row.get("BaseSchemaName");
    }
    SchemaColumn col = new SchemaColumn();
    col.name = row.get("ColumnName");
    col.dataType = row.get("DataTypeName");
    col.readOnly = Utils.toBoolean(row.get("IsReadOnly"), false);
    col.key = Utils.toBoolean(row.get("IsKey"), false);
    col.references = row.get("References");
    col.xPath = row.get("other:xPath");
    col.valueFormat = row.get("other:valueFormat");
    col.sourceField = row.get("other:sourceField");
    col.esType = row.get("other:estype");
    // Missing analyzed and searchable values default to true; the other boolean flags default to
    // false.
    col.analyzed = Utils.toBoolean(row.get("other:analyzed"), true);
    col.searchable = Utils.toBoolean(row.get("other:searchable"), true);
    col.serverFormat = row.get("other:serverFormat");
    col.arrayType = row.get("other:arrayType");
    col.flattenedArray = Utils.toBoolean(row.get("other:flattenedarray"), false);
    col.fieldNames = row.get("other:fieldNames");
    col.fieldTypes = row.get("other:fieldTypes");
    col.docMetadata = Utils.toBoolean(row.get("other:isDocMetadata"), false);
    if ( col.name != null && col.name.length() > widthContainer.name )
      widthContainer.name = col.name.length();
    if ( col.dataType != null && col.dataType.length() > widthContainer.dataType )
      widthContainer.dataType = col.dataType.length();
    if ( col.references != null && col.references.length() > widthContainer.references ) {
      widthContainer.references = col.references.length();
    }
    if ( col.xPath != null && col.xPath.length() > widthContainer.xPath ) {
      widthContainer.xPath = col.xPath.length();
    }
    if ( col.valueFormat != null && col.valueFormat.length() > widthContainer.valueFormat ) {
      widthContainer.valueFormat= col.valueFormat.length();
    }
    if ( col.sourceField != null && col.sourceField.length() > widthContainer.sourceField ) {
      widthContainer.sourceField= col.sourceField.length();
    }
    if ( col.esType != null && col.esType.length() > widthContainer.esType ) {
      widthContainer.esType= col.esType.length();
    }
    if ( col.serverFormat != null && col.serverFormat.length() > widthContainer.serverFormat ) {
      widthContainer.serverFormat = col.serverFormat.length();
    }
    if ( col.arrayType != null && col.arrayType.length() > widthContainer.arrayType ) {
      widthContainer.arrayType = col.arrayType.length();
    }
    if ( col.fieldNames != null && col.fieldNames.length() > widthContainer.fieldNames ) {
      widthContainer.fieldNames = col.fieldNames.length();
    }
    if ( col.fieldTypes != null && col.fieldTypes.length() > widthContainer.fieldTypes ) {
      widthContainer.fieldTypes = col.fieldTypes.length();
    }
    
    this.columns.add(col);    
  }
  
}
