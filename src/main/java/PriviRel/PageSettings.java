package PriviRel;

/**
 * How many rows the engine reads from a source at a time, and whether discarding a query is left
 * to the source.
 */
public class PageSettings {
	private int pageSize = -1;
	private final boolean delegatesDiscard;

	public PageSettings(boolean delegatesDiscard) {
		this.delegatesDiscard = delegatesDiscard;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public boolean delegatesDiscard() {
		return delegatesDiscard;
	}
}
