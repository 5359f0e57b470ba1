/*
 * Runs a receive request against a remote service and turns the XML reply into rows. execute takes
 * one of three paths: parse a ResponseXML the caller supplies, fetch one object by ID with
 * XmlRequestBuilder, or run a paged query with QueryBuilder. A paged query is either a new first
 * page or a continuation of a builder cached in queryCache under ConnectionGUID. The direct, by-ID
 * and query paths end in readResponse, which maps the configured XML paths to attributes and hands
 * parsing to a ResponseReader with this object as its listener. onRow counts rows against
 * maxResults, or, once a request has failed, keeps the row as the error that throwQueryError
 * reports.
 */
package PriviRel;

import java.util.ArrayList;
import java.util.Hashtable;

public class QbposReceiveOperation extends AbstractOperation implements OperationHandler, ResultListener {
    /**
     * Set once a request fails; from then on onRow stores each incoming row as lastError instead
     * of counting it.
     */
    protected boolean failed = false;
    /**
     * Last row seen while failed; when present, throwQueryError reports its ErrorNumber and
     * message instead of the exception text.
     */
    protected ResponseElement lastError = null;

    /**
     * Rows counted so far; a continuation restores it from ItemsPushed, and onRow writes it to
     * rows@next.
     */
    protected int resultsRead = 0;
    /**
     * Row cap taken from maxresults; 0 means no cap in onRow and in the page-size rules.
     */
    protected int maxResults = 0;

    /**
     * Falls back to "0" when the request has no connectionid, and is passed to every sendRequest.
     */
    protected String connectionId = "";

    @Override
    public String getCursorKey() {
        return null;
    }

