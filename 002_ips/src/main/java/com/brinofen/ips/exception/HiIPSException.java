package com.brinofen.ips.exception;

import com.brinofen.exception.HiException;
import com.brinofen.util.HiStringManager;

import java.text.MessageFormat;

/**
 * A gateway error: a code from HiIPSMessageCode and the arguments its text names.
 */
public class HiIPSException extends HiException {
	private final Object[] _args;

	public HiIPSException(String code, Object... args) {
		super(code, null);
		this._args = args;
	}

	/**
	 * The code's text with the arguments filled in.
	 */
	public String getMessage() {
		return MessageFormat.format(HiStringManager.getManager().getString(getCode()), _args);
	}
}
