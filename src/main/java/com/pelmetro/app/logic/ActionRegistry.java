/*
 * Registers a logic object's actions with the service returned by that object's own getService.
 */
package com.pelmetro.app.logic;

import com.pelmetro.app.base.BaseLogic;

import java.util.List;

/**
 * 把逻辑类处理的action登记到它所属的ApiService
 */
public class ActionRegistry {

	public static void register(BaseLogic logic, List<String> actions) {
		logic.getService().register(logic, actions);
	}
}
