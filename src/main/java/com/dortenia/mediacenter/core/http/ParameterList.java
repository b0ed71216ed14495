package com.dortenia.mediacenter.core.http;

import java.util.Vector;

/**
 * The Class ParameterList. 
 * It is simple implement for the "GET/POST" parameter list.
 * 
 * 
 * @see Parameter
 */
public class ParameterList extends Vector<Parameter> {

	private static final long serialVersionUID = 1L;

	/**
	 * ParameterList.
	 */
	public ParameterList() {
		super();
	}

	/**
	 * at.
	 * 
	 * @param n int
	 * @return Parameter
	 */
	public Parameter at(int n) {
		return get(n);
	}

	/**
	 * getParameter.
	 * 
	 * @param n int
	 * @return Parameter
	 */
	public Parameter getParameter(int n) {
		return get(n);
	}

	/**
	 * getValue.
	 * 
	 * @param name String
	 * @return String
	 */
	public String getValue(String name) {
		// A missing parameter yields "" rather than null, so absent and empty values look the
		// same.
		Parameter param = getParameter(name);
		if (param == null) {
			return "";
		}
		return param.getValue();
	}

	/**
	 * getParameter.
	 * 
	 * @param name String
	 * @return Parameter
	 */
	public Parameter getParameter(String name) {
		if (name == null) {
			return null;
		}

		int size = size();
		for (int n = 0; n < size; n++) {
			Parameter param = at(n);

			// Exact, case-sensitive match; with duplicates the first one added wins. A parameter
			// with a null name makes compareTo throw.
			if (name.compareTo(param.getName()) == 0) {
				return param;
			}
		}
		return null;
	}
}
