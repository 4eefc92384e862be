/*
 * Checked exception for data-layer failures, offering the four usual constructors: no argument, a
 * message, a cause, or both.
 */
package com.solrevan.android.choremasterpro.db;

public class ChoreMasterDataException extends Exception {

	private static final long serialVersionUID = 704941161910808026L;

	public ChoreMasterDataException() {

	}

	public ChoreMasterDataException(String detailMessage) {
		super(detailMessage);
	}

	public ChoreMasterDataException(Throwable throwable) {
		super(throwable);
	}

	public ChoreMasterDataException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

}
