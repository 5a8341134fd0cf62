/*
 * Byte counts for one app's storage (app, data, external, cache and total), each a long that
 * starts at 0 until set.
 */
package com.velleto.model;

public class StorageSizes {
    long appSize;
	public long getAppSize() {
		return appSize;
	}

	public long getDataSize() {
		return dataSize;
	}

	public long getExternalSize() {
		return externalSize;
	}

	public long getCacheSize() {
		return cacheSize;
	}

	/**
	 * Total is stored independently and is not computed from the other four fields here.
	 */
	public long getTotalSize() {
		return totalSize;
	}

	public void setAppSize(long appSize) {
		this.appSize = appSize;
	}

	public void setDataSize(long dataSize) {
		this.dataSize = dataSize;
	}

	public void setExternalSize(long externalSize) {
		this.externalSize = externalSize;
	}

	public void setCacheSize(long cacheSize) {
		this.cacheSize = cacheSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	long dataSize;

    long externalSize;

    long cacheSize;

    long totalSize;

}
