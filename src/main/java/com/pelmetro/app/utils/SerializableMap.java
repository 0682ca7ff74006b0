package com.pelmetro.app.utils;

import java.io.Serializable;
import java.util.Map;

/**
 * Carries a Map in a Bundle as one Serializable; its values must be serializable too.
 */
public class SerializableMap implements Serializable {

	private Map<String, Object> map;

	public Map<String, Object> getMap() {
		return map;
	}

	public void setMap(Map<String, Object> map) {
		this.map = map;
	}
}
