/*
 * Carries one nearby-services response: active and inactive service arrays, an error mapped from
 * an integer code, a result type, a paywall index and a long reference. finalize hands a nonzero
 * reference to FinalizeDispatcher once. equals compares error, type and both arrays, and hashCode
 * uses error and the arrays.
 */
package com.calvalio.droid.shared.model.cpp;

import com.calvalio.droid.shared.model.ErrorType;
import com.calvalio.droid.shared.util.FinalizeDispatcher;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

public class NearbyResult implements Serializable {
	private static final long serialVersionUID = -8445320885056568932L;
	public static int NEARBY = 0;
	public static int UPDATE = 1;

	/**
	 * Zero means no reference is held; finalize passes a nonzero value on and then clears it.
	 */
	private long _ref;
	private ErrorType error;
	private NearbyService[] services;
	private NearbyService[] inactives;
	private int type = NEARBY;
	private int paywallIndex = -1;

	public NearbyResult() {}

	public NearbyResult(long _ref, int error, NearbyService[] nearbyService, NearbyService[] nearbyInactive, boolean nearby, int paywallIndex) {
		super();
		this._ref = _ref;
		// Codes from 1 up to one below the constant count map to the constant at code minus one,
		// so 1 gives the first constant. 99 gives REGION_IN_FLAGSHIP, and anything else, 0
		// included, leaves error null.
		if (error > 0 && error < ErrorType.values().length) {
			this.error = ErrorType.values()[error - 1];
		} else if (error == 99) {
			this.error =  ErrorType.REGION_IN_FLAGSHIP;
		}
		this.services = nearbyService;
		this.inactives = nearbyInactive;
		this.type = nearby ? NEARBY : UPDATE;
		this.paywallIndex = paywallIndex;
	}

	/**
	 * Wraps a single service as an UPDATE result with no inactives and no error.
	 */
	public NearbyResult(long _ref, NearbyService service) {
		this._ref = _ref;
		services = new NearbyService[] { service };
		type = UPDATE;
	}

	public long get_cppRef() {
		return _ref;
	}

	/**
	 * True when either array has at least one entry, so a result with only inactive services still
	 * counts.
	 */
	public boolean hasServices() {
		return (services != null && services.length > 0) || (inactives != null && inactives.length > 0);
	}

	public ErrorType getError() {
		return error;
	}

	public NearbyService[] getServices() {
		return services;
	}

	public NearbyService[] getInactives() {
		return inactives;
	}

	public int getType() {
		return type;
	}

	public int getPaywallIndex() {
		return paywallIndex;
	}

	/**
	 * _ref and paywallIndex are not compared.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}

		if (!(o instanceof NearbyResult)) {
			return false;
		}

		NearbyResult nearbyResult = (NearbyResult)o;

		if (!Objects.equals(this.error, nearbyResult.error)) {
			return false;
		}

		if (this.type != nearbyResult.type) {
			return false;
		}

		if (!Arrays.deepEquals(this.services, nearbyResult.services)) {
			return false;
		}

		if (!Arrays.deepEquals(this.inactives, nearbyResult.inactives)) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		int result = 31 + (error != null ? error.hashCode() : 0);
		result = 31 * result + java.util.Arrays.deepHashCode(services);
		result = 31 * result + java.util.Arrays.deepHashCode(inactives);
		return result;
	}

	@Override
	protected void finalize() throws Throwable {
		try{
			if (this._ref != 0) {
				FinalizeDispatcher.dispatchFinalize(this._ref);
				this._ref = 0;
			}
		}finally{
			super.finalize();
		}
	}
}