    /**
     * Chooses the path from the request fields and validates them, sends the requests, then parses
     * the reply or defers to fetchPage.
     */
    @Override
    public void execute(ServiceRequest request) throws FunctionException {
        // Stored first because readResponse reads the request through this field.
        this.request = request;

        connectionId = StringUtil.defaultIfEmpty(
            request.getString("connectionid"), "0");

        Connection conn = ((ConnectionHolder)
            request.getObject("connection")).getConnection();

        String itemsPushed   = request.getString("ItemsPushed");
        String connectionGuid   = request.getString("ConnectionGUID");
        String queryXml      = StringUtil.defaultIfEmpty(
            request.getString("QueryXML"), "");
        String responseXml   = StringUtil.defaultIfEmpty(
            request.getString("ResponseXML"), "");
        // If the ResponseXML field is set, we'll just parse it
        // and return rows from it.
        if(!StringUtil.isEmpty(responseXml)) {
            // A supplied reply is parsed with no query root prefix, so the configured paths are
            // used exactly as given.
            readResponse(responseXml, false);
        }
        else {
            id = StringUtil.defaultIfEmpty(
                request.getString("ID"), "");
            objectName = StringUtil.defaultIfEmpty(
                request.getString("ObjectName"), "");

            if(StringUtil.isEmpty(objectName)) {
                throw new FunctionException("QBPOSOpsReceiveData",
                    "ObjectName must be set.");
            }

            objectType = StringUtil.defaultIfEmpty(
                request.getString("ObjectType"), "");

            if(StringUtil.isEmpty(objectType)) {
                throw new FunctionException("QBPOSOpsReceiveData",
                    "ObjectType must be set.");
            }

            // If the ID field is set, we'll use XmlRequestBuilder.
            if(!StringUtil.isEmpty(id)) {
                // By-ID fetch: QBPOSVersion defaults to 12, QBPOSPractice to False and the XML
                // version to 1.0, and the builder also receives Conn, the name, the type and the
                // id.
                XmlRequestBuilder xmlBuilder = new XmlRequestBuilder();

                xmlBuilder.addField("QBPOS=True");
                xmlBuilder.addField("QBPOSVersion=" +
                    StringUtil.defaultIfEmpty(
                    request.getString("QBPOSVersion"), "12"));

                xmlBuilder.addField("QBPOSPractice=" +
                    (StringUtil.toBoolean(
                        request.getString("QBPOSPractice"), false) ?
                            "True" : "False"));

                xmlBuilder.setXmlVersion(
                    StringUtil.defaultIfEmpty(
                        request.getString("QBPOSXMLVersion"), "1.0"));

                xmlBuilder.setConn(
                    StringUtil.defaultIfEmpty(
                        request.getString("Conn"), ""));

                xmlBuilder.setObjectName(objectName);
                xmlBuilder.setObjectType(objectType);

                try {
                    xmlBuilder.setId(id);

                    // The URL goes out as the send step and the body as the receive step, and the
                    // body is then taken as the reply to parse.
                    sendRequest(SEND_OP, conn, connectionId, xmlBuilder.getUrl(), "GET");
                    sendRequest(RECEIVE_OP, conn, connectionId, xmlBuilder.getBody(), "GET");
                    responseXml = xmlBuilder.getBody();
                } catch(Exception ex) {
                    // failed is set before both requests are repeated, so onRow then treats any
                    // row it gets as lastError for throwQueryError.
                    failed = true;
                    sendRequest(SEND_OP, conn, connectionId, xmlBuilder.getUrl(), "GET");
                    sendRequest(RECEIVE_OP, conn, connectionId, xmlBuilder.getBody(), "GET");
                    // throwQueryError returns without throwing for the no-matching-object message,
                    // so the finally block runs and parsing continues below.
                    throwQueryError(ex.getMessage());
                } finally {
                    // Runs on success and on failure, including when throwQueryError throws.
                    release(request, xmlBuilder);
                }
                readResponse(responseXml, false);
            }
            else {
                QueryBuilder queryBuilder = new QueryBuilder();
                // Stays true unless ItemsPushed and ConnectionGUID are both set and the GUID has a
                // cached builder.
                Boolean firstPage = true;

                // Rejects inconsistent paging input: ItemsPushed without a cached builder means
                // the connection is closed, and a cached GUID without ItemsPushed gives no offset
                // to resume from.
                if (StringUtil.isEmpty(itemsPushed) || StringUtil.isEmpty(connectionGuid)
                    || !queryCache.containsKey(connectionGuid)) {

                    if (!StringUtil.isEmpty(itemsPushed)) {
                        throw new FunctionException("QBPOSOpsReceiveData",
                            "Unable to retrieve next page of results from a closed connection.");
                    } else {
                        if (!StringUtil.isEmpty(connectionGuid) && queryCache.containsKey(connectionGuid)) {
                            throw new FunctionException("QBPOSOpsReceiveData",
                                "Attempted to retrieve next page of results without a starting point.");
                        }
                    }
                } else {
                    firstPage = false;
                }

                maxResults = StringUtil.toInt(request.getString("maxresults"), 0);
                int pageSize = 0;

                try {
                    // A non-numeric pagesize is turned into a FunctionException that names the
                    // field.
                    pageSize = StringUtil.toInt(
                        request.getString("pagesize"), 0);
                } catch(Exception ex) {
                    throw new FunctionException("QBPOSOpsReceiveData",
                        "A non-integral value was specified for PageSize, " +
                            "which must be an integer.");
                }

                if (firstPage) {
                    applyCursor(request, queryBuilder, connectionGuid);

                    queryBuilder.setIncludeAll(true);
                    queryBuilder.setRequestType(101);
                    queryBuilder.setObjectName(objectName);

                    String maxReturnedXml = "";

                    // MaxReturned takes the smaller limit: maxResults 50 with pagesize 20 gives
                    // 20, and maxResults 10 with pagesize 20 gives 10; with neither set,
                    // includeAll is turned off and no MaxReturned element is sent.
                    if(maxResults > 0) {
                        if(pageSize > 0 && pageSize < maxResults) {
                            queryBuilder.setPageSize(pageSize);
                            maxReturnedXml = "<MaxReturned>" + pageSize + "</MaxReturned>";
                        }
                        else {
                            queryBuilder.setPageSize(maxResults);
                            maxReturnedXml = "<MaxReturned>" + maxResults + "</MaxReturned>";
                        }
                    }
                    else {
                        if(pageSize > 0) {
                            queryBuilder.setPageSize(pageSize);
                            maxReturnedXml = "<MaxReturned>" + pageSize + "</MaxReturned>";
                        }
                        else {
                            queryBuilder.setIncludeAll(false);
                        }
                    }

                    // The limit element goes before the caller's QueryXML, inside a single raw
                    // criteria field.
                    queryBuilder.addCriteria("RawSearchCriteriaXML=" +
                        maxReturnedXml +
                        queryXml);

                    try {
                        queryBuilder.build();

                        sendRequest(SEND_OP, conn, connectionId, queryBuilder.getUrl(), "GET");
                        sendRequest(RECEIVE_OP, conn, connectionId, queryBuilder.getBody(), "GET");
                        responseXml = queryBuilder.getBody();
                    } catch(Exception ex) {
                        failed = true;
                        sendRequest(SEND_OP, conn, connectionId, queryBuilder.getUrl(), "GET");
                        sendRequest(RECEIVE_OP, conn, connectionId, queryBuilder.getBody(), "GET");
                        throwQueryError(ex.getMessage());
                    }
                    // true prefixes every path with the query root of the reply.
                    readResponse(responseXml, true);
                } else {
                    // Continuation: resultsRead resumes from ItemsPushed, so onRow numbering
                    // carries on from the earlier pages.
                    queryBuilder = queryCache.get(connectionGuid);
                    resultsRead = StringUtil.toInt(itemsPushed, 0);
                    // With no pagesize, a zero count or the cap already reached, the next page
                    // comes from fetchPage instead.
                    if(pageSize > 0 && queryBuilder.getCount() > 0) {
                        if (maxResults > 0 && resultsRead >= maxResults) {
                            fetchPage(request, queryBuilder, connectionId, connectionGuid);
                        } else {
                            try {
                                if (maxResults > 0 || queryBuilder.getCount() >= pageSize) {
                                    if(maxResults > 0) {
                                        // Shrinks the page to what the cap still allows:
                                        // maxResults 50, 40 rows read, pagesize 20 and count 100
                                        // give a cutoff of 10, so the page size becomes 10.
                                        int maxResultsCutoff = maxResults - resultsRead;
                                        if (maxResultsCutoff < pageSize) {
                                            if(maxResultsCutoff < queryBuilder.getCount()) {
                                                queryBuilder.setPageSize(maxResultsCutoff);
                                            } else {
                                                queryBuilder.setPageSize(queryBuilder.getCount());
                                            }
                                        } else {
                                            // pagesize param is smaller than max.
                                            if (queryBuilder.getCount() < pageSize) {
                                                queryBuilder.setPageSize(queryBuilder.getCount());
                                            }
                                        }
                                    }
                                } else {
                                    // No cap and a count below pagesize, so the page size becomes
                                    // the count.
                                    queryBuilder.setPageSize(queryBuilder.getCount());
                                }

                                queryBuilder.advance();

                                sendRequest(SEND_OP, conn, connectionId, queryBuilder.getUrl(), "GET");
                                sendRequest(RECEIVE_OP, conn, connectionId, queryBuilder.getBody(), "GET");
                                responseXml = queryBuilder.getBody();
                            } catch (Exception ex) {
                                // Same failure handling as the first page: mark failed, repeat
                                // both requests, then report the error.
                                failed = true;
                                sendRequest(SEND_OP, conn, connectionId, queryBuilder.getUrl(), "GET");
                                sendRequest(RECEIVE_OP, conn, connectionId, queryBuilder.getBody(), "GET");
                                throwQueryError(ex.getMessage());
                            }
                            readResponse(responseXml, true);
                        }
                    } else {
                        fetchPage(request, queryBuilder, connectionId, connectionGuid);
                    }
                }
            }
        }
    }

