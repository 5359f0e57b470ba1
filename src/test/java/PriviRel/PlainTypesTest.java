package PriviRel;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class PlainTypesTest {
	@Test
	void interfacesAndEmptyClassesStandOnTheProjectsTypes() {
		List<String> log = new ArrayList<String>();
		Connection connection = (level, category, format, args) -> log.add(category + " " + args[0]);
		RowFeed feed = new RowFeed() {
			int left = 2;

			public void readRow(Connection c, byte[] data, Object value, boolean[] nulls) {
				c.log(1, LogCategory.QUERY, "{0}", data.length);
				left--;
			}

			public boolean hasMore() {
				return left > 0;
			}
		};
		while (feed.hasMore())
			feed.readRow(connection, new byte[3], null, new boolean[1]);
		assertEquals(2, log.size());
		assertInstanceOf(Base.class, new PlainBase());
		assertInstanceOf(BaseEntry.class, new AbstractBaseEntry() {
		});
	}
}
