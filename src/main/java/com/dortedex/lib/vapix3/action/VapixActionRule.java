/*
 * Holds one action rule: a name, an enabled flag, a primary action number, an optional failover
 * action, an optional start event and a list of condition events. The conditions are copied into a
 * read-only list at construction, so they cannot change afterwards. The id and failoverAction
 * fields are boxed so that either can be null.
 */
package com.dortedex.lib.vapix3.action;

import com.dortedex.lib.vapix3.event.VapixEventDescription;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VapixActionRule {
	private final Integer id;
	private final String name;
	private final boolean enabled;
	private final int primaryAction;
	private final Integer failoverAction;
	private final VapixEventDescription startEvent; // null == only conditions used
	private final List<VapixEventDescription> conditions;

	public VapixActionRule(Integer id, String name, boolean enabled, int primaryAction, Integer failoverAction, VapixEventDescription startEvent, List<VapixEventDescription> conditions) {
		this.id = id;
		this.name = name;
		this.enabled = enabled;
		this.primaryAction = primaryAction;
		this.failoverAction = failoverAction;
		this.startEvent = startEvent;
		this.conditions = Collections.unmodifiableList(new ArrayList<>(conditions));
	}

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public int getPrimaryAction() {
		return primaryAction;
	}

	public Integer getFailoverAction() {
		return failoverAction;
	}

	public VapixEventDescription getStartEvent() {
		return startEvent;
	}

	public List<VapixEventDescription> getConditions() {
		return conditions;
	}
}