    private void readResponse(String responseXml, boolean inQueryResponse
        ) throws FunctionException {
        // Query replies put results under /QBPOSXML/QBPOSXMLMsgsRs/ followed by ObjectName and
        // QueryRs, so ObjectName Customer gives .../CustomerQueryRs; other replies get no prefix.
        String rootPath = inQueryResponse ? "/QBPOSXML/QBPOSXMLMsgsRs/" + objectName + "QueryRs" : "";
        // RepeatElement is appended with no separator added.
        String repeatPath = rootPath + StringUtil.defaultIfEmpty(
            request.getString("RepeatElement"), "");

        Hashtable pathToAttr = new Hashtable();
        Hashtable arrayPathToAttr = new Hashtable();
        Hashtable aggregatePaths = new Hashtable();

        // Paths and attribute names are paired by index, so their counts must be equal.
        if(request.getCount("XMLResponsePath") !=
            request.getCount("XMLResponseAttrName")) {
            throw new FunctionException("QBPOSOpsReceiveData",
                "You must specify an XMLResponsePath for " +
                "each XMLResponseAttrName, and vice versa.");
        }
        for(int i = 0; i < request.getCount("XMLResponsePath"); i++) {
            if(rootPath.length() > 0)
                pathToAttr.put(rootPath +
                    request.getValue("XMLResponsePath", i),
                    request.getValue("XMLResponseAttrName", i));
            else
                pathToAttr.put(request.getValue("XMLResponsePath", i),
                    request.getValue("XMLResponseAttrName", i));
        }

        if(request.getCount("XMLArrayResponsePath") !=
            request.getCount("XMLarrayResponseAttrName")) {
            throw new FunctionException("QBPOSOpsReceiveData",
                "You must specify an XMLArrayResponsePath for " +
                "each XMLArrayResponseAttrName, and vice versa.");
        }
        for(int i = 0; i < request.getCount("XMLArrayResponsePath"); i++) {
            if(rootPath.length() > 0)
                arrayPathToAttr.put(rootPath +
                  request.getValue("XMLArrayResponsePath", i),
                  request.getValue("XMLArrayResponseAttrName", i));
            else
                arrayPathToAttr.put(request.getValue("XMLArrayResponsePath", i),
                  request.getValue("XMLArrayResponseAttrName", i));
        }

        // Aggregate keys are formed from the repeat path, a '/' and the aggregatePath at the same
        // index; these counts are not checked.
        for(int i = 0; i < request.getCount("aggregateName"); i++) {
            String aggregateName = request.getValue("aggregateName", i);
            String aggregatePath = request.getValue("aggregatePath", i);
            aggregatePaths.put(repeatPath + "/" + aggregatePath, aggregateName);
        }

        // The reader reports back to this object, so onRow sees each parsed row.
        ResponseReader reader = new ResponseReader(request);
        reader.setListener(this);
        reader.setArrayPaths(arrayPathToAttr);
        reader.setAggregates(aggregatePaths);

        // A sub-repeat element gets the same root prefix as the other paths.
        if(!StringUtil.isEmpty(
            request.getString("SubRepeatElement"))) {
            reader.setSubRepeat(
                (rootPath.length() > 0 ?
                    rootPath : "") +
                request.getString("SubRepeatElement"));
        }

        reader.read(responseXml, pathToAttr, repeatPath, true);
    }

