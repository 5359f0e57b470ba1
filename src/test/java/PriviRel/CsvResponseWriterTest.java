package PriviRel;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.junit.jupiter.api.Test;

class CsvResponseWriterTest {
	private static ResponseElement row(String... namesAndValues) {
		ResponseElement row = new ResponseElement();
		for (int i = 0; i < namesAndValues.length; i += 2)
			row.addValue(namesAndValues[i], namesAndValues[i + 1]);
		return row;
	}

	/** Writes the rows through a prepared writer; returns the Content-Disposition header. */
	private static String write(RequestContext context, ResponseElement... rows) throws Exception {
		ResponseElement headers = new ResponseElement();
		context.setItem("_httpheaders", headers);
		CsvResponseWriter writer = new CsvResponseWriter();
		writer.prepareResponse(context);
		for (ResponseElement r : rows)
			writer.write(context, r);
		return headers.getValue("Content-Disposition");
	}

	@Test
	void csvHeaderAndRowsQuotedWithoutLineBreaksAndTheFileName() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		RequestContext context = new RequestContext(new RequestContext.Request("csv", "filename=out.csv"), out);
		ResponseElement multi = row("name", "plain", "city", "z", "tags", "a");
		multi.addValue("tags", "b");
		String disposition = write(context, row("name", "A\"b,c", "city", "x\r\ny", "tags", "t"), multi);
		assertEquals("name,city,tags\r\n\"A\"\"b,c\",xy,t\r\nplain,z,a b", out.toString("UTF-8"));
		assertEquals("attachment; filename=\"out.csv\"", disposition);
	}

	@Test
	void otherFormatsAreTsvAndColumnNamesPickTheFields() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		RequestContext context = new RequestContext(new RequestContext.Request("txt", "columnnames=City, Code\tx=1"), out);
		context.getChannel().setValue("rss:title", "Report");
		String disposition = write(context, row("code", "1\t2", "city", "a,b", "other", "o"));
		assertEquals("city\tcode\r\na,b\t\"1\t2\"", out.toString("UTF-8"));
		assertEquals("attachment; filename=\"Report.tsv\"", disposition);
	}

	@Test
	void headerDropsBadNamesAndRssFieldsOnRequest() throws Exception {
		ResponseElement r = row("rss:title", "t", "a:", "bad", "ns:x", "1");
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		String disposition = write(new RequestContext(new RequestContext.Request("csv", ""), all), r);
		assertEquals("title,x\r\nt,1", all.toString("UTF-8"));
		assertEquals("attachment; filename=\"rssbus.csv\"", disposition);

		ByteArrayOutputStream some = new ByteArrayOutputStream();
		RequestContext context = new RequestContext(new RequestContext.Request("csv", "ex_non_rss\tfilename=a\"b\u0001.csv"), some);
		assertEquals("attachment; filename=\"a\\\"b.csv\"", write(context, r));
		assertEquals("x\r\n1", some.toString("UTF-8"));
	}

	@Test
	void aFailedWriteIsAnSqlException() throws Exception {
		OutputStream broken = new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				throw new IOException("disk full");
			}
		};
		RequestContext context = new RequestContext(new RequestContext.Request("csv", ""), broken);
		SqlException e = assertThrows(SqlException.class, () -> write(context, row("a", "1")));
		assertTrue(e.getMessage().endsWith("disk full"));
	}
}