    private void throwQueryError(String msg) throws FunctionException {
        // This exact message, in any letter case, means an empty result: the method returns and
        // the caller carries on.
        if ("A query request did not find a matching object in QuickBooks Point of Sale".equalsIgnoreCase(msg))
            return;
        // With no recorded error row, the exception text is reported.
        if(lastError == null) {
            throw new FunctionException("QBPOSOpsReceiveData", msg);
        }
        else {
            // A validation message, when present, takes the place of Message after the
            // ErrorNumber, giving text of the form number:message.
            if(StringUtil.isEmpty(lastError.getField("Elements_DataContractBase_ValidationErrors_ValidationError_Message"))) {
                throw new FunctionException("QBPOSOpsReceiveData",
                    lastError.getField("ErrorNumber") + ":" +
                    lastError.getField("Message"));
            }
            else if(!StringUtil.isEmpty(lastError.getField("Elements_DataContractBase_ValidationErrors_ValidationError_Message"))) {
                throw new FunctionException("QBPOSOpsReceiveData",
                    lastError.getField("ErrorNumber") + ":" +
                    lastError.getField("Elements_DataContractBase_ValidationErrors_ValidationError_Message"));
            }
            else {
                throw new FunctionException("QBPOSOpsReceiveData", msg);
            }
        }
    }

    /**
     * Whole result batches are ignored; rows are handled one at a time in onRow.
     */
    @Override
    public void onResults(ArrayList<ResponseElement> rows) throws FunctionException {
    }

    @Override
    public void onRow(ServiceRequest rowReq) throws FunctionException {
        // After a failure, each row overwrites lastError, so the last one delivered is the one
        // reported.
        if(failed) {
            lastError = rowReq.getRow();
        }
        else {
            // Counted even past the cap, so resultsRead reflects every row received.
            resultsRead++;

            // Rows past the cap are dropped by not advancing: maxResults 5 keeps rows 1 to 5.
            if ((resultsRead <= maxResults) || (maxResults == 0)) {
                // Only when no ID was given does the row get rows@next, holding the running count.
                if(StringUtil.isEmpty(this.id)) {
                    rowReq.setField("rows@next", StringUtil.toStr(resultsRead));
                }

                rowReq.advance();
            }
        }
    }
}
